/*
 * Holds the rank, nickname and score text views of one ranking row, looked up once when the row is
 * created so each bind in ModelViewCAdapter reuses them.
 */
package com.ixrotro.reader.cusview;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrotro.reader.R;

class ModelViewCViewHolder extends RecyclerView.ViewHolder {
    TextView mItemIcon;//左侧排行榜名次
    TextView mNickName;//昵称
    TextView mScore;//分数

    public ModelViewCViewHolder( @NonNull View itemView) {
        super(itemView);
        mItemIcon = itemView.findViewById(R.id.adapter_item_cusview_model_view_c_icon);
        mNickName = itemView.findViewById(R.id.adapter_item_cusview_model_view_c_nickname);
        mScore = itemView.findViewById(R.id.adapter_item_cusview_model_view_c_score);
    }
}
