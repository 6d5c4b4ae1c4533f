/*
 * Loads read info for one record by id through a GET, the same request RecordModel makes, and
 * delivers the response to the given Callback.
 */
package com.ixrotro.reader.model;

import android.app.Activity;

import com.ixrotro.reader.contract.SmallFullVideoContract;
import com.ixrotro.reader.util.Consts;
import com.ixrotro.reader.util.OkHttpClient;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

public class SmallFullVideoModel implements SmallFullVideoContract.Model {
    private final String API;

    public SmallFullVideoModel() {
        this.API = Consts.getFinalApi();
    }

    @Override
    public void getReadInfo(Activity activity, String id, Callback callback) {
        // id is joined to the path by string concatenation; this method has no encoding step.
        OkHttpClient.doGetAsync(activity, new HttpInfo.Builder().setUrl(this.API + "/userRead/readInfo/" + id), callback);
    }
}
