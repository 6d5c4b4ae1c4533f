/*
 * Holds the app's process-wide mutable state as static fields, with a static getter and setter for
 * most of them, so any class can read or change it without holding an instance. Nothing here is
 * thread-safe or persisted, so values last only as long as the process. EfunboxUtil and
 * EfunboxCallBack read this state: the Application to send broadcasts, the UID pair for the login
 * check, the channel for per-channel dispatch, and the VIP and event flags. setIsDebug also picks
 * the API base URL, so the order of setIsDebug and setFinalApi decides which URL wins.
 */
package com.ixrotro.reader.util;

import android.app.Application;

import com.ixrotro.reader.bean.BaiDuUserInfo;
import com.ixrotro.reader.bean.UserBean;

import java.io.File;

public class Consts {

    /**
     * Set once at startup via setmApplicAtion; EfunboxCallBack and EfunboxUtil.toWebFlowerActivity
     * call getApplicationContext() on it without a null check, so it must be set before any
     * request completes.
     */
    private static Application mApplicAtion;

    private static int[] screenSize;
    private static UserBean mConstsUserBean;

    private static String privService = "http://web.example/res/protocol/private-kwld.htm";
    private static String agreementServices = "http://web.example/res/protocol/service-kwld.htm";

    /**
     * Starts equal to the debug branch of setIsDebug, so getFinalApi returns the debug base until
     * setIsDebug(false) or setFinalApi runs.
     */
    private static String FinalApiUrl = "http://api-debug.example";

    private static String recordUpLoadFileUrl = "";

    private static File mRecordSaveFile;

    /**
     * Boxed Boolean, so getIsNeedLogin returns whatever object was last stored, including null if
     * a caller passes null.
     */
    private static Boolean isNeedLogin=false; //是否需要登陆

    /**
     * EfunboxUtil.checkLogin treats the user as logged in only while this differs from defaultUid,
     * so both must be kept in step when logging in or out.
     */
    private static String UID="";

    private static String defaultUid="test";

    //======================= 测试相关 =======

    private static boolean isDebug;

    private static BaiDuUserInfo mConstsBaiDuUserBean;

    public static boolean isHasOtherEvent() {
        return hasOtherEvent;
    }

    public static void setHasOtherEvent(boolean hasOtherEvent) {
        Consts.hasOtherEvent = hasOtherEvent;
    }

    private static boolean isYFVip;

    public static boolean isIsYFVip() {
        return isYFVip;
    }

    public static void setIsYFVip(boolean isYFVip) {
        Consts.isYFVip = isYFVip;
    }


    private static String UMENG_CHANNEL;

    /**
     * Both TMAIL ids start as "-1" until their setters are called.
     */
    private static String TMAIL_USER_ID = "-1";

    private static String TMAIL_DEVICE_ID = "-1";

    public static String getTmailUserId() {
        return TMAIL_USER_ID;
    }

    public static void setTmailUserId(String tmailUserId) {
        TMAIL_USER_ID = tmailUserId;
    }

    public static String getTmailDeviceId() {
        return TMAIL_DEVICE_ID;
    }

    public static void setTmailDeviceId(String tmailDeviceId) {
        TMAIL_DEVICE_ID = tmailDeviceId;
    }

    //是否已经显示了抽奖

    private static boolean isHaveFlowerEvent = false;

    public static boolean isIsHaveFlowerEvent() {
        return isHaveFlowerEvent;
    }

    public static void setIsHaveFlowerEvent(boolean isHaveFlowerEvent) {
        Consts.isHaveFlowerEvent = isHaveFlowerEvent;
    }

    private static String EVENT_TYPE_FLOWER_URL="http://activity.example/index.html";

    /**
     * eventPosition and hasOtherEvent are public as well as having accessors, so reads and writes
     * may bypass the getters and setters; checkEvents writes hasOtherEvent after each event-list
     * response.
     */
    public static int eventPosition=0;

    public static boolean hasOtherEvent=false;//默认没有别的活动

    public static String getEventTypeFlowerUrl() {
        return EVENT_TYPE_FLOWER_URL;
    }

    public static Boolean getIsNeedLogin() {
        return isNeedLogin;
    }

    public static void setIsNeedLogin(Boolean isNeedLogin) {
        Consts.isNeedLogin = isNeedLogin;
    }

    public static File getmRecordSaveFile() {
        return mRecordSaveFile;
    }

    public static void setmRecordSaveFile(File mRecordSaveFile) {
        Consts.mRecordSaveFile = mRecordSaveFile;
    }

    public static String getRecordUpLoadFileUrl() {
        return recordUpLoadFileUrl;
    }

    public static void setRecordUpLoadFileUrl(String recordUpLoadFileUrl) {
        Consts.recordUpLoadFileUrl = recordUpLoadFileUrl;
    }

    public static String getUID() {
        return UID;
    }

    public static void setUID(String UID) {
        Consts.UID = UID;
    }

    public static String getDefaultUid() {
        return defaultUid;
    }

    public static void setDefaultUid(String defaultUid) {
        Consts.defaultUid = defaultUid;
    }

    public static Application getmApplicAtion() {
        return mApplicAtion;
    }

    public static void setmApplicAtion(Application mApplicAtion) {
        Consts.mApplicAtion = mApplicAtion;
    }

    public static int[] getScreenSize() {
        return screenSize;
    }

    public static void setScreenSize(int[] screenSize) {
        Consts.screenSize = screenSize;
    }

    public static UserBean getmConstsUserBean() {
        return mConstsUserBean;
    }

    public static void setmConstsUserBean(UserBean mConstsUserBean) {
        Consts.mConstsUserBean = mConstsUserBean;
    }

    public static String getPrivServiceUrl() {
        return privService;
    }

    public static String getAgreementServicesUrl() {
        return agreementServices;

    }

    public static boolean isIsDebug() {
        return isDebug;
    }

    /**
     * Overwrites FinalApiUrl every time, discarding any base set earlier by setFinalApi; to use a
     * custom base, call setFinalApi after this.
     */
    public static void setIsDebug(boolean isDebug) {
        Consts.isDebug = isDebug;
        if (isDebug)
            FinalApiUrl = "http://api-debug.example";
        else
            FinalApiUrl = "https://api.example";
    }


    public static String getFinalApi() {
        return FinalApiUrl;
    }

    public static void setFinalApi(String finalApiUrl) {
        FinalApiUrl = finalApiUrl;
    }

    /**
     * Null until setUmengChannel runs; every channel branch in EfunboxUtil calls equals on this
     * value, so it must be set before those methods are used.
     */
    public static String getUmengChannel() {
        return UMENG_CHANNEL;
    }

    public static void setUmengChannel(String umengChannel) {
        UMENG_CHANNEL = umengChannel;
    }

    public static BaiDuUserInfo getmConstsBaiDuUserBean() {
        return mConstsBaiDuUserBean;
    }

    public static void setmConstsBaiDuUserBean(BaiDuUserInfo mConstsBaiDuUserBean) {
        Consts.mConstsBaiDuUserBean = mConstsBaiDuUserBean;
    }

    public static int getEventPosition() {
        return eventPosition;
    }

    public static void setEventPosition(int eventPosition) {
        Consts.eventPosition = eventPosition;
    }
}
