/*
 * Login dialog contract. The presenter asks the model for a VCode for a phone, logs in with the
 * phone and code, and fills the service text and a QR code image. It reads the view's code text,
 * layout and checkbox, and the model's getVCode reports through an okhttplib Callback.
 */
package com.ixrotro.reader.contract;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixrotro.reader.base.BaseView;
import com.okhttplib.callback.Callback;

public interface LoginAlertContract {

    public interface Presenter {
        void getVCode(String phone);
        void initServiceText(TextView textView);
        void activityDestory();
        void Login(String phone,String vCode);
        void showLoginQRCode(ImageView view);
    }

    public interface View extends BaseView {
        TextView getVCodeText();
        ConstraintLayout getConstraintLayoutView();
        androidx.appcompat.widget.AppCompatCheckBox getCheckBox();
    }

    public interface Model {
        void getVCode(Activity activity,String phone, Callback callback);
    }
}
