/*
 * Holds one sign-in record: counters, a long id, a boolean sign flag and several String dates and
 * ids. Each is stored and returned unchanged by its setter and getter.
 */
package com.ixrotro.reader.bean;

public class SignBean {
    private String channel;
    /**
     * continuousDay and count are ints that read 0 when unset, so a zero cannot show whether the
     * value was missing.
     */
    private int continuousDay;
    private int count;
    private String currentTime;
    private String gmtCreated;
    private String gmtModified;
    /**
     * A long, unlike the String ids in the other beans, so values beyond the int range fit.
     */
    private long id;
    /**
     * A primitive boolean, reached as property isSign through getIsSign and setIsSign, that reads
     * false when unset.
     */
    private boolean isSign;
    /**
     * loginDay and currentTime stay as text, so any date comparison needs parsing first.
     */
    private String loginDay;
    private String uid;

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }

    public void setContinuousDay(int continuousDay) {
        this.continuousDay = continuousDay;
    }

    public int getContinuousDay() {
        return continuousDay;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    public String getCurrentTime() {
        return currentTime;
    }

    public void setGmtCreated(String gmtCreated) {
        this.gmtCreated = gmtCreated;
    }

    public String getGmtCreated() {
        return gmtCreated;
    }

    public void setGmtModified(String gmtModified) {
        this.gmtModified = gmtModified;
    }

    public String getGmtModified() {
        return gmtModified;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setIsSign(boolean isSign) {
        this.isSign = isSign;
    }

    public boolean getIsSign() {
        return isSign;
    }

    public void setLoginDay(String loginDay) {
        this.loginDay = loginDay;
    }

    public String getLoginDay() {
        return loginDay;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
