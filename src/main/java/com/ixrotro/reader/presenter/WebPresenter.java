/*
 * Builds and configures the WebView for an in-app web page and relays payment results back into
 * it. attachView must run first: it creates the JavaScript bridge from the attached view.
 * initWebView then exposes that bridge to the page as efunboxJS, keeps navigation on the host of
 * the intent's loadUrl, appends query parameters decoded from the paramsJson extra and starts
 * loading. Payment outcomes arrive either as an activity result from the payment screen or from a
 * server check through PayModel, and both end in a TMailPayCallBack call handed to the view's
 * loadJSMethodPost. activityId is recorded while the URL is built and read back through
 * getActivityId.
 */
package com.ixrotro.reader.presenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.ixrotro.reader.base.BasePresenter;
import com.ixrotro.reader.bean.HttpResultBean;
import com.ixrotro.reader.bean.PayResultBean;
import com.ixrotro.reader.contract.WebContract;
import com.ixrotro.reader.jsinterfaces.WebActivityJsInterfaces;
import com.ixrotro.reader.model.PayModel;
import com.ixrotro.reader.receiver.ShowPageLoadingReceiver;
import com.ixrotro.reader.tmailsdk.TMailSDKUtil;
import com.ixrotro.reader.util.Consts;
import com.ixrotro.reader.util.DeviceUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;
import com.orhanobut.logger.Logger;

import java.io.IOException;

public class WebPresenter extends BasePresenter<WebContract.View> implements WebContract.Presenter {
    /**
     * Created in attachView from the current view and null until then, so initWebView and
     * getJSInterfaces rely on attachView having run.
     */
    WebActivityJsInterfaces mJsInterfaces;
    PayModel mPayModel = new PayModel();
    /**
     * Set only when paramsJson carries a non-empty activityId; otherwise it stays null or keeps
     * what an earlier initWebView call stored.
     */
    String activityId;

    @Override
    public void attachView(WebContract.View view) {
        super.attachView(view);
        mJsInterfaces = new WebActivityJsInterfaces(mView);
    }

