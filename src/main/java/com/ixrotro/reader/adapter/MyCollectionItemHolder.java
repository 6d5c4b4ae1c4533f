/*
 * Caches the views of one collection row: the root view, which the adapter watches for taps, the
 * icon, the name and four count labels. Each count field maps to the layout id of the same
 * meaning, except that mCommentNum reads the allcount_num view. The adapter fills mStartNum with
 * the favorites amount.
 */
package com.ixrotro.reader.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrotro.reader.R;

class MyCollectionItemHolder extends RecyclerView.ViewHolder {
    View mItemView;
    ImageView mItemIcon;
    TextView mItemName;
    TextView mLookNum;
    TextView mThumbNum;
    TextView mCommentNum;
    TextView mStartNum;

    public MyCollectionItemHolder(@NonNull View itemView) {
        super(itemView);
        mItemView = itemView;
        mItemIcon = itemView.findViewById(R.id.adapter_item_record_authority_icon);
        mItemName = itemView.findViewById(R.id.adapter_item_record_authority_name);
        mLookNum = itemView.findViewById(R.id.adapter_item_record_authority_look_num);
        mThumbNum = itemView.findViewById(R.id.adapter_item_record_authority_thumb_num);
        mCommentNum = itemView.findViewById(R.id.adapter_item_record_authority_allcount_num);
        mStartNum = itemView.findViewById(R.id.adapter_item_record_authority_start_num);
    }
}
