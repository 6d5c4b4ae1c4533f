/*
 * Declares the MVP contract for a payment screen. The Presenter fills the product layout, loads
 * product info, checks payment and forwards onActivityResult. The Model has three payment
 * requests, two keyed by an activity id and one by sn, each answered through an okhttplib
 * Callback.
 */
package com.ixrotro.reader.contract;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;

import com.ixrotro.reader.base.BaseView;
import com.okhttplib.callback.Callback;

import io.reactivex.rxjava3.functions.Consumer;

public interface TmailPayContract {
    interface View extends BaseView {
        void isPaySuccess();

        void getProductSuccess();

        /**
         * Takes an RxJava3 Consumer, so click handling is a stream subscription rather than a
         * plain listener.
         */
        void addUiClick(android.view.View view, Consumer<Object> consumer);

        //微声支付链接
        void MiSoundPayUrlSuccess(String MiSoundUrl);
    }

    interface Presenter {
        void initPayItem(LinearLayout productLayout);

        void getProductInfo();

        void isPaySuccess();

        //返回时做activity销毁的准备
        void activityDestory();

        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

   /** 以下是实现的方法 */

    interface Model {
        //支付精灵
        void TMailPayGenie(Activity activity, String activityId, Callback callback);

        //支付花
        void TMailFlowerPay(Activity activity, String activityId, Callback callback);

        //微声支付
        void MiSoundPay(Activity activity,String sn,Callback callback);
    }
}
