/*
 * Caches the views of one followed-user row: the root view watched for taps, the avatar image, the
 * name, the follow date and four count labels. mStarNum reads the start_num view, which the
 * adapter fills with the favorites amount. mCommentNum reads the comment_num view, and the other
 * counts map to the ids of the same meaning.
 */
package com.ixrotro.reader.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrotro.reader.R;

class MyFollowItemHolder extends RecyclerView.ViewHolder {
    View mItemView;
    ImageView mUserHead;
    TextView mItemName;
    TextView mFollowTime;

    TextView mLookNum;
    TextView mThumbNum;
    TextView mCommentNum;
    TextView mStarNum;

    public MyFollowItemHolder(@NonNull View itemView) {
        super(itemView);
        mItemView = itemView;
        mUserHead = itemView.findViewById(R.id.adapter_item_myfollow_userhead);
        mItemName = itemView.findViewById(R.id.adapter_item_myfollow_name);
        mFollowTime = itemView.findViewById(R.id.adapter_item_myfollow_followtime);

        mLookNum = itemView.findViewById(R.id.adapter_item_myfollow_look_num);
        mThumbNum = itemView.findViewById(R.id.adapter_item_myfollow_thumb_num);
        mCommentNum = itemView.findViewById(R.id.adapter_item_myfollow_comment_num);
        mStarNum = itemView.findViewById(R.id.adapter_item_myfollow_start_num);
    }
}
