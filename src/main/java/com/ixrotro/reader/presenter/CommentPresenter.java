/*
 * Drives the comment screen for one item: it pages comments from CommentModel into the shared
 * mDataList, which the CommentItemAdapter renders, and sends new comments, replies and likes
 * through the same model. initComment only builds the adapter when mDataList already holds rows,
 * so a first page must arrive before the list can show. After that, each row attaching to the
 * RecyclerView calls addMoreData, which may request the next page. A row's reply tap sets
 * reCommentId and reCommentPosition, and doReplyComment reads them. Network callbacks change
 * mDataList, and later adapter refreshes are posted through the root view.
 */
package com.ixrotro.reader.presenter;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrotro.reader.R;
import com.ixrotro.reader.adapter.CommentItemAdapter;
import com.ixrotro.reader.base.BaseActivity;
import com.ixrotro.reader.base.BasePresenter;
import com.ixrotro.reader.bean.CommentListReplyBean;
import com.ixrotro.reader.bean.HttpResultBean;
import com.ixrotro.reader.bean.HttpResultDataListBean;
import com.ixrotro.reader.contract.CommentContract;
import com.ixrotro.reader.model.CommentModel;
import com.google.gson.reflect.TypeToken;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentPresenter extends BasePresenter<CommentContract.View> implements CommentContract.Presenter {

    /**
     * Created in initComment, or in doPosts when a comment is posted before any list existed;
     * every refresh in this class goes through it.
     */
    CommentItemAdapter mCommentItemAdapter;
    CommentModel mModel;
    /**
     * Every loaded comment in display order; the adapter is built over this same list, so rows
     * added here show after notifyDataSetChanged. It stays null until the first page or the first
     * posted comment.
     */
    List<CommentListReplyBean> mDataList;
    /**
     * Id of the item whose comments are shown, kept from getAllComment so addMoreData, doPosts and
     * sendBackReceiver can reuse it.
     */
    String exampleId = null;
    /**
     * Page to request next: set from the caller's index, then raised by one after each successful
     * page.
     */
    int pageCommentIndex = 0;
    /**
     * Total comment count the server reports with the first page, raised by one for each posted
     * comment; getAllComment stops asking once mDataList reaches it.
     */
    int commentSize = 0;
    /**
     * Once set, addMoreData requests no more pages; nothing here clears it.
     */
    boolean loadOver = false;
    /** True while a page request is out, so rows attaching meanwhile ask for no other page. */
    boolean loading = false;
    /**
     * Reply target: the comment id and its row index in mDataList, set by a row's reply tap and
     * reset after a reply succeeds.
     */
    String reCommentId = null;
    int reCommentPosition = -1;
    public CommentPresenter() {
        mModel = new CommentModel();
    }


    @Override
    public void initComment(RecyclerView rv, FrameLayout frameLayout) {
        // With rows loaded, the list replaces the empty-state frame; otherwise the frame stays
        // shown and no adapter or listener is set up.
        if(mDataList!=null && mDataList.size() >0){
            frameLayout.setVisibility(View.GONE);
            rv.setVisibility(View.VISIBLE);
            mCommentItemAdapter = new CommentItemAdapter(mView.getActivity(), mDataList);
            LinearLayoutManager layout = new LinearLayoutManager(mView.getActivity());
            layout.setOrientation(RecyclerView.VERTICAL);
            rv.setLayoutManager(layout);
            // Paging is driven by child attachment: every row that scrolls into view asks
            // addMoreData whether the end is near. Repeated triggers are cut off by the size check
            // in getAllComment, by loadOver and by a page request still out.
            rv.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {
                    addMoreData(rv);
                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {

                }
            });
            rv.setAdapter(mCommentItemAdapter);
            // A thumb tap likes that row's comment; a reply tap records which comment and row the
            // next reply targets, then focuses the input.
            mCommentItemAdapter.onItemClickThumb(new CommentItemAdapter.onItemClickListener() {
                @Override
                public void clickItemThumb(View view, String id,int pos) {
                    doLike(view,String.valueOf(id),pos);
                }

                @Override
                public void clickItemReComment(View view, String id, int pos) {
                    reCommentId = id;
                    reCommentPosition = pos;
                    mView.editRequestFocus();
                }
            });
        }else{
            frameLayout.setVisibility(View.VISIBLE);
            rv.setVisibility(View.GONE);
        }
    }

    @Override
    public void getAllComment(String exampleId, String pageIndex) {
        // On the first call mDataList is null, so the request always goes out. Later, once the
        // list holds at least the server's total, this marks loading done and sends nothing.
        // Example: total 25 with 25 rows held returns here with loadOver set.
        if(mDataList!=null && mDataList.size()>=commentSize){
            loadOver = true;
            return;
        }
        this.exampleId = exampleId;
        // Integer.valueOf throws NumberFormatException if pageIndex is not a decimal number.
        this.pageCommentIndex = Integer.valueOf(pageIndex);
        loading = true;
        mModel.getCommentAll(mView.getActivity(), exampleId, pageIndex,new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                loading = false;
                HttpResultBean<HttpResultDataListBean<CommentListReplyBean>> resultParams = info.getRetDetail(new TypeToken<HttpResultBean<HttpResultDataListBean<CommentListReplyBean>>>() {
                }.getType());
                // Later pages are appended to the existing list and refreshed on the UI thread
                // through the root view. The first page becomes the list itself and fixes
                // commentSize from the server's totalSize, and then the view is told to show it.
                if(mDataList!=null && mDataList.size()>0){
                    mDataList.addAll(resultParams.getData().getList());
                    mView.getRootView().post(new Runnable() {
                        @Override
                        public void run() {
                            //刷新滚动下加载更多数据
                            mCommentItemAdapter.notifyDataSetChanged();
                        }
                    });
                }else{
                    mDataList = resultParams.getData().getList();
                    commentSize = Integer.valueOf(resultParams.getData().getTotalSize());

                    //直接赋值刷新
                    mView.getCommentAllSuccess();
                }
                // A call with page "1" that succeeds leaves 2 here, which addMoreData sends next.
                pageCommentIndex++;
                mView.setMaxCommentCount(commentSize);
            }
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // Clearing the flag lets the next row attachment retry the same page, since
                // pageCommentIndex only moves on success.
                loading = false;
            }
        });
    }

    /***
     * 提交评论
     * @param comment
     */
    @Override
    public void doPosts(String comment) {
        // The body carries the comment text and the current exampleId as JSON built with the
        // activity's Gson; exampleId is still null if getAllComment has not run.
        Map<String,String> paramObject = new HashMap<>();
        paramObject.put("detailDesc",comment);
        paramObject.put("columnId",exampleId);
        mModel.doPosts(mView.getActivity(), ((BaseActivity)mView.getActivity()).getGson().toJson(paramObject),new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                HttpResultBean<CommentListReplyBean> resultParams = info.getRetDetail(new TypeToken<HttpResultBean<CommentListReplyBean>>() {
                }.getType());
                // New comments go to the head of the list, which is created here if nothing was
                // loaded.
                if(mDataList == null){
                    mDataList = new ArrayList<>();
                }
                mDataList.add(0,resultParams.getData());

                // The adapter refresh, the scroll to the top row and the count update run on the
                // UI thread. commentSize grows by one so the shown total matches, and
                // getAllComment's end check counts the new row.
                mView.getRootView().post(new Runnable() {
                    @Override
                    public void run() {
                        if(mCommentItemAdapter == null){
                            mCommentItemAdapter = new CommentItemAdapter(mView.getActivity(), mDataList);
                        }
                        mCommentItemAdapter.notifyDataSetChanged();
                        mView.moveRecyclearView(0);
                        commentSize++;
                        mView.setMaxCommentCount(commentSize);
                        mView.doPostsSuccess();
                    }
                });

            }
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                Logger.e("发送评论失败：" + info.getRetDetail());
            }
        });
    }


    /***
     * 点赞
     * @param view
     * @param commentId
     */
    @Override
    public void doLike(View view,String commentId,int position) {
        // On code 200 the server's data is the new like count; it is written to the bean at
        // position and straight into the tapped row's views, with no full refresh. Any other code,
        // 403 included, leaves the row as it is.
        mModel.doLikc(mView.getActivity(),commentId, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                Logger.e("点赞成功："+info.getRetDetail());
                HttpResultBean<String> resultParams = info.getRetDetail(new TypeToken<HttpResultBean<String>>(){}.getType());
                if(resultParams.getCode().equals("403")){
                }else if(resultParams.getCode().equals("200")){

                    mDataList.get(position).setIsLike(true);
                    mDataList.get(position).setLikeCount(resultParams.getData());
                    TextView tv = view.findViewById(R.id.adapter_item_comment_item_comment_thumb_layout_thumbnum);
                    tv.setText(resultParams.getData());
                    ImageView imageView = view.findViewById(R.id.adapter_item_comment_item_comment_thumb_layout_img_status);
                    imageView.setImageResource(R.drawable.adapter_item_comment_item_thumb_true);
                }
            }
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                Logger.e("点赞失败："+info.getRetDetail());
            }
        });
    }

    /***
     * 回复评论
     * @param comment
     */
    @Override
    public void doReplyComment(String comment) {
        // The reply body carries the text and the comment id stored by the reply tap.
        Map<String,String> paramObject = new HashMap<>();
        paramObject.put("content",comment);
        paramObject.put("postsId",reCommentId);
        mModel.doReplyComment(mView.getActivity(), ((BaseActivity)mView.getActivity()).getGson().toJson(paramObject),new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                HttpResultBean<CommentListReplyBean.ReplyVOList> resultParams = info.getRetDetail(new TypeToken<HttpResultBean<CommentListReplyBean.ReplyVOList>>() {
                }.getType());


                // The server's new reply is appended to the target comment's reply list, which is
                // created first if the comment had none.
                if(mDataList.get(reCommentPosition).getReplyVOList()==null){
                    mDataList.get(reCommentPosition).setReplyVOList(new ArrayList<>());
                }
                mDataList.get(reCommentPosition).getReplyVOList().add(resultParams.getData());

                mView.getRootView().post(new Runnable() {
                    @Override
                    public void run() {
                        //刷新滚动下
                        mCommentItemAdapter.notifyDataSetChanged();
                        mView.doPostsSuccess();
                        // Both parts of the reply target are cleared after success, so
                        // getReCommentId returns null until another reply tap sets it.
                        clearReCommentId();
                        reCommentPosition = -1;
                    }
                });
            }
            @Override
            public void onFailure(HttpInfo info) throws IOException {
            }
        });
    }

    /***
     * 返回被回复的评论ID，为空为直接回复文章
     * @return
     */
    @Override
    public String getReCommentId() {
        return this.reCommentId;
    }

    @Override
    public void clearReCommentId() {
        this.reCommentId = null;
    }

    @Override
    public void sendBackReceiver() {
        // Broadcasts the current exampleId under the key recordId with this fixed action, for any
        // receiver registered for it.
        Intent intent = new Intent("com.ixrotro.reader.back.home.ref.video.item");
        intent.putExtra("recordId",exampleId);
        mView.getActivity().sendBroadcast(intent);
    }

    @Override
    public void activityDestory() {

    }

    /**
     * Takes the layout position of the last attached child and, when it falls within the last two
     * adapter items, requests page pageCommentIndex unless all pages are in or one is already out.
     * Example: with 20 items and a last position of 18, 18 >= 18 and a load starts.
     */
    public void addMoreData(RecyclerView rv){
        int lastPos = rv.getChildLayoutPosition(rv.getChildAt(rv.getChildCount() - 1));
        if (lastPos >= rv.getAdapter().getItemCount() - 2 ) {
            if(loadOver || loading){
                return;
            }
            getAllComment(exampleId,String.valueOf(pageCommentIndex));
        }
    }
}
