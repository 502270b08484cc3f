/*
 * Mutable, non-Serializable bean for one chat message: an id and type string, three long times,
 * sender and receiver user, nickname and head image fields, and text, image and extension body
 * fields. Each field has a plain getter and setter with no checks, so any mix of fields may be
 * filled.
 */
package com.pelrira.toomao.classes;

public class ChatMsg {
	private String id;
	private String type;
	/**
	 * created, modified and timestamp are primitive longs, so an unset one reads as 0 rather than
	 * null; the class gives them no unit.
	 */
	private long created;
	private long modified;
	private long timestamp;
	/**
	 * Sender and receiver each get their own user, nickname and head image field; the receiver's
	 * nickname field is named toNicknameTo.
	 */
	private String fromUser;
	private String fromNickname;
	private String fromHeadimageTO;
	private String toUser;
	private String toNicknameTo;
	private String toHeadimageTO;
	/**
	 * chatType and bodyType are free-form strings; nothing here limits their values or ties them
	 * to which body fields are set.
	 */
	private String chatType;
	private String bodyType;
	/**
	 * The image fields and textMsg are set independently, so setting one never clears another and
	 * unused ones stay null.
	 */
	private String imageUrl;
	private String imageSecret;
	private String imageFilename;
	private String textMsg;
	/**
	 * jsonExt is kept as a raw String; this class never parses it.
	 */
	private String jsonExt;

	public void setId(String id) {
		this.id = id;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setCreated(long created) {
		this.created = created;
	}

	public void setModified(long modified) {
		this.modified = modified;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setFromUser(String fromUser) {
		this.fromUser = fromUser;
	}

	public void setFromNickname(String fromNickname) {
		this.fromNickname = fromNickname;
	}

	public void setFromHeadimageTO(String fromHeadimageTO) {
		this.fromHeadimageTO = fromHeadimageTO;
	}

	public void setToUser(String toUser) {
		this.toUser = toUser;
	}

	public void setToNicknameTo(String toNicknameTo) {
		this.toNicknameTo = toNicknameTo;
	}

	public void setToHeadimageTO(String toHeadimageTO) {
		this.toHeadimageTO = toHeadimageTO;
	}

	public void setChatType(String chatType) {
		this.chatType = chatType;
	}

	public void setBodyType(String bodyType) {
		this.bodyType = bodyType;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setImageSecret(String imageSecret) {
		this.imageSecret = imageSecret;
	}

	public void setImageFilename(String imageFilename) {
		this.imageFilename = imageFilename;
	}

	public void setTextMsg(String textMsg) {
		this.textMsg = textMsg;
	}

	public void setJsonExt(String jsonExt) {
		this.jsonExt = jsonExt;
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public long getCreated() {
		return created;
	}

	public long getModified() {
		return modified;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getFromUser() {
		return fromUser;
	}

	public String getFromNickname() {
		return fromNickname;
	}

	public String getFromHeadimageTO() {
		return fromHeadimageTO;
	}

	public String getToUser() {
		return toUser;
	}

	public String getToNicknameTo() {
		return toNicknameTo;
	}

	public String getToHeadimageTO() {
		return toHeadimageTO;
	}

	public String getChatType() {
		return chatType;
	}

	public String getBodyType() {
		return bodyType;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getImageSecret() {
		return imageSecret;
	}

	public String getImageFilename() {
		return imageFilename;
	}

	public String getTextMsg() {
		return textMsg;
	}

	public String getJsonExt() {
		return jsonExt;
	}

}
