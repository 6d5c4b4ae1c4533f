/*
 * Holder for the given view that stores nothing beyond what the base class keeps.
 */
package com.ixrotro.reader.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

class MyCollectionHeaderViewHolder extends RecyclerView.ViewHolder {

    public MyCollectionHeaderViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
