/*
 * Builds a purchase screen and polls for payment. getProductInfo loads the products into
 * mPayResult; initPayItem then posts one handler message per product, and each message adds one
 * row to the given LinearLayout. Tapping a row marks it checked and creates an order: for the
 * LENOVO_PAD channel one request returns both the order id and QR code, otherwise the order is
 * created first and the QR code is fetched for the product. Once a QR code is shown, message 2
 * calls isPaySuccess, which reschedules itself every three seconds until the status is SUCCESS and
 * the activity finishes. activityDestory removes both message kinds.
 */
package com.ixrotro.reader.presenter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixrotro.reader.R;
import com.ixrotro.reader.apiserver.OrderApiServerImpl;
import com.ixrotro.reader.base.BasePresenter;
import com.ixrotro.reader.bean.ChannelCodeEnum;
import com.ixrotro.reader.bean.HttpResultBean;
import com.ixrotro.reader.bean.PayResultBean;
import com.ixrotro.reader.contract.PayContract;
import com.ixrotro.reader.cusview.CusToast;
import com.ixrotro.reader.model.PayModel;
import com.ixrotro.reader.util.Consts;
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

import org.json.JSONObject;

public class PayPresenter extends BasePresenter<PayContract.View> implements PayContract.Presenter {

    /**
     * Products from the last getProductInfo success; initPayItem and every row read it by index.
     */
    List<PayResultBean> mPayResult;

    /**
     * what 1 builds row arg1 into the LinearLayout in obj, and what 2 runs one payment check;
     * other values are ignored.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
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

    PayModel mModel = new PayModel();
    /**
     * Id of the order most recently created from a row tap; each payment check queries this id.
     */
    String nowOrderId = null;

    OrderApiServerImpl mOrderApi = new OrderApiServerImpl();

    @Override
    public void getProductInfo() {
        mOrderApi.getProductListInfo(mView.getActivity(), Consts.getUmengChannel(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                HttpResultBean<List<PayResultBean>> resultBean = info.getRetDetail(new TypeToken<HttpResultBean<List<PayResultBean>>>() {
                }.getType());
                mPayResult = resultBean.getData();

                mView.getProductSuccess();
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {

            }
        });
    }

    @Override
    public void activityDestory() {
        // Removing both message kinds stops row building and the polling loop, and the null check
        // makes a second call do nothing.
        if (handler != null) {
            handler.removeMessages(1);
            handler.removeMessages(2);
            handler = null;
        }
    }

    @Override
    public void initPayItem(LinearLayout mItemLayout) {
        // Row i is posted after i × 50 ms, so row 0 has no delay and rows arrive in list order.
        for (int i = 0; i < mPayResult.size(); i++) {
            Message msg = new Message();
            msg.obj = mItemLayout;
            msg.what = 1;
            msg.arg1 = i;
            handler.sendMessageDelayed(msg, i * 50);
        }
    }

    @Override
    public void isPaySuccess() {
        mModel.isPay(mView.getActivity(), nowOrderId, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                HttpResultBean<PayResultBean> resultBean = info.getRetDetail(new TypeToken<HttpResultBean<PayResultBean>>() {
                }.getType());
                // Any status other than SUCCESS schedules another check in 3000 ms; a failed
                // request reschedules nothing, so polling then stops.
                if (resultBean.getData().getPayStatus().equals("SUCCESS")) {
                    CusToast.getInstance(mView.getActivity()).show("支付成功", 3000);
                    mView.getActivity().finish();
                    handler.removeMessages(2);
                } else {
                    handler.sendEmptyMessageDelayed(2, 3000);
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {

            }
        });
    }

