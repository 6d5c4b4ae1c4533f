/*
 * Favorites list contract. The presenter binds a RecyclerView, follows the activity lifecycle, and
 * clears and loads favorites. The model fetches one int-numbered page per call through an
 * okhttplib Callback, and the view reports success and exposes getNoCollectionImg.
 */
package com.ixrotro.reader.contract;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrotro.reader.base.BaseView;
import com.okhttplib.callback.Callback;

public interface MyCollectionContract {

    public interface Presenter {
        void initRecyclerView(RecyclerView recyclerView);
        void activityDestory();
        void activityOnResume();
        void activityOnStart();
        void clearData();
        void getFavoritesData();
    }

    public interface View extends BaseView {
        void getFavoritesSuccess();
        android.widget.ImageView getNoCollectionImg();
    }

    public interface Model {
        void getFavorites(Activity activity, int page, Callback callback);
    }
}
