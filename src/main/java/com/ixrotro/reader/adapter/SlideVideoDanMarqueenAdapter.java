/*
 * Supplies an endless run of comment rows by cycling through a fixed list of comments.
 */
package com.ixrotro.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrotro.reader.R;
import com.ixrotro.reader.bean.CommentListBean;

import java.util.List;

public class SlideVideoDanMarqueenAdapter extends RecyclerView.Adapter<MarqueenHolder> {

    private LayoutInflater mLayoutInflater;
    private final Context mContext;

    private List<CommentListBean> mData;//弹幕数据

    public SlideVideoDanMarqueenAdapter(Context context,List<CommentListBean> data) {
        mContext = context;
        mData = data;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public MarqueenHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MarqueenHolder(mLayoutInflater.inflate(R.layout.slide_video_marqueen_item,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull MarqueenHolder holder, int position) {
        // Positions wrap with modulo, so with 3 comments position 7 shows index 1; the size check
        // keeps an empty list from dividing by zero and leaves the row text unchanged.
        if( mData.size() > 0){
            holder.mMarqueenText.setText(mData.get(position % mData.size()).getDetailDesc());
        }
    }

    @Override
    public int getItemCount() {
        // An item count of Integer.MAX_VALUE makes the list appear never to end.
        return Integer.MAX_VALUE;
    }

}
