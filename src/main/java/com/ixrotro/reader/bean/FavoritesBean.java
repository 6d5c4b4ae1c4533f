/*
 * Holds one favorites record as fourteen String fields: times, ids, type, channel and display text
 * alike. Each has a setter and a getter that pass the value through untouched.
 */
package com.ixrotro.reader.bean;

/**
 * Without equals or hashCode overrides, two beans carrying the same id are different entries in a
 * set or map keyed by the bean.
 */
public class FavoritesBean {
    /**
     * Times stay as received text, so parsing them into dates, and handling a null canceledTime,
     * is left to the caller.
     */
    private String canceledTime;
    private String channel;
    private String exampleId;
    private String favoritesType;
    private String feature;
    private String gmtCreated;
    private String gmtModified;
    private String iconImg;
    /**
     * Ids are Strings, so compare them with equals, not ==, which tests reference identity.
     */
    private String id;
    /**
     * status and favoritesType are free text here. No set of allowed values is enforced, so any
     * string is stored as given.
     */
    private String status;
    private String summary;
    private String targetCode;
    private String title;
    private String uid;

    public void setCanceledTime(String canceledTime) {
        this.canceledTime = canceledTime;
    }

    public String getCanceledTime() {
        return canceledTime;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }

    public void setExampleId(String exampleId) {
        this.exampleId = exampleId;
    }

    public String getExampleId() {
        return exampleId;
    }

    public void setFavoritesType(String favoritesType) {
        this.favoritesType = favoritesType;
    }

    public String getFavoritesType() {
        return favoritesType;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public String getFeature() {
        return feature;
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

    public void setIconImg(String iconImg) {
        this.iconImg = iconImg;
    }

    public String getIconImg() {
        return iconImg;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSummary() {
        return summary;
    }

    public void setTargetCode(String targetCode) {
        this.targetCode = targetCode;
    }

    public String getTargetCode() {
        return targetCode;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * uid is stored separately from id, and nothing here ties the two together or links them to
     * exampleId and targetCode.
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

}
