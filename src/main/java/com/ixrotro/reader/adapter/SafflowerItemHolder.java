/*
 * Holds the five text views of one reward-task row, found by id once so the adapter's bind step
 * only has to set text.
 */
package com.ixrotro.reader.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrotro.reader.R;

class SafflowerItemHolder extends RecyclerView.ViewHolder{
    TextView mTitle;    // 标题
    TextView mFlowerCount;     // 红花的个数
    TextView mOverCount;       // 完成的次数
    TextView mJoinCount;       // 参与的次数
    TextView mOverFlower;      // 完成的红花个数

    /**
     * 构造函数
     * @param itemView
     */
    public SafflowerItemHolder(@NonNull View itemView) {
        // Every lookup depends on the adapter inflating the safflower row layout; an id absent
        // from it leaves that field null.
        super(itemView);
        mTitle = itemView.findViewById(R.id.adapter_item_safflower_title);
        mFlowerCount = itemView.findViewById(R.id.adapter_item_safflower_redfcount);
        mOverCount = itemView.findViewById(R.id.adapter_item_safflower_overcount);
        mJoinCount = itemView.findViewById(R.id.adapter_item_safflower_joincount);
        mOverFlower = itemView.findViewById(R.id.adapter_item_safflower_completeAmount);
    }
}
