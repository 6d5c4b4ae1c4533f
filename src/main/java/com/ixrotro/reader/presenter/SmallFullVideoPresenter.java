/*
 * Hosts a RecommendFragment, built with the value 2, in smallfull_fragment_layout for a
 * full-screen short video screen. getReadInfo loads one user record by id and passes it to the
 * view as a one-element JSON array with position "0". initFragment takes a position and such JSON
 * and hands them to a fresh fragment, together with the entry page from setInfoPage. setInfoPage
 * must run before initFragment for the entry page to reach the fragment. refRecordById and the
 * removal in activityDestory act on the fragment that initFragment last created.
 */
package com.ixrotro.reader.presenter;

import android.view.KeyEvent;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixrotro.reader.R;
import com.ixrotro.reader.base.BasePresenter;
import com.ixrotro.reader.bean.HttpResultBean;
import com.ixrotro.reader.bean.UserRecordBean;
import com.ixrotro.reader.contract.SmallFullVideoContract;
import com.ixrotro.reader.fragment.RecommendFragment;
import com.ixrotro.reader.model.SmallFullVideoModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SmallFullVideoPresenter extends BasePresenter<SmallFullVideoContract.View> implements SmallFullVideoContract.Presenter {

    /**
     * Entry page given to each new fragment; when setInfoPage gets null or "", it holds the
     * activity's local class name instead.
     */
    private String intoPage;//进入时的页面

    SmallFullVideoModel mModel = new SmallFullVideoModel();

    RecommendFragment mRecommendFragment;
    FragmentManager mFragmentManager;
    FragmentTransaction transaction;

    public SmallFullVideoPresenter(FragmentManager fragmentManager){
        this.mFragmentManager = fragmentManager;
    }

    @Override
    public void initFragment(int position,String dataJson) {
        if(mRecommendFragment != null){
            mFragmentManager.beginTransaction().remove(mRecommendFragment);
            mRecommendFragment = null;
        }
        mRecommendFragment = new RecommendFragment(2);
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.addToBackStack(null);
        transaction.replace(R.id.smallfull_fragment_layout,mRecommendFragment);
        // These calls come before commit, which is asynchronous, so position, entry page and data
        // are already on the fragment when it is attached.
        mRecommendFragment.scrollPosition(position);

        mRecommendFragment.setInToPage(intoPage);
        mRecommendFragment.setDataJson(dataJson);
        transaction.commit();
    }

    @Override
    public void activityDestory() {
        // The screen is already stopped here, so the removal is committed allowing state loss; a
        // screen whose record never loaded has no fragment to remove.
        if(mFragmentManager != null && mRecommendFragment != null){
            mFragmentManager.beginTransaction().remove(mRecommendFragment).commitAllowingStateLoss();
        }
        mRecommendFragment = null;
    }

    @Override
    public void setInfoPage(String intoPage) {
        if(intoPage == null || intoPage.equals("")){
            intoPage = mView.getActivity().getLocalClassName();
        }
        this.intoPage = intoPage;
    }

    @Override
    public void refRecordById(String userReadId) {
        // Delegates the reload to the current fragment's presenter, so initFragment must have run
        // first.
        mRecommendFragment.getPresenter().getRecordInfoById(userReadId);
    }

    @Override
    public void getReadInfo(String userReadId) {
        mModel.getReadInfo(mView.getActivity(), userReadId, new Callback() {
            @Override
            public void onSuccess(final HttpInfo info) throws IOException {
                Type type = new TypeToken<HttpResultBean<UserRecordBean>>(){}.getType();
                HttpResultBean<UserRecordBean> result = info.getRetDetail(type);

                //成功
                if(result.getSuccess() && result.getCode().equals("200")){
                    List<UserRecordBean> userBeans = new ArrayList<>();
                    // The one record is wrapped in a list so the JSON handed on is an array
                    // holding that single record.
                    userBeans.add(result.getData());

                    mView.initPage("0",new Gson().toJson(userBeans));
                }

            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
            }
        });
    }



    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE){
            mView.getActivity().finish();
        }
        // false is returned for every key, even after finishing, so the key is never reported as
        // consumed.
        return false;
    }
}
