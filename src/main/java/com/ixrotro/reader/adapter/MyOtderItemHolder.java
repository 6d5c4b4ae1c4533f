/*
 * Caches the time, status, name, paid amount and voucher views of one order row. The voucher line
 * starts hidden here, and PopupMyOrderAdapter makes it visible only when the order has a non-empty
 * voucher amount.
 */
package com.ixrotro.reader.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrotro.reader.R;

class MyOtderItemHolder extends RecyclerView.ViewHolder {
    TextView mOrderTime;
    TextView mOrderStatus;
    TextView mOrderName;
    TextView mOrderPayMoney;
    TextView mVoucherAmount;

    public MyOtderItemHolder(@NonNull View itemView) {
        super(itemView);
        mOrderTime = itemView.findViewById(R.id.popupwindow_myorder_time);
        mOrderStatus = itemView.findViewById(R.id.popupwindow_myorder_status);
        mOrderName = itemView.findViewById(R.id.popupwindow_myorder_name);
        mOrderPayMoney = itemView.findViewById(R.id.popupwindow_myorder_paymoney);
        mVoucherAmount = itemView.findViewById(R.id.popupwindow_myorder_voucherAmount);
        mVoucherAmount.setVisibility(View.GONE);
    }
}
