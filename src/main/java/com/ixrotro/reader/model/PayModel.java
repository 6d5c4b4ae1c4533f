/*
 * Checks an order and fetches a payment QR code. isPay sends a GET to /order/info/ plus the id in
 * param. getPayQRCode sends a GET for a product, tagged with the channel from
 * Consts.getUmengChannel().
 */
package com.ixrotro.reader.model;

import android.app.Activity;

import com.ixrotro.reader.contract.PayContract;
import com.ixrotro.reader.util.Consts;
import com.ixrotro.reader.util.OkHttpClient;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

public class PayModel implements PayContract.Model {

    private final String API;

    public PayModel() {
        this.API = Consts.getFinalApi();
    }

    @Override
    public void isPay(Activity activity, String param, Callback callback) {
        // param is joined straight into the path, so an empty param requests /order/info/ itself.
        OkHttpClient.doGetAsync(activity, new HttpInfo.Builder().setUrl(this.API + "/order/info/" + param), callback);
    }

    @Override
    public void getPayQRCode(Activity activity, String productId, Callback callback) {
        // The channel is read from Consts on every call instead of being stored in a field.
        OkHttpClient.doGetAsync(activity, new HttpInfo.Builder()
                .setUrl(this.API + "/pay/efun/qrCode")
                .addParam("channel", Consts.getUmengChannel())
                .addParam("productId", productId), callback);
    }
}
