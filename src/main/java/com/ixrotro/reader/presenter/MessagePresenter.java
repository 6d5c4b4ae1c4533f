/*
 * Loads the user's messages page by page and shows them in a vertical list. getAllMessage fetches
 * the first page into mDataList and tells the view through getMessageSuccess. initRecyclerView
 * then builds the adapter, or shows the empty-state view when nothing loaded. Rows attaching near
 * the end of the list ask for further pages, which are appended to the same list and shown by
 * notifying the adapter on the UI thread. Tapping a row marks it read on the server and locally,
 * and doReadAllMessage marks every loaded row.
 */
package com.ixrotro.reader.presenter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrotro.reader.adapter.MessageItemAdapter;
import com.ixrotro.reader.base.BasePresenter;
import com.ixrotro.reader.bean.HttpResultBean;
import com.ixrotro.reader.bean.HttpResultDataListBean;
import com.ixrotro.reader.bean.MessageBean;
import com.ixrotro.reader.contract.MessageContract;
import com.ixrotro.reader.listener.RecyclerItemClickListener;
import com.ixrotro.reader.model.MessageModel;
import com.google.gson.reflect.TypeToken;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.List;

public class MessagePresenter extends BasePresenter< MessageContract.View> implements MessageContract.Presenter {

    MessageModel mModel=new MessageModel();
    List<MessageBean> mDataList;

    /**
     * The page number of the next request; each request advances it.
     */
    int mPageIndex=1;
    /**
     * Total message count, taken from the first page's reply. Once the loaded list holds that
     * many, getAllMessage stops. Example: an empty first page with total 0 gives 0 >= 0, so paging
     * ends at once.
     */
    int mTotalSize=0;
    /**
     * Set when everything is loaded; nothing in this class clears it, so no later page is
     * requested after it.
     */
    boolean loadOver=false;
    /** True while a page request is out, so rows attaching meanwhile ask for no other page. */
    boolean loading=false;

    MessageItemAdapter mMessageItemAdapter;

    @Override
    public void initRecyclerView(final RecyclerView rv){
        // The list is built only when the first page brought rows. Otherwise the empty-state view
        // shows, and no adapter or paging listener exists.
        if(mDataList!=null&&mDataList.size()>0){
            mView.getNoMessage().setVisibility(View.GONE);
            rv.setVisibility(View.VISIBLE);
            mMessageItemAdapter=new MessageItemAdapter(mView.getActivity(),mDataList);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mView.getActivity());
            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
            rv.setLayoutManager(linearLayoutManager);
            // Every row that attaches runs the near-the-end check in addMoreData, so scrolling is
            // what drives paging.
            rv.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(@NonNull View view){
                    addMoreData(rv);
                }

                @Override
                public void onChildViewDetachedFromWindow(@NonNull View view){

                }
            });
            mMessageItemAdapter.setOnItemListener(new RecyclerItemClickListener<MessageBean>() {
                @Override
                public void onClickListener(int position, View v, MessageBean messageBean){
                    doReadMessage(messageBean.getId().toString());
                    // The row is marked DISABLE locally at once; the server call's success only
                    // refreshes the list.
                    mDataList.get(position).setStatus("DISABLE");
                }
            });
            rv.setAdapter(mMessageItemAdapter);
        }else {
            mView.getNoMessage().setVisibility(View.VISIBLE);
            rv.setVisibility(View.GONE);
        }
    }

    @Override
    public void getAllMessage(){
        // Before the first reply mDataList is null, so the first page is always requested. With 20
        // rows loaded and a total of 20, the call sets loadOver and returns.
        if (mDataList != null && mDataList.size() >= mTotalSize) {
            loadOver=true;
            return;
        }
        loading=true;
        // The page number is sent and then incremented, so the first call asks for page 1 and the
        // next for page 2. A failed request still moves the index on.
        mModel.getAllMessage(mView.getActivity(), String.valueOf(mPageIndex++), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                loading=false;
                HttpResultBean<HttpResultDataListBean<MessageBean>> bean=info.getRetDetail(new TypeToken<HttpResultBean<HttpResultDataListBean<MessageBean>>>(){}.getType());
                // A list that already holds rows gets the new page appended and the adapter
                // notified through a post to the UI thread. An empty or missing list is replaced
                // by the page, and only then is the total recorded.
                if(mDataList!=null && mDataList.size()>0){
                    mDataList.addAll(bean.getData().getList());
                    mView.getRootView().post(new Runnable() {
                        @Override
                        public void run(){
                            mMessageItemAdapter.notifyDataSetChanged();
                        }
                    });
                }else {
                    mDataList=bean.getData().getList();
                    mTotalSize=Integer.valueOf(bean.getData().getTotalSize());
                    mView.getMessageSuccess();
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                loading=false;
            }
        });
    }

    @Override
    public void doReadMessage(String id){
        // The request body is built by hand as a JSON object with the id inserted as a string.
        mModel.doReadMessage(mView.getActivity(), "{\"id\":\""+id+"\"}", new Callback() {
            @Override
            public void onSuccess(HttpInfo info)throws IOException{
                mView.getRootView().post(new Runnable() {
                    @Override
                    public void run(){
                        mMessageItemAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {

            }
        });
    }

    @Override
    public void doReadAllMessage(){
        mModel.doReadAllMessage(mView.getActivity(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info)throws IOException{
                Logger.e("全部已读："+info.getRetDetail()) ;
                // Nothing may have been loaded yet, and an empty first page builds no adapter.
                if(mDataList!=null){
                    for(int i=0;i<mDataList.size();i++){
                        mDataList.get(i).setStatus("DISABLE");
                    }
                }
                mView.getRootView().post(new Runnable() {
                    @Override
                    public void run(){
                        if(mMessageItemAdapter!=null){
                            mMessageItemAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                Logger.e("全部已读失败："+info.getRetDetail()) ;
            }
        });
    }

    public void addMoreData(RecyclerView rv){
        // Reads the adapter-side position of the last attached child. When it is within the final
        // two items, such as 18 or 19 of 20, the next page is asked for, unless loading is over or
        // a request is already out.
        int lastVisibleItemPosition=rv.getChildLayoutPosition(rv.getChildAt(rv.getChildCount() - 1));
        if (lastVisibleItemPosition >= rv.getAdapter().getItemCount() - 2) {
            if(loadOver||loading){
                return;
            }
            getAllMessage();
        }
    }
}
