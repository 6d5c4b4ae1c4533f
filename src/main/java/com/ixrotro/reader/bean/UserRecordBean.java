/*
 * Bundles three boolean flags, a UserBean, a nested UserRead and a nested Favorites record.
 * UserRead keeps every field as a String, while Favorites stores its exampleId, targetCode and its
 * two gmt times as long, so values shared between them need conversion. Each flag has two getters,
 * isX and getIsX, reading the same field. The favourites flag and the Favorites object use similar
 * names: setFavorites takes the boolean and setFavoritesBean takes the object.
 */
package com.ixrotro.reader.bean;

public class UserRecordBean {

    /**
     * All three flags default to false until their setters run.
     */
    private boolean isFans;
    private boolean isFavorites;
    private boolean isLike;
    /**
     * user, userRead and favorites stay null until set; the getters hand back the stored
     * references.
     */
    private UserBean user;
    private UserRead userRead;
    private Favorites favorites;

    /**
     * isFans and getIsFans return the same field, so either name can be used and they never
     * disagree.
     */
    public boolean isFans() {
        return isFans;
    }

    public boolean isFavorites() {
        return isFavorites;
    }

    public boolean isLike() {
        return isLike;
    }

    /**
     * Returns the Favorites object, not the favourites flag; the flag is read through isFavorites
     * or getIsFavorites.
     */
    public Favorites getFavoritesBean() {
        return favorites;
    }

    /**
     * Setting the object leaves the isFavorites flag unchanged; the two are kept apart and never
     * synced here.
     */
    public void setFavoritesBean(Favorites favorites) {
        this.favorites = favorites;
    }

    public boolean getIsFans() {
        return isFans;
    }

    public boolean getIsFavorites() {
        return isFavorites;
    }

    /**
     * getIsLike mirrors isLike above; changing how a flag is stored means updating both of its
     * getters.
     */
    public boolean getIsLike() {
        return isLike;
    }

    public UserBean getUser() {
        return user;
    }

    public UserRead getUserRead() {
        return userRead;
    }

    /**
     * setFans, setFavorites and setLike drop the is prefix of their field names; setFans(true)
     * makes both isFans() and getIsFans() return true.
     */
    public void setFans(boolean isFans) {
        this.isFans = isFans;
    }

    /**
     * Despite the name, this sets only the boolean flag, not the Favorites object held through
     * setFavoritesBean.
     */
    public void setFavorites(boolean isFavorites) {
        this.isFavorites = isFavorites;
    }

