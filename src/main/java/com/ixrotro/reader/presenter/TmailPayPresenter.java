/*
 * Builds the paid-product screen and starts a purchase when an item is tapped. getProductInfo
 * loads the product list into mPayResult, and the view then calls initPayItem, which posts one
 * delayed handler message per product; each message runs initItem to inflate and append one item
 * view to the given layout. Tapping an item creates an order through the model, branching on the
 * channel: the TMAIL branch hands the order data to TMailSDKUtil, and the MISOUND branch turns it
 * into a signed short-key URL for the view. activityDestory clears the queued item messages.
 */
package com.ixrotro.reader.presenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrotro.reader.R;
import com.ixrotro.reader.apiserver.OrderApiServerImpl;
import com.ixrotro.reader.base.BaseActivity;
import com.ixrotro.reader.base.BasePresenter;
import com.ixrotro.reader.bean.ChannelCodeEnum;
import com.ixrotro.reader.bean.HttpResultBean;
import com.ixrotro.reader.bean.PayResultBean;
import com.ixrotro.reader.contract.TmailPayContract;
import com.ixrotro.reader.miutil.MiSoundSDKUtil;
import com.ixrotro.reader.model.TmailPayModel;
import com.ixrotro.reader.tmailsdk.TMailSDKUtil;
import com.ixrotro.reader.util.Consts;
import com.ixrotro.reader.util.DeviceUtil;
import com.ixrotro.reader.util.DeviceUuidFactory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TmailPayPresenter extends BasePresenter<TmailPayContract.View> implements TmailPayContract.Presenter {

    TmailPayModel mModel;
    OrderApiServerImpl mOrderApi;

    Map<String, String> createOrderMap;

    /**
     * Products from the last successful getProductInfo; initPayItem and initItem index into it, so
     * it must be loaded before initPayItem is called.
     */
    List<PayResultBean> mPayResult;

    String nowOrderId = null;

    public TmailPayPresenter() {
        mModel = new TmailPayModel();
        mOrderApi = new OrderApiServerImpl();
    }

    /**
     * Created with the no-Looper constructor, so it is bound to the looper of the thread that
     * constructs the presenter, and all item views are built there.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // what 1 builds the item at index arg1 into the layout in obj, and what 2 calls
            // isPaySuccess. Returning false lets the Handler's own handleMessage run afterwards as
            // well.
            switch (msg.what) {
                case 1:
                    initItem((LinearLayout) msg.obj, msg.arg1);
                    break;
                case 2:
                    isPaySuccess();
                    break;
            }
            return false;
        }
    });

    @Override
    public void getProductInfo() {
        // The current channel is sent with the request, so the product list returned depends on
        // it.
        mOrderApi.getProductListInfo(mView.getActivity(), Consts.getUmengChannel(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                HttpResultBean<List<PayResultBean>> bean = info.getRetDetail(new TypeToken<HttpResultBean<List<PayResultBean>>>() {
                }.getType());
                // Replaces the whole list, and then the view is told it can lay out the items.
                mPayResult = bean.getData();
                mView.getProductSuccess();
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {

            }
        });
    }

    @Override
    public void activityDestory() {
        // Removing both message codes stops queued item builds from inflating views after the
        // screen is gone. The handler is then nulled, so it must not be used again.
        if (handler != null) {
            handler.removeMessages(1);
            handler.removeMessages(2);
            handler = null;
        }
    }

    @Override
    public void initPayItem(LinearLayout layout) {
        Logger.e("initPayItem");
        // items are added one after another, 50 ms apart
        for (int i = 0; i < mPayResult.size(); i++) {
            // A fresh Message is made each pass because one Message instance cannot be queued
            // twice.
            Message msg = new Message();
            msg.obj = layout;
            msg.what = 1;
            msg.arg1 = i;
            // The delay grows with the index: four products are posted at 0, 50, 100 and 150 ms,
            // so they are built and appended in list order.
            handler.sendMessageDelayed(msg, i * 50);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == TMailSDKUtil.TMAIL_PAY_RESULT_CODE) { // 支付结果
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // Missing extras fall back to false, null, -1 and null. The values are only
                    // logged here.
                    final boolean isPaySuccess = data.getBooleanExtra("isPaySuccess", false);
                    final String paySuccessDataJson = data.getStringExtra("paySuccessData"); // 支付成功的数据 json格式字符串
                    final int payErrorCode = data.getIntExtra("payErrorCode", -1); // 支付失败的code
                    final String payErrorMsg = data.getStringExtra("payErrorMsg"); // 支付失败的原因
                    Logger.e("qrcode, isPaySuccess=" + isPaySuccess + ";paySuccessDataJson=" + paySuccessDataJson + ";payErrorCode=" + payErrorCode + ";payErrorMsg=" + payErrorMsg);
                }
            }
        }
    }

    @Override
    public void isPaySuccess() {

    }

    void initItem(LinearLayout layout, int positon) {
        View convertView = LayoutInflater.from(mView.getActivity()).inflate(R.layout.activity_pay_tmail_item, null);
        // MATCH_PARENT with weight 1 gives every item an equal share of the parent LinearLayout
        // along its orientation.
        convertView.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, 1));
        PayItemHolder holder = new PayItemHolder(convertView);

        holder.mTitle.setText(mPayResult.get(positon).getTitle());
        // Prices come as strings in cents and are divided by 100 as a double, so "1990" shows
        // "19.9" and "2000" shows "20.0". A non-numeric string makes parseDouble throw.
        double money = Double.parseDouble(mPayResult.get(positon).getPrice()) / 100;
        holder.mPayMoney.setText(String.valueOf(money));
        // The badge is visible by default and hidden for MONTH and every other type, so only YEAR
        // items keep it.
        holder.mRecommend.setVisibility(View.VISIBLE);
        holder.mOriginPrice.setText("原价￥ " + String.valueOf(Double.parseDouble(mPayResult.get(positon).getOriginPrice()) / 100));


        if (mPayResult.get(positon).getPayType().equals("YEAR")) {//判断是否是年付
            holder.mConstraintLayoutBg.setBackgroundResource(R.drawable.activity_pay_tmail_item_year);
        } else if (mPayResult.get(positon).getPayType().equals("MONTH")) {

            holder.mConstraintLayoutBg.setBackgroundResource(R.drawable.activity_pay_tmal_item_month);
            holder.mRecommend.setVisibility(View.INVISIBLE);//不显示
        } else {
            holder.mConstraintLayoutBg.setBackgroundResource(R.drawable.activity_pay_tmal_item_month);
            holder.mRecommend.setVisibility(View.INVISIBLE);//不显示
        }


        // The holder is stored as the tag so the click handler can read this item's displayed
        // price back.
        convertView.setTag(holder);
        mView.addUiClick(convertView, v -> {
            Logger.e("选择了...." + ((PayItemHolder) convertView.getTag()).mPayMoney.getText().toString());

            // A new map is built on each tap from the product at positon, so repeated taps create
            // separate orders.
            Map<String, String> createOrderMap = new HashMap<>();
            createOrderMap.put("productId", mPayResult.get(positon).getId());
            createOrderMap.put("channel", Consts.getUmengChannel());
            createOrderMap.put("payType", mPayResult.get(positon).getPayType());
            createOrderMap.put("uid", Consts.getmConstsUserBean().getUid());
            createOrderMap.put("first","false");

            // The channel picks the payment flow. For any other channel the tap only logs.
            if (Consts.getUmengChannel().equals(ChannelCodeEnum.TMAIL.getChannelCode())) {//天猫支付
                mModel.TMailPayGenie(mView.getActivity(), ((BaseActivity) mView.getActivity()).getGson().toJson(createOrderMap), new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException {
                        Logger.e("创建订单返回信息成功：" + info.getRetDetail());
                        Logger.e("创建订单返回信息成功：" + "getParamJson-" + info.getParamJson());
                        JSONObject dataJsn;
                        try {
                            // The response's "data" object is passed to the SDK as JSON text. If
                            // it is missing, the JSONException is only printed, no payment starts
                            // and no toast appears. onActivityResult reads results that arrive
                            // with TMAIL_PAY_RESULT_CODE.
                            dataJsn = new JSONObject(info.getRetDetail()).getJSONObject("data");
                            Logger.e("json:" + dataJsn);
                            TMailSDKUtil.tmailPay(mView.getActivity(), dataJsn.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        Logger.e("创建订单返回信息失败：" + info.getRetDetail());
                        Logger.e("创建订单返回信息成功：" + "getParamJson-" + info.getParamJson());

                        Toast.makeText(mView.getActivity(), "创建订单失败", Toast.LENGTH_SHORT).show();
                    }
                });
            } else if (Consts.getUmengChannel().equals(ChannelCodeEnum.MISOUND.getChannelCode())) {//小米支付
                Logger.e("小米支付");
                mModel.MiSoundPay(mView.getActivity(), ((BaseActivity) mView.getActivity()).getGson().toJson(createOrderMap), new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException {
                        try {
                            // orderId, price and title from the created order become
                            // customerOrderId, trxAmount and orderDesc below. If any key is
                            // missing, the catch at the end skips the whole payment.
                            JSONObject jsonObject = new JSONObject(info.getRetDetail()).getJSONObject("data");
                            String orderId = jsonObject.getString("orderId");
                            String price = jsonObject.getString("price");
                            String title = jsonObject.getString("title");

                            Map<String, String> signParamMap = new HashMap<>();
                            signParamMap.put("country", "CN");
                            signParamMap.put("deviceID", DeviceUuidFactory.getUuid().toString());//设备id
                            signParamMap.put("language", "zh");//语言编码
                            signParamMap.put("platform", "13201");//平台
                            signParamMap.put("sdk_version", String.valueOf(android.os.Build.VERSION.SDK_INT));//SDK版本号
                            signParamMap.put("codever", "3");
                            signParamMap.put("biz", "136");
                            signParamMap.put("mac", DeviceUtil.getLocalMacAddressFromIp(mView.getActivity()));
                            signParamMap.put("appId", "YOUR_MI_APP_ID");
                            signParamMap.put("customerOrderId", orderId);
                            signParamMap.put("trxAmount", price);
                            signParamMap.put("orderDesc", title);
                            signParamMap.put("bizChannel", "MI_SOUND");
                            signParamMap.put("rid", "1");

                            // The short-key request runs on a new thread, and MiSoundPayUrlSuccess
                            // is called on that thread.
                            new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        String params = new Gson().toJson(signParamMap);
                                        // The "data" field is read as a string and parsed again,
                                        // so it must hold JSON text. Its shortKey is appended to
                                        // the fixed URL prefix. Any failure is only printed, and
                                        // the view gets no URL.
                                        JSONObject ret = new JSONObject(MiSoundSDKUtil.getShortKey(params));
                                        JSONObject data = new JSONObject(ret.getString("data"));
                                        String url = "https://h5.tv.mi.com/store/thirdparty/pricetag/shortkey/" + data.getString("shortKey");
                                        mView.MiSoundPayUrlSuccess(url);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }.start();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        Logger.e("创建订单返回信息失败：" + info.getRetDetail());
                        Logger.e("创建订单返回信息成功：" + "getParamJson-" + info.getParamJson());
                        Toast.makeText(mView.getActivity(), "创建订单失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });


        layout.addView(convertView);
        if (positon == mPayResult.size() - 1) {


        }
    }

    /**
     * Caches the view lookups for one inflated activity_pay_tmail_item so initItem and the click
     * handler can reach its fields.
     */
    class PayItemHolder {

        TextView mTitle;
        TextView mPayMoney;
        FrameLayout mConstraintLayoutBg;
        TextView mOriginPrice;

        ImageView mRecommend;

        public PayItemHolder(View view) {
            mConstraintLayoutBg = view.findViewById(R.id.activity_pay_tmail_item_bg);
            mTitle = view.findViewById(R.id.activity_pay_tmail_item_title);
            mOriginPrice = view.findViewById(R.id.activity_pay_tmail_item_originprice);
            mPayMoney = view.findViewById(R.id.activity_pay_tmail_item_money);
            mRecommend = view.findViewById(R.id.activity_pay_tmail_item_recommend);
        }

    }


}
