package com.ixrotro.reader.bean;

/**
 * The example read of an event. All values are Strings; the amounts are numeric text or empty.
 */
public class ExampleBean {

    /**
     * Opens the recorder as exampleId.
     */
    private String id;
    private String title;
    private String shareImg;
    /**
     * Numeric text or empty: guard before parsing, since Integer.valueOf throws on "".
     */
    private String readAmount;
    private String likeAmount;
    private String favoritesAmount;
    private String commentAmount;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getShareImg() {
        return shareImg;
    }

    public String getReadAmount() {
        return readAmount;
    }

    public String getLikeAmount() {
        return likeAmount;
    }

    public String getFavoritesAmount() {
        return favoritesAmount;
    }

    public String getCommentAmount() {
        return commentAmount;
    }
}
