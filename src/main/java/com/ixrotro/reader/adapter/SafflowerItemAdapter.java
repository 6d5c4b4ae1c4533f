/*
 * Binds task records to reward-task rows: each shows the short title, the flower award per
 * completion, the user's completion count, the total flowers earned and the number of
 * participants.
 */
package com.ixrotro.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrotro.reader.R;
import com.ixrotro.reader.bean.TaskBean;

import java.util.List;

public class SafflowerItemAdapter extends RecyclerView.Adapter<SafflowerItemHolder> {
    private List<TaskBean> mListData;       // 数据源
    private Context mContext;               // 上下文对象
    private LayoutInflater mLayoutInflater;

    public SafflowerItemAdapter(Context context, List<TaskBean> listData){
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mListData = listData;
    }

    @Override
    public SafflowerItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SafflowerItemHolder(mLayoutInflater.inflate(R.layout.adapter_item_safflower_v2,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull SafflowerItemHolder holder, int position) {
        holder.mTitle.setText(mListData.get(position).getTask().getShortTitle());
        holder.mFlowerCount.setText("+" + mListData.get(position).getTask().getAward());
        // Without a user task record, both the completion count and the earned total show zero.
        if(mListData.get(position).getUserTask() == null){
            holder.mOverCount.setText("0");
            holder.mOverFlower.setText("奖励 0");
        }else{
            holder.mOverCount.setText(mListData.get(position).getUserTask().getCompleteAmount());
            // The earned total is completions times award, so 3 completions at +5 shows "奖励 15";
            // if either value is a non-numeric string, Integer.valueOf throws
            // NumberFormatException.
            holder.mOverFlower.setText("奖励 " + (Integer.valueOf(mListData.get(position).getUserTask().getCompleteAmount()) * Integer.valueOf(mListData.get(position).getTask().getAward())));
        }
        // The "/" prefix makes this read after the completion count, so "3" is followed by "/10".
        holder.mJoinCount.setText("/"+mListData.get(position).getTask().getJoinAmount());

    }

    @Override
    public int getItemCount() {
        return mListData.size();
    }

    /**
     * Each position is its own view type, so holders are not shared between rows.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
