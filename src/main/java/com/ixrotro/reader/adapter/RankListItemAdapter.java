/*
 * Binds a list of UserRecordBean rows into a ranking list: each row gets an alternating
 * background, a medal image for the first three places or a 1-based number after them, and the
 * user's nickname, like count, favorites count and score.
 */
package com.ixrotro.reader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrotro.reader.R;
import com.ixrotro.reader.bean.UserRecordBean;

import java.util.List;

public class RankListItemAdapter extends RecyclerView.Adapter<RankListViewHoler> {
    Context mContext;
    List<UserRecordBean> mListData;

    LayoutInflater mLayoutInflater;

    /**
     * Keeps the caller's list reference, so the rows shown follow that list once the adapter is
     * told to refresh.
     */
    public RankListItemAdapter(Context context, List<UserRecordBean> list){
        mContext = context;
        mListData = list;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public RankListViewHoler onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RankListViewHoler(mLayoutInflater.inflate(R.layout.adapter_item_popupwindow_ranklist,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull RankListViewHoler holder, int position) {
        // Even positions get the light gray and odd ones white, so positions 0, 2 and 4 are gray.
        if( position % 2 == 0){
            holder.itemView.setBackgroundColor(Color.parseColor("#F8F8F8"));
        }else{
            holder.itemView.setBackgroundColor(Color.WHITE);
        }
        // Places 0 to 2 show a medal and blank the number text; from position 3 on the text is
        // position + 1, so position 3 reads "4".
        switch (position){
            case 0:
                holder.mImgNum.setImageResource(R.drawable.ranklist_one);
                holder.mNumber.setText("");
                holder.mImgNum.setVisibility(View.VISIBLE);
                break;
            case 1:
                holder.mImgNum.setImageResource(R.drawable.ranklist_two);
                holder.mNumber.setText("");
                holder.mImgNum.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.mImgNum.setImageResource(R.drawable.ranklist_three);
                holder.mNumber.setText("");
                holder.mImgNum.setVisibility(View.VISIBLE);
                break;
            default:
                holder.mNumber.setText((position+1) + "");
                break;
        }

        holder.mName.setText(mListData.get(position).getUser().getNickName());
        holder.mThumb.setText(mListData.get(position).getUserRead().getLikeAmount());
        holder.mCollection.setText(mListData.get(position).getUserRead().getFavoritesAmount());
        holder.mScore.setText(mListData.get(position).getUserRead().getScore());
    }

    @Override
    public int getItemCount() {
        return mListData.size();
    }

    /**
     * Returning the position gives every row its own view type, so a holder is reused only for the
     * same position and a medal set for places 0 to 2 never appears on a later row.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
