/*
 * Shows the third version of the character page, made of a header image and a horizontal scroll
 * view holding a linear layout. CharacterFragmentPresenterVersionThree builds that layout.
 * initView attaches the presenter, with a fragment manager, and requests all example data. The
 * presenter calls getExampleAllSuccess when the data has loaded. initViewListener rebuilds the row
 * each time the bottom spacer returns into view. The fragment also exposes mFragmentLayout through
 * getFragmentLayout, forwards onPause, and hands the linear layout to the presenter's onDestory
 * when the view and the fragment are destroyed.
 */
package com.ixrotro.reader.fragment;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;

import com.ixrotro.reader.R;
import com.ixrotro.reader.activity.SafflowerActivity;
import com.ixrotro.reader.base.BaseMvpFragment;
import com.ixrotro.reader.bean.UserEventEnum;
import com.ixrotro.reader.contract.CharacterFragmentContract;
import com.ixrotro.reader.presenter.CharacterFragmentPresenterVersionThree;
import com.ixrotro.reader.util.Consts;
import com.ixrotro.reader.util.EfunboxUtil;
import com.ixrotro.reader.util.GlideUtils;
import com.jakewharton.rxbinding4.view.RxView;
import com.jakewharton.rxbinding4.view.ViewScrollChangeEvent;

import io.reactivex.rxjava3.functions.Consumer;

public class CharacterFragment3 extends BaseMvpFragment<CharacterFragmentPresenterVersionThree>
        implements CharacterFragmentContract.View{

    HorizontalScrollView mScrollView;
    LinearLayout mLinearLayout;
    FrameLayout mFragmentLayout;
    Space mBottomView;

    Rect mScreenRect;

    boolean isNeedLoad = false;

    View mRootView;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_character_version_three;
    }

    @Override
    protected void initView(View rootView) {
        mRootView = rootView;
        // Unlike CharacterFragmentPresenter, this presenter also receives the fragment manager.
        mPresenter = new CharacterFragmentPresenterVersionThree(this.getContext(), this.getFragmentManager());
        mPresenter.attachView(this);

        // Serves as the output argument of getLocalVisibleRect, so its screen-sized bounds are
        // overwritten on every scroll event.
        mScreenRect = new Rect(0,0, Consts.getScreenSize()[0],Consts.getScreenSize()[1]);

        ImageView characterImg = rootView.findViewById(R.id.fragment_main_character_img);
        // The flower-event flag picks which of two header images is loaded.
        if (Consts.isIsHaveFlowerEvent()){
            GlideUtils.loadImageSizeKipMemoryCache(getContext(),"http://res.example/res/character_image.png",characterImg);
        }else {
            GlideUtils.loadImageSizeKipMemoryCache(getContext(),"http://res.example/res/character_image_1.png",characterImg);
        }
        mScrollView = rootView.findViewById(R.id.fragment_main_character_scrollview);
        mLinearLayout = rootView.findViewById(R.id.fragment_character_linearlayout);
        mBottomView = rootView.findViewById(R.id.fragment_main_character_bottomview);
        mFragmentLayout = rootView.findViewById(R.id.character_version_three_fragment_layout);

        // Users who fail checkLogin get no points event and no navigation.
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
        // isNeedLoad is set while the spacer is hidden. The next scroll that shows it clears the
        // flag and calls initLinearLayout once. Further scrolls while it stays visible do nothing.
        RxView.scrollChangeEvents(mScrollView).subscribe( (ViewScrollChangeEvent event)-> {

            if (mBottomView.getLocalVisibleRect(mScreenRect)){    //如果可见
                if (isNeedLoad){ //从不可见变为可见时才加载
                    isNeedLoad = false;
                    mPresenter.initLinearLayout(mLinearLayout);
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

    /**
     * Forwards the pause to the presenter after the base fragment's own handling.
     */
    @Override
    public void onPause() {
        super.onPause();
        mPresenter.onPause();
    }

    @Override
    public ViewGroup getRootView() {
        return (ViewGroup) mRootView;
    }

    @Override
    public void addUiClick(View view, Consumer consumer) {
        addUiClickListener(view,consumer);
    }

    /**
     * The presenter's callback after example data arrives, and the first build of the linear
     * layout.
     */
    @Override
    public void getExampleAllSuccess() {
        mPresenter.initLinearLayout(mLinearLayout);
    }

    @Override
    public Space getBottomView() {
        return mBottomView;
    }

    /**
     * Returns the container found in initView; it is null before initView runs.
     */
    @Override
    public FrameLayout getFragmentLayout() {
        return mFragmentLayout;
    }

    @Override
    public HorizontalScrollView getScrllView() {
        return mScrollView;
    }

    /**
     * Empties the linear layout, sets isNeedLoad, and then lets the presenter clean up with only
     * the linear-layout slot filled.
     */
    @Override
    public void onDestroy() {
        isNeedLoad = true;
        mLinearLayout.removeAllViews();
        mPresenter.onDestory(null, mLinearLayout);
        super.onDestroy();
    }

    /**
     * Empties mFragmentLayout after the base teardown, then passes the linear layout to the
     * presenter's cleanup.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mFragmentLayout.removeAllViews();
        mPresenter.onDestory( null ,mLinearLayout);
    }

    /**
     * Gives outside code direct access to this page's presenter.
     */
    public CharacterFragmentPresenterVersionThree getPresenter(){
        return mPresenter;
    }

}
