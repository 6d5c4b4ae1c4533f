/*
 * Models a comment with its replies. The top level mirrors CommentListBean, but isLike is a
 * boolean, user is a UserBean and the reply lists use nested classes. Replies sit in two lists:
 * replyList, whose elements are the empty ReplyList class, and replyVOList, whose ReplyVOList
 * instances each carry one reply's text, ids, times, status and author. Every member is a plain
 * getter or setter with no checks, and the list and object setters keep the caller's references.
 */
package com.ixrotro.reader.bean;

import java.util.List;

/**
 * No equals or hashCode override exists, so instances compare by identity in sets and maps.
 */
public class CommentListReplyBean {
    private String columnId;
    private String columnNames;
    private String detailDesc;
    private String feature;
    private String gmtCreated;
    private String gmtModified;
    private String id;
    /**
     * A primitive boolean, so an unset value reads false and cannot be told apart from an explicit
     * false.
     */
    private boolean isLike;
    private String isTop;
    private String likeCount;
    /**
     * Typed with the empty PostsAttributeInfo class, so whatever this value holds, no attribute
     * can be read from it.
     */
    private PostsAttributeInfo postsAttributeInfo;
    private String replyCount;
    /**
     * The two reply lists are independent fields: setting one leaves the other unchanged, and
     * either may be null.
     */
    private List<ReplyList> replyList;
    private List<ReplyVOList> replyVOList;
    private String status;
    private String title;
    private UserBean user;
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

    public void setIsLike(boolean isLike) {
        this.isLike = isLike;
    }

    /**
     * Uses the get form instead of is, so JavaBeans introspection names this property isLike,
     * matching the field.
     */
    public boolean getIsLike() {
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

    public void setPostsAttributeInfo(PostsAttributeInfo postsAttributeInfo) {
        this.postsAttributeInfo = postsAttributeInfo;
    }

    public PostsAttributeInfo getPostsAttributeInfo() {
        return postsAttributeInfo;
    }

    public void setReplyCount(String replyCount) {
        this.replyCount = replyCount;
    }

    public String getReplyCount() {
        return replyCount;
    }

    public void setReplyList(List<ReplyList> replyList) {
        this.replyList = replyList;
    }

    public void setReplyVOList(List<ReplyVOList> replyVOList) {
        this.replyVOList = replyVOList;
    }

    public List<ReplyList> getReplyList() {
        return replyList;
    }

    public List<ReplyVOList> getReplyVOList() {
        return replyVOList;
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

    public void setUser(UserBean user) {
        this.user = user;
    }

    public UserBean getUser() {
        return user;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Declares no fields, so an instance carries no data, and fields must be added here before any
     * posts attribute can be read.
     */
    public class PostsAttributeInfo {

    }

    /**
     * Also empty, so the elements of replyList hold no readable content, unlike those of
     * replyVOList.
     */
    public class ReplyList {

    }

    /**
     * A non-static inner class holding one reply. Building one in code needs an enclosing
     * CommentListReplyBean, as in outer.new ReplyVOList().
     */
    public class ReplyVOList {
        private String content;
        private String gmtCreated;
        private String gmtModified;
        private String id;
        /**
         * A primitive boolean, so a reply with no value set reads as not risky.
         */
        private boolean isRisky;
        /**
         * The text id of the post this reply points to. Nothing here checks it against the
         * enclosing bean's id.
         */
        private String postsId;
        private String status;
        private UserBean user;
        private String userId;
        private String userType;

        public void setContent(String content) {
            this.content = content;
        }

        public String getContent() {
            return content;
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

        public void setIsRisky(boolean isRisky) {
            this.isRisky = isRisky;
        }

        public boolean getIsRisky() {
            return isRisky;
        }

        public void setPostsId(String postsId) {
            this.postsId = postsId;
        }

        public String getPostsId() {
            return postsId;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getStatus() {
            return status;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }

        public UserBean getUser() {
            return user;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserType(String userType) {
            this.userType = userType;
        }

        public String getUserType() {
            return userType;
        }
    }
}
