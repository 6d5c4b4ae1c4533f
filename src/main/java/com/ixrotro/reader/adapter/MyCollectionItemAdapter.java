/*
 * Lists UserRecordBean records, each showing a title, an icon and four counts taken from the
 * record's getUserRead() data. The caller keeps the rows in step through addMored,
 * removeByPosition and addByPosition, which edit the shared list in place. onBindViewHolder fills
 * a MyCollectionItemHolder. When a listener was set beforehand, it also reports throttled row taps
 * with the position and the row view.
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
import com.ixrotro.reader.bean.UserRecordBean;
import com.ixrotro.reader.listener.RecyclerItemClickListener;
import com.ixrotro.reader.util.EfunboxUtil;
import com.ixrotro.reader.util.GlideUtils;
import com.jakewharton.rxbinding4.view.RxView;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class MyCollectionItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int ITEM_TYPE_HEADER = 0;
    public static final int ITEM_TYPE_CONTENT = 1;
    public static final int ITEM_TYPE_BOTTOM = 2;
    private LayoutInflater mLayoutInflater;
    private List<UserRecordBean> mListData;
    private Context mContext;
    private RecyclerItemClickListener mRecyclerItemClickListener;

    public MyCollectionItemAdapter(Context context, List<UserRecordBean> list) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        this.mListData = list;
    }

    /**
     * Appends to the same list object the caller passed in, without a notify call.
     */
    public void addMored(List<UserRecordBean> list) {
        mListData.addAll(list);
    }
    /**
     * position must be between 0 and size-1, or List.remove throws IndexOutOfBoundsException. The
     * removal is announced as an item removal and then as a full data change.
     */
    public void removeByPosition(int position){
        mListData.remove(position);
        notifyItemRemoved( position);
        notifyDataSetChanged();
    }
    /**
     * Valid positions run from 0 to size. Inserting at 0 into three records puts the new one first
     * and makes four.
     */
    public void addByPosition(int position,UserRecordBean userRecordBean){
        mListData.add(position,userRecordBean);
        notifyItemRangeInserted(position,1);
        notifyDataSetChanged();
    }
    /**
     * Must be set before rows bind, because onBindViewHolder only subscribes to taps when this is
     * non-null.
     */
    public void setOnItemClickListener(RecyclerItemClickListener recyclerItemClickListener) {
        mRecyclerItemClickListener = recyclerItemClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View contentView = mLayoutInflater.inflate(R.layout.adapter_item_record_authority, parent, false);
        return new MyCollectionItemHolder(contentView);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MyCollectionItemHolder viewHolder = (MyCollectionItemHolder) holder;
        viewHolder.mItemName.setText(String.valueOf(mListData.get(position).getUserRead().getTitle()));
        // The icon address and target view are handed to GlideUtils.loadImage together with the
        // context.
        GlideUtils.loadImage(mContext, mListData.get(position).getUserRead().getIconImg(), viewHolder.mItemIcon);
        // Each count is turned into a string and passed through EfunboxUtil.checkNum10000 before
        // display; the favorites amount goes into mStartNum.
        viewHolder.mCommentNum.setText(EfunboxUtil.checkNum10000(String.valueOf(mListData.get(position).getUserRead().getCommentAmount())));
        viewHolder.mLookNum.setText(EfunboxUtil.checkNum10000(String.valueOf(mListData.get(position).getUserRead().getPlayAmount())));
        viewHolder.mThumbNum.setText(EfunboxUtil.checkNum10000(String.valueOf(mListData.get(position).getUserRead().getLikeAmount())));
        viewHolder.mStartNum.setText(EfunboxUtil.checkNum10000(String.valueOf(mListData.get(position).getUserRead().getFavoritesAmount())));

        if (mRecyclerItemClickListener != null) {
            RxView.clicks(viewHolder.mItemView)
                    .throttleFirst(2, TimeUnit.SECONDS)
                    .subscribe(s -> {
                        // The listener gets the position and row view captured at bind time; the
                        // item argument passed here is null.
                        mRecyclerItemClickListener.onClickListener(position, viewHolder.mItemView, null);
                    });
        }
    }

    @Override
    public int getItemCount() {
        return mListData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, while onCreateViewHolder
        // inflates the same layout for all of them.
        return position;
    }
}
