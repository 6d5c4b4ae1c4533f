/*
 * Wraps a ModelViewA, or a subclass of it, as a row and calls its initView once, when the holder
 * is created; any other view causes a ClassCastException.
 */
package com.ixrotro.reader.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrotro.reader.cusview.ModelViewA;

class IMAGETEMPLATE1 extends RecyclerView.ViewHolder{

    public IMAGETEMPLATE1(@NonNull View itemView) {
        super(itemView);
        ModelViewA modelViewA = (ModelViewA)itemView;
        modelViewA.initView();
    }
}
