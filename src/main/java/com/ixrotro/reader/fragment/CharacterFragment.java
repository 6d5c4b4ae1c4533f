/*
 * Shows the character page, made of a header image and a horizontal scroll view with a grid. The
 * header image opens SafflowerActivity for logged-in users. initView creates and attaches
 * CharacterFragmentPresenter and asks it to fetch all example data. The presenter then calls
 * getExampleAllSuccess, which has it build the grid. initViewListener rebuilds the grid each time
 * the bottom spacer scrolls back into view, and isNeedLoad records whether the spacer was out of
 * view. Both destroy callbacks pass the grid to the presenter's onDestory.
 */
package com.ixrotro.reader.fragment;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.Space;

import com.ixrotro.reader.R;
import com.ixrotro.reader.activity.SafflowerActivity;
import com.ixrotro.reader.base.BaseMvpFragment;
import com.ixrotro.reader.bean.UserEventEnum;
import com.ixrotro.reader.contract.CharacterFragmentContract;
import com.ixrotro.reader.presenter.CharacterFragmentPresenter;
import com.ixrotro.reader.util.Consts;
import com.ixrotro.reader.util.EfunboxUtil;
import com.ixrotro.reader.util.GlideUtils;
import com.jakewharton.rxbinding4.view.RxView;
import com.jakewharton.rxbinding4.view.ViewScrollChangeEvent;

import io.reactivex.rxjava3.functions.Consumer;

public class CharacterFragment extends BaseMvpFragment<CharacterFragmentPresenter>
        implements CharacterFragmentContract.View {

    HorizontalScrollView mScrollView;
    GridLayout mGridLayout;
    Space mBottomView;

    /**
     * Also serves as the output argument of getLocalVisibleRect, which overwrites its screen-sized
     * bounds on each scroll event.
     */
    Rect mScreenRect;

    /**
     * Starts false, so scrolling while the spacer is already visible does not reload the grid. It
     * becomes true only after the spacer has left view.
     */
    boolean isNeedLoad = false;

    View mRootView;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_character;
    }

    @Override
    protected void initView(View rootView) {
        mRootView = rootView;
        mPresenter = new CharacterFragmentPresenter(this.getContext());
        mPresenter.attachView(this);

        mScreenRect = new Rect(0,0, Consts.getScreenSize()[0],Consts.getScreenSize()[1]);

        ImageView characterImg = rootView.findViewById(R.id.fragment_main_character_img);
        // The flower-event flag decides which of two header images is shown.
        if (Consts.isIsHaveFlowerEvent()){
            GlideUtils.loadImageSizeKipMemoryCache(getContext(),"http://res.example/res/character_image.png",characterImg);
        }else {
            GlideUtils.loadImageSizeKipMemoryCache(getContext(),"http://res.example/res/character_image_1.png",characterImg);
        }
        mScrollView = rootView.findViewById(R.id.fragment_main_character_scrollview);
        mGridLayout = rootView.findViewById(R.id.fragment_my_recyclerview);
        mBottomView = rootView.findViewById(R.id.fragment_main_character_bottomview);

        // Only a user who passes checkLogin triggers the points event and the move to
        // SafflowerActivity.
        addUiClick(characterImg,unit -> {

            if (EfunboxUtil.checkLogin(this.getActivity(),getRootView())){
                mPresenter.getUserApi().postUserEvent(this.getActivity(), UserEventEnum.EVENT_INTEGRAL.getEvent());
                toNextActivity(SafflowerActivity.class);
            }
        });

        //获取所有的example数据
        mPresenter.getExampleAll();
    }

    @Override
    protected void initViewListener() {
        // For example, scrolling the spacer out of view sets isNeedLoad to true. Scrolling back
        // makes it visible, so the flag resets and initGridLayout runs once. Further scrolls while
        // the spacer stays visible do nothing.
        RxView.scrollChangeEvents(mScrollView).subscribe( (ViewScrollChangeEvent event)-> {

            if (mBottomView.getLocalVisibleRect(mScreenRect)){    //如果可见
                if (isNeedLoad){ //从不可见变为可见时才加载
                    isNeedLoad = false;
                    mPresenter.initGridLayout(mGridLayout);
                }

            }else {
                isNeedLoad = true;
            }
        });
    }

    @Override
    public void onError(String errorMsg) {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onGetMobileConnect() {

    }

    @Override
    public void onGetWifiConnect() {

    }

    @Override
    public void onGetDisconnect() {

    }

    @Override
    public FrameLayout getFragmentLayout() {
        // This page has no fragment container to give, so callers get null.
        return null;
    }

    @Override
    public ViewGroup getRootView() {
        return (ViewGroup) mRootView;
    }

    @Override
    public void addUiClick(View view, Consumer consumer) {
        addUiClickListener(view,consumer);
    }

    @Override
    public void getExampleAllSuccess() {
        // Runs when the presenter reports that all example data has loaded, and builds the grid
        // for the first time.
        mPresenter.initGridLayout(mGridLayout);
    }

    @Override
    public Space getBottomView() {
        return mBottomView;
    }

    @Override
    public HorizontalScrollView getScrllView() {
        return mScrollView;
    }

    /**
     * Sets isNeedLoad and empties the grid before the presenter's cleanup and super.onDestroy run.
     */
    @Override
    public void onDestroy() {
        isNeedLoad = true;
        mGridLayout.removeAllViews();
        mPresenter.onDestory(mGridLayout, null);
        super.onDestroy();
    }

    /**
     * The grid is handed to the presenter for cleanup here too; the linear-layout slot is null
     * because this page has none.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPresenter.onDestory(mGridLayout, null);
    }
}
