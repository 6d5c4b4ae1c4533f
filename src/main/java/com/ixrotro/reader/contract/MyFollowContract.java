/*
 * Follow list contract. The presenter binds a RecyclerView, loads follows by int page through the
 * model, handles a result Intent with a list position, removes items by position and reports
 * getToNextPosition. The view exposes getNoFollow.
 */
package com.ixrotro.reader.contract;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrotro.reader.base.BaseView;
import com.okhttplib.callback.Callback;

public interface MyFollowContract {

    public interface Presenter {
        void initRecyclerView(RecyclerView recyclerView);
        void getFollowAll();
        void activityForResult(Intent data,int position);
        void removeItemByPosition(int position);
        int getToNextPosition();
    }

    public interface View extends BaseView {
        void getFollowSuccess();
        android.widget.ImageView getNoFollow();
    }

    public interface Model {
        void getFollowAll(Activity activity,int page, Callback callback);
    }
}
