/*
 * Wraps a ModelViewC as a row and calls its initView once, when the holder is created; any other
 * view passed in causes a ClassCastException.
 */
package com.ixrotro.reader.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrotro.reader.cusview.ModelViewC;

class EXCELLENTTEMPLATE1 extends RecyclerView.ViewHolder{

    public EXCELLENTTEMPLATE1(@NonNull View itemView) {
        super(itemView);
        ModelViewC modelViewC = (ModelViewC)itemView;
        modelViewC.initView();
    }
}
