/*
 * Holder that keeps only the given view, with no child lookups or data.
 */
package com.ixrotro.reader.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

class NOITEM extends RecyclerView.ViewHolder {

    public NOITEM(@NonNull View itemView) {
        super(itemView);

    }
}
