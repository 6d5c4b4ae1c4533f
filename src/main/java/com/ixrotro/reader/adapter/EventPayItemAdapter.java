/*
 * Binds purchase options: each ActivityEventPayBean supplies a final price, the original and
 * current price, a voucher discount, the remaining red flowers, a title, and a background chosen
 * by pay type. Amounts arrive as strings in hundredths and are shown with two decimals. Row taps
 * are throttled and passed, with the position, view and bean, to the RecyclerItemClickListener.
 * The listener is looked up when the tap happens, so it can be set after binding.
 */
package com.ixrotro.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrotro.reader.R;
import com.ixrotro.reader.bean.ActivityEventPayBean;
import com.ixrotro.reader.listener.RecyclerItemClickListener;
import com.jakewharton.rxbinding4.view.RxView;
import com.orhanobut.logger.Logger;

import java.text.DecimalFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class EventPayItemAdapter extends RecyclerView.Adapter<EventPayItemHolder>{

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<ActivityEventPayBean> mListData;
    public EventPayItemAdapter(Context context, List<ActivityEventPayBean> list){
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mListData = list;
    }
    @NonNull
    @Override
    public EventPayItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.activity_event_pay_item,null);
        return new EventPayItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EventPayItemHolder holder, int position) {
        // The pattern always keeps at least one integer digit and two decimals: "1990" parses to
        // 1990.0, divided by 100 gives 19.9, and shows as "19.90", while "5" shows as "0.05".
        // Every amount field must hold a number, since Double.parseDouble throws on null or other
        // text.
        DecimalFormat df = new DecimalFormat("########0.00");
        holder.mMoney.setText(df.format(Double.parseDouble(mListData.get(position).getFinalAmount())/100));
        holder.mDetail.setText("原价："+df.format(Double.parseDouble(mListData.get(position).getProduct().getOriginPrice())/100)+"，现价："+df.format(Double.parseDouble(mListData.get(position).getProduct().getPrice())/100)+"元");
        holder.mRFDetail.setText("抵用券减"+df.format(Double.parseDouble(mListData.get(position).getVoucherAmount())/100)+"元  剩余小红花"+mListData.get(position).getRedFlower()+"朵");
        holder.mTitle.setText(mListData.get(position).getProduct().getTitle());
        // Only the first tap in any 2-second window reaches the listener; if no listener is set,
        // the tap is only logged.
        RxView.clicks(holder.itemView).throttleFirst(2, TimeUnit.SECONDS).subscribe((e) ->{
            if(mItemClickListener != null ){
                mItemClickListener.onClickListener(position,holder.itemView, mListData.get(position));
            }else {
                Logger.e("未设置itemclick");
            }
        });
        // Only "YEAR" gets the yearly background; "MONTH" and every other value get the monthly
        // one. getPayType must not return null, because equals is called on it.
        if (mListData.get(position).getProduct().getPayType().equals("YEAR")){
            holder.mBackGround.setBackgroundResource(R.drawable.event_pay_item_year);
        }else if (mListData.get(position).getProduct().getPayType().equals("MONTH")){
            holder.mBackGround.setBackgroundResource(R.drawable.event_pay_item_month);
        }else {
            holder.mBackGround.setBackgroundResource(R.drawable.event_pay_item_month);
        }
    }

    @Override
    public int getItemCount() {
        return mListData.size();
    }

    /**
     * Using the position as the view type ties each holder to a single position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    private RecyclerItemClickListener<ActivityEventPayBean> mItemClickListener;
    public void onItemClick(RecyclerItemClickListener<ActivityEventPayBean> listener){
        mItemClickListener = listener;
    }
}
