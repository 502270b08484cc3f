/*
 * Shows a paged list of messages fetched from a REST endpoint six at a time, with pull-down to
 * reload from offset zero and pull-up to append the next page. LoadMessageRunnable does the
 * request on a background thread and reports either the parsed list or a status code (888 empty,
 * 999 failure) to the handler. The handler replaces or extends the shared infos list, advances
 * offset, toggles the no-network and loading panels, and keeps the refresh indicator up for at
 * least 800 ms after startTime. Tapping a row opens a dialog with the filtered text and, if the
 * message is unread, sends a read request whose success marks that row read. The runnables read
 * the shared fields offset, what and curId, which the UI thread sets before starting them.
 */
package com.pelrira.toomao.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelrira.toomao.R;
import com.pelrira.toomao.SwipeBackActivity;
import com.pelrira.toomao.classes.AllMessage;
import com.pelrira.toomao.classes.MessageInfo;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.pull_refresh.ILoadingLayout;
import com.pelrira.toomao.pull_refresh.PullToRefreshBase;
import com.pelrira.toomao.pull_refresh.PullToRefreshListView;
import com.pelrira.toomao.tools.ConvertUtils;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Activity that is also the list's pull-to-refresh listener and item click listener.
 */
public class MessageFragment extends SwipeBackActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,AdapterView.OnItemClickListener{
	private TextView id_title_text;
	private Button id_title_back;
	private Button id_title_share;
	private RelativeLayout id_nonet_nonet;
	private RelativeLayout id_nonet_loading;
	private TextView id_nonet_nonettext;
	private PullToRefreshListView id_message_lv;
	private ListView mListView;
	private MessageInfo info;
	/**
	 * List the adapter reads directly; null until the first page arrives, replaced by a what 0
	 * result and appended to by a what 1 result.
	 */
	private List<MessageInfo>infos;
	private List<MessageInfo>infosPlus;
	private ProgressDialog dialog;
	private Gson gson;
	private AllMessage allMessage;
	/**
	 * Count of messages loaded so far, sent as the offset query parameter of the next page
	 * request.
	 */
	private int offset = 0;
	private SimpleDateFormat mDateFormat = null;
	/**
	 * Set when a load starts; the handler subtracts it from endTime to decide whether to delay
	 * hiding the refresh indicator.
	 */
	private long startTime;
	private long endTime;
	private MyAdapter adapter;
	private String curId;
	private int curPos;
	/**
	 * True until the first empty or failed load; that first event shows no toast, and every later
	 * one does.
	 */
	private boolean flag = true;
	/**
	 * Copied by LoadMessageRunnable into the message code, so 0 selects the handler's replace
	 * branch and 1 its append branch.
	 */
	private int what;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_fragment);
		
		initView();
		setClick();
		
	}
	
	private void initView(){
		dialog = new ProgressDialog(this);
		dialog.setMessage("努力加载中...");
		gson = new Gson();
		mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		id_title_text = (TextView) findViewById(R.id.id_title_text);
		id_title_back = (Button)findViewById(R.id.id_title_back);
		id_title_share = (Button)findViewById(R.id.id_title_share);
		id_title_text.setText("消息");
		id_title_share.setVisibility(View.GONE);
		id_nonet_nonet=(RelativeLayout) findViewById(R.id.id_nonet_nonet);
		id_nonet_loading=(RelativeLayout) findViewById(R.id.id_nonet_loading);
		id_nonet_nonettext = (TextView) findViewById(R.id.id_nonet_nonettext);
		id_message_lv = (PullToRefreshListView) findViewById(R.id.id_message_lv);
		// BOTH enables the pull-down and the pull-up callbacks below.
		id_message_lv.setMode(PullToRefreshBase.Mode.BOTH);
		mListView = id_message_lv.getRefreshableView();
		ILoadingLayout progress = id_message_lv.getLoadingLayoutProxy();
		progress.setTextTypeface(Typeface.SANS_SERIF);
		mListView.setCacheColorHint(0);
		mListView.setDivider(null);
		mListView.setDividerHeight(ConvertUtils.dip2px(this, 12));
		mListView.setBackgroundColor(Color.parseColor("#efefef"));
		
		// The first page is only requested when connected; the handler dismisses the progress
		// dialog once a result or error arrives.
		if (NetUtils.isHttpConnected(this)) {
			offset=0;
			what=0;
			startTime = System.currentTimeMillis();
			dialog.show();
			ThreadUtils.newThread(new LoadMessageRunnable());
		}else{
			id_message_lv.setVisibility(View.GONE);
			id_nonet_nonet.setVisibility(View.VISIBLE);
		}
		
	}
	
	private void setClick(){
		id_title_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
		
		id_nonet_nonet.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
                // Retry from the no-network panel reuses the current offset and what, which are
                // still 0 if no load ever ran.
                if(!NetUtils.isHttpConnected(MessageFragment.this)){
                    ToastUtils.showToast(MessageFragment.this, "请检查网络连接");
                }else{
                    showLoaddingLayout();
                    ThreadUtils.newThread(new LoadMessageRunnable());
                }
			}
		});
		
		
		id_message_lv.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
	}
	
	
    /**
     * Goes through the handler so the panel change runs on the main thread whatever thread calls
     * it.
     */
    private void showLoaddingLayout(){
        handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				id_nonet_nonet.setVisibility(View.GONE);
			    id_nonet_loading.setVisibility(View.VISIBLE);
			}
		});
    }
	
	
	
	
	public class MyAdapter extends BaseAdapter{
		private Context context;
		private long curTime;
		private long date;
		private String day;
		/**
		 * The infos argument is not stored; getCount, getItem and getView read the outer infos
		 * field, so replacing that field and calling notifyDataSetChanged shows the new list.
		 */
		public MyAdapter(Context context,List<MessageInfo>infos){
			this.context=context;
		}
		@Override
		public int getCount() {
			return infos.size();
		}

		@Override
		public Object getItem(int position) {
			return infos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Reuses a recycled row and its cached ViewHolder, inflating and applying fonts only
			// for new rows.
			if(null == convertView) {
				convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_msg, null);
				viewHolder = new ViewHolder();
				viewHolder.id_msg_date = (TextView) convertView.findViewById(R.id.id_msg_date);
				viewHolder.id_msg_des = (TextView) convertView.findViewById(R.id.id_msg_des);
				viewHolder.id_msg_iv = (ImageView) convertView.findViewById(R.id.id_msg_iv);
				viewHolder.id_msg_all = (TextView) convertView.findViewById(R.id.id_msg_all);
				viewHolder.id_msg_sysmsg = (TextView) convertView.findViewById(R.id.id_msg_sysmsg);
				TextView[] tvs = { viewHolder.id_msg_sysmsg,viewHolder.id_msg_date,viewHolder.id_msg_des,viewHolder.id_msg_all };
				Common.getInstance(). setFonts(MessageFragment.this, tvs);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			info = infos.get(position);
			viewHolder.id_msg_des.setText(info.getContent());
			if(info.getReaded()) {
				viewHolder.id_msg_iv.setImageResource(R.drawable.read_message);
			} else {
				viewHolder.id_msg_iv.setImageResource(R.drawable.unread_message);
			}
			curTime = System.currentTimeMillis();
			// getDateCreated is parsed as epoch milliseconds; for a message created 90 minutes ago
			// the age is 5,400,000 ms, which getDay turns into "1小时前".
			date = curTime - Long.parseLong(info.getDateCreated());
			day = getDay(date);
			viewHolder.id_msg_date.setText(day);
			
			return convertView;
		}
		/**
		 * Ages over one day give whole days rounded down, e.g. 180,000,000 ms (50 hours) gives
		 * "2天前"; shorter ages give whole hours, with anything under an hour shown as "1小时内".
		 */
		public String getDay(long time){
			String timeNames = "";
			if(time - 24*60*60*1000>0){
				int day = (int) (time/(24*60*60*1000));
				timeNames = day+"天前";
			}else{
				int hour = (int) ((time%(24*60*60*1000))/(60*60*1000));
				if(hour==0){
					timeNames = "1小时内";
				}else{					
				timeNames = hour+"小时前";
				}
			}
			return timeNames;
		}
		
		class ViewHolder {

			TextView id_chatlv_title;
			TextView id_chatlv_des;
			TextView id_chatlv_date;
			ImageView id_chatlv_iv;
			TextView id_msg_all;
			TextView id_msg_sysmsg;
			TextView id_msg_date;
			TextView id_msg_des;
			ImageView id_msg_iv;
	
		}
		
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// The click position is shifted down by one to index infos; any exception here, such
			// as an out-of-range index, is caught and printed.
			MessageInfo info1 = infos.get(position-1);
		
			showMessage(info1);
		   
		    // curId and curPos are kept for ReadMessageRunnable and the handler's case 2, which
		    // marks the row read after the server accepts it.
		    curId = infos.get(position-1).getId();
		    curPos=position-1;
		   if (!info1.getReaded()) {
			    if(NetUtils.isHttpConnected(this)){
			    	ThreadUtils.newThread(new ReadMessageRunnable());
			    }else{
			    	Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
			    }
			
		      } 
		
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

		if(NetUtils.isHttpConnected(this)){
			// Pull-down restarts from offset 0 with what 0, so the returned page replaces the
			// whole list.
			offset=0;
			what=0;
			startTime = System.currentTimeMillis();
			ThreadUtils.newThread(new LoadMessageRunnable());
		}else{
			Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
			id_message_lv.onRefreshComplete();
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		
		if(NetUtils.isHttpConnected(this)){
			// Pull-up keeps offset and uses what 1, so the next page is appended.
			startTime = System.currentTimeMillis();
			what=1;
			ThreadUtils.newThread(new LoadMessageRunnable());
		}else{
			Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
			id_message_lv.onRefreshComplete();
		}
	}

	
	class ReadMessageRunnable implements Runnable{

		@Override
		public void run() {
			
			// A 200 response posts code 2 to mark the row read; any other code posts 999.
			RestResult ret = HttpDownloader.Instance().httpClientPut("http://api.shop.example:8080/1.1/messages/" + curId + "/read", null);
			
			Message msg = new Message();
			if(ret.getCode()==200){
				handler.sendEmptyMessage(2);
			}else{
				handler.sendEmptyMessage(999);
			}
			
		}
		
	}
	
	
	class LoadMessageRunnable implements Runnable{

		@Override
		public void run() {
			// Asks for at most six messages starting at offset.
			RestResult ret = HttpDownloader.Instance().httpGet("http://api.shop.example:8080/1.1/messages?offset=" + offset + "&max=6");
			
			Message msg = new Message();
			
			if(ret.getCode()==200){
				allMessage = gson.fromJson(ret.getBody(), AllMessage.class);
				// An empty page posts 888, which the handler treats as no more messages.
				if(allMessage.getResults().size()>0){
					msg.what=what;
					msg.obj=allMessage.getResults();
					handler.sendMessage(msg);
				}else{
					handler.sendEmptyMessage(888);
				}
			}else{
				handler.sendEmptyMessage(999);
			}
		}
		
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if(id_nonet_loading.getVisibility()==View.VISIBLE){
					id_nonet_nonet.setVisibility(View.GONE);
					id_nonet_loading.setVisibility(View.GONE);
					id_message_lv.setVisibility(View.VISIBLE);
				}
				
				// Replaces the list; offset was reset to 0, so a page of six makes it 6.
				infos = (List<MessageInfo>) msg.obj;
				
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				} else {
					adapter = new MyAdapter(MessageFragment.this, infos);
					mListView.setAdapter(adapter);
				}
				offset = offset + infos.size();
				break;

			case 1:
				infosPlus = (List<MessageInfo>) msg.obj;
				// Appends the page; with offset 6 and four new messages it becomes 10.
				infos.addAll(infosPlus);
				adapter.notifyDataSetChanged();
				offset = offset + infosPlus.size();
				break;
				
			case 2:
				infos.get(curPos).setReaded(true);
				adapter.notifyDataSetChanged();
				// Returns before the indicator code below, since a read request starts no refresh
				// and sets no startTime.
				return;
				
			case 888:
				endTime = System.currentTimeMillis();
				// Hides the indicator now if 800 ms have passed, otherwise after the rest, e.g.
				// 300 ms elapsed gives a 500 ms delay.
				if(endTime - startTime > 800){
					id_message_lv.onRefreshComplete();
					dialog.dismiss();
					hideContent();
				}else{
					handler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							id_message_lv.onRefreshComplete();
							dialog.dismiss();
							hideContent();
						}
					}, 800 - (endTime-startTime));
				}
				break;
				
			case 999:
				// Switches to the no-network panel with a server-unreachable message unless it is
				// already showing without the loading view.
				if(id_nonet_loading.getVisibility() == View.VISIBLE || id_nonet_nonet.getVisibility()==View.GONE){
					id_nonet_nonet.setVisibility(View.VISIBLE);
					id_nonet_loading.setVisibility(View.GONE);
					id_message_lv.setVisibility(View.GONE);
					id_nonet_nonettext.setText("无法连接服务器");
				}
				if(flag){
					// Sets flag to false in either case, so only the first failure skips the
					// toast.
					flag = flag==true? false:false;
				}else{
					Toast.makeText(MessageFragment.this, "无法连接服务器,请稍候尝试重新连接", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			// keep the refresh indicator visible for at least 800 ms
			endTime = System.currentTimeMillis();
			if(endTime - startTime > 800){
				id_message_lv.onRefreshComplete();
				dialog.dismiss();
			}else{
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						id_message_lv.onRefreshComplete();
						dialog.dismiss();
					}
				}, 800 - (endTime-startTime));
			}
		}
	};
	
	public void showMessage(MessageInfo info){
			// Dialog of 260 by 160 dp with a fixed title and the message text, filtered and
			// indented by four spaces.
			Dialog dialog = new Dialog(this,R.style.CustomDialog);
			View theView = LayoutInflater.from(this).inflate(R.layout.layout_show_message, null);
			ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ConvertUtils.dip2px(this, 260), ConvertUtils.dip2px(this,160));
			dialog.setContentView(theView, params);
			dialog.show();
			
			TextView  num = (TextView) theView.findViewById(R.id.id_call_num);
			TextView id_call_msg = (TextView) theView.findViewById(R.id.id_call_msg);
			num.setText("系统消息");
			String infoText = StringFilter(info.getContent());
			id_call_msg.setText("    "+infoText);
			
	}
	
	public static String StringFilter(String content) throws PatternSyntaxException {
		// Turns the full-width brackets 【】 into [] and ！ into !, then deletes 『 and 』 and trims,
		// e.g. "【通知】『新品』到了！" becomes "[通知]新品到了!".
		content=content.replaceAll("【", "[").replaceAll("】", "]")
					.replaceAll("！","!");
		String regEx="[『』]"; // 清除掉特殊字符
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(content);
		return m.replaceAll("").trim();
	}
	
	
	
	/**
	 * Converts full-width characters to half-width: the ideographic space 12288 becomes a space,
	 * and characters strictly between 65280 and 65375 are shifted down by 65248, so 'Ａ' (65313)
	 * becomes 'A' (65).
	 */
	public static String ToDBC(String input) { 
        char[] c = input.toCharArray(); 
        for (int i = 0; i< c.length; i++) { 
            if (c[i] == 12288) { 
                c[i] = (char) 32; 
                continue; 
            }if (c[i]> 65280&& c[i]< 65375) 
               c[i] = (char) (c[i] - 65248); 
            } 
        return new String(c); 
    } 
	
	@Override
	public void onResume() {
	    super.onResume();
	    // onPageStart here pairs with onPageEnd in onPause to time the page.
	    MobclickAgent.onPageStart("MessageFragment"); //统计页面
	}
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("MessageFragment"); 
	}
	
	
	private void setLastUpdateTime() {
        // Labels the list with the current time as "MM-dd HH:mm"; formatDateTime returns an empty
        // string for a time of 0.
        String text = formatDateTime(System.currentTimeMillis());
        id_message_lv.setLastUpdatedLabel(text);
    }
    
    private String formatDateTime(long time) {
        if (0 == time) {
            return "";
        }

        return mDateFormat.format(new Date(time));
    }

    @Override
    public void onBackPressed()
    {
       finish();
       // Runs after finish so the closing activity slides out to the right.
       overridePendingTransition(0, R.anim.comm_slide_out_to_right);
       
    }
    
    private void hideContent(){
    	// The "no messages" panel appears only when no page ever loaded and the last response was
    	// empty.
    	if(infos==null && allMessage.getResults().size()<=0){
    		if(id_nonet_loading.getVisibility() == View.VISIBLE || id_nonet_nonet.getVisibility()==View.GONE){
    			id_nonet_nonet.setVisibility(View.VISIBLE);
    			id_nonet_loading.setVisibility(View.GONE);
    			id_message_lv.setVisibility(View.GONE);
    			id_nonet_nonettext.setText("当前没有消息");
    		}
    	}
    	
    	// As in the handler's 999 case, the first call only clears flag, and later calls show the
    	// "no more data" toast.
    	if(flag){
			flag = flag==true? false:false;
		}else{
			Toast.makeText(this, "没有更多数据了哦", Toast.LENGTH_SHORT).show();
		}
    	
    }
}
