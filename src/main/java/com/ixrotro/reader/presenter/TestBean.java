package com.ixrotro.reader.presenter;

import android.view.View;
import android.widget.LinearLayout;

import com.ixrotro.reader.bean.UserRecordBean;

import java.util.List;

/**
 * Plain holder for a view, its layout, its row and item index and a list of UserRecordBean.
 */
class TestBean {
    int rowIndex;
    View view;
    LinearLayout linearLayout;
    List<UserRecordBean> data;
    int itemIndex;
}
