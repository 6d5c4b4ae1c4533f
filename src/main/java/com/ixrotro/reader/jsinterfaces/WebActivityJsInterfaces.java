/*
 * Methods marked for WebView JavaScript access, each acting through the view given at
 * construction, which supplies the Activity and receives results. A page can open the pay screen,
 * close the web screen, start a channel-gated payment, request a QR code from the server, or read
 * user and app identifiers as JSON. The QR request runs asynchronously and hands the returned code
 * with the caller's order id to the view.
 */
package com.ixrotro.reader.jsinterfaces;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.ixrotro.reader.activity.EventPayActivity;
import com.ixrotro.reader.bean.ChannelCodeEnum;
import com.ixrotro.reader.bean.HttpResultBean;
import com.ixrotro.reader.contract.WebContract;
import com.ixrotro.reader.tmailsdk.TMailSDKUtil;
import com.ixrotro.reader.util.Consts;
import com.ixrotro.reader.util.DeviceUtil;
import com.ixrotro.reader.util.OkHttpClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class WebActivityJsInterfaces {
  /**
   * Shared by every method: it supplies the Activity for intents, HTTP calls and the version
   * lookup, and it receives results.
   */
  WebContract.View mView;

  public WebActivityJsInterfaces(WebContract.View view) {
    this.mView = view;
  }

  @JavascriptInterface
  public void toPayActivity() {
    // Opens the pay screen from the view's Activity with an explicit intent that carries no
    // extras.
    Intent intent = new Intent(mView.getActivity(), EventPayActivity.class);
    mView.getActivity().startActivity(intent);
  }

  @JavascriptInterface
  public void closeWebActivity() {
    // Called on the WebView's JavaBridge thread; closing touches views, so it runs on the UI thread.
    mView.getActivity().runOnUiThread(() -> mView.closeWebActivity());
  }

  /**
   * 天猫充值接口
   * @param payParams 充值参数
   */
  @JavascriptInterface
  public void toTMailPay(String payParams){
    // Payment proceeds only when the app's channel equals the TMAIL channel code; on any other
    // channel the call does nothing.
    if (Consts.getUmengChannel().equals(ChannelCodeEnum.TMAIL.getChannelCode())){
      TMailSDKUtil.tmailPay(mView.getActivity(), payParams.toString());
    }

  }

  /**
   * 易方支付回调
   *
   * @param productId
   * @param orderId
   */
  @JavascriptInterface
  public void efunboxQRPay(final String productId, final String orderId) {
    Logger.e("webview调用支付");
    // The order id is not sent to the server; it stays in the callback so that the returned QR
    // code can be paired with it.
    OkHttpClient.doGetAsync(mView.getActivity(), new HttpInfo.Builder()
        .setUrl(Consts.getFinalApi() + "/pay/efun/qrCode")
        .addParam("channel", Consts.getUmengChannel())
        .addParam("productId", productId)
        .addParam("activityId", mView.getActivityId())
        , new Callback() {
          @Override
          public void onSuccess(HttpInfo info) throws IOException {
            // Parses the body as a result wrapper whose data field is the QR code string.
            HttpResultBean<String> httpResultBean = info.getRetDetail(new TypeToken<HttpResultBean<String>>() {
            }.getType());
            // An empty or unreadable body carries no QR code, so nothing is shown.
            if (httpResultBean == null || httpResultBean.getData() == null) {
              return;
            }
            mView.setQrCode(httpResultBean.getData(), orderId);
          }

          @Override
          public void onFailure(HttpInfo info) throws IOException {

          }
        });

  }

  @JavascriptInterface
  public String getParamsJson(){
    // The page gets a JSON object with uid, channelCode and versionCode; HashMap keeps no key
    // order.
    Map<String, Object> params = new HashMap<>();
    params.put("uid", Consts.getUID());
    params.put("channelCode", Consts.getUmengChannel());
    params.put("versionCode", DeviceUtil.getVersionCode(mView.getActivity()));

    return new Gson().toJson(params);
  }

}
