/*
 * Wraps three message requests: a paged GET list with 100 items per page, a POST that sends a JSON
 * body to /message/read, and a PUT with no body to /message. Each request sends its result to the
 * given Callback.
 */
package com.ixrotro.reader.model;

import android.app.Activity;

import com.ixrotro.reader.contract.MessageContract;
import com.ixrotro.reader.util.Consts;
import com.ixrotro.reader.util.OkHttpClient;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

public class MessageModel implements MessageContract.Model {

    private final String API;

    public MessageModel() {
        this.API = Consts.getFinalApi();
    }

    @Override
    public void getAllMessage(Activity activity, String pageNo, Callback callback) {
        // pageNo arrives already as a string and is sent unchanged next to the fixed pageSize of
        // 100.
        OkHttpClient.doGetAsync(activity, new HttpInfo.Builder()
                .setUrl(this.API + "/message")
                .addParam("pageNo", pageNo)
                .addParam("pageSize", "100"), callback);
    }

    @Override
    public void doReadMessage(Activity activity, String param, Callback callback) {
        OkHttpClient.doPostAsync(activity, new HttpInfo.Builder().setUrl(this.API + "/message/read").addParamJson(param), callback);
    }

    @Override
    public void doReadAllMessage(Activity activity, Callback callback) {
        // Shares the /message path with getAllMessage; only the HTTP method, PUT instead of GET,
        // tells the two apart.
        OkHttpClient.doPutAsync(activity, new HttpInfo.Builder().setUrl(this.API + "/message"), callback);
    }
}
