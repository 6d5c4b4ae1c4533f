/*
 * Message list contract. The presenter binds a RecyclerView, loads messages, and marks one or all
 * as read through the model. Each model call takes the Activity and an okhttplib Callback, with
 * pages passed as strings, and the view reports success and exposes getNoMessage.
 */
package com.ixrotro.reader.contract;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrotro.reader.base.BaseView;
import com.okhttplib.callback.Callback;

public interface MessageContract {

    public interface Presenter {
        void initRecyclerView(RecyclerView recyclerView);
        void getAllMessage();
        void doReadAllMessage();
        void doReadMessage(String messageId);
    }

    public interface View extends BaseView {

        void getMessageSuccess();
        android.widget.ImageView getNoMessage();
    }

    public interface Model {
        void getAllMessage(Activity activity,String pageNo, Callback callback);
        void doReadAllMessage(Activity activity,Callback callback);
        void doReadMessage(Activity activity,String messageId,Callback callback);
    }
}
