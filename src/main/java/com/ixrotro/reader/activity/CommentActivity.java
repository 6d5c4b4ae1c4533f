/*
 * Shows the comment list for one item and lets the user post a new comment, reply to one, or post
 * one of three fixed quick phrases. CommentPresenter does the loading, posting and list building,
 * and calls back into this view through CommentContract.View. initView must run first, because it
 * creates the presenter, reads the item id from the launching intent and starts loading page 1.
 * backName records which activity lies beneath this one, and it decides whether the presenter's
 * back broadcast is sent when the screen closes.
 */
package com.ixrotro.reader.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrotro.reader.R;
import com.ixrotro.reader.annotation.BindView;
import com.ixrotro.reader.application.EApplication;
import com.ixrotro.reader.base.BaseMvpActivity;
import com.ixrotro.reader.contract.CommentContract;
import com.ixrotro.reader.presenter.CommentPresenter;
import com.ixrotro.reader.util.Consts;
import com.jakewharton.rxbinding4.view.RxView;

/**
 * Screen for reading and writing comments on one item, backed by CommentPresenter.
 */
public class CommentActivity extends BaseMvpActivity<CommentPresenter> implements CommentContract.View{

    Activity mActivity;

    @BindView(id = R.id.comment_item_layout)
    RecyclerView mRecyclerView;

    @BindView(id = R.id.comment_touch_back)
    FrameLayout mTouchBack;
    @BindView(id = R.id.comment_count)
    TextView mCommentCount;
    @BindView(id = R.id.comment_back)
    ImageView mBack;
    @BindView(id = R.id.comment_no_comment)
    FrameLayout mNoCommentLayout;
    @BindView(id = R.id.comment_edit_text)
    EditText mCommentEdit;
    @BindView(id = R.id.comment_sendcomment)
    FrameLayout mSendComment;
    @BindView(id = R.id.comment_quick_layout)
    FrameLayout mQuickLayout;
    @BindView(id = R.id.comment_close_quick)
    ImageView mCloseKuaijie;
    @BindView(id = R.id.comment_quick_layout_item1)
    FrameLayout mQuickItem1;
    @BindView(id = R.id.comment_quick_layout_item2)
    FrameLayout mQuickItem2;
    @BindView(id = R.id.comment_quick_layout_item3)
    FrameLayout mQuickItem3;


    /**
     * Local class name of the activity directly below this one in the activity list, read once in
     * initView.
     */
    private String backName;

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
    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public ViewGroup getRootView() {
        return (ViewGroup) findViewById(android.R.id.content);
    }

    @Override
    public void initView() {
        mActivity = this;
        mPresenter = new CommentPresenter();
        mPresenter.attachView(this);

        // This assumes this activity is last in EApplication.mActivityList and at least one other
        // entry exists. With [MainActivity, CommentActivity], the size is 2, so the index is 0 and
        // backName is MainActivity. With only one entry the index is -1 and get throws.
        int index = EApplication.mActivityList.size() - 2;
        backName = EApplication.mActivityList.get(index).getLocalClassName();


        addUiClickListener(mBack, (o)->{
            if(backName.contains("SmallFullVideoActivity"))//如果在竖屏页面触发的退出按钮，那么返回的时候，需要点击按钮触发返回时间
            {
                mPresenter.sendBackReceiver();
            }
            mActivity.finish();
        });

        addUiClickListener(mCloseKuaijie, (o)->{
            mQuickLayout.setVisibility(View.GONE);
        });

        // The presenter's reply id picks the mode: a non-null id sends a reply, otherwise a new
        // post is made. Text is trimmed first, so blank or whitespace-only input sends nothing.
        addUiClickListener(mSendComment, (o)->{
            if(mPresenter.getReCommentId() != null)//当前为回复状态
            {
                if(!TextUtils.isEmpty(mCommentEdit.getText().toString().trim()))
                {
                    mPresenter.doReplyComment(mCommentEdit.getText().toString().trim());
                }
            }
            else//当前为发布状态
            {
                if(!TextUtils.isEmpty(mCommentEdit.getText().toString().trim()))
                {
                    mPresenter.doPosts(mCommentEdit.getText().toString().trim());
                }
            }
        });

        // Quick items post their fixed phrase directly as a new post, ignoring the edit box and
        // any pending reply id.
        addUiClickListener(mQuickItem1, (o)->{
            mPresenter.doPosts("很优秀，向你学习");
        });

        addUiClickListener(mQuickItem2, (o)->{
            mPresenter.doPosts("挺好的，期待更好");
        });

        addUiClickListener(mQuickItem3, (o)->{
            mPresenter.doPosts("还可以，继续努力");
        });

        // Tapping outside the panel behaves exactly like the back button.
        addUiClickListener(mTouchBack, (o)->{
            if(backName.contains("SmallFullVideoActivity"))
            {
                mPresenter.sendBackReceiver();
            }
            mActivity.finish();
        });

        // Losing focus hides the keyboard and drops the reply target, so the next send becomes a
        // new post, not a reply.
        RxView.focusChanges(mCommentEdit).subscribe(hasFocus -> {
            if(!hasFocus)//如果失去焦点，那么隐藏输入法
            {
                InputMethodManager inputmanger = (InputMethodManager) Consts.getmApplicAtion().getSystemService(Context.INPUT_METHOD_SERVICE);
                if(inputmanger != null)
                {
                    inputmanger.hideSoftInputFromWindow(mCommentEdit.getWindowToken(),0);
                }
                mPresenter.clearReCommentId();
            }
        });

        // The launching intent must carry a "params_bundle" bundle; otherwise extras is null and
        // getString throws. An empty or missing id skips loading, leaving the list unfilled.
        Bundle extras = getIntent().getBundleExtra("params_bundle");
        String id = extras.getString("id");

        if(!TextUtils.isEmpty(id))
        {
            mPresenter.getAllComment(id, String.valueOf(1));
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_comment;
    }

    /**
     * Once all comments have loaded, the presenter fills the RecyclerView or shows the no-comment
     * layout.
     */
    @Override
    public void getCommentAllSuccess() {
        mPresenter.initComment(mRecyclerView, mNoCommentLayout);
    }

    @Override
    public void setMaxCommentCount(int count) {
        mCommentCount.setText("评论 " + count);
    }

    /**
     * Focuses the edit box and asks the input method to show the keyboard for it.
     */
    @Override
    public void editRequestFocus() {
        mCommentEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(mCommentEdit, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void moveRecyclearView(int pos) {
        mRecyclerView.smoothScrollToPosition(pos);
    }

    /**
     * Clears and closes the input after a successful post. If the empty-state layout was showing,
     * the list is rebuilt so the first comment appears in place of it.
     */
    @Override
    public void doPostsSuccess() {
        mCommentEdit.setText("");
        InputMethodManager inputmanger = (InputMethodManager) Consts.getmApplicAtion().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(inputmanger != null)
        {
            inputmanger.hideSoftInputFromWindow(mCommentEdit.getWindowToken(),0);
        }
        if(mNoCommentLayout.getVisibility() == View.VISIBLE)//隐藏缺省图
        {
            mPresenter.initComment(mRecyclerView, mNoCommentLayout);
        }
    }



    /**
     * The presenter is torn down before the back broadcast is sent. The broadcast goes out here
     * only when MainActivity is underneath. For SmallFullVideoActivity it is sent from the back
     * handlers instead.
     */
    @Override
    protected void onDestroy() {
        mPresenter.activityDestory();
        if(backName.contains("MainActivity"))
        {
            mPresenter.sendBackReceiver();
        }
        super.onDestroy();
    }
}
