/*
 * Builds order, product and authorization requests and passes each one, with the caller's
 * Callback, to OkHttpClient's async GET or POST helpers. Paths are appended to a base URL read
 * from Consts.getFinalApi() when the instance is created. Most calls pass the Activity along with
 * the request. getAuth(Callback) does not, and getAuth(Activity, Callback) picks between the two
 * helper forms by whether the Activity is null. Order creation posts a JSON string built by the
 * caller as the body, while zeroPay sends the order id as a named parameter.
 */
package com.ixrotro.reader.apiserver;

import android.app.Activity;

import com.ixrotro.reader.util.Consts;
import com.ixrotro.reader.util.OkHttpClient;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

public class OrderApiServerImpl implements OrderApiServer {


    /**
     * Final and set once per instance, and every endpoint path below is appended to it.
     */
    private final String API = Consts.getFinalApi();

    @Override
    public void isBuy(Activity activity, Callback callback) {
        HttpInfo.Builder info = new HttpInfo.Builder().setUrl(API + "/order/isBuy");
        OkHttpClient.doGetAsync(activity, info, callback);
    }

    @Override
    public void getProductInfo(Activity activity, String channel, Callback callback) {
        HttpInfo.Builder info = new HttpInfo.Builder().setUrl(API + "/order/product").addParam("channel", channel);
        OkHttpClient.doGetAsync(activity, info, callback);
    }

    @Override
    public void getProductListInfo(Activity activity, String channel, Callback callback) {
        HttpInfo.Builder info = new HttpInfo.Builder().setUrl(API + "/order/newProduct").addParam("channel", channel);
        OkHttpClient.doGetAsync(activity, info, callback);
    }

    @Override
    public void createdOrder(Activity activity, String orderJSON, Callback callback) {
        // The caller's JSON string becomes the body exactly as given, and nothing here checks that
        // it is well-formed.
        HttpInfo.Builder info = new HttpInfo.Builder().setUrl(API + "/order").addParamJson(orderJSON);
        OkHttpClient.doPostAsync(activity, info, callback);
    }

    @Override
    public void getAuth(Callback callback) {
        HttpInfo.Builder info = new HttpInfo.Builder().setUrl(API + "/auth");
        OkHttpClient.doGetAsync(info, callback);
    }

    @Override
    public void getFlowerEventProductList(Activity activity,Callback callback) {
        HttpInfo.Builder info = new HttpInfo.Builder().setUrl(API + "/order/activity/product");
        OkHttpClient.doGetAsync(activity,info,callback);
    }

    @Override
    public void zeroPay(Activity activity, String orderId, Callback callback) {
        // Unlike createdOrder, the order id goes in as a named parameter through addParam rather
        // than addParamJson.
        HttpInfo.Builder info = new HttpInfo.Builder()
                .setUrl(API + "/order/genie/activity/pay")
                .addParam("orderId",orderId);
        OkHttpClient.doPostAsync(activity,info,callback);
    }

    @Override
    public void createdOrderByLianXiang(Activity activity, String json, Callback callback) {
        HttpInfo.Builder info = new HttpInfo.Builder().setUrl(API + "/order/lianxiang").addParamJson(json);
        OkHttpClient.doPostAsync(activity, info, callback);
    }


    @Override
    public void getAuth(Activity activity, Callback callback) {
        // A null Activity falls back to the helper overload without one, so the request is still
        // sent. Both branches hit the same /auth path.
        if (activity == null) {
            HttpInfo.Builder info = new HttpInfo.Builder().setUrl(API + "/auth");
            OkHttpClient.doGetAsync(info, callback);
        }else {
            HttpInfo.Builder info = new HttpInfo.Builder().setUrl(API + "/auth");
            OkHttpClient.doGetAsync(activity,info,callback);
        }
    }
}
