package com.ixrotro.reader.bean;

/**
 * A follow relation.
 */
public class FansBean {

    /**
     * "NORMAL" means followed, "DEL" means unfollowed.
     */
    private String status;
    /**
     * Epoch milliseconds as text.
     */
    private String gmtCreated;

    /**
     * Compare by value; null when the reply has no status.
     */
    public String getStatus() {
        return status;
    }

    public String getGmtCreated() {
        return gmtCreated;
    }
}
