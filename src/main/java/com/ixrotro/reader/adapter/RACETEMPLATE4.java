/*
 * Holds a row whose root view must be a ModelViewG, calling its initView once when the holder is
 * built.
 */
package com.ixrotro.reader.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrotro.reader.cusview.ModelViewG;

class RACETEMPLATE4 extends RecyclerView.ViewHolder {

    public RACETEMPLATE4(@NonNull View itemView) {
        super(itemView);
        ((ModelViewG) itemView).initView();

    }
}
