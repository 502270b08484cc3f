/*
 * Shows a regional page for the area whose code arrives as the "code" intent extra. onCreate binds
 * the views, shrinks the header bars by the status bar height on older SDKs, and wires the
 * listeners; when the network is up, a worker thread fetches the area JSON. The handler, on the
 * main thread, either fills the header image, title, description and topic list, or swaps in the
 * error view. Scrolling fades in the title bar background, and tapping a topic opens it by id. Two
 * static helpers turn full-width text into half-width text.
 */
package com.pelrira.toomao.newsquare;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.SwipeBackActivity;
import com.pelrira.toomao.adapter.AdapterLocal;
import com.pelrira.toomao.chat.ActivityChatList;
import com.pelrira.toomao.classes.LocalInfo;
import com.pelrira.toomao.classes.Topic;
import com.pelrira.toomao.custom_widget.MyScrollView;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.tools.LogUtils;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 地域馆
 * 
 */
public class ActivityLocal extends SwipeBackActivity implements MyScrollView.OnScrollListener,View.OnClickListener,AdapterView.OnItemClickListener{
	private Button id_good_back1;
	private TextView id_good_titletxt1,id_good_titletxt2;
	private ImageView id_local_titleimg;
	private RelativeLayout id_nonet_nonet,id_nonet_loading,id_local_allcontent,id_nonet_toprl,id_nonet_loadingrl,id_local_titlerl;
	private TextView id_nonet_nonettext,id_local_destitle1,id_local_descontent,id_local_destitle2;
	private MyScrollView id_local_contentsv;
	private ImageView id_local_titlebg,id_local_topbg;
	private Button id_local_titleback,id_local_titlemsg;
	private ProgressDialog dialog;
	private ListView id_local_lv;
	private AdapterLocal adapterLocal;
	private Intent passIntent;
	private String code,city,pro;
	private Gson gson;
	/**
	 * Parsed area data. The worker thread writes it, the handler assigns it again from the
	 * message, and onItemClick reads its topic list.
	 */
	private LocalInfo info;
	private Message msg;
	/**
	 * Width-filling params at the computed header height; initLocal applies them to the header
	 * image.
	 */
	private RelativeLayout.LayoutParams topbgParams;
	private float curAlpha;
	int topBarHeight;
	private int topbgHeight;
	private DisplayMetrics disPlay = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_info);
		initView();
		gotHeight();
		setClick();
	}
	private void initView(){
		passIntent =getIntent();
		code = passIntent.getStringExtra("code");
		gson = new Gson();
		disPlay = MyApplication.getApplicationInstance().getDisPlay();
		// The header image is about 0.556 of the screen width; a 720 px screen gives (int)(720 *
		// 0.5555556) = 400 px.
		topbgHeight = (int) (disPlay.widthPixels * 0.5555556f);
		topbgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, topbgHeight);
		dialog = new ProgressDialog(this);
		dialog.setMessage("努力加载中...");
		
		id_local_allcontent = (RelativeLayout) findViewById(R.id.id_local_allcontent);
		id_nonet_nonet = (RelativeLayout) findViewById(R.id.id_nonet_nonet);
		id_nonet_nonettext = (TextView) findViewById(R.id.id_nonet_nonettext);
		id_nonet_loading = (RelativeLayout) findViewById(R.id.id_nonet_loading);
		
		id_good_back1 = (Button) findViewById(R.id.id_good_back1);
		id_good_titletxt1 = (TextView) findViewById(R.id.id_good_titletxt1);
		id_good_titletxt2 = (TextView) findViewById(R.id.id_good_titletxt2);
		id_local_titleimg = (ImageView) findViewById(R.id.id_local_titleimg);
		
		id_nonet_toprl = (RelativeLayout) findViewById(R.id.id_nonet_toprl);
		id_nonet_loadingrl = (RelativeLayout) findViewById(R.id.id_nonet_loadingrl);
		
		
		
		id_local_titlerl = (RelativeLayout) findViewById(R.id.id_local_titlerl);
		id_local_titlebg = (ImageView) findViewById(R.id.id_local_titlebg);
		id_local_titleback = (Button) findViewById(R.id.id_local_titleback);
		id_local_titlemsg = (Button) findViewById(R.id.id_local_titlemsg);
		
		id_local_topbg = (ImageView) findViewById(R.id.id_local_topbg);
		id_local_destitle1 = (TextView) findViewById(R.id.id_local_destitle1);
		id_local_destitle2 = (TextView) findViewById(R.id.id_local_destitle2);
		id_local_descontent = (TextView) findViewById(R.id.id_local_descontent);
		id_local_contentsv = (MyScrollView) findViewById(R.id.id_local_contentsv);
		
		id_local_lv = (ListView) findViewById(R.id.id_local_lv);
		id_local_lv.setFocusable(false);
		
		// The load starts only after every view is bound, because the handler's result touches
		// them. With no connection, the content is hidden and the no-network view is shown
		// instead.
		if(NetUtils.isHttpConnected(this)){
			ThreadUtils.newThread(new LoadLocalInfoRunnable());
		}else{
			Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
			id_local_allcontent.setVisibility(View.GONE);
			id_nonet_nonet.setVisibility(View.VISIBLE);
			dialog.dismiss();
		}
	}
	//点击事件的处理 
	private void setClick(){
		id_good_back1.setOnClickListener(this);
		id_local_titleback.setOnClickListener(this);
		id_local_titlemsg.setOnClickListener(this);
		// Scroll events drive onScroll, which fades the title bar background.
		id_local_contentsv.setOnScrollListener(this);
		
		id_local_lv.setOnItemClickListener(this);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this,ActivityThemeVp.class);
		// The list position indexes info's topic list directly. Clicks can only happen after
		// initLocal has set the adapter, and by then info is assigned.
		intent.putExtra("themeId", ((Topic) info.getTopics().get(position)).getId());
		startActivity(intent);
		overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both back buttons fall through to the same finish with a slide-out, matching
		// onBackPressed.
		case R.id.id_local_titleback:
		case R.id.id_good_back1:
			finish();
			overridePendingTransition(0, R.anim.comm_slide_out_to_right);
			break;
		case R.id.id_local_titlemsg://展示消息列表
			Intent intent = new Intent(this,ActivityChatList.class);
			startActivity(intent);
			overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
			break;
		}
	}
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(0, R.anim.comm_slide_out_to_right);
	}
	@Override
	public void onScroll(int scrollY) {
				// The fade is the scroll offset over the header image height. With a 400 px
				// header, scrollY 200 gives 0.5 and scrollY 400 gives 1.0.
				curAlpha = (float)scrollY / id_local_topbg.getLayoutParams().height;
				LogUtils.showLog(""+curAlpha);
				id_local_titlebg.setAlpha(curAlpha);
	}
	/**
	 * 读取状态栏高度，SDK 19 以下从顶部栏高度中减去
	 */
	private void gotHeight(){
		topBarHeight = 0;
		// getIdentifier returns 0 when the system has no such dimen, so topBarHeight stays 0 and
		// nothing is subtracted.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0){
			topBarHeight = getResources().getDimensionPixelSize(resourceId);
		}
		int i = disPlay.widthPixels *450 / 720;
		// Below SDK 19 each of the three header bars loses the status bar height; a 120 px bar
		// with a 50 px status bar becomes 70 px. This runs after initView because it needs disPlay
		// and the bound views.
		if(android.os.Build.VERSION.SDK_INT < 19){
			id_local_titlerl.getLayoutParams().height = id_local_titlerl.getLayoutParams().height - topBarHeight;
			id_nonet_toprl.getLayoutParams().height = id_nonet_toprl.getLayoutParams().height - topBarHeight;
			id_nonet_loadingrl.getLayoutParams().height = id_nonet_loadingrl.getLayoutParams().height - topBarHeight;
		}
	}
	
	//开启线程进行加载
	class LoadLocalInfoRunnable implements Runnable{
		@Override
		public void run() {
			try {
				RestResult ret = HttpDownloader.Instance().httpGet("https://api.shop.example/1.1/areas/city/"+code);
				// The runnable runs on a worker thread, so it only posts results to the handler,
				// which runs on the main thread and changes the views there. An exception prints
				// a stack trace and posts 999, so the error view replaces the loading view.
				msg = Message.obtain();
				// A 200 reply whose body parses to null posts 888, which sets the "no details"
				// error text. Any other status posts 999, which sets the "cannot connect" text.
				if(ret.getCode() == 200){
					info = gson.fromJson(ret.getBody(), LocalInfo.class);
					if(info != null){
						msg.what = 0;
						msg.obj = info;
						handler.sendMessage(msg);
					}else{
						handler.sendEmptyMessage(888);
					}
				}else{
					handler.sendEmptyMessage(999);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(999);
			}
		}
	}
	Handler handler =new Handler(){
	
		@Override
		public void handleMessage(Message msg) {
			// 0 carries the parsed LocalInfo in obj; 888 and 999 are empty messages that differ
			// only in their error text and toast.
			switch(msg.what){
			case 0:
				info = (LocalInfo) msg.obj;
				initLocal(info);
				break;
			case 888:
				// The views switch to the error state only while loading is still showing or the
				// error view is hidden. The toast is shown either way.
				if(id_nonet_loading.getVisibility() == View.VISIBLE || id_nonet_nonet.getVisibility() == View.GONE){
					id_nonet_nonet.setVisibility(View.VISIBLE);
					id_nonet_loading.setVisibility(View.GONE);
					id_local_allcontent.setVisibility(View.GONE);
					id_nonet_nonettext.setText("暂时获取不到地域馆详情");
				}
				ToastUtils.showToast(ActivityLocal.this, "没有更多数据");
				break;
			case 999:
				if(id_nonet_loading.getVisibility() == View.VISIBLE || id_nonet_nonet.getVisibility() == View.GONE){
					id_nonet_nonet.setVisibility(View.VISIBLE);
					id_nonet_loading.setVisibility(View.GONE);
					id_local_allcontent.setVisibility(View.GONE);
					id_nonet_nonettext.setText("无法连接服务器");
				}
				Toast.makeText(ActivityLocal.this, "无法连接服务器,请稍候尝试重新连接", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	//对界面进程处理的方法
	private void initLocal(LocalInfo info) {
		// Setting the computed height here also fixes the divisor that onScroll later uses for the
		// fade.
		id_local_topbg.setLayoutParams(topbgParams);
		MyApplication.getApplicationInstance().displayImg(info.getImage(), id_local_topbg);
		// For a title such as "A-B", "A" goes to the first line and "B" to the second. Only the
		// first two parts are shown, and a title of "A-" keeps an empty second part, so names[1]
		// is "".
		if(info.getTitle().contains("-")){
			String[] names = info.getTitle().split("-", -1);
			id_local_destitle1.setText(names[0]);
			id_local_destitle2.setText(names[1]);
		}else{
			id_local_destitle1.setText(info.getTitle());
			id_local_destitle2.setVisibility(View.GONE);
			id_local_titleimg.setVisibility(View.GONE);
		}
		
		//累加描述文字的宽度，超过屏幕宽度减180时停止
	     int maxTvLength = 0;
	     DisplayMetrics dm = new DisplayMetrics();
	     this.getWindowManager().getDefaultDisplay().getMetrics(dm);
	     int see_w = dm.widthPixels;
	     Random ran =new Random();
		   // At most seven passes add the note's measured width. On a 720 px screen the limit is
		   // 540, so a note 200 px wide stops on the third pass (600 > 540).
		   for (int i = 0; i < 7; i++) {
			ran.nextInt(7);
			id_local_descontent.setText(info.getNote()+",");
			TextPaint paint2 = id_local_descontent.getPaint();
			int a=(int)paint2.measureText(info.getNote());
			maxTvLength+=a;
			if (maxTvLength>(see_w-180)) {
				break;
			}
		  }
		// The adapter gets the same topic list that onItemClick indexes, so list positions and
		// topics line up.
		adapterLocal = new AdapterLocal(this, info.getTopics());
		id_local_lv.setAdapter(adapterLocal);
	}
	/**
	 * 把全角括号和感叹号换成半角，并去掉『』
	 * 
	 * */
	public static String StringFilter(String str)
			throws PatternSyntaxException {
		// For example "【新品】！『x』" becomes "[新品]!x", and surrounding whitespace is trimmed.
		String a = str.replaceAll("【", "[").replaceAll("】", "]")
				.replaceAll("！", "!");
		String regEx = "[『』]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(a);
		return m.replaceAll("").trim();
	}

	/**
	 * Returns a copy of the input with full-width characters turned into ASCII. The ideographic
	 * space 12288 (U+3000) becomes a normal space, and other characters outside the full-width
	 * range stay as they are.
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			// The exclusive bounds cover 65281 to 65374 (U+FF01 to U+FF5E), and subtracting 65248
			// maps them onto 33 to 126; for example 'Ａ' (65313) becomes 'A' (65).
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}

		return new String(c);
	}
}
