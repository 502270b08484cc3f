/*
 * Base of all chat messages: a body, content, kind, status, time and retry count. The id defaults
 * to the creation time in milliseconds, as a decimal string. Subclass constructors set the kind
 * and body, and the resend callbacks move status among the STATUS constants.
 */
package com.belralio.mechatlibrary.model;

/**
 * 基础消息对象
 */
public class Message2 {

    /**
     * Only kinds 0 and 1 have constants here; voice messages use 2 and event messages use -1.
     */
    public static final int KIND_TEXT = 0;
    public static final int KIND_IMAGE = 1;

    public static final String STATUS_SENDING = "sending";
    public static final String STATUS_ARRIVED = "arrived";
    public static final String STATUS_FAILURE = "failure";

    public static final int DIRECTION_SEND = 0;
    public static final int DIRECTION_RECEIVE = 1;
    public static final int DIRECTION_ERROR = 2;

    public static final String TAG = "MCMessage";

    //消息体
    private String body;

    /**
     * Two messages built in the same millisecond get the same default id unless setId is called.
     */
    private String id = System.currentTimeMillis() + "";
    private String time;
    private String content;
    private int kind;
    /**
     * New messages start as sending until a callback marks them arrived or failed.
     */
    private String status = STATUS_SENDING;

    private int retryCount;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }
}
