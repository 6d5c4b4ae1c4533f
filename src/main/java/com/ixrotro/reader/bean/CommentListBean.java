/*
 * Models one comment entry with every value as a String, apart from replyList, which is a list of
 * strings. Each field has a setter and a getter that store or return it unchanged, and an unset
 * field reads as null.
 */
package com.ixrotro.reader.bean;

import java.util.List;

/**
 * No equals or hashCode override exists, so two instances with the same id are distinct keys in a
 * HashSet or HashMap.
 */
public class CommentListBean {
    private String columnId;
    private String columnNames;
    private String detailDesc;
    private String feature;
    private String gmtCreated;
    private String gmtModified;
    private String id;
    /**
     * isLike and isTop are text, not booleans, so a check must compare strings, and this class
     * defines no accepted values.
     */
    private String isLike;
    private String isTop;
    /**
     * Counts arrive as text, and Integer.parseInt throws on a null or non-digit value, so check
     * before converting.
     */
    private String likeCount;
    private String replyCount;
    /**
     * Replies here are bare strings, whereas CommentListReplyBean declares its replyList with a
     * nested class instead of String.
     */
    private List<String> replyList;
    private String status;
    private String title;
    private String user;
    private String userId;

    public void setColumnId(String columnId) {
        this.columnId = columnId;
    }

    public String getColumnId() {
        return columnId;
    }

    public void setColumnNames(String columnNames) {
        this.columnNames = columnNames;
    }

    public String getColumnNames() {
        return columnNames;
    }

    public void setDetailDesc(String detailDesc) {
        this.detailDesc = detailDesc;
    }

    public String getDetailDesc() {
        return detailDesc;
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

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setIsLike(String isLike) {
        this.isLike = isLike;
    }

    public String getIsLike() {
        return isLike;
    }

    public void setIsTop(String isTop) {
        this.isTop = isTop;
    }

    public String getIsTop() {
        return isTop;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public void setReplyCount(String replyCount) {
        this.replyCount = replyCount;
    }

    public String getReplyCount() {
        return replyCount;
    }

    /**
     * Keeps the caller's list reference, not a copy, so later edits to that list show through
     * getReplyList.
     */
    public void setReplyList(List<String> replyList) {
        this.replyList = replyList;
    }

    public List<String> getReplyList() {
        return replyList;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getUser() {
        return user;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
