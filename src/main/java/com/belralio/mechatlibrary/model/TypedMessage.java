/*
 * Message with a caller-chosen kind; its text is kept in a field of its own, and body and content
 * stay unset.
 */
package com.belralio.mechatlibrary.model;

/**
 *
 * 创建某一类型消息，如果已知
 *
 */
public class TypedMessage extends Message2 {
	private String text;

	/**
	 * 已知type
	 * 创建消息
	 * @param type 消息类型
	 */
	public TypedMessage(String text, int type) {
		super();
		this.text = text;
		setKind(type);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
