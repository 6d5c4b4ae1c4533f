/*
 * Issues asynchronous GET requests for activity data and hands each response to the caller's
 * Callback through OkHttpClient.doGetAsync, without any Activity. Every path is appended to a base
 * URL read from Consts.getFinalApi() when the instance is created. The list and recommendation
 * requests also add the channel code and user id, read from Consts at call time.
 */
package com.ixrotro.reader.apiserver;

import com.ixrotro.reader.util.Consts;
import com.ixrotro.reader.util.OkHttpClient;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

public class ActivityEventServerImpl implements ActivityEventServer {

    /**
     * Read once at construction, so a later change in Consts does not reach an existing instance.
     */
    private String API = Consts.getFinalApi();

    /**
     * getEventByType sends one of these codes as its type parameter.
     */
    public static String EVENT_TYPE_ALL="0";  //所有活动
    public static String EVENT_TYPE_LOGIN="1"; //绑定赠送时长活动
    public static String EVENT_TYPE_FLOWER="2";  //送鲜花

    @Override
    public void getEventByType(String eventType, Callback callback) {
        // For example, passing EVENT_TYPE_FLOWER adds type=2 to the /activity query.
        HttpInfo.Builder info = new HttpInfo.Builder().setUrl(API + "/activity").addParam("type", eventType);
        OkHttpClient.doGetAsync(info, callback);
    }

    @Override
    public void getEventListByType(Callback callback) {
        HttpInfo.Builder info = new HttpInfo.Builder().setUrl(API + "/activity/list")
                .addParam("channelCode", Consts.getUmengChannel())
                .addParam("uid",Consts.getUID());
        OkHttpClient.doGetAsync(info, callback);
    }

    @Override
    public void getExcellentList(Callback callback) {
        HttpInfo.Builder info = new HttpInfo.Builder().setUrl(API + "/excellent")
                .addParam("channelCode", Consts.getUmengChannel())
                .addParam("uid",Consts.getUID());
        OkHttpClient.doGetAsync(info, callback);
    }
}
