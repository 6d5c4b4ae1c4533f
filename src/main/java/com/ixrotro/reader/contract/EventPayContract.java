/*
 * Event payment contract: the presenter loads products and gives the view a built
 * EventPayItemAdapter. It takes onActivityResult arguments from the host, and the view exposes
 * getZeroImg.
 */
package com.ixrotro.reader.contract;

import android.content.Intent;

import com.ixrotro.reader.adapter.EventPayItemAdapter;
import com.ixrotro.reader.base.BaseView;

public interface EventPayContract {

    public interface Presenter {
        void getProductListInfo();
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public interface View extends BaseView {
        void getProductListSuccess(EventPayItemAdapter adapter);
        android.widget.ImageView getZeroImg();
    }

    public interface Model {
    }
}
