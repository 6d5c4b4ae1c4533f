/*
 * Main screen contract. The presenter handles the login check, radio-group selection, activity
 * lifecycle hooks, fragment refreshes and record refreshes by id. The view exposes only
 * setCheckIndex, and the model is empty.
 */
package com.ixrotro.reader.contract;

import android.widget.RadioGroup;

import com.ixrotro.reader.base.BaseView;

public interface MainContract {

    public interface Presenter {
        void userIsLogin();
        void onRadioChecked(RadioGroup radioGroup,int checkId);
        void checkModelIsDebug();
        void refRecordById(String recordId);
        void activityResume();
        void activityPause();
        void refMyFragment();
        void activityDestroy();
        void registerMobile(String recordId);
        void showSelectGradeWindow();
        void resumeFragment();
    }

    public interface View extends BaseView {
        void setCheckIndex();
    }

    public interface Model {
    }
}
