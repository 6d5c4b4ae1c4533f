/*
 * Holds a row whose root view must be a ModelViewD, calling its initView once when the holder is
 * built.
 */
package com.ixrotro.reader.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrotro.reader.cusview.ModelViewD;

class RACETEMPLATE1 extends RecyclerView.ViewHolder {

    public RACETEMPLATE1(@NonNull View itemView) {
        super(itemView);
        ((ModelViewD) itemView).initView();

    }
}
