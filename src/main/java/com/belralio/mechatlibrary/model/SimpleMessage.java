/*
 * Text message whose constructor stores the given string as the body and leaves the content field
 * unset.
 */
package com.belralio.mechatlibrary.model;

/**
 *
 * 基础消息
 *
 */
public class SimpleMessage extends Message2 {

    /**
     * 创建基础消息
     * @param content 消息内容
     */
    public SimpleMessage(String content) {
        super();
        setKind(KIND_TEXT);
        setBody(content);
    }
}
