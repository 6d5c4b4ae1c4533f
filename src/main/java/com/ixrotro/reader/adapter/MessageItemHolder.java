/*
 * Caches the message row's new marker, time, content and load-all views, plus isShowALl. isShowALl
 * starts false and is set true once a load-all tap shows the full text, so later binds skip the
 * truncation.
 */
package com.ixrotro.reader.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrotro.reader.R;

class MessageItemHolder extends RecyclerView.ViewHolder {
    ImageView mItemIsNew;
    TextView mItemTime;
    TextView mItemContent;
    TextView mItemLoadAll;
    boolean isShowALl = false;

    public MessageItemHolder(View itemView) {
        super(itemView);
        mItemIsNew = itemView.findViewById(R.id.adapter_item_message_isnew);
        mItemTime = itemView.findViewById(R.id.adapter_item_message_time);
        mItemContent = itemView.findViewById(R.id.adapter_item_message_content);
        mItemLoadAll = itemView.findViewById(R.id.adapter_item_message_loadall);
    }
}
