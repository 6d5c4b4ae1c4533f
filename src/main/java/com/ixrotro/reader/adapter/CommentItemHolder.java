/*
 * Looks up every view of a comment row once, when the holder is created, so that
 * CommentItemAdapter can fill them on each bind without calling findViewById again. The fields are
 * package-private and are assigned only in the constructor.
 */
package com.ixrotro.reader.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrotro.reader.R;

class CommentItemHolder extends RecyclerView.ViewHolder{

    TextView mNickName;
    TextView mCommentText;
    /**
     * The container that the adapter empties and refills with one inflated row per reply, and
     * hides when there are no replies.
     */
    LinearLayout mReLayout;
    ImageView mUserHead;
    LinearLayout mThumbLayout;
    TextView mThumbNum;
    ImageView mThumbStatus;
    LinearLayout mReCommentLayout;
    TextView mItemTime;

    public CommentItemHolder(@NonNull View itemView) {
        super(itemView);
        mNickName = itemView.findViewById(R.id.adapter_item_comment_item_nickname);
        mCommentText = itemView.findViewById(R.id.adapter_item_comment_item_comment);
        mReLayout = itemView.findViewById(R.id.adapter_item_comment_item_relayout);
        mUserHead = itemView.findViewById(R.id.adapter_item_comment_item_userhead);
        mThumbLayout = itemView.findViewById(R.id.adapter_item_comment_item_comment_thumb_layout);
        mThumbNum = itemView.findViewById( R.id.adapter_item_comment_item_comment_thumb_layout_thumbnum);
        mThumbStatus = itemView.findViewById(R.id.adapter_item_comment_item_comment_thumb_layout_img_status);
        mReCommentLayout = itemView.findViewById(R.id.adapter_item_comment_item_comment_recomment_layout);
        mItemTime = itemView.findViewById(R.id.adapter_item_comment_item_time);
    }
}
