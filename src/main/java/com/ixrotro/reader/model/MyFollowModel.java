/*
 * Fetches one page of the /fans list, 100 entries per page, and hands the response to the caller's
 * Callback.
 */
package com.ixrotro.reader.model;

import android.app.Activity;

import com.ixrotro.reader.contract.MyFollowContract;
import com.ixrotro.reader.util.Consts;
import com.ixrotro.reader.util.OkHttpClient;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

public class MyFollowModel implements MyFollowContract.Model {

    /**
     * Int code 0x3321, one below MyCollectionModel.ACTIVITY_BACK_RESULT; nothing here uses it.
     */
    public static final int OTHERPAGE_BACK = 0x3321;

    private final String API;

    public MyFollowModel() {
        this.API = Consts.getFinalApi();
    }

    @Override
    public void getFollowAll(Activity activity, int pageNo, Callback callback) {
        // For pageNo 3, the query carries pageNo=3 and pageSize=100, so it asks for entries 201 to
        // 300.
        OkHttpClient.doGetAsync(activity, new HttpInfo.Builder()
                .setUrl(this.API + "/fans")
                .addParam("pageNo", String.valueOf(pageNo))
                .addParam("pageSize", "100"), callback);
    }
}
