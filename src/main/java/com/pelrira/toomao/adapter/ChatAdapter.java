/*
 * Shows one chat conversation as a list of message rows. The adapter reads the conversation's
 * messages on every call and keeps no copy of its own. For each row, getView shows either the left
 * or the right half by direction, marks received messages as read, and formats the time. It then
 * fills the text and loads the avatar URL stored in the message's "<id>img" attribute. For
 * received messages the id is toUser; for sent ones it is the user's own stored "hxid".
 */
package com.pelrira.toomao.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.common.Common;

import java.text.SimpleDateFormat;

/**
 * Rows of one chat: received messages on the left with the peer's avatar, sent ones on the right
 * with the user's own. It reads the conversation's live message list, so notifyDataSetChanged
 * shows the messages added since.
 */
public class ChatAdapter extends BaseAdapter {

	private EMConversation conversation;
	private LayoutInflater inflater;
	private String toUser;
	/**
	 * This format is used only from getView, on the thread that draws the list.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM/dd  HH:mm");

	public ChatAdapter(EMConversation conversation, Activity context, String toUser) {
		this.conversation = conversation;
		this.toUser = toUser;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The count is read from the conversation on each call, so it always matches its current
		// message list.
		return conversation.getAllMessages().size();
	}

	@Override
	public Object getItem(int position) {
		return conversation.getAllMessages().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_chat_msg, parent, false);
			holder = new Holder();
			holder.time = (TextView) convertView.findViewById(R.id.id_chatmsg_time);
			holder.left = (LinearLayout) convertView.findViewById(R.id.id_chatmsg_left);
			holder.leftHead = (ImageView) convertView.findViewById(R.id.id_chatmsg_lefthead);
			holder.leftText = (TextView) convertView.findViewById(R.id.id_chatmsg_lefttext);
			holder.right = (LinearLayout) convertView.findViewById(R.id.id_chatmsg_right);
			holder.rightHead = (ImageView) convertView.findViewById(R.id.id_chatmsg_righthead);
			holder.rightText = (TextView) convertView.findViewById(R.id.id_chatmsg_righttext);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		EMMessage message = (EMMessage) getItem(position);
		// The message direction alone decides the side and which avatar key is read.
		boolean received = message.direct == EMMessage.Direct.RECEIVE;
		// A received message counts as read once it is shown.
		if (received && message.isUnread()) {
			// Binding changes the message state, so ActivityChatList's unread scan no longer
			// counts a message once it has been shown here.
			message.setUnread(false);
		}
		holder.time.setText(Common.getInstance().formatDateTime(message.getMsgTime(), mDateFormat));
		holder.left.setVisibility(received ? View.VISIBLE : View.GONE);
		holder.right.setVisibility(received ? View.GONE : View.VISIBLE);
		TextView text = received ? holder.leftText : holder.rightText;
		ImageView head = received ? holder.leftHead : holder.rightHead;
		// Messages that are not text show an empty bubble.
		text.setText(message.getType() == EMMessage.Type.TXT
				? ((TextMessageBody) message.getBody()).getMessage() : "");
		// Every message carries both avatars as "<hxid>img" attributes (see ChatActivity).
		String icon = null;
		try {
			// The key is the id with "img" appended, for example toUser "u1" gives "u1img". A
			// missing attribute throws, the exception is swallowed, and icon stays null.
			icon = message.getStringAttribute((received ? toUser
					: MyApplication.getApplicationInstance().sp.getValue("hxid")) + "img");
		} catch (EaseMobException e) {
		}
		if (Common.getInstance().isEmpty(icon)) {
			head.setImageResource(R.drawable.default_header);
		} else {
			// Otherwise the stored URL is loaded into the avatar chosen above.
			MyApplication.getApplicationInstance().displayImg(icon, head);
		}
		return convertView;
	}

	class Holder {
		TextView time;
		LinearLayout left;
		ImageView leftHead;
		TextView leftText;
		LinearLayout right;
		ImageView rightHead;
		TextView rightText;
	}
}
