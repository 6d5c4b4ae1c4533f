/*
 * Wraps another okhttplib Callback so that every request it is attached to also drives app-wide UI
 * broadcasts. On success it reads the response's count field and, if it is a positive integer,
 * broadcasts a follow notice carrying that count. It then broadcasts the page-hide action before
 * handing the HttpInfo to the wrapped callback. On failure the wrapped callback runs first and the
 * hide broadcast follows.
 */
package com.ixrotro.reader.util;

import android.content.Intent;

import com.ixrotro.reader.bean.HttpResultBean;
import com.google.gson.reflect.TypeToken;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.BaseCallback;
import com.okhttplib.callback.Callback;

import java.io.IOException;

public class EfunboxCallBack implements Callback {


    Callback mCallBack;

    /**
     * The BaseCallback is cast to Callback here, so passing any other BaseCallback type throws
     * ClassCastException at construction; a null argument is kept, and both handlers then skip
     * delegation.
     */
    public EfunboxCallBack(BaseCallback callBack) {
        this.mCallBack = (Callback) callBack;
    }

    @Override
    public void onSuccess(HttpInfo info) throws IOException {

        HttpResultBean resultBean = info.getRetDetail(new TypeToken<HttpResultBean<Object>>() {
        }.getType());

        // Count is a String. Null or "" skips the broadcast, "3" sends follow_count "3", and "0"
        // sends nothing. A non-integer value such as "2.5" throws NumberFormatException, which
        // escapes before the hide broadcast and the delegate run.
        if (resultBean.getCount() != null && !resultBean.getCount().equals("") && Integer.valueOf(resultBean.getCount()) > 0) {
            Intent intent = new Intent("com.ixrotro.reader.show.follow");
            intent.putExtra("follow_count", resultBean.getCount());
            Consts.getmApplicAtion().getApplicationContext().sendBroadcast(intent);
        }

        //发送隐藏 广播
        Intent intent = new Intent("com.ixrotro.reader.show.page.hide");
        // Sent on every success that gets this far, whether or not the count broadcast fired, and
        // before the wrapped callback sees the result.
        Consts.getmApplicAtion().getApplicationContext().sendBroadcast(intent);

        if (mCallBack != null)
            mCallBack.onSuccess(info);
    }

    @Override
    public void onFailure(HttpInfo info) throws IOException {


        // Unlike onSuccess, the delegate runs before the hide broadcast, so an exception thrown by
        // the delegate stops the hide broadcast.
        if (mCallBack != null)
            mCallBack.onFailure(info);

        Intent intent = new Intent("com.ixrotro.reader.show.page.hide");
        Consts.getmApplicAtion().getApplicationContext().sendBroadcast(intent);
    }
}
