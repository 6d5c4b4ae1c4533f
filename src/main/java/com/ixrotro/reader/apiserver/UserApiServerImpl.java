/*
 * Builds user account, login, sign-in and event requests and sends them through OkHttpClient's
 * async GET, POST, PUT and DELETE helpers, with results going to the caller's Callback. Paths are
 * appended to a base URL read from Consts.getFinalApi() when the instance is created. The phone
 * lookup is the exception: it goes to a fixed external address with a bearer token header. Methods
 * that take an Activity pass it to the request helper, and the others call the helper without one.
 * Channel code, user id and device code are read from Consts and DeviceUuidFactory each time a
 * method runs.
 */
package com.ixrotro.reader.apiserver;

import android.app.Activity;

import com.ixrotro.reader.bean.UserEventBean;
import com.ixrotro.reader.util.Consts;
import com.ixrotro.reader.util.DeviceUuidFactory;
import com.ixrotro.reader.util.EfunboxCallBack;
import com.ixrotro.reader.util.OkHttpClient;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;
import com.orhanobut.logger.Logger;

public class UserApiServerImpl implements userApiServer {

    /**
     * Read once when the instance is built, so later changes to Consts do not reach it.
     */
    private String API = Consts.getFinalApi();

    @Override
    public void isLogin(Activity activity,String deviceCode, Callback callback) {
        HttpInfo.Builder info = new HttpInfo.Builder().setUrl(API + "/user/isLogin").addParam("deviceCode", deviceCode);
        OkHttpClient.doGetAsync(activity, info, callback);
    }

    /**
     * Same /user/isLogin query as isLogin, with the same deviceCode parameter, but sent through
     * the helper overload without an Activity.
     */
    @Override
    public void MiSoundIsLogin(String deviceCode,Callback callback) {
        HttpInfo.Builder info = new HttpInfo.Builder().setUrl(API + "/user/isLogin").addParam("deviceCode", deviceCode);
        OkHttpClient.doGetAsync(info, callback);
    }

    @Override
    public void getUserInfo(Activity activity, Callback callback) {
        HttpInfo.Builder info = new HttpInfo.Builder().setUrl(API + "/user");
        OkHttpClient.doGetAsync(activity, info, callback);
    }

    @Override
    public void registerUser(Activity activity, String json, Callback callback) {
        // The body is the caller's JSON string as given.
        HttpInfo.Builder info = new HttpInfo.Builder().addParamJson(json).setUrl(API + "/user/register");
        OkHttpClient.doPostAsync(activity, info, callback);
    }

    @Override
    public void registerMobile(Activity activity, String json, Callback callback) {
        HttpInfo.Builder info = new HttpInfo.Builder()
                .addParamJson(json)
                .setUrl(API + "/user/registerMobile");
        OkHttpClient.doPostAsync(activity, info, callback);
    }

    @Override
    public void registerUserId(Activity activity, String json, Callback callback) {
        HttpInfo.Builder info = new HttpInfo.Builder().addParamJson(json).setUrl(API + "/user/registerUserId");
        OkHttpClient.doPostAsync(activity, info, callback);
    }

    @Override
    public void updateUserInfo(Activity activity, String json, Callback callback) {
        // Same /user path as getUserInfo, but sent as a PUT with a JSON body instead of a GET.
        HttpInfo.Builder info = new HttpInfo.Builder().addParamJson(json).setUrl(API + "/user");
        OkHttpClient.doPutAsync(activity, info, callback);
    }

    @Override
    public void exitLogin(Activity activity, String deviceCode, Callback callback) {
        // Sends a DELETE to /member, not a /user path, with the device code as a parameter.
        HttpInfo.Builder info = new HttpInfo.Builder().addParam("deviceCode", deviceCode).setUrl(API + "/member");
        OkHttpClient.doDeleteAsync(activity, info, callback);
    }

    @Override
    public void getOtherUserInfo(Activity activity, String uid, Callback callback) {
        HttpInfo.Builder info = new HttpInfo.Builder().setUrl(API + "/user/info").addParam("uid", uid);
        OkHttpClient.doGetAsync(activity, info, callback);
    }

    @Override
    public void loginSign(Activity activity, Callback callback) {
        // A null Activity switches to the helper overload without one. Both branches post to
        // /loginLog with no body or parameters.
        if (activity == null) {
            HttpInfo.Builder info = new HttpInfo.Builder().setUrl(API + "/loginLog");
            OkHttpClient.doPostAsync(info, callback);
        }else {
            HttpInfo.Builder info = new HttpInfo.Builder().setUrl(API + "/loginLog");
            OkHttpClient.doPostAsync(activity, info, callback);
        }
    }

