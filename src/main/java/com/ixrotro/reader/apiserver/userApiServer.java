/*
 * Lists the user operations UserApiServerImpl provides, each starting an asynchronous request and
 * returning nothing. All but one take a Callback that receives the result. Many also take an
 * Activity, which the implementation hands to the HTTP helper.
 */
package com.ixrotro.reader.apiserver;

import android.app.Activity;

import com.okhttplib.callback.Callback;

interface userApiServer {
    void isLogin(Activity activity, String deviceCode, Callback callback);

    /**
     * Same query as isLogin, without the Activity argument.
     */
    void MiSoundIsLogin(String deviceCode, Callback callback);

    void getUserInfo(Activity activity, Callback callback);

    void registerUser(Activity activity, String json, Callback callback);

    void registerMobile(Activity activity, String json, Callback callback);

    void registerUserId(Activity activity, String json, Callback callback);

    void updateUserInfo(Activity activity, String json, Callback callback);

    void exitLogin(Activity activity, String deviceCode, Callback callback);

    void getOtherUserInfo(Activity activity, String uid, Callback callback);

    /**
     * The implementation accepts a null Activity here and then sends the request without one.
     */
    void loginSign(Activity activity, Callback callback);

    void getBaiDuUserPhone(Activity activity, String accessToken, Callback callback);

    void getBindWeChatPath(Activity activity, Callback callback);

    void getSignInfo(Activity activity, Callback callback);

    void getMyInfo(Activity activity,Callback callback);

    /**
     * The only method with no Callback parameter, so the caller never receives this response.
     */
    void postUserEvent(Activity activity,String event);

    void userCancellation(Activity activity,Callback callback);

    void userLoginOut(Activity activity, Callback callback);

    void registerMobileByVCode(Activity activity, String json, Callback callback);

    void getTMailPhone(String json, Callback callback);

    void getLoginQRCode(Callback callback);

    void bindPhoneNum(String mobile,Callback callback);

    /**
     * The implementation sends this id as the activityRaceReadId parameter.
     */
    void getRankList(String id,Callback callback);

    void postFirstEnter(Callback callback);
}
