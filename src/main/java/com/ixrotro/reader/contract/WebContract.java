/*
 * Declares the MVP contract for the web page screen. The Presenter builds the WebView from an
 * Intent, supplies the JavaScript interface object and forwards activity results. The View closes
 * the page, shows a QR code and runs JavaScript methods; the Model declares nothing.
 */
package com.ixrotro.reader.contract;

import android.content.Intent;
import android.webkit.WebView;

import com.ixrotro.reader.base.BaseView;
import com.ixrotro.reader.jsinterfaces.WebActivityJsInterfaces;

public interface WebContract {
    interface View extends BaseView {
        //关闭webView
        void closeWebActivity();

        //显示二维码
        void setQrCode(String url, String msg);

        //注册活动id
        String getActivityId();

        void loadJsMethod(String method);

        void loadJSMethodPost(String method);
    }

    interface Presenter {
        //初始化Js接口
        WebActivityJsInterfaces getJSInterfaces();

        //设置浏览器样式
        WebView initWebView(Intent intent);

        //获取注册活动id
        String getActivityId();

        void onActivityResult(int requestCode, int resultCode, Intent data);

        //支付成功回调h5提示
        void isPaySuccess(String orderId);

    }

   /** 以下是实现的方法 */

    interface Model {
    }
}
