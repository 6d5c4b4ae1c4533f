/*
 * Holder that wraps the given view without looking up children or binding any data.
 */
package com.ixrotro.reader.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

class MyCollectionBottomViewHolder extends RecyclerView.ViewHolder {

    public MyCollectionBottomViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
