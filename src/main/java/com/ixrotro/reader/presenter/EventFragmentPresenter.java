/*
 * Loads the events list and scrolls it. getAllEvent fetches events through ActivityEventServerImpl
 * and builds a FragmentEventAdapter over them. It then routes the adapter's rule and rank
 * callbacks to popup windows and hands the adapter to the view. A failed request, an unsuccessful
 * result and missing data each show the same short toast. scrollItemToTop smooth-scrolls a given
 * position with a LinearTopSmoothScroller.
 */
package com.ixrotro.reader.presenter;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.ixrotro.reader.adapter.FragmentEventAdapter;
import com.ixrotro.reader.apiserver.ActivityEventServerImpl;
import com.ixrotro.reader.base.BasePresenter;
import com.ixrotro.reader.bean.HttpResultBean;
import com.ixrotro.reader.bean.ModelBean;
import com.ixrotro.reader.contract.EventFragmentContract;
import com.ixrotro.reader.cusview.CusToast;
import com.ixrotro.reader.listener.LinearTopSmoothScroller;
import com.ixrotro.reader.model.EventFragmentModel;
import com.ixrotro.reader.popwindow.PopWindowUtil;
import com.google.gson.reflect.TypeToken;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

import java.io.IOException;
import java.util.List;

public class EventFragmentPresenter extends BasePresenter<EventFragmentContract.View> implements EventFragmentContract.Presenter {
    EventFragmentModel mModel;
    FragmentEventAdapter mAdapter;
    ActivityEventServerImpl mEventImpl;
    public EventFragmentPresenter() {
        mModel = new EventFragmentModel();
        mEventImpl = new ActivityEventServerImpl();
    }

    @Override
    public void attachView(EventFragmentContract.View view) {
        super.attachView(view);
    }


    @Override
    public void getAllEvent() {
        mEventImpl.getEventListByType(new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                HttpResultBean<List<ModelBean>> result = info.getRetDetail(new TypeToken<HttpResultBean<List<ModelBean>>>(){}.getType());
                // Two checks run in turn, the server's success flag and then non-null data; if
                // either fails, the toast is shown instead and the view hears of no success.
                if(result.getSuccess()){
                    if(result.getData()!=null){
                        // Each successful call builds a new adapter that replaces mAdapter.
                        mAdapter = new FragmentEventAdapter(mView.getActivity(),result.getData());
                        mAdapter.setShowRuleOnClickListener(new FragmentEventAdapter.showRuleOnClickListener() {
                            @Override
                            public void showRuleWindow(String imgUrl) {
                                PopWindowUtil.showLongSizeImg(mView.getActivity(),imgUrl,mView.getRootView());
                            }

                            @Override
                            public void showRankListWindow(ModelBean.ReadUserList userList) {
                                PopWindowUtil.showRankListWindow(mView.getActivity(),userList,mView.getRootView());
                            }
                        });
                        mView.getAllEventSuccess(mAdapter);
                    }else{
                        CusToast.getInstance(mView.getActivity()).show("获取活动失败", 1000);
                    }
                }else{
                    CusToast.getInstance(mView.getActivity()).show("获取活动失败", 1000);
                }
            }
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                CusToast.getInstance(mView.getActivity()).show("获取活动失败", 1000);
            }
        });
    }

    @Override
    public void scrollItemToTop(LinearLayoutManager layoutManager, int position) {
        // A new scroller is made on each call, with its flag set to true, aimed at position, and
        // then started by the given layout manager.
        LinearTopSmoothScroller linearTopSmoothScroller = new LinearTopSmoothScroller(mView.getActivity(), true);
        linearTopSmoothScroller.setTargetPosition(position);
        layoutManager.startSmoothScroll(linearTopSmoothScroller);
    }

}