    void initItem(LinearLayout mItemLayout, int index) {
        @SuppressLint("InflateParams") View itemView = LayoutInflater.from(mView.getActivity()).inflate(R.layout.activity_pay_item, null);
        // Height 0 with weight 1 gives every row an equal share of the layout's height.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
        itemView.setLayoutParams(layoutParams);

        PayItemHolder holder = new PayItemHolder(itemView);
        holder.mTitle.setText(mPayResult.get(index).getTitle());
        // Price strings are divided by 100 for display, e.g. "1990" shows as 19.9.
        holder.mPayMoney.setText(String.valueOf(Double.parseDouble(mPayResult.get(index).getPrice()) / 100));
        holder.mIsCheck.setVisibility(View.INVISIBLE);
        double originPrice = Double.parseDouble(mPayResult.get(index).getOriginPrice()) / 100;
        double price = Double.parseDouble(mPayResult.get(index).getPrice()) / 100;
        holder.mContent.setText("原价：" + originPrice + "，现价：" + price + "元");
        // YEAR and MONTH rows get their own background colours, and any other payType gets white.
        if (mPayResult.get(index).getPayType().equals("YEAR")) {
            holder.mConstraintLayoutBg.setBackgroundColor(Color.parseColor("#FF904E"));
        } else if (mPayResult.get(index).getPayType().equals("MONTH")) {
            holder.mConstraintLayoutBg.setBackgroundColor(Color.parseColor("#E08CFF"));
        } else {
            holder.mConstraintLayoutBg.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        // The holder is kept as the tag so the click handler can reach every row's check mark.
        itemView.setTag(holder);

        mView.addUiClick(itemView, v -> {
            // Hides the check on every row and then shows it on the tapped one, so a single row is
            // marked.
            for (int i = 0; i < mItemLayout.getChildCount(); i++) {
                ((PayItemHolder) mItemLayout.getChildAt(i).getTag()).mIsCheck.setVisibility(View.INVISIBLE);
            }
            ((PayItemHolder) itemView.getTag()).mIsCheck.setVisibility(View.VISIBLE);

            // Request body for the new order; "first" is always sent as "false".
            Map<String, String> map = new HashMap<>();
            map.put("channel", Consts.getUmengChannel());
            map.put("deviceID", DeviceUuidFactory.getUuid());
            map.put("first", "false");
            map.put("payType", mPayResult.get(index).getPayType());
            map.put("productId", mPayResult.get(index).getId());
            map.put("uid", Consts.getUID());
            String json = new Gson().toJson(map);

            // The channel check picks the flow: LENOVO_PAD gets order and QR code in one reply,
            // other channels need a second request for the QR code.
            if (Consts.getUmengChannel().equals(ChannelCodeEnum.LENOVO_PAD.getChannelCode())) {
                Logger.e("创建联想订单");
                mOrderApi.createdOrderByLianXiang(mView.getActivity(), json, new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException {
                        JSONObject jsonO;
                        try {
                            // Reads data.qrCode and data.orderId from the raw reply; a missing key
                            // throws, is caught and printed, and then no QR code is shown and
                            // polling does not start.
                            JSONObject json = new JSONObject(info.getRetDetail());
                            jsonO = json.getJSONObject("data");

                            String qrCodeUrl = jsonO.getString("qrCode");
                            nowOrderId = jsonO.getString("orderId");
                            Logger.e("二维码地址：" + qrCodeUrl);
                            mView.setQRCode(qrCodeUrl);
                            // The first check runs at once; later ones come from the 3000 ms
                            // reschedule in isPaySuccess.
                            handler.sendEmptyMessage(2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        Logger.e("创建订单失败：" + info.getRetDetail());
                    }
                });
            } else {
                mOrderApi.createdOrder(mView.getActivity(), json, new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException {
                        JSONObject jsonO;
                        try {
                            JSONObject json = new JSONObject(info.getRetDetail());
                            jsonO = json.getJSONObject("data");
                            // The order id is stored before the QR request, so the polling started
                            // after it checks this order.
                            nowOrderId = jsonO.getString("orderId");
                            mModel.getPayQRCode(mView.getActivity(), mPayResult.get(index).getId(), new Callback() {
                                @Override
                                public void onSuccess(HttpInfo info) throws IOException {
                                    HttpResultBean<String> qrCodeResult = info.getRetDetail(new TypeToken<HttpResultBean<String>>() {
                                    }.getType());
                                    mView.setQRCode(qrCodeResult.getData().toString());
                                    handler.sendEmptyMessage(2);
                                }

                                @Override
                                public void onFailure(HttpInfo info) throws IOException {

                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        Logger.e("创建订单失败：" + info.getRetDetail());
                    }
                });
            }
        });

        mItemLayout.addView(itemView);

        // After the last row is added, performClick on the first row selects it as if tapped,
        // which also creates an order for that product at once.
        if (index >= (mPayResult.size() - 1)) {
            mItemLayout.getChildAt(0).performClick();
        }
    }

    /**
     * Holds a row's views looked up once at inflation; stored as that row's tag.
     */
    class PayItemHolder {

        ConstraintLayout mConstraintLayoutBg;
        TextView mTitle, mContent, mPayMoney;
        ImageView mIsCheck;

        public PayItemHolder(View itemView) {
            mConstraintLayoutBg = itemView.findViewById(R.id.activity_pay_item_bg);
            mTitle = itemView.findViewById(R.id.activity_pay_item_title);
            mContent = itemView.findViewById(R.id.activity_pay_item_content);
            mPayMoney = itemView.findViewById(R.id.activity_pay_item_money);
            mIsCheck = itemView.findViewById(R.id.activity_pay_item_check);
        }

    }

}
