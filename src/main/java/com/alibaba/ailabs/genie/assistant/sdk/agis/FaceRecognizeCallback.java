/*
 * Receives face recognition results over CommuSvr and hands them to a caller-supplied
 * IFaceRecognizeCallback; method 0 carries the result as the "fr" string.
 */
package com.alibaba.ailabs.genie.assistant.sdk.agis;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.ailabs.ipc.remote.CommuSvr;

public class FaceRecognizeCallback extends CommuSvr {
    private static final String TAG = "FaceRecognizeCallback";
    private static final int METHOD_FACE_RECOGNIZE = 0;
    private IFaceRecognizeCallback mCallback;

    private FaceRecognizeCallback(Context context) {
        super(context);
    }

    public FaceRecognizeCallback(Context context, IFaceRecognizeCallback callback) {
        super(context);
        mCallback = callback;
    }

    @Override
    protected Bundle onCommu(int method, Bundle args) {
        // Other method ids are ignored, and every path returns a null reply; exceptions, such as
        // those from null args, are caught and printed.
        if(method == METHOD_FACE_RECOGNIZE) {
            try {
                String result = args.getString("fr");
                // Read into a local so the null check and the call use the same reference.
                IFaceRecognizeCallback callback = mCallback;
                Log.e(TAG, "code = " + result);
                if(callback != null) {
                    callback.onFaceRecognize(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}
