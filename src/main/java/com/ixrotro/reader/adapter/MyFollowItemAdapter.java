/*
 * Lists MyFollowBean entries, with room for a number of header and bottom slots around the content
 * rows. getItemViewType sorts each position into header, content or bottom using mHeaderCount and
 * mBottomCount. onCreateViewHolder builds a MyFollowItemHolder for content. onBindViewHolder
 * subtracts the header count to find the list entry, then fills the avatar, nickname, follow date
 * and four counts. Both slot counts stay 0 in this class, so every position is a content row and
 * adapter positions equal list indexes.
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
import com.ixrotro.reader.bean.MyFollowBean;
import com.ixrotro.reader.listener.RecyclerItemClickListener;
import com.ixrotro.reader.util.EfunboxUtil;
import com.ixrotro.reader.util.GlideUtils;
import com.ixrotro.reader.util.TimeUtil;
import com.jakewharton.rxbinding4.view.RxView;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class MyFollowItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int ITEM_TYPE_HEADER = 0;
    public static final int ITEM_TYPE_CONTENT = 1;
    public static final int ITEM_TYPE_BOTTOM = 2;
    private LayoutInflater mLayoutInflater;
    private List<MyFollowBean> mListData;
    private int mHeaderCount = 0;//头部View个数
    private int mBottomCount = 0;//底部View个数

    private Context mContext;
    private RecyclerItemClickListener mRecyclerItemClickListener;

    public MyFollowItemAdapter(Context context, List<MyFollowBean> list) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        this.mListData = list;
    }

    /**
     * Appends to the caller's list in place; no notify call is made.
     */
    public void addMored(List<MyFollowBean> list) {
        mListData.addAll(list);
    }

    /**
     * position is used both as the list index and as the adapter position. These match only while
     * mHeaderCount is 0.
     */
    public void removeData(int position) {
        mListData.remove(position);
        notifyItemRemoved(position);
        notifyDataSetChanged();
    }

    public boolean isHeaderView(int position) {
        return mHeaderCount != 0 && (position < mHeaderCount);
    }

    /**
     * With 1 header, 5 items and 1 bottom slot, position 6 is the bottom slot, because 6 >= 1 + 5.
     */
    public boolean isBottomView(int position) {
        return mBottomCount != 0 && (position >= (mHeaderCount + getContentItemCount()));
    }

    @Override
    public int getItemViewType(int position) {
        int contentItemCount = getContentItemCount();
        // When mHeaderCount is 0 the header test is skipped, so position 0 falls through to the
        // later checks.
        if (mHeaderCount != 0 && position < mHeaderCount) {
            return ITEM_TYPE_HEADER;
        } else if (mBottomCount != 0 && position >= (mHeaderCount + contentItemCount)) {
            return ITEM_TYPE_BOTTOM;
        } else {
            return ITEM_TYPE_CONTENT;
        }
    }

    public int getContentItemCount() {
        return mListData.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only the content type builds a holder; header and bottom types fall through to return
        // null.
        if (viewType == ITEM_TYPE_HEADER) {
        } else if (viewType == ITEM_TYPE_CONTENT) {
            View contentView = mLayoutInflater.inflate(R.layout.adapter_item_myfollow, parent, false);
            return new MyFollowItemHolder(contentView);
        }
        return null;
    }

    public void setOnItemClickListener(RecyclerItemClickListener recyclerItemClickListener) {
        mRecyclerItemClickListener = recyclerItemClickListener;
    }

    @SuppressLint("CheckResult")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof MyCollectionHeaderViewHolder) {

        } else if (holder instanceof MyFollowItemHolder) {
            MyFollowItemHolder viewHolder = (MyFollowItemHolder) holder;

            // position - mHeaderCount maps the adapter position to a list index: with 1 header,
            // position 3 reads entry 2.
            GlideUtils.loadCircleImage(mContext, mListData.get(position - mHeaderCount).getUserInfo().getUser().getAvatar(), viewHolder.mUserHead);

            viewHolder.mItemName.setText(String.valueOf(mListData.get(position - mHeaderCount).getUserInfo().getUser().getNickName()));
            // The fans record's creation time is stringified, parsed to a Long and formatted by
            // TimeUtil as month-day.
            String timeStamp2Date = TimeUtil.timeStamp2Date(Long.valueOf(String.valueOf(mListData.get(position - mHeaderCount).getFans().getGmtCreated())), "MM-dd");
            viewHolder.mFollowTime.setText(timeStamp2Date);
            // Each count is stringified and passed through EfunboxUtil.checkNum10000 before
            // display.
            viewHolder.mLookNum.setText(EfunboxUtil.checkNum10000(String.valueOf(mListData.get(position - mHeaderCount).getUserInfo().getPlayAmount())));
            viewHolder.mThumbNum.setText(EfunboxUtil.checkNum10000(String.valueOf(mListData.get(position - mHeaderCount).getUserInfo().getLikeAmount())));
            viewHolder.mCommentNum.setText(EfunboxUtil.checkNum10000(String.valueOf(mListData.get(position - mHeaderCount).getUserInfo().getCommentAmount())));
            viewHolder.mStarNum.setText(EfunboxUtil.checkNum10000(String.valueOf(mListData.get(position - mHeaderCount).getUserInfo().getFavoritesAmount())));


            // Taps are wired only if a listener was set before binding. The listener receives the
            // adapter position, not the list index, and a null item.
            if (mRecyclerItemClickListener != null) {
                RxView.clicks(viewHolder.mItemView)
                        .throttleFirst(2, TimeUnit.SECONDS)
                        .subscribe(s -> {
                            mRecyclerItemClickListener.onClickListener(position, viewHolder.mItemView, null);
                        });
            }
        } else if (holder instanceof MyCollectionBottomViewHolder) {

        }
    }

    @Override
    public int getItemCount() {
        // Adds the header slots, content rows and bottom slots; with both slot counts at 0 this is
        // just the list size.
        return mHeaderCount + getContentItemCount() + mBottomCount;
    }
}
