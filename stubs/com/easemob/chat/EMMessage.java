package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the chat SDK's EMMessage (com.easemob.chat, 2.x): one chat message with its body,
 * sender, receiver, id, time, direction, unread flag and string attributes.
 */
public class EMMessage {

	public enum Type {
		/**
		 * Only TXT exists here; the SDK also has image, voice, file and other message types.
		 */
		TXT
	}

	public enum Direct {
		SEND, RECEIVE
	}

	/** SEND for a message this user sends, RECEIVE for one that arrived. */
	public Direct direct;

	private final Type type;
	private MessageBody body;
	String from;
	String to;
	String msgId;
	long msgTime;
	private boolean unread;
	private final Map<String, String> attributes = new HashMap<String, String>();

	private EMMessage(Type type) {
		this.type = type;
	}

	/**
	 * A new outgoing message from the user logged in now, with a fresh id and the current time;
	 * sendMessage fills sender and time again when it sends it.
	 */
	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage(type);
		message.direct = Direct.SEND;
		message.msgId = UUID.randomUUID().toString();
		message.msgTime = System.currentTimeMillis();
		message.from = EMChatManager.getInstance().getCurrentUser();
		return message;
	}

	/** The copy that the receiver's conversation keeps: same id and content, received, unread. */
	EMMessage copyForReceiver() {
		EMMessage copy = new EMMessage(type);
		copy.direct = Direct.RECEIVE;
		copy.body = body;
		copy.from = from;
		copy.to = to;
		copy.msgId = msgId;
		copy.msgTime = msgTime;
		copy.unread = true;
		copy.attributes.putAll(attributes);
		return copy;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	/** Sets the receiver. */
	public void setReceipt(String to) {
		this.to = to;
	}

	/**
	 * Only string attributes exist here; the SDK also stores int, boolean and JSON values.
	 */
	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	/**
	 * @throws EaseMobException if the message has no attribute of that name
	 */
	public String getStringAttribute(String key) throws EaseMobException {
		if (!attributes.containsKey(key)) {
			throw new EaseMobException("attribute " + key + " not found");
		}
		return attributes.get(key);
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	/** The other party of the conversation this message belongs to. */
	public String getUserName() {
		return direct == Direct.RECEIVE ? from : to;
	}

	public String getMsgId() {
		return msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public Type getType() {
		return type;
	}

	public boolean isUnread() {
		return unread;
	}

	public void setUnread(boolean unread) {
		this.unread = unread;
	}
}
