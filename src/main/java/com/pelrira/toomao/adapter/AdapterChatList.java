package com.pelrira.toomao.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.classes.MessageInfo;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.tools.SharedPreferencesHelper;
import com.pelrira.toomao.waterdrop.DropCover;
import com.pelrira.toomao.waterdrop.WaterDrop;

import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.List;

/**
 * List adapter for the chat screen: two fixed rows (alerts, then system messages) followed by one
 * row per conversation key.
 */
public class AdapterChatList extends BaseAdapter {

	private Activity context;
	private LayoutInflater inflater;
	private Hashtable<String, EMConversation> allConversations;
	private List<String> keys;
	private EMConversation conversation;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM/dd  HH:mm");
	private MessageInfo alertInfo;
	private MessageInfo sysInfo;
	private SharedPreferencesHelper sp;

	public AdapterChatList(Activity context,
			List<String> keys,
			Hashtable<String, EMConversation> allConversations,
			MessageInfo sysInfo,
			MessageInfo alertInfo) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.keys = keys;
		this.allConversations = allConversations;
		this.sysInfo = sysInfo;
		this.alertInfo = alertInfo;
		sp = MyApplication.getApplicationInstance().sp;
	}

	@Override
	public int getCount() {
		// Two rows more than keys, so conversation rows are offset by 2 in getView.
		return keys.size() + 2; //前两行是提醒消息和系统消息
	}

	@Override
	public Object getItem(int position) {
		return allConversations.get(keys.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.item_chat_list, null);
			holder.id_chatitem_header = (ImageView) convertView
					.findViewById(R.id.id_chatitem_header);
			holder.id_chatitem_title = (TextView) convertView
					.findViewById(R.id.id_chatitem_title);
			holder.id_chatitem_des = (TextView) convertView
					.findViewById(R.id.id_chatitem_des);
			holder.id_chatitem_time = (TextView) convertView
					.findViewById(R.id.id_chatitem_time);
			holder.id_chatitem_rl = (RelativeLayout) convertView
					.findViewById(R.id.id_chatitem_rl);
			holder.drop = (WaterDrop) convertView.findViewById(R.id.drop);
			// The drop view is tagged under its own id as well as inside the holder, so it can be
			// fetched from the row without the holder.
			convertView.setTag(R.id.id_waterdrop, holder.drop);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Reset on every bind because rows are recycled; the listener does nothing when a drag
		// completes.
		holder.drop.setOnDragCompeteListener(new DropCover.OnDragCompeteListener() {
			
			@Override
			public void onDrag() {
			}
		});
		// Every branch must set visibility on des, time and drop, because a recycled row keeps
		// whatever the previous position left.
		switch (position) {
		case 0:
			if(alertInfo != null) {
				holder.id_chatitem_des.setVisibility(View.VISIBLE);
				holder.id_chatitem_des.setText(alertInfo.getContent());
				holder.id_chatitem_time.setVisibility(View.VISIBLE);
				// getDateCreated must hold a numeric millisecond string; anything else throws
				// NumberFormatException here.
				holder.id_chatitem_time.setText(Common.getInstance().
						formatDateTime(Long.parseLong(alertInfo.getDateCreated()), mDateFormat));
				if(alertInfo.getReaded()) {
					holder.drop.setVisibility(View.GONE);
				} else {
					holder.drop.setVisibility(View.VISIBLE);
				}
			} else {
				holder.drop.setVisibility(View.GONE);
				holder.id_chatitem_time.setVisibility(View.GONE);
				holder.id_chatitem_des.setVisibility(View.GONE);
			}
			holder.id_chatitem_header.setImageResource(R.drawable.icon_alertmsg);
			holder.id_chatitem_title.setText("提醒消息");
			break;
		case 1:
			if(sysInfo != null) {
				holder.id_chatitem_des.setVisibility(View.VISIBLE);
				holder.id_chatitem_des.setText(sysInfo.getContent());
				holder.id_chatitem_time.setVisibility(View.VISIBLE);
				holder.id_chatitem_time.setText(Common.getInstance().
						formatDateTime(Long.parseLong(sysInfo.getDateCreated()), mDateFormat));
				if(sysInfo.getReaded()) {
					holder.drop.setVisibility(View.GONE);
				} else {
					holder.drop.setVisibility(View.VISIBLE);
				}
			} else {
				holder.drop.setVisibility(View.GONE);
				holder.id_chatitem_time.setVisibility(View.GONE);
				holder.id_chatitem_des.setVisibility(View.GONE);
			}
			holder.id_chatitem_header.setImageResource(R.drawable.icon_sysmsg);
			holder.id_chatitem_title.setText("系统消息");
			break;
		default:
			try {
				// Position 2 maps to keys index 0.
				conversation = allConversations.get(keys.get(position - 2));
				List<EMMessage> messages = conversation.getAllMessages();
				// 取最近的一条文本消息
				EMMessage message = null;
				// Scans newest to oldest, so the preview is the latest text message and non-text
				// messages are skipped.
				for(int i = messages.size() - 1; i >= 0; i --){
					if(messages.get(i).getType() == EMMessage.Type.TXT) {
						message = messages.get(i);
						break;
					}
				}
				
				// With no text message the row keeps title, image and text from whatever row it
				// last showed.
				if(message == null) {
					break;
				}
				// The unread marker shows only for received messages still unread.
				if(message.direct == EMMessage.Direct.RECEIVE && message.isUnread() == true) {
					holder.drop.setVisibility(View.VISIBLE);
				} else {
					holder.drop.setVisibility(View.GONE);
				}
				holder.id_chatitem_time.setVisibility(View.VISIBLE);
				holder.id_chatitem_time.setText(Common.getInstance().
						formatDateTime(message.getMsgTime(), mDateFormat));
				
				TextMessageBody body = (TextMessageBody) message.getBody();
				holder.id_chatitem_des.setVisibility(View.VISIBLE);
				holder.id_chatitem_des.setText(body.getMessage());
				// 头像和昵称取自对方的消息扩展属性
				String icon=null,name=null;
				// Picks the other party's id: the sender if this user is the recipient, else the
				// recipient. Display data is read from the conversation's last message under keys
				// "<id>img" and "<id>name".
				if(sp.getValue("hxid").equals(message.getTo())) {
					icon = conversation.getLastMessage().getStringAttribute(message.getFrom() + "img");
					name = conversation.getLastMessage().getStringAttribute(message.getFrom() + "name");
				} else {
					icon = conversation.getLastMessage().getStringAttribute(message.getTo() + "img");
					name = conversation.getLastMessage().getStringAttribute(message.getTo() + "name");
				}
				
				holder.id_chatitem_title.setText(name);
				if(Common.getInstance().isEmpty(icon)) {
					holder.id_chatitem_header.setImageResource(R.drawable.default_header);
				} else {
					MyApplication.getApplicationInstance().displayImg(icon, holder.id_chatitem_header);
				}
				
			} catch (EaseMobException e) {
				e.printStackTrace();
			}
			break;
		}
		return convertView;
	}
	
	/**
	 * Replaces all sources and redraws; callers pass new lists rather than mutating the held ones.
	 */
	public void refreshData(List<String> keys,
			Hashtable<String, EMConversation> allConversations,
			MessageInfo sysInfo, 
			MessageInfo alertInfo) {
		this.keys = keys;
		this.allConversations = allConversations;
		this.sysInfo = sysInfo;
		this.alertInfo = alertInfo;
		this.notifyDataSetChanged();
	}

	class Holder{
		ImageView id_chatitem_header;
		TextView id_chatitem_title;
		TextView id_chatitem_des;
		TextView id_chatitem_time;
		RelativeLayout id_chatitem_rl;
		WaterDrop drop;
	}
}
