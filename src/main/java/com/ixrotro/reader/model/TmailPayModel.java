/*
 * Places orders with two JSON POSTs under the API base and one JSON POST to a fixed absolute URL.
 * Each call forwards the caller's param as the body and the response to the given Callback.
 */
package com.ixrotro.reader.model;

import android.app.Activity;

import com.ixrotro.reader.contract.TmailPayContract;
import com.ixrotro.reader.util.Consts;
import com.ixrotro.reader.util.OkHttpClient;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

public class TmailPayModel implements TmailPayContract.Model {

    private final String API;

    public TmailPayModel() {
        this.API = Consts.getFinalApi();
    }

    @Override
    public void TMailPayGenie(Activity activity, String param, Callback callback) {
        // Posts the order JSON to /order/genie; TMailFlowerPay below posts to the /activity
        // sub-path.
        OkHttpClient.doPostAsync(activity, new HttpInfo.Builder().setUrl(this.API + "/order/genie").addParamJson(param), callback);
    }

    @Override
    public void TMailFlowerPay(Activity activity, String param, Callback callback) {
        OkHttpClient.doPostAsync(activity, new HttpInfo.Builder().setUrl(this.API + "/order/genie/activity").addParamJson(param), callback);
    }

    @Override
    public void MiSoundPay(Activity activity, String param, Callback callback) {
        // This URL does not use API, so a change to Consts.getFinalApi() does not redirect this
        // request.
        OkHttpClient.doPostAsync(activity, new HttpInfo.Builder().setUrl(" http://pay-service.example/order").addParamJson(param), callback);

    }
}
