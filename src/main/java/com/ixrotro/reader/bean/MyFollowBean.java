/*
 * Pairs a FansBean and a MyInfoBean with a mutual-follow flag.
 */
package com.ixrotro.reader.bean;

public class MyFollowBean {
    private FansBean fans;
    private boolean isEachOther;
    private MyInfoBean userInfo;

    public FansBean getFans() {
        return fans;
    }

    public void setFans(FansBean fans) {
        this.fans = fans;
    }

    /**
     * The accessors isEachOther and setEachOther make the bean property eachOther while the field
     * is named isEachOther, so field-based and property-based serializers see different names.
     */
    public boolean isEachOther() {
        return isEachOther;
    }

    public void setEachOther(boolean eachOther) {
        isEachOther = eachOther;
    }

    public MyInfoBean getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(MyInfoBean userInfo) {
        this.userInfo = userInfo;
    }
}
