/*
 * Shows a one-to-one text chat with the fixed peer "sk", backed by an EMConversation that the
 * ChatAdapter renders into the ListView. Incoming messages arrive through onEvent, are filtered to
 * that peer, added to the conversation and passed as a what=1 Message to the handler, which
 * refreshes the list on the UI thread. Outgoing text is added to the conversation and shown before
 * sendMessage is called, and the callback only shows a toast. The event listener is registered in
 * onCreate and must be unregistered in onDestroy, and a text watcher swaps the plus button and the
 * send button.
 */
package com.pelrira.toomao;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.pelrira.toomao.adapter.ChatAdapter;

/**
 * 聊天页面
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener,
	TextWatcher, EMEventListener {
	
	/** 单聊*/
	public static final int CHATTYPE_SINGLE = 1;
	/** 群聊*/
	public static final int CHATTYPE_GROUP = 2;
	/** 聊天室*/
	public static final int CHATTYPE_CHATROOM = 3;
	
    private ChatAdapter adapter;
    
    private Message msg;
    private EMConversation conversation;
    /**
     * Runs on the main thread, so it is the path by which onEvent's background updates reach the
     * views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    adapter.notifyDataSetChanged();
                    // Setting the adapter again and then selecting getCount()-1 scrolls to the
                    // newest row; with 10 messages this selects index 9.
                    chat_lv.setAdapter(adapter);
                    //选中最后一行
                    chat_lv.setSelection(chat_lv.getCount()-1);
                    notifier.reset();
                    break;
            }
        }
    };

	//title
	/** title字样*/
	private TextView id_title_text;
	/** title返回键*/
	private Button id_title_back;
	/** title分享键*/
	private Button id_title_share;
	
	private ListView chat_lv;
	/** 输入框*/
	private EditText id_chat_et;
	/** 发送键*/
	private Button id_chat_send;
	/** 清空聊天记录*/
	private Button id_chat_clear;
	
	/** 加号键*/
	private Button id_chat_more;
	/** 更多菜单LinearLayout*/
	private LinearLayout id_chatmore_ll;
	/** 图片分享*/
	private LinearLayout id_chatmore_pic;
	/** 活动分享*/
	private LinearLayout id_chatmore_act;
	/** 分享店铺*/
	private LinearLayout id_chatmore_shop;
	/** 分享商品*/
	private LinearLayout id_chatmore_goods;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chat);
		initView();
		setClick();
		
		// The same id "sk" is used here, in the onEvent filter and in the send case, so all three
		// must change together.
		conversation = EMChatManager.getInstance().getConversation("sk");
        adapter = new ChatAdapter(conversation, this);

        chat_lv.setAdapter(adapter);
        
        //获取会话中的全部消息
        conversation.getAllMessages();
        //注册消息监听
        EMChatManager.getInstance().registerEventListener(this);
	}

	/**
	 * 设置控件点击事件
	 */
	private void setClick() {
		id_chat_et.addTextChangedListener(this);
		id_chat_et.setOnClickListener(this);
		id_chat_send.setOnClickListener(this);
		id_chat_clear.setOnClickListener(this);
		id_title_back.setOnClickListener(this);
		id_chat_more.setOnClickListener(this);
		id_chatmore_pic.setOnClickListener(this);
		id_chatmore_act.setOnClickListener(this);
		id_chatmore_shop.setOnClickListener(this);
		id_chatmore_goods.setOnClickListener(this);
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		id_title_text = (TextView) findViewById(R.id.id_title_text);
		id_title_back = (Button) findViewById(R.id.id_title_back);
		id_title_share = (Button) findViewById(R.id.id_title_share);
		
		id_title_text.setText("聊天对象");
		id_title_share.setVisibility(View.GONE);//隐藏分享键
	
		chat_lv = (ListView) findViewById(R.id.chat_lv);
		id_chat_et = (EditText) findViewById(R.id.id_chat_et);
		id_chat_send = (Button) findViewById(R.id.id_chat_send);
		id_chat_clear = (Button) findViewById(R.id.id_chat_clear);
		id_chat_more = (Button) findViewById(R.id.id_chat_more);
		
		// The send button starts hidden; onTextChanged shows it only once the input holds text.
		id_chat_send.setVisibility(View.GONE);
		
		id_chatmore_ll = (LinearLayout) findViewById(R.id.id_chatmore_ll);
		id_chatmore_pic = (LinearLayout) findViewById(R.id.id_chatmore_pic);
		id_chatmore_act = (LinearLayout) findViewById(R.id.id_chatmore_act);
		id_chatmore_shop = (LinearLayout) findViewById(R.id.id_chatmore_shop);
		id_chatmore_goods = (LinearLayout) findViewById(R.id.id_chatmore_goods);
	}
	
	/**
	 * The event data is cast straight to EMMessage, and only messages from the chat partner are
	 * kept. Adding it to the field's conversation is what lets the adapter show it.
	 */
	@Override
    public void onEvent(EMNotifierEvent event) {
        //	获取到message
        EMMessage message = (EMMessage)event.getData();
        // Drops any event whose sender is not "sk", so messages from other peers never reach this
        // list.
        if (!"sk".equals(message.getFrom())) {
            return;
        }
        //把message加入到conversation中
        conversation.addMessage(message);

        //	通知adapter有消息变动，adapter会根据加入的这条message显示
        //这里要更新ui，必须在ui线程中执行
        msg = new Message();
        // The handler acts only on what == 1; any other value would be ignored.
        msg.what = 1;
        handler.sendMessage(msg);
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Pairs with the registration in onCreate; without it the SDK would keep calling onEvent
        // on a finished activity.
        EMChatManager.getInstance().unregisterEventListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_back:
			finish();
			break;
		case R.id.id_chat_more:
			// A duration of 0 equals Toast.LENGTH_SHORT.
			Toast.makeText(this, "这里要弹出选择的界面",0).show();
			
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Visibility decides the direction: an open panel fades out and the keyboard is
			// toggled back, while a closed panel hides the keyboard and fades in.
			if (id_chatmore_ll.getVisibility() == View.VISIBLE) {
				// 切换软键盘
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				setAnimation(id_chatmore_ll, 1, 0, 500, true);
				id_chatmore_ll.setVisibility(View.GONE);
			}else {
				//隐藏软键盘
				imm.hideSoftInputFromWindow(id_chat_et.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
				setAnimation(id_chatmore_ll, 0, 1, 500, true);
				id_chatmore_ll.setVisibility(View.VISIBLE);
			}
			
			break;
		case R.id.id_chat_et:
			// Tapping the input box closes an open panel so it does not sit under the keyboard.
			if (id_chatmore_ll.getVisibility() == View.VISIBLE) {
				setAnimation(id_chatmore_ll, 1, 0, 500, true);
				id_chatmore_ll.setVisibility(View.GONE);
			}
			
			break;
		case R.id.id_chat_send:
			//获取单聊会话
	        final EMConversation conversation = EMChatManager.getInstance().
	                                            getConversation("sk");	//JID
	        //创建一条文本消息
	        final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
	        
	        //设置消息body
	        TextMessageBody txtBody = new TextMessageBody(id_chat_et.getText().toString());
	        message.addBody(txtBody);
	        //设置接收人
	        message.setReceipt("sk");	//JID
	        //把消息加入到此会话对象中
	        conversation.addMessage(message);
	        // The list is refreshed before sending, so the message appears at once whatever the
	        // send result.
	        adapter.notifyDataSetChanged();
	        chat_lv.setAdapter(adapter);
	        //选中最后一行
	        chat_lv.setSelection(chat_lv.getCount()-1);
	        
	        // Clearing the box fires onTextChanged with empty text, which swaps the send button
	        // back to the plus button.
	        id_chat_et.setText("");
	        //发送消息
	        EMChatManager.getInstance().sendMessage(message,new EMCallBack(){

	            @Override
	            public void onSuccess() {
	                // The SDK callback may arrive off the main thread, so the toast is posted to
	                // the UI thread.
	                runOnUiThread(new Runnable() {
	                    @Override
	                    public void run() {
	                        Toast.makeText(ChatActivity.this,"发送成功",0).show();
	                    }
	                });
	            }

	            @Override
	            public void onError(int i, String s) {
	                //消息发送失败，提示用户
	            	runOnUiThread(new Runnable() {
	                    @Override
	                    public void run() {
	                        // The failed message stays in the conversation and the list; only this
	                        // toast reports the failure.
	                        Toast.makeText(ChatActivity.this,"发送失败",0).show();
	                    }
	                });
	            }

	            @Override
	            public void onProgress(int i, String s) {

	            }
	        });
			break;
		case R.id.id_chat_clear:
            // Uses the field, not the local conversation declared in the send case, and the
            // adapter is refreshed so the list empties.
            this.conversation.clear();
            adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Reads the whole text rather than count, so deleting the last character hides send; the
		// animations restart on every keystroke.
		if (id_chat_et.getText().length() > 0) {
			setAnimation(id_chat_more, 1, 0, 500, false);
			id_chat_more.setVisibility(View.GONE);
			setAnimation(id_chat_send, 0, 1, 500, false);
			id_chat_send.setVisibility(View.VISIBLE);
		}else {
			setAnimation(id_chat_send, 1, 0, 500, false);
			id_chat_send.setVisibility(View.GONE);
			setAnimation(id_chat_more, 0, 1, 500, false);
			id_chat_more.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
	
	/**
	 * 给view添加透明度动画效果
	 * @param v
	 * @param start
	 * @param after
	 * @param time
	 * @param isAfter
	 */
	public void setAnimation(View v, int start, int after, int time, boolean isAfter){
		// The int arguments widen to float alpha values: (1, 0, 500, true) fades from opaque to
		// transparent over 500 ms.
		AlphaAnimation anima= new AlphaAnimation(start, after);
		anima.setDuration(time);
		// When isAfter is true the final alpha is kept after the animation ends; otherwise the
		// view returns to its own alpha.
		anima.setFillAfter(isAfter);
		v.setAnimation(anima);
		anima.startNow();
	}
}
