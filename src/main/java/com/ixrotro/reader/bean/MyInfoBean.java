/*
 * Gathers a user's counters and a UserBean into one object. Three amounts are Strings, the rest
 * are ints, and there is a boolean like flag, each behind a plain getter and setter.
 */
package com.ixrotro.reader.bean;

public class MyInfoBean {
    /**
     * commentAmount, favoritesAmount and walletAmount are text, so they must be parsed before
     * arithmetic, and Integer.parseInt throws on a null or non-digit value.
     */
    private String commentAmount;
    /**
     * Int counters default to 0 when never set, so a missing value cannot be told apart from a
     * real zero.
     */
    private int fansAmount;
    private String favoritesAmount;
    private int integralAmount;
    /**
     * Paired with getLike rather than isLike, and the JavaBeans rules accept either form for a
     * boolean.
     */
    private boolean like;
    private int likeAmount;
    private int playAmount;
    private int readAmount;
    private int unfinishedAmount;
    private int unreadAmount;
    private UserBean user;
    /**
     * Kept as text, so any decimal digits stay exactly as received, whereas converting through
     * double could round them.
     */
    private String walletAmount;

    public void setCommentAmount(String commentAmount) {
        this.commentAmount = commentAmount;
    }

    public String getCommentAmount() {
        return commentAmount;
    }

    public void setFansAmount(int fansAmount) {
        this.fansAmount = fansAmount;
    }

    public int getFansAmount() {
        return fansAmount;
    }

    public void setFavoritesAmount(String favoritesAmount) {
        this.favoritesAmount = favoritesAmount;
    }

    public String getFavoritesAmount() {
        return favoritesAmount;
    }

    public void setIntegralAmount(int integralAmount) {
        this.integralAmount = integralAmount;
    }

    public int getIntegralAmount() {
        return integralAmount;
    }

    public void setLike(boolean like) {
        this.like = like;
    }

    public boolean getLike() {
        return like;
    }

    public void setLikeAmount(int likeAmount) {
        this.likeAmount = likeAmount;
    }

    public int getLikeAmount() {
        return likeAmount;
    }

    public void setPlayAmount(int playAmount) {
        this.playAmount = playAmount;
    }

    public int getPlayAmount() {
        return playAmount;
    }

    public void setReadAmount(int readAmount) {
        this.readAmount = readAmount;
    }

    public int getReadAmount() {
        return readAmount;
    }

    public void setUnfinishedAmount(int unfinishedAmount) {
        this.unfinishedAmount = unfinishedAmount;
    }

    public int getUnfinishedAmount() {
        return unfinishedAmount;
    }

    public void setUnreadAmount(int unreadAmount) {
        this.unreadAmount = unreadAmount;
    }

    public int getUnreadAmount() {
        return unreadAmount;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public UserBean getUser() {
        return user;
    }

    public void setWalletAmount(String walletAmount) {
        this.walletAmount = walletAmount;
    }

    public String getWalletAmount() {
        return walletAmount;
    }
}
