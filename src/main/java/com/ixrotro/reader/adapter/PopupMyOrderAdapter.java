/*
 * Shows MyOrderListBean orders in a list, each with its creation time, pay status, title, paid
 * price and, when present, a voucher discount. Both money values are divided by 100 and formatted
 * with two decimals.
 */
package com.ixrotro.reader.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrotro.reader.R;
import com.ixrotro.reader.bean.MyOrderListBean;
import com.ixrotro.reader.util.TimeUtil;

import java.text.DecimalFormat;
import java.util.List;

public class PopupMyOrderAdapter extends RecyclerView.Adapter<MyOtderItemHolder> {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<MyOrderListBean> mListData;

    public PopupMyOrderAdapter(Context context, List<MyOrderListBean> list) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        this.mListData = list;
    }

    @NonNull
    @Override
    public MyOtderItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View contentView = mLayoutInflater.inflate(R.layout.adapter_item_popupwindow_myorder, parent, false);
            return new MyOtderItemHolder(contentView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyOtderItemHolder holder, int position) {
            // The pattern gives at least one integer digit and exactly two decimals, so 0.5 prints
            // as "0.50".
            DecimalFormat decimalFormat =new DecimalFormat("########0.00");
            // A null pattern is passed, which leaves the time format to TimeUtil.
            holder.mOrderTime.setText(String.valueOf(TimeUtil.timeStamp2Date(Long.valueOf(mListData.get(position).getGmtCreated()), null)));
            // Only "SUCCESS" gets a fixed label; any other status text is shown as it is.
            if (mListData.get(position).getPayStatus().equals("SUCCESS")) {
                holder.mOrderStatus.setText("支付成功");
            }else{
                holder.mOrderStatus.setText(mListData.get(position).getPayStatus());
            }
            // A voucher string such as "250" is parsed, divided by 100 and shown as 2.50. Text
            // that is not a number makes parseDouble throw NumberFormatException.
            if (!TextUtils.isEmpty(mListData.get(position).getVoucherAmount())){
                holder.mVoucherAmount.setText("抵用券减¥"+ decimalFormat.format(Double.parseDouble(mListData.get(position).getVoucherAmount())/100));
                holder.mVoucherAmount.setVisibility(View.VISIBLE);
            }

            holder.mOrderName.setText(mListData.get(position).getTitle());
            // Two decimals like the voucher line, so 1990 shows as "19.90".
            holder.mOrderPayMoney.setText("实付金额：￥" + decimalFormat.format(mListData.get(position).getPrice() / 100.0));
    }

    @Override
    public int getItemCount() {
        return mListData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes each row its own view type.
        return position;
    }
}
