/*
 * Holds a row whose root view must be a ModelViewE, calling its initView once when the holder is
 * built.
 */
package com.ixrotro.reader.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrotro.reader.cusview.ModelViewE;

class RACETEMPLATE3 extends RecyclerView.ViewHolder {

    public RACETEMPLATE3(@NonNull View itemView) {
        super(itemView);
        ((ModelViewE) itemView).initView();

    }
}
