package com.ixrotro.reader.bean;

/**
 * One notice of the message list.
 */
public class MessageBean {

    private String id;
    private String content;
    /**
     * "DISABLE" means read; anything else is unread. Set locally when the user reads it.
     */
    private String status;
    /**
     * Epoch milliseconds as text.
     */
    private String gmtCreated;

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Changes only this object; nothing here tells the backend.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getGmtCreated() {
        return gmtCreated;
    }
}
