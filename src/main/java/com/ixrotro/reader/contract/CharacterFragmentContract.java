/*
 * Groups the presenter, view and model roles of a character screen. The view hands the presenter
 * its grid and linear layouts, and the presenter loads examples and record details through the
 * model. The view then hears back through getExampleAllSuccess, and addUiClick lets the presenter
 * attach an RxJava Consumer to a view.
 */
package com.ixrotro.reader.contract;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Space;

import com.ixrotro.reader.base.BaseView;
import com.okhttplib.callback.Callback;

import io.reactivex.rxjava3.functions.Consumer;

public interface CharacterFragmentContract {

    public interface Presenter {
        void initGridLayout(GridLayout gridLayout);
        void initLinearLayout(LinearLayout linearLayout);
        void getExampleAll();
        void onDestory(GridLayout gridLayout,LinearLayout linearLayout);
        void onPause();
        void getRecordInfoByIdSetCharacter3(String recordId);
        void setVideoMarqueenStatus(int status);
        void setVideoDanMuStatus(boolean isDanMu);
    }


    public interface View extends BaseView {
        void getExampleAllSuccess();
        HorizontalScrollView getScrllView();
        FrameLayout getFragmentLayout();
        Space getBottomView();
        void addUiClick(android.view.View view, Consumer<? super Object> fun);
    }

    public interface Model {
        void getExampleAll(Activity activity, Callback callback);
        /**
         * Each Model call takes the Activity and delivers its result through the okhttplib
         * Callback, not a return value.
         */
        void getRecordInfoById(Activity activity, String recordId, Callback callback);
    }

}
