/*
 * Holds a row view and the marquee TextView found in it by id once, when the holder is created;
 * mItemView is the same object as the inherited itemView field.
 */
package com.ixrotro.reader.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrotro.reader.R;

class MarqueenHolder extends RecyclerView.ViewHolder{

    public View mItemView;
    public TextView mMarqueenText;

    public MarqueenHolder(@NonNull View itemView) {
        super(itemView);
        mItemView = itemView;
        mMarqueenText = itemView.findViewById(R.id.item_marqueen_text);
    }
}