    public void setLike(boolean isLike) {
        this.isLike = isLike;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public void setUserRead(UserRead userRead) {
        this.userRead = userRead;
    }

    /**
     * Non-static inner class, so creating one outside this bean needs an existing instance, as in
     * record.new UserRead(); every field is a String and starts null.
     */
    public class UserRead {

        private String type;
        private String score;
        private String lessonText;
        /**
         * A String here but a long in Favorites, so comparing the two needs conversion:
         * Long.parseLong("42") == 42L, and a null or non-numeric string throws
         * NumberFormatException.
         */
        private String exampleId;

        private String sort;
        private String activityType;
        private String activityUrl;
        private String activityId;
        /**
         * Counts such as commentAmount, favoritesAmount, likeAmount, playAmount and readAmount are
         * text, so ordering them as strings is lexical: "9" sorts after "10".
         */
        private String commentAmount;
        private String status;
        private String videoPath;
        private String grade;
        private String iconImg;
        private String originVideo;
        private String summary;
        private String tag;
        private String favoritesAmount;
        private String likeAmount;
        private String playAmount;
        /**
         * gmtModified and gmtCreated are Strings here, unlike the long fields of the same names in
         * Favorites.
         */
        private String gmtModified;
        private String id;
        private String traceId;
        private String gmtCreated;
        private String uid;
        private String title;
        private String day;
        private String coverImg;
        private String channel;
        private String shareImg;
        private String activityNumber;
        /**
         * audioPath and videoPath are stored as given; nothing checks that they are non-empty or
         * well-formed.
         */
        private String audioPath;
        private String readAmount;


        public String getActivityNumber() {
            return activityNumber;
        }

        public void setActivityNumber(String activityNumber) {
            this.activityNumber = activityNumber;
        }

        public String getActivityType() {
            return activityType;
        }

        public void setActivityType(String activityType) {
            this.activityType = activityType;
        }

        public String getActivityUrl() {
            return activityUrl;
        }

        public void setActivityUrl(String activityUrl) {
            this.activityUrl = activityUrl;
        }

        public String getActivityId() {
            return activityId;
        }

        public void setActivityId(String activityId) {
            this.activityId = activityId;
        }

        public String getReadAmount() {
            return readAmount;
        }

        public void setReadAmount(String readAmount) {
            this.readAmount = readAmount;
        }

        public String getAudioPath() {
            return audioPath;
        }

        public String getChannel() {
            return channel;
        }

        public String getCommentAmount() {
            return commentAmount;
        }

        public String getCoverImg() {
            return coverImg;
        }

        public String getDay() {
            return day;
        }

        public String getExampleId() {
            return exampleId;
        }

        public String getFavoritesAmount() {
            return favoritesAmount;
        }

        public String getGmtCreated() {
            return gmtCreated;
        }

        public String getGmtModified() {
            return gmtModified;
        }

        public String getGrade() {
            return grade;
        }

        public String getIconImg() {
            return iconImg;
        }

        public String getId() {
            return id;
        }

        public String getLessonText() {
            return lessonText;
        }

        public String getLikeAmount() {
            return likeAmount;
        }

        public String getOriginVideo() {
            return originVideo;
        }

        public String getPlayAmount() {
            return playAmount;
        }

        public String getScore() {
            return score;
        }

        public String getShareImg() {
            return shareImg;
        }

        public String getSort() {
            return sort;
        }

        public String getStatus() {
            return status;
        }

        public String getSummary() {
            return summary;
        }

        public String getTag() {
            return tag;
        }

        public String getTitle() {
            return title;
        }

        public String getTraceId() {
            return traceId;
        }

        public String getType() {
            return type;
        }

        public String getUid() {
            return uid;
        }

        public String getVideoPath() {
            return videoPath;
        }

        public void setAudioPath(String audioPath) {
            this.audioPath = audioPath;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public void setCommentAmount(String commentAmount) {
            this.commentAmount = commentAmount;
        }

        public void setCoverImg(String coverImg) {
            this.coverImg = coverImg;
        }

        public void setDay(String day) {
            this.day = day;
        }

        public void setExampleId(String exampleId) {
            this.exampleId = exampleId;
        }

        public void setFavoritesAmount(String favoritesAmount) {
            this.favoritesAmount = favoritesAmount;
        }

        public void setGmtCreated(String gmtCreated) {
            this.gmtCreated = gmtCreated;
        }

        public void setGmtModified(String gmtModified) {
            this.gmtModified = gmtModified;
        }

        public void setGrade(String grade) {
            this.grade = grade;
        }

        public void setIconImg(String iconImg) {
            this.iconImg = iconImg;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setLessonText(String lessonText) {
            this.lessonText = lessonText;
        }

        public void setLikeAmount(String likeAmount) {
            this.likeAmount = likeAmount;
        }

        public void setOriginVideo(String originVideo) {
            this.originVideo = originVideo;
        }

        public void setPlayAmount(String playAmount) {
            this.playAmount = playAmount;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public void setShareImg(String shareImg) {
            this.shareImg = shareImg;
        }

        public void setSort(String sort) {
            this.sort = sort;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTraceId(String traceId) {
            this.traceId = traceId;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setVideoPath(String videoPath) {
            this.videoPath = videoPath;
        }
    }

    /**
     * Unlike UserRead, the numeric fields here are primitive longs, so unset values read as 0
     * rather than null, and a missing value cannot be told apart from a real 0.
     */
    public class Favorites {

        private String iconImg;
        private String status;
        /**
         * exampleId and targetCode default to 0; matching exampleId against UserRead's String
         * exampleId means converting one side first.
         */
        private long exampleId;
        private long targetCode;
        /**
         * canceledTime is a String even though gmtCreated and gmtModified in this class are longs,
         * so the time fields need different handling.
         */
        private String canceledTime;
        /**
         * title and summary exist both here and in UserRead; each class keeps its own copy, with
         * no syncing.
         */
        private String title;
        private long id;
        private String feature;
        /**
         * gmtModified and gmtCreated are long values whose setters take a long, so a String time
         * from UserRead must be parsed first.
         */
        private long gmtModified;
        private String summary;
        private String channel;
        private long gmtCreated;
        private String favoritesType;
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

        /**
         * Takes a primitive long, so null cannot be stored; passing a null Long throws
         * NullPointerException on unboxing.
         */
        public void setExampleId(long exampleId) {
            this.exampleId = exampleId;
        }
        public long getExampleId() {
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

        public void setGmtCreated(long gmtCreated) {
            this.gmtCreated = gmtCreated;
        }
        public long getGmtCreated() {
            return gmtCreated;
        }

        public void setGmtModified(long gmtModified) {
            this.gmtModified = gmtModified;
        }
        public long getGmtModified() {
            return gmtModified;
        }

        public void setIconImg(String iconImg) {
            this.iconImg = iconImg;
        }
        public String getIconImg() {
            return iconImg;
        }

        public void setId(long id) {
            this.id = id;
        }
        public long getId() {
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

        /**
         * targetCode is a long like exampleId; nothing here ties it to exampleId or to the
         * enclosing record's UserRead.
         */
        public void setTargetCode(long targetCode) {
            this.targetCode = targetCode;
        }
        public long getTargetCode() {
            return targetCode;
        }

        public void setTitle(String title) {
            this.title = title;
        }
        public String getTitle() {
            return title;
        }

        /**
         * uid is a String, the same type as UserRead's uid, so the two compare with equals and
         * need no conversion.
         */
        public void setUid(String uid) {
            this.uid = uid;
        }
        public String getUid() {
            return uid;
        }

    }
}
