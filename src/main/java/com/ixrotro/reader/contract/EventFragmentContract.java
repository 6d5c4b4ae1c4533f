/*
 * Event-list contract: the presenter loads all events and hands the view a ready
 * FragmentEventAdapter. It also has a scroll helper taking a LinearLayoutManager and a position.
 */
package com.ixrotro.reader.contract;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.ixrotro.reader.adapter.FragmentEventAdapter;
import com.ixrotro.reader.base.BaseView;

public interface EventFragmentContract {

    public interface Presenter {
        void getAllEvent();
        void scrollItemToTop(LinearLayoutManager linearLayoutManager, int position);
    }

    public interface View extends BaseView {
        void getAllEventSuccess(FragmentEventAdapter fragmentEventAdapter);
    }

    public interface Model {
    }
}
