/*
 * Holds a user's profile as strings with plain accessors, except getNickName, which fills a null
 * or empty nick name from the mobile number through EfunboxUtil.setPhoneMiddle and writes that
 * result back into the field. Because of that write-back, the first getNickName call can change
 * the bean's state, and the order of setMobile and getNickName calls matters.
 */
package com.ixrotro.reader.bean;

import com.ixrotro.reader.util.EfunboxUtil;

public class UserBean {

    private String avatar;
    private String birthday;
    private String channel;
    private String eid;
    private String extOpenId;
    private String gender;
    private String grade;
    private String loginDay;
    private String mobile;
    private String nickName;
    private String openId;
    private String profession;
    private String schoolCity;
    private String schoolName;
    private String schoolProvince;
    private String statusEnum;
    private String uid;
    private String unionId;
    private String wechatName;
    /**
     * userId and uid are separate fields with separate accessors; neither is filled from the
     * other.
     */
    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public void setExtOpenId(String extOpenId) {
        this.extOpenId = extOpenId;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setLoginDay(String loginDay) {
        this.loginDay = loginDay;
    }

    /**
     * A new mobile does not reach a nick name that getNickName has already filled, because the
     * stored value is then neither null nor empty, unless setPhoneMiddle gave back null or an
     * empty string.
     */
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public void setSchoolCity(String schoolCity) {
        this.schoolCity = schoolCity;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public void setSchoolProvince(String schoolProvince) {
        this.schoolProvince = schoolProvince;
    }

    public void setStatusEnum(String statusEnum) {
        this.statusEnum = statusEnum;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public void setWechatName(String wechatName) {
        this.wechatName = wechatName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getChannel() {
        return channel;
    }

    public String getEid() {
        return eid;
    }

    public String getExtOpenId() {
        return extOpenId;
    }

    public String getGender() {
        return gender;
    }

    public String getGrade() {
        return grade;
    }

    public String getLoginDay() {
        return loginDay;
    }

    public String getMobile() {
        return mobile;
    }

    // Falls back to the masked mobile number when no nick name is set
    public String getNickName() {
        // The fallback is assigned to the field, not just returned, so later calls skip both
        // branches and return the stored value.
        if (nickName == null) {
            // A null name is replaced without checking mobile, so setPhoneMiddle receives mobile
            // even when it is null or empty.
            nickName = EfunboxUtil.setPhoneMiddle(mobile);
        } else if (nickName.equals("")) {
            // An empty name is replaced only when mobile has text; for example nickName "" with
            // mobile null or "" returns "" unchanged.
            if (mobile != null && !mobile.equals("")) {
                nickName = EfunboxUtil.setPhoneMiddle(mobile);
            }
        }
        // Returns null only when setPhoneMiddle yields null; otherwise it is the stored name or
        // its replacement.
        return nickName;
    }

    public String getOpenId() {
        return openId;
    }

    public String getProfession() {
        return profession;
    }

    public String getSchoolCity() {
        return schoolCity;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getSchoolProvince() {
        return schoolProvince;
    }

    public String getStatusEnum() {
        return statusEnum;
    }

    public String getUid() {
        return uid;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getWechatName() {
        return wechatName;
    }
}