    @Override
    public void getBaiDuUserPhone(Activity activity, String accessToken, Callback callback) {
        // Skips the base URL and posts to a fixed Baidu address, sending the access token as a
        // Bearer Authorization header. For example, token abc becomes "Bearer abc".
        HttpInfo.Builder httpInfo = new HttpInfo.Builder().setUrl("https://xiaodu.baidu.com/saiya/v1/user/phone")
                .addHead("Authorization", "Bearer " + accessToken);
        OkHttpClient.doPostAsync(activity, httpInfo, callback);
    }

    @Override
    public void getBindWeChatPath(Activity activity, Callback callback) {
        HttpInfo.Builder info = new HttpInfo.Builder().setUrl(API + "/user/bindWxQrCode");
        OkHttpClient.doGetAsync(activity, info, callback);
    }

    @Override
    public void getSignInfo(Activity activity, Callback callback) {
        HttpInfo.Builder info = new HttpInfo.Builder().setUrl(API + "/loginLog/signIn");
        OkHttpClient.doGetAsync(activity, info, callback);
    }

    @Override
    public void getMyInfo(Activity activity,Callback callback) {
        HttpInfo.Builder info = new HttpInfo.Builder().setUrl(API+"/user/my");
        OkHttpClient.doGetAsync(activity,info,callback);
    }

    @Override
    public void postUserEvent(Activity activity,String event) {
        // The event name is wrapped in a UserEventBean and serialized to form the JSON body.
        HttpInfo.Builder info = new HttpInfo.Builder()
                .setUrl(API+"/userEvent")
                .addParamJson(new UserEventBean(event).toJson());
        // The method takes no Callback, so the response goes to an EfunboxCallBack created with
        // null.
        OkHttpClient.doPostAsync(activity,info,new EfunboxCallBack(null));
    }

    @Override
    public void userCancellation(Activity activity, Callback callback) {
        // Posts to /user/logout. userLoginOut below sends a GET to /user/logOut, and the two paths
        // differ only in letter case.
        HttpInfo.Builder info = new HttpInfo.Builder().setUrl(API+"/user/logout");
        OkHttpClient.doPostAsync(activity,info,callback);
    }

    @Override
    public void userLoginOut(Activity activity, Callback callback) {
        HttpInfo.Builder info = new HttpInfo.Builder().setUrl(API+"/user/logOut");
        OkHttpClient.doGetAsync(activity,info,callback);
    }

    @Override
    public void registerMobileByVCode(Activity activity, String json, Callback callback) {
        HttpInfo.Builder info = new HttpInfo.Builder().addParamJson(json).setUrl(API + "/user/mobile");
        OkHttpClient.doPostAsync(activity, info, callback);
    }

    @Override
    public void getTMailPhone(String json, Callback callback) {
        // Sent without an Activity, using the overload that takes only the request and callback.
        HttpInfo.Builder info = new HttpInfo.Builder().addParamJson(json)
                .setUrl(API + "/user/getMobile");
        OkHttpClient.doPostAsync(info, callback);
    }


    @Override
    public void getLoginQRCode(Callback callback) {
        // Logs the device code at error level. The same value is then sent as the deviceCode
        // parameter.
        Logger.e("deviceCode:"+DeviceUuidFactory.getUuid());
        HttpInfo.Builder httpInfo = new HttpInfo.Builder()
                .addParam("channelCode",Consts.getUmengChannel())
                .addParam("deviceCode", DeviceUuidFactory.getUuid())
                .setUrl(API + "/user/qrCode");
        OkHttpClient.doGetAsync(httpInfo,callback);
    }

    @Override
    public void bindPhoneNum(String mobile, Callback callback) {
        // The body is built by concatenation. For example, mobile 123 and uid 42 give
        // {"mobileNo":"123","uid":"42"}.
        HttpInfo.Builder httpInfo = new HttpInfo.Builder().setUrl(API + "/user/mobileBind")
                .addParamJson("{\"mobileNo\":\""+mobile+"\",\"uid\":\""+Consts.getUID()+"\"}");
        OkHttpClient.doPostAsync(httpInfo,callback);
    }

    @Override
    public void getRankList(String activityRaceReadId,Callback callback) {
        // Sends the channel and device code along with the ranking's activity id, and passes no
        // Activity.
        HttpInfo.Builder httpInfo = new HttpInfo.Builder()
                .addParam("channelCode",Consts.getUmengChannel())
                .addParam("deviceCode",DeviceUuidFactory.getUuid())
                .addParam("activityRaceReadId",activityRaceReadId)
                .setUrl(API+"/activity/rank");
        OkHttpClient.doGetAsync(httpInfo,callback);
    }

    @Override
    public void postFirstEnter(Callback callback) {
        // Despite the post prefix in the name, this sends a GET to /userEvent/enter with the
        // channel and device code.
        HttpInfo.Builder httpInfo = new HttpInfo.Builder()
                .addParam("channelCode",Consts.getUmengChannel())
                .addParam("deviceCode",DeviceUuidFactory.getUuid())
                .setUrl(API+"/userEvent/enter");

        OkHttpClient.doGetAsync(httpInfo,callback);
    }


}
