/*
 * Holder that wraps the given view without looking up children or binding any data.
 */
package com.ixrotro.reader.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

class MyFollowBottomViewHolder extends RecyclerView.ViewHolder {

    public MyFollowBottomViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
