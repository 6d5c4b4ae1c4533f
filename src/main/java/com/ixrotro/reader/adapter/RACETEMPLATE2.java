/*
 * Holds a row whose root view must be a ModelViewF, calling its initView once when the holder is
 * built.
 */
package com.ixrotro.reader.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrotro.reader.cusview.ModelViewF;

class RACETEMPLATE2 extends RecyclerView.ViewHolder {

    public RACETEMPLATE2(@NonNull View itemView) {
        super(itemView);
        ((ModelViewF) itemView).initView();

    }
}
