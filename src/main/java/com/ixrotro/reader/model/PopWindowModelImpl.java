/*
 * Implements PopWindowModel: it uploads one file with progress reporting, and sends JSON POSTs to
 * /userRead and /assessment. Each call goes through OkHttpClient to the API base read once in the
 * constructor.
 */
package com.ixrotro.reader.model;

import android.app.Activity;

import com.ixrotro.reader.util.Consts;
import com.ixrotro.reader.util.OkHttpClient;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;
import com.okhttplib.callback.ProgressCallback;

public class PopWindowModelImpl implements PopWindowModel {
    private final String API;
    public PopWindowModelImpl() {
        this.API = Consts.getFinalApi();
    }
    @Override
    public void upLoadRecord(Activity activity, String param, ProgressCallback callback) {
        // Unlike the other calls, the callback is attached to the file entry through
        // addUploadFile, not passed to doUploadFile. param is given as the file argument under the
        // field name uploadFile.
        OkHttpClient.doUploadFile(activity, new HttpInfo.Builder().setUrl(this.API + "/file/upload").addUploadFile("uploadFile", param, callback));
    }

    @Override
    public void postUserRead(Activity activity, String param, Callback callback) {
        // Same /userRead path that MyTabFragmentModel updates with PUT; here a POST sends param as
        // the JSON body.
        OkHttpClient.doPostAsync(activity, new HttpInfo.Builder().setUrl(this.API + "/userRead").addParamJson(param), callback);
    }

    @Override
    public void postAssessment(Activity activity, String param, Callback callback) {
        // param is sent unchanged as the JSON body of a POST to /assessment.
        OkHttpClient.doPostAsync(activity, new HttpInfo.Builder().setUrl(this.API + "/assessment").addParamJson(param), callback);
    }
}
