/*
 * Package-private contract for three requests: one file upload that reports progress and two JSON
 * posts. PopWindowModelImpl implements it.
 */
package com.ixrotro.reader.model;

import android.app.Activity;

import com.okhttplib.callback.Callback;
import com.okhttplib.callback.ProgressCallback;

interface PopWindowModel {


    /**
     * Takes a ProgressCallback instead of a plain Callback, so the caller can follow upload
     * progress.
     */
    void upLoadRecord(Activity activity, String param, ProgressCallback callback);

    void postUserRead(Activity activity, String param, Callback callback);

    void postAssessment(Activity activity, String param, Callback callback);

}
