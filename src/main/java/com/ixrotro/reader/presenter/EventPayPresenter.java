/*
 * Lists the event products that can be bought and starts payment for the tapped one.
 * getProductListInfo loads the products through OrderApiServerImpl and builds an
 * EventPayItemAdapter whose item taps call toPayByChannel. toPayByChannel acts only for the TMAIL
 * channel code: it creates an order through TmailPayModel. It then passes the order data to
 * TMailSDKUtil.tmailPay, or, when the amount is zero, shows a claim image whose tap confirms the
 * order and reloads the list. onActivityResult only logs the payment result for that channel.
 */
package com.ixrotro.reader.presenter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ixrotro.reader.adapter.EventPayItemAdapter;
import com.ixrotro.reader.apiserver.OrderApiServerImpl;
import com.ixrotro.reader.base.BaseActivity;
import com.ixrotro.reader.base.BasePresenter;
import com.ixrotro.reader.bean.ActivityEventPayBean;
import com.ixrotro.reader.bean.ChannelCodeEnum;
import com.ixrotro.reader.bean.HttpResultBean;
import com.ixrotro.reader.contract.EventPayContract;
import com.ixrotro.reader.listener.RecyclerItemClickListener;
import com.ixrotro.reader.model.EventPayModel;
import com.ixrotro.reader.model.TmailPayModel;
import com.ixrotro.reader.tmailsdk.TMailSDKUtil;
import com.ixrotro.reader.util.Consts;
import com.ixrotro.reader.util.GlideUtils;
import com.google.gson.reflect.TypeToken;
import com.jakewharton.rxbinding4.view.RxView;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class EventPayPresenter extends BasePresenter<EventPayContract.View> implements EventPayContract.Presenter {
    EventPayModel mModel;
    EventPayItemAdapter mPayAdapter;
    TmailPayModel mTMailModel;
    /**
     * Products from the last successful load; the adapter is built over this list.
     */
    List<ActivityEventPayBean> mPayResult;
    OrderApiServerImpl mOrderApi;
    public EventPayPresenter() {
        mModel = new EventPayModel();
        mTMailModel = new TmailPayModel();
        mOrderApi = new OrderApiServerImpl();
    }


    @Override
    public void getProductListInfo() {
        mOrderApi.getFlowerEventProductList(mView.getActivity(),new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                Logger.e("获取成功："+info.getRetDetail());
                HttpResultBean<List<ActivityEventPayBean>> result = info.getRetDetail(new TypeToken<HttpResultBean<List<ActivityEventPayBean>>>(){}.getType());
                // Each successful load replaces both the list and the adapter, and the view
                // receives the new adapter.
                mPayResult = result.getData();
                mPayAdapter = new EventPayItemAdapter(mView.getActivity(),mPayResult);
                mPayAdapter.onItemClick(new RecyclerItemClickListener<ActivityEventPayBean>() {
                    @Override
                    public void onClickListener(int pos, View view, ActivityEventPayBean data) {
                        Logger.e("position:"+pos);
                        toPayByChannel(data);
                    }
                });
                mView.getProductListSuccess(mPayAdapter);
            }
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                Logger.e("获取失败了："+info.getRetDetail());
            }
        });
    }
    public void toPayByChannel(ActivityEventPayBean data){
        // The channel code from Consts picks the path; only the TMAIL code leads to an order
        // request here, and every other code does nothing.
        if(Consts.getUmengChannel().equals(ChannelCodeEnum.YIFANG.getChannelCode())){
        }else if(Consts.getUmengChannel().equals(ChannelCodeEnum.TMAIL.getChannelCode())){
            // Order fields are the tapped product's id and pay type, the channel code, the uid of
            // the user bean held in Consts, and first set to false, sent as JSON built with the
            // activity's Gson.
            Map<String,String> postContent = new HashMap<>();
            postContent.put("productId",data.getProduct().getId());
            postContent.put("channel",Consts.getUmengChannel());
            postContent.put("payType",data.getProduct().getPayType());
            postContent.put("uid",Consts.getmConstsUserBean().getUid());
            postContent.put("first","false");

            mTMailModel.TMailFlowerPay(mView.getActivity(),((BaseActivity)mView.getActivity()).getGson().toJson(postContent),new Callback() {
                @Override
                public void onSuccess(HttpInfo info) throws IOException {
                    Logger.e("创建订单返回信息成功："+info.getRetDetail());
                    Logger.e(info.getParamJson());
                    try {
                        // The response nests the order in data.content, a JSON string parsed again
                        // here to read outOrderId and amount. A JSONException from a missing key
                        // or bad text is caught and only printed, so the user sees nothing.
                        JSONObject jsonObject = new JSONObject(info.getRetDetail());
                        JSONObject dataJson = jsonObject.getJSONObject("data");
                        Logger.e("json:"+dataJson);
                        String contentJson = dataJson.getString("content");
                        contentJson.replace("\\","");
                        JSONObject itemTime = new JSONObject(contentJson);
                        String oid = itemTime.getString("outOrderId");
                        String amount = itemTime.getString("amount");
                        // amount is read as an integer: above zero, the whole data object goes to
                        // the payment call; zero or less shows the claim image instead. Example:
                        // an amount of "0" takes the else branch.
                        if(Integer.valueOf(amount)>0){
                            TMailSDKUtil.tmailPay(mView.getActivity(),dataJson.toString());
                        }else{
                            Logger.e("0元购买");
                            ((FrameLayout)mView.getZeroImg().getParent()).setVisibility(View.VISIBLE);
                            GlideUtils.loadImageSizeKipMemoryCache(mView.getActivity(),"http://cdn.example/reader-apk/res/zero.png",mView.getZeroImg());
                            // throttleFirst passes only the first tap in any two-second window, so
                            // quick repeated taps send one confirmation.
                            RxView.clicks(mView.getZeroImg()).throttleFirst(2, TimeUnit.SECONDS).subscribe(aVoid ->{
                                //支付回执
                                mOrderApi.zeroPay(mView.getActivity(),oid, new Callback() {
                                    @Override
                                    public void onSuccess(HttpInfo info) throws IOException {
                                        Logger.e("零元购成功："+info.getRetDetail());
                                        Logger.e("零元购成功："+info.getParams());
                                        Toast.makeText(mView.getActivity(),"兑换成功",Toast.LENGTH_SHORT).show();
                                        ((FrameLayout)mView.getZeroImg().getParent()).setVisibility(View.GONE);
                                        getProductListInfo();
                                    }

                                    @Override
                                    public void onFailure(HttpInfo info) throws IOException {
                                        Logger.e("零元购失败："+info.getRetDetail());
                                        Logger.e("零元购失败："+info.getParams());
                                        Toast.makeText(mView.getActivity(),"兑换失败",Toast.LENGTH_SHORT).show();
                                    }
                                });
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(HttpInfo info) throws IOException {
                    Logger.e("创建订单返回信息失败："+info.getRetDetail());
                    Logger.e("创建订单返回信息成功："+"getParamJson-"+info.getParamJson());
                    // A failed order request only logs and shows a short toast.
                    Toast.makeText(mView.getActivity(),"创建订单失败",Toast.LENGTH_SHORT).show();
                }
            });
        }
    }






    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The payment extras are read only for the TMAIL channel, the request code
        // TMailSDKUtil.TMAIL_PAY_RESULT_CODE, RESULT_OK and a non-null Intent; they are only
        // logged.
        if(Consts.getUmengChannel().equals(ChannelCodeEnum.TMAIL.getChannelCode())){
            if (requestCode == TMailSDKUtil.TMAIL_PAY_RESULT_CODE) {
                if (resultCode == Activity.RESULT_OK && null != data) {
                    Logger.e("qrcode, isPaySuccess=" + data.getBooleanExtra("isPaySuccess", false)
                            + ";paySuccessDataJson=" + data.getStringExtra("paySuccessData")
                            + ";payErrorCode=" + data.getIntExtra("payErrorCode", -1)
                            + ";payErrorMsg=" + data.getStringExtra("payErrorMsg"));
                }
            }
        }
    }
}
