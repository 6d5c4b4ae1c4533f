/*
 * Holds the views of one ranking row, looked up once when the holder is made so binding only has
 * to set them.
 */
package com.ixrotro.reader.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrotro.reader.R;

class RankListViewHoler extends RecyclerView.ViewHolder{
    TextView mNumber;//序号
    ImageView mImgNum;//前三位的序号
    TextView mName;//用户名
    TextView mScore;//积分
    TextView mThumb;//点赞
    TextView mCollection;//收藏

    /**
     * Each id has to exist in the row layout the adapter inflates; an id missing from it leaves
     * that field null.
     */
    public RankListViewHoler(@NonNull View itemView) {
        super(itemView);
        mNumber = itemView.findViewById(R.id.adapter_item_ranklist_number);
        mImgNum = itemView.findViewById(R.id.adapter_item_ranklist_number_img);
        mName = itemView.findViewById(R.id.adapter_item_ranklist_name);
        mScore = itemView.findViewById(R.id.adapter_item_ranklist_score);
        mThumb = itemView.findViewById(R.id.adapter_item_ranklist_thumb);
        mCollection = itemView.findViewById(R.id.adapter_item_ranklist_collection);
    }
}
