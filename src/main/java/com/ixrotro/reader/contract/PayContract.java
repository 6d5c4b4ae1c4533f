/*
 * Payment screen contract. The presenter lays pay items into a LinearLayout, loads products and
 * checks payment. The model fetches a QR code per product id and a payment status per order id
 * through okhttplib Callbacks, and the view gets the QR code path plus the product and payment
 * success calls.
 */
package com.ixrotro.reader.contract;

import android.app.Activity;
import android.widget.LinearLayout;

import com.ixrotro.reader.base.BaseView;
import com.okhttplib.callback.Callback;

import io.reactivex.rxjava3.functions.Consumer;

public interface PayContract {

    public interface Presenter {
        void activityDestory();
        void initPayItem(LinearLayout scrollView);
        void getProductInfo();
        void isPaySuccess();
    }

    public interface View extends BaseView {
        void addUiClick(android.view.View view, Consumer<? super Object> fun);
        void setQRCode(String qrCodePath);
        void getProductSuccess();
        void isPaySuccess();
    }

    public interface Model {
        void getPayQRCode(Activity activity,String productId, Callback callback);
        void isPay(Activity activity,String orderId, Callback callback);
    }
}
