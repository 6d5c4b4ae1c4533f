/*
 * Shows a list of MessageBean rows, each with a formatted creation time and its content; content
 * longer than 50 characters is cut short and gets a load-all control. onCreateViewHolder inflates
 * one layout for every row. onBindViewHolder fills a MessageItemHolder and wires throttled click
 * streams. Taps reach the listener set by setOnItemListener, along with the row position, the row
 * view and the bean. The holder's isShowALl flag carries the expanded state from one bind to the
 * next.
 */
package com.ixrotro.reader.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrotro.reader.R;
import com.ixrotro.reader.bean.MessageBean;
import com.ixrotro.reader.listener.RecyclerItemClickListener;
import com.ixrotro.reader.util.TimeUtil;
import com.jakewharton.rxbinding4.view.RxView;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class MessageItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Kept by reference: addMored replaces it, and getItemCount and every bind read from it.
     */
    private List<MessageBean> mListData;
    private RecyclerItemClickListener<MessageBean> mItemClick;

    public MessageItemAdapter(Context context, List<MessageBean> listData) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mListData = listData;
    }

    public void setOnItemListener(RecyclerItemClickListener<MessageBean> itemClick) {
        mItemClick = itemClick;
    }

    /**
     * Swaps in a new list instead of appending to the old one. No notify call is made here, so
     * rows redraw only after the caller triggers one.
     */
    public void addMored(List<MessageBean> listData) {
        mListData = listData;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = mLayoutInflater.inflate(R.layout.adapter_item_message, parent, false);
        return new MessageItemHolder(itemView);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MessageItemHolder viewHolder = (MessageItemHolder) holder;
        // The creation time is parsed with Long.valueOf and formatted by TimeUtil with a year,
        // month, day, hour and minute pattern.
        String timeStamp2Date = TimeUtil.timeStamp2Date(Long.valueOf(mListData.get(position).getGmtCreated()), "yyyy年MM月dd日 HH:mm");
        viewHolder.mItemTime.setText(timeStamp2Date);

        // Text over 50 characters that is not yet expanded is truncated: a 120-character message
        // shows characters 0 to 49 plus "...". A message of exactly 50 characters takes the else
        // branch and shows in full.
        if (mListData.get(position).getContent().length()>50&&!viewHolder.isShowALl){
            viewHolder.mItemContent.setText(mListData.get(position).getContent().substring(0,50)+"...");
            // throttleFirst passes the first tap and drops further taps for two seconds. The
            // listener is checked when the tap arrives, so a listener set after binding still gets
            // it.
            RxView.clicks(viewHolder.mItemLoadAll).throttleFirst(2, TimeUnit.SECONDS).subscribe(s -> {
                viewHolder.mItemContent.setText("");
                viewHolder.mItemContent.setText(mListData.get(position).getContent());
                viewHolder.mItemLoadAll.setVisibility(View.INVISIBLE);
                viewHolder.isShowALl = true;
                if (mItemClick != null) {
                    mItemClick.onClickListener(position, holder.itemView,mListData.get(position));
                }
            });

        }else {
            viewHolder.mItemContent.setText(mListData.get(position).getContent());
            viewHolder.mItemLoadAll.setVisibility(View.INVISIBLE);
        }
        // Rows with status "DISABLE" hide the new marker and get no row click handler; any other
        // status makes the whole row clickable.
        if (mListData.get(position).getStatus().equals("DISABLE")) {

            viewHolder.mItemIsNew.setVisibility(View.INVISIBLE);
        } else {
            RxView.clicks(holder.itemView).throttleFirst(2, TimeUnit.SECONDS).subscribe(s -> {
                if (mItemClick != null) {
                    mItemClick.onClickListener(position, holder.itemView,mListData.get(position));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mListData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
