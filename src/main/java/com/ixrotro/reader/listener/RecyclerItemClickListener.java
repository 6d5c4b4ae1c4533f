/*
 * Generic click callback that receives the item position, the clicked View and typed data.
 */
package com.ixrotro.reader.listener;

import android.view.View;

public interface RecyclerItemClickListener<T> {

    void onClickListener(int position, View view, T data);

}
