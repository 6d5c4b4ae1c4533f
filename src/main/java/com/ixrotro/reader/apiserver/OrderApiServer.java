package com.ixrotro.reader.apiserver;

import android.app.Activity;

import com.okhttplib.callback.Callback;

/**
 * Methods that take an Activity pass it to the HTTP helper with the request; getAuth has a variant
 * without one.
 */
interface OrderApiServer {

    /**
     * 判断买没买书
     *
     * @param callback
     */
    void isBuy(Activity activity, Callback callback);

    /**
     * 根据渠道号获取商品信息
     *
     * @param activity
     * @param channel
     * @param callback
     */
    void getProductInfo(Activity activity, String channel, Callback callback);

    /**
     * 获取多本商品信息
     *
     * @param activity
     * @param channel
     * @param callback
     */
    void getProductListInfo(Activity activity, String channel, Callback callback);


    /***
     * 活动送花礼物商品信息
     * @param activity
     * @param callback
     */
    void getFlowerEventProductList(Activity activity, Callback callback);

    /**
     * 0元订单购买
     *
     * @param activity
     * @param orderId
     * @param callback
     */
    void zeroPay(Activity activity, String orderId, Callback callback);

    /**
     * 创建订单
     *
     * @param activity
     * @param orderJSON
     * @param callback
     */
    void createdOrder(Activity activity, String orderJSON, Callback callback);

    /**
     * 构建连享订单
     *
     * @param activity
     * @param json
     * @param callback
     */
    void createdOrderByLianXiang(Activity activity, String json, Callback callback);

    /**
     * 获取授权
     *
     * @param callback
     */
    void getAuth(Callback callback);

    /**
     * Accepts a null Activity and then behaves like getAuth(Callback).
     */
    void getAuth(Activity activity, Callback callback);
}
