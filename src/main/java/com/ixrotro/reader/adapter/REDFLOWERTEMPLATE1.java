/*
 * Holds a row whose root view must be a ModelViewB; the cast fails otherwise. Its initView is
 * called once when the holder is built.
 */
package com.ixrotro.reader.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrotro.reader.cusview.ModelViewB;

class REDFLOWERTEMPLATE1 extends RecyclerView.ViewHolder {

    public REDFLOWERTEMPLATE1(@NonNull View itemView) {
        super(itemView);
        ((ModelViewB) itemView).initView();

    }
}
