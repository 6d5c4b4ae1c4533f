/*
 * Fetches the favorites list one page at a time, with 100 items per page, from the API base read
 * at construction.
 */
package com.ixrotro.reader.model;

import android.app.Activity;

import com.ixrotro.reader.contract.MyCollectionContract;
import com.ixrotro.reader.util.Consts;
import com.ixrotro.reader.util.OkHttpClient;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

public class MyCollectionModel implements MyCollectionContract.Model {

    /**
     * Int code 0x3322, exposed for callers; nothing in this class reads it.
     */
    public static final int ACTIVITY_BACK_RESULT = 0x3322;

    private String API;

    public MyCollectionModel() {
        this.API = Consts.getFinalApi();
    }
    @Override
    public void getFavorites(Activity activity, int pageNo, Callback callback) {
        // pageNo is converted with String.valueOf, so 2 becomes "2". No lower bound is checked, so
        // 0 or a negative value is sent as is.
        OkHttpClient.doGetAsync(activity, new HttpInfo.Builder()
                .setUrl(this.API + "/favorites")
                .addParam("pageNo", String.valueOf(pageNo))
                .addParam("pageSize", "100"), callback);
    }
}
