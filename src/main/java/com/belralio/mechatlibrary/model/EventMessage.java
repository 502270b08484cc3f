/*
 * Message that carries an event's type, id, data, time and source as plain strings, alongside the
 * base message fields.
 */
package com.belralio.mechatlibrary.model;

/**
 * 事件消息对象
 *
 */
public class EventMessage extends Message2 {
    private String eventType;
    private String eventId;
    private String eventData;
    private String eventTime;
    private String eventSource;

    public EventMessage() {
        super();
        // Kind -1 keeps events apart from text (0), image (1) and voice (2). The retry count
        // starts at 3, and the body is fixed to "event".
        setKind(-1);
        setRetryCount(3);
        setBody("event");
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getEventData() {
        return eventData;
    }

    public void setEventData(String eventData) {
        this.eventData = eventData;
    }

    public String getEventTime() {
        return eventTime;
    }

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }

    public String getEventSource() {
        return eventSource;
    }

    public void setEventSource(String eventSource) {
        this.eventSource = eventSource;
    }
}
