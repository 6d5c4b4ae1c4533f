/*
 * Shows a horizontal list of purchasable products whose adapter EventPayPresenter builds and hands
 * back through getProductListSuccess. It also opens the my-order popup and hosts an overlay (the
 * zero layout) whose image the presenter can reach through getZeroImg. Activity results are
 * forwarded to the presenter, and the presenter is detached in onDestroy.
 */
package com.ixrotro.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrotro.reader.R;
import com.ixrotro.reader.adapter.EventPayItemAdapter;
import com.ixrotro.reader.annotation.BindView;
import com.ixrotro.reader.base.BaseMvpActivity;
import com.ixrotro.reader.contract.EventPayContract;
import com.ixrotro.reader.popwindow.PopWindowUtil;
import com.ixrotro.reader.presenter.EventPayPresenter;
import com.ixrotro.reader.util.SizeUtils;

public class EventPayActivity extends BaseMvpActivity<EventPayPresenter> implements EventPayContract.View {

    Activity mActivity;
    @BindView(id = R.id.activity_event_pay_recyclerview)
    RecyclerView mRecyclerView;

    @BindView(id = R.id.activity_pay_tomyorder)
    ImageView mToMyOrder;

    @BindView(id = R.id.activity_pay_back)
    ImageView mBack;

    @BindView(id = R.id.activity_event_pay_zero_img)
    ImageView mZeroImage;
    @BindView(id = R.id.activity_event_pay_zero_close)
    ImageView mZeroClose;
    @BindView(id = R.id.activity_event_pay_zero_layout)
    FrameLayout mZeroLayout;

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onGetWifiConnect() {

    }

    @Override
    public void onGetMobileConnect() {

    }

    @Override
    public void onGetDisconnect() {

    }

    @Override
    public void onError(String e) {

    }

    @Override
    public void initView() {
        mActivity = this;
        mPresenter = new EventPayPresenter();
        mPresenter.attachView(this);

        // The product request is posted onto the main thread 100 ms later instead of running
        // inside initView.
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPresenter.getProductListInfo();
            }
        }, 100);

        addUiClickListener(mBack, (o) -> {
            mActivity.finish();
        });

        // Opens the my-order popup anchored on the content root view.
        addUiClickListener(mToMyOrder, (o)->{
            PopWindowUtil.showMyOrderWindow(mActivity, getRootView());
        });

        addUiClickListener(mZeroClose, (o)->{
            mZeroLayout.setVisibility(View.GONE);
        });

        // Returning true consumes every touch on the overlay, so taps never reach the list beneath
        // while it is visible. Only the close button hides it.
        mZeroLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });



    }

    @Override
    protected void onDestroy() {
        mPresenter.detachView();
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_event_pay;
    }

    @Override
    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public ViewGroup getRootView() {
        return (ViewGroup) findViewById(android.R.id.content);
    }

    /**
     * May run more than once. Each call installs a fresh horizontal layout manager and the given
     * adapter. The spacing decoration is added only while none exists, so repeated calls do not
     * stack the spacing.
     */
    @Override
    public void getProductListSuccess(EventPayItemAdapter adapter) {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        if(mRecyclerView.getItemDecorationCount() <= 0)
        {
            // Adds 21 dp on both sides of every item, so neighbours end up 42 dp apart and the
            // first item is inset 21 dp.
            mRecyclerView.addItemDecoration(new SpacesItemDecoration(SizeUtils.dp2px(mActivity, 21)));//设置间距
        }
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Lets the presenter set or change the overlay's image.
     */
    @Override
    public ImageView getZeroImg() {
        return mZeroImage;
    }


    /**
     * Results reach the presenter before the base class sees them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        mPresenter.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Inner (non-static) decoration that pads each item horizontally by a fixed pixel amount.
     */
    class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            // Only horizontal offsets are set, so top and bottom stay 0.
            outRect.left = space;
            outRect.right = space;
        }
    }
}
