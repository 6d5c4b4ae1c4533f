/*
 * Binds one comment per row: the commenter's avatar (a remote image, or a gender drawable when
 * there is none), nickname, text, date, like state and count, and any replies listed beneath it.
 * CommentItemHolder looks up the row's views once, and onBindViewHolder fills them from the
 * CommentListReplyBean at the row's position. Taps on the reply area and the like area are
 * throttled and passed, with the comment id and position, to the listener given through
 * onItemClickThumb. That listener must be set before rows are bound, because binding only wires up
 * the taps when a listener is already present.
 */
package com.ixrotro.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixrotro.reader.R;
import com.ixrotro.reader.bean.CommentListReplyBean;
import com.ixrotro.reader.util.GlideUtils;
import com.ixrotro.reader.util.TimeUtil;
import com.jakewharton.rxbinding4.view.RxView;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class CommentItemAdapter extends RecyclerView.Adapter<CommentItemHolder>{

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * The caller's list is stored by reference, so changes the caller makes to it appear after the
     * usual RecyclerView notify calls.
     */
    private List<CommentListReplyBean> mListData;
    public CommentItemAdapter(Context context, List<CommentListReplyBean> list){
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mListData = list;
    }

    @NonNull
    @Override
    public CommentItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.adapter_item_comment, parent,false);
        return new CommentItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CommentItemHolder holder, int position) {
        // A comment with no user binds nothing, so the row keeps whatever its views already held,
        // which is the layout defaults for a new holder.
        if (mListData.get(position).getUser() == null){
            return;
        }
        // Only a non-null, non-empty avatar URL is loaded, shown as a circle through GlideUtils;
        // anything else falls through to the gender drawables.
        if (mListData.get(position).getUser().getAvatar() != null && !mListData.get(position).getUser().getAvatar().equals("")){
            GlideUtils.loadCircleImage(mContext, mListData.get(position).getUser().getAvatar(), holder.mUserHead);
        }else {
            // Any value other than "1", a missing gender too, gets the girl drawable.
            if ("1".equals(mListData.get(position).getUser().getGender())) {
                Glide.with(mContext).load(R.drawable.activity_userinfo_setting_boy).into(holder.mUserHead);
            } else {
                Glide.with(mContext).load(R.drawable.activity_userinfo_setting_girl).into(holder.mUserHead);
            }
        }
        // A null nickname prints as "null", because the label is built by string concatenation.
        holder.mNickName.setText("昵称：" +mListData.get(position).getUser().getNickName());
        holder.mCommentText.setText(mListData.get(position).getDetailDesc());
        if (mListData.get(position).getGmtCreated() != null) {
            // gmtCreated must be a numeric string, since Long.valueOf throws NumberFormatException
            // on anything else; only the month and day are shown, in MM-dd form. A null value
            // skips this step and leaves the earlier text in place.
            holder.mItemTime.setText(""+TimeUtil.timeStamp2Date(Long.valueOf(mListData.get(position).getGmtCreated()), "MM-dd"));
        }
        if (mListData.get(position).getIsLike()){
            holder.mThumbStatus.setImageResource(R.drawable.adapter_item_comment_item_thumb_true);
        }else {
            holder.mThumbStatus.setImageResource(R.drawable.adapter_item_comment_item_thumb_false);
        }
        // A null like count shows as "0"; any other count string is shown as it is.
        holder.mThumbNum.setText((mListData.get(position).getLikeCount() != null ? mListData.get(position).getLikeCount() : "0"));
        if (mItemClickListener !=  null) {
            // throttleFirst lets the first tap through and drops further taps for 2 seconds; the
            // lambda keeps this bind's position, and reads the comment id from the list when the
            // tap arrives.
            RxView.clicks(holder.mReCommentLayout).throttleFirst(2, TimeUnit.SECONDS).subscribe((e) -> {
                mItemClickListener.clickItemReComment(holder.mReCommentLayout, mListData.get(position).getId(),position);
            });
        }
        if (mItemClickListener != null) {
            RxView.clicks(holder.mThumbLayout).throttleFirst(2, TimeUnit.SECONDS).subscribe((e) -> {
                mItemClickListener.clickItemThumb(holder.mThumbLayout, mListData.get(position).getId(),position);
            });
        }
        if (mListData.get(position).getReplyVOList() != null && mListData.get(position).getReplyVOList().size() >0){
            // Old reply rows are removed only here, when there are replies to show; with no
            // replies the container is simply hidden below.
            holder.mReLayout.removeAllViews();
            for (CommentListReplyBean.ReplyVOList reply : mListData.get(position).getReplyVOList()) {
                // Adds one row per reply, with the replier's nickname followed by a full-width
                // colon, then the reply text; each reply needs a user, or getUser().getNickName()
                // throws.
                View view = mLayoutInflater.inflate(R.layout.adapter_item_comment_relayout_item,null);
                TextView name = view.findViewById(R.id.adapter_item_comment_item_relayout_name);
                TextView comment = view.findViewById(R.id.adapter_item_comment_item_relayout_comment);
                name.setText(reply.getUser().getNickName()+"：");
                comment.setText(reply.getContent());
                holder.mReLayout.addView(view);
                holder.mReLayout.setVisibility(View.VISIBLE);
            }
        }else {
            holder.mReLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mListData.size();
    }

    /**
     * Each position is its own view type, so RecyclerView never gives a holder bound for one
     * position to a different position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Callbacks for the two tappable areas of a comment row; each receives the tapped view, the
     * comment id and the adapter position.
     */
    public interface onItemClickListener{
        void clickItemReComment(View view, String id, int position);
        void clickItemThumb(View view, String id, int position);
    }
    private onItemClickListener mItemClickListener;
    /**
     * Sets the listener for both callbacks, so despite its name it covers reply taps as well as
     * like taps.
     */
    public void onItemClickThumb(onItemClickListener listener){
        mItemClickListener = listener;
    }

}
