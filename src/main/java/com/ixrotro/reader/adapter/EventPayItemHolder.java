/*
 * Finds the views of one purchase-option row once, when the holder is created, so
 * EventPayItemAdapter can fill them on each bind. mBackGround is the layout whose background the
 * adapter changes by pay type. The fields are package-private, so the adapter in the same package
 * reads them directly.
 */
package com.ixrotro.reader.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrotro.reader.R;

class EventPayItemHolder extends RecyclerView.ViewHolder{

    ConstraintLayout mBackGround;
    TextView mTitle;
    TextView mDetail;
    TextView mRFDetail;
    TextView mMoney;
    ImageView mToPay;
    public EventPayItemHolder(@NonNull View itemView) {
        super(itemView);
        mBackGround = itemView.findViewById(R.id.event_pay_background);
        mTitle = itemView.findViewById(R.id.event_pay_item_title);
        mDetail = itemView.findViewById(R.id.event_pay_item_detail);
        mRFDetail = itemView.findViewById(R.id.event_pay_item_redflower_detail);
        mMoney = itemView.findViewById(R.id.event_pay_item_pay_money);
        mToPay = itemView.findViewById(R.id.event_pay_item_pay_topay);
    }
}