    /**
     * 设置 WebView
     */
    @Override
    public WebView initWebView(Intent intent) {
        // Created from the attached view's activity; the match_parent layout params are
        // FrameLayout ones.
        WebView webview = new WebView(mView.getActivity());
        webview.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        //设置可自动加载图片
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webview.getSettings().setLoadsImagesAutomatically(true);
        } else {
            // Before KitKat images are held back at first and switched on in onPageFinished, so a
            // page's text is shown before its images load.
            webview.getSettings().setLoadsImagesAutomatically(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //5.0以上不允许https页面加载http内容
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        //获取触摸焦点
        webview.requestFocus(View.FOCUS_DOWN);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        //允许自动(无用户操作)播放视频
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webview.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        webview.getSettings().setBlockNetworkImage(false);
        //设置背景透明
        webview.setBackgroundColor(Color.TRANSPARENT);
        //不使用缓存
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webview.getSettings().setLoadWithOverviewMode(true);
        //设置缩放处理
        webview.getSettings().setTextZoom(100);
        //缩小至屏幕的大小
        webview.getSettings().setUseWideViewPort(true);
        //支持javascript
        webview.getSettings().setJavaScriptEnabled(true);
        // With DOM storage off, page scripts get no localStorage or sessionStorage.
        webview.getSettings().setDomStorageEnabled(false);

        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setUseWideViewPort(true);

        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public Bitmap getDefaultVideoPoster() {
                return null;
            }

        });

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Only pages of the opened site stay in this view, which carries the native bridge.
                if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(intent.getStringExtra("loadUrl").trim()).getHost())) {
                    webView.loadUrl(url);
                }
                // True is returned in both branches, so a same-host link loads in place and any
                // other URL is swallowed: the page neither navigates nor hands the link to another
                // app.
                return true;
            }


            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                webView.loadUrl("");
            }

            @Override
            public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
                super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                // Pairs with the pre-KitKat setting above: once the first page finishes, images
                // are enabled for it and for every later page.
                if (!webview.getSettings().getLoadsImagesAutomatically()) {
                    webview.getSettings().setLoadsImagesAutomatically(true);
                }
                // Guarded because mView may be null by the time a load finishes.
                if (mView != null) {
                    mView.hideLoading();
                }
                super.onPageFinished(webView, url);
            }
        });

        //声明WebView 的JS接口
        webview.addJavascriptInterface(mJsInterfaces, "efunboxJS");

        // The intent must carry loadUrl; it is trimmed here and read again, trimmed, for the host
        // check in shouldOverrideUrlLoading.
        String url = intent.getStringExtra("loadUrl").trim();

        Gson gson = new Gson();
        StringBuffer buffer = new StringBuffer();
        if (!TextUtils.isEmpty(intent.getStringExtra("paramsJson"))) {
            WebParams params = gson.fromJson(intent.getStringExtra("paramsJson"), WebParams.class);
            if (!TextUtils.isEmpty(params.channelCode)) {
                if (url.contains("?")) {
                    buffer.append("&channelCode=" + params.channelCode);
                } else {
                    buffer.append("?channelCode=" + params.channelCode);
                }
            } else {
                buffer.append(url.contains("?") ? "&a=a" : "?a=a");
            }

            if (!TextUtils.isEmpty(params.uid)) {
                buffer.append("&uid=" + params.uid);
            }
            if (!TextUtils.isEmpty(params.versionCode)) {
                buffer.append("&versionCode=" + params.versionCode);
            }
            if (!TextUtils.isEmpty(params.activityId)) {
                buffer.append("&activityId=" + params.activityId);
                // Remembered for getActivityId.
                activityId = params.activityId;
            }

            // Screen width and height from DeviceUtil are sent whenever paramsJson is present,
            // even if none of its fields were set.
            buffer.append("&width=" + (DeviceUtil.getWidth(mView.getActivity())));
            buffer.append("&height=" + (DeviceUtil.getHeight(mView.getActivity())));

        }
        webview.loadUrl(url + buffer.toString());

        // Sent right after loading begins, not when it finishes. Observers registered with
        // ShowPageLoadingReceiver get hide if that receiver is registered, while hideLoading in
        // onPageFinished handles this view's own indicator.
        Intent mIntent = new Intent(ShowPageLoadingReceiver.PAGE_LOADING_HIDE);
        Consts.getmApplicAtion().getApplicationContext().sendBroadcast(mIntent);

        return webview;
    }

    /**
     * Gson fills these private fields by key name from paramsJson; absent keys stay null, which
     * TextUtils.isEmpty treats as empty.
     */
    class WebParams {
        private String channelCode;
        private String uid;
        private String versionCode;
        private String activityId;
    }

    @Override
    public WebActivityJsInterfaces getJSInterfaces() {
        return mJsInterfaces;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a RESULT_OK return from the payment screen that carries data is handled; other
        // request codes, cancellations and a null intent are ignored here.
        if (requestCode == TMailSDKUtil.TMAIL_PAY_RESULT_CODE && resultCode == Activity.RESULT_OK
                && data != null) {
            boolean isPaySuccess = data.getBooleanExtra("isPaySuccess", false);
            String paySuccessDataJson =
                data.getStringExtra("paySuccessData");
            // -1 stands for a missing error code.
            int payErrorCode = data.getIntExtra("payErrorCode", -1);
            String payErrorMsg = data.getStringExtra("payErrorMsg");

            Logger.e("qrcode, isPaySuccess="
                + isPaySuccess
                + ";paySuccessDataJson="
                + paySuccessDataJson
                + ";payErrorCode="
                + payErrorCode
                + ";payErrorMsg="
                + payErrorMsg);
            // 告诉 js 我的支付结果
            String params = "TMailPayCallBack('" + isPaySuccess + "'," + toJsString(String.valueOf(paySuccessDataJson)) + ")";
            // Success is passed as a quoted 'true' or 'false', and the payload as a JSON string
            // literal; a missing paySuccessData becomes the text null through String.valueOf.
            // Example: paySuccessData {"a":1} gives TMailPayCallBack('true',"{\"a\":1}").
            mView.loadJSMethodPost(params);

        }

    }

    @Override
    public void isPaySuccess(String orderId) {

        // Without an order id no request is made and the page gets no callback.
        if (TextUtils.isEmpty(orderId)) {
            Logger.e("orderId是空的");
            return;
        }

        // Asks the server through PayModel for the order's status; a successful response always
        // produces a TMailPayCallBack, which is true only for status SUCCESS.
        mPayModel.isPay(mView.getActivity(), orderId, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                HttpResultBean<PayResultBean> bean =
                    info.getRetDetail(new TypeToken<HttpResultBean<PayResultBean>>() {
                    }.getType());
                Logger.e("bean.get:" + info.getRetDetail());
                Logger.e("status:" + bean.getData().getPayStatus());
                if (bean.getData().getPayStatus().equals("SUCCESS")) {
                    // The status is JSON-encoded, wrapped in an object, then encoded again as a
                    // string literal. SUCCESS gives
                    // TMailPayCallBack('true',"{\"status\":\"SUCCESS\"}"), so the page receives a
                    // JSON string that it has to parse.
                    String params =
                        "TMailPayCallBack('true'," + toJsString("{\"status\":" + toJsString(bean.getData().getPayStatus()) + "}") + ")";

                    mView.loadJSMethodPost(params);

                } else {
                    String params =
                        "TMailPayCallBack('false'," + toJsString("{\"status\":" + toJsString(bean.getData().getPayStatus()) + "}") + ")";

                    mView.loadJSMethodPost(params);

                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
            }
        });


    }

    @Override
    public String getActivityId() {
        return activityId;
    }

    /**
     * Gson writes a String as a double-quoted literal with quotes, backslashes and control
     * characters escaped, so values from the intent or server can be spliced into a JavaScript
     * call without ending the string early.
     */
    private static String toJsString(String value) {
        return new Gson().toJson(value);
    }
}
