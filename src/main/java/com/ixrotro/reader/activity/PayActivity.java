/*
 * Shows a purchase screen with a list of payment items and a QR code, both filled in by the
 * presenter once the product info has loaded. Every key press is consumed, so the screen can only
 * be left through the on-screen back arrow. The bot SDK lifecycle and payment callbacks first pass
 * to the base activity and then write a log line.
 */
package com.ixrotro.reader.activity;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.duer.bot.directive.payload.AmountInfo;
import com.baidu.duer.botsdk.BotIntent;
import com.ixrotro.reader.R;
import com.ixrotro.reader.annotation.BindView;
import com.ixrotro.reader.base.BaseMvpActivity;
import com.ixrotro.reader.contract.PayContract;
import com.ixrotro.reader.popwindow.PopWindowUtil;
import com.ixrotro.reader.presenter.PayPresenter;
import com.ixrotro.reader.util.GlideUtils;
import com.orhanobut.logger.Logger;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.HashMap;

public class PayActivity extends BaseMvpActivity<PayPresenter> implements PayContract.View {


    /**
     * Returning true consumes every key, including the system back key, so the hardware key never
     * closes the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 拦截所有按键
        return true;
    }

    /**
     * Set to this in initView; the click lambdas and getActivity read it.
     */
    Activity mActivity;
    @BindView(id = R.id.activity_pay_item_layouts)
    LinearLayout mItemFrame;
    @BindView(id = R.id.activity_pay_qrcode)
    ImageView mQRCode;
    @BindView(id = R.id.activity_pay_back)
    ImageView mBack;
    @BindView(id = R.id.activity_pay_tomyorder)
    ImageView mToMyOrder;

    @Override
    public void initView() {
        this.mActivity = this;
        mPresenter = new PayPresenter();
        mPresenter.attachView(this);
        // The on-screen back arrow is the only way this activity closes itself, because onKeyDown
        // blocks the back key.
        addUiClickListener(mBack, o -> mActivity.finish());

        addUiClickListener(mToMyOrder, o -> {
            // The order window is shown over the root view returned by getRootView.
            PopWindowUtil.showMyOrderWindow(this.mActivity, getRootView());
        });

        // Product info is requested last, after the listeners are registered; its result comes
        // back through getProductSuccess.
        mPresenter.getProductInfo();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pay;
    }

    @Override
    public Activity getActivity() {
        return this.mActivity;
    }

    @Override
    public ViewGroup getRootView() {
        // This is the activity's content frame, which android.R.id.content always identifies. It
        // is used as the parent for the order popup.
        return ((ViewGroup) this.findViewById(android.R.id.content));
    }


    @Override
    public void hideLoading() {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void onError(String errorMsg) {

    }


    @Override
    public void getProductSuccess() {
        //加载值对象的布局
        mPresenter.initPayItem(mItemFrame);
    }

    @Override
    public void addUiClick(View view, Consumer consumer) {
        addUiClickListener(view, consumer);
    }

    @Override
    public void isPaySuccess() {
        Toast.makeText(getActivity(), "支付成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setQRCode(String url) {
        // The QR code comes from a URL the presenter supplies, so a new URL simply replaces the
        // image.
        GlideUtils.loadImageSizeKipMemoryCache(getActivity(), url, mQRCode);
    }

    @Override
    protected void botHandleIntent(BotIntent intent, String customData) {
        super.botHandleIntent(intent, customData);
        Logger.e("botHandleIntent");
    }

    @Override
    protected void botOnClickLink(String link, HashMap<String, String> inputParam) {
        super.botOnClickLink(link, inputParam);
        Logger.e("botOnClickLink");

    }

    @Override
    protected void botOnHandleScreenNavigatorEvent(int navigatorEvent) {
        super.botOnHandleScreenNavigatorEvent(navigatorEvent);
        Logger.e("botOnHandleScreenNavigatorEvent");

    }

    @Override
    protected void botOnLinkAccountSucceed(String circleKey, String platformType) {
        super.botOnLinkAccountSucceed(circleKey, platformType);
        Logger.e("botOnLinkAccountSucceed");
    }

    @Override
    protected void botOnChargeStatusUpdated(String chargeStatus, AmountInfo orderAmount, AmountInfo realAmount,
                                            long timestamp, String baiduOrderId, String sellerOrderId, String orderRemark) {
        // The base class handles the charge update first; this override then only writes logs.
        super.botOnChargeStatusUpdated(chargeStatus, orderAmount, realAmount, timestamp, baiduOrderId, sellerOrderId,
                orderRemark);
        Logger.e("botOnChargeStatusUpdated");
        // This builds a fixed template string. None of the callback's parameters are substituted
        // into it before it is logged.
        String content = "botOnChargeStatusUpdated:\n" +
                "支付状态更新:%s\n" +
                "订单金额信息：%s\n" +
                "实收金额信息：%s\n" +
                "订单时间戳：%d\n" +
                "百度侧订单号：%s\n" +
                "卖方生成的订单号：%s\n" +
                "订单备注信息：%s";
        Logger.e("intentResult:" + content);
    }

    @Override
    protected void botOnBuyStatusUpdated(String purchaseStatus, String productId, String baiduOrderId, String sellerOrderId,
                                         String orderRemark, String extraData) {

        // Unlike the charge callback, the log line here is written before the base class handles
        // the update.
        Logger.e("botOnBuyStatusUpdated");
        super.botOnBuyStatusUpdated(purchaseStatus, productId, baiduOrderId, sellerOrderId, orderRemark, extraData);
        String content = "botOnBuyStatusUpdated:\n" +
                "支付状态更新:%s\n" +
                "商品id：%s\n" +
                "百度侧订单号：%s\n" +
                "卖方生成的订单号：%s\n" +
                "订单备注信息：%s";

        Logger.e("intentResult:" + content);
    }

    @Override
    protected void onDestroy() {
        // The presenter is told to clean up before the base activity is destroyed.
        mPresenter.activityDestory();
        super.onDestroy();
    }

    @Override
    public void onGetWifiConnect() {

    }

    @Override
    public void onGetMobileConnect() {

    }

    @Override
    public void onGetDisconnect() {

    }
}
