package com.ixrotro.reader.bean;

/**
 * Envelope of every backend reply, filled by Gson; only getters exist.
 *
 * @param <T> the type of data
 */
public class HttpResultBean<T> {

    /**
     * Kept as text: callers compare it with "200", "403", "706". A JSON number parses too.
     */
    private String code;
    /**
     * false when the reply has no such field, since Gson keeps the default.
     */
    private boolean success;
    private String message;
    /**
     * Number of red flowers just rewarded. It must stay a String: it is sent on as the
     * "follow_count" string extra and parsed with Integer.valueOf on the other side.
     */
    private String count;
    /**
     * Null when the reply carries no data; check before use.
     */
    private T data;

    public String getCode() {
        return code;
    }

    public boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getCount() {
        return count;
    }

    public T getData() {
        return data;
    }
}
