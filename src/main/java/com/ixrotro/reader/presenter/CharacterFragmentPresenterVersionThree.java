/*
 * Loads user records and shows them in a horizontal LinearLayout as columns of two cards. A tapped
 * record opens in a RecommendFragment inside the view's fragment layout, which is placed among the
 * columns. getExampleAll keeps the list, splits it into pairs in mLoadDataList and retries every
 * five seconds on failure. initLinearLayout queues one LOAD_LINEARLAYOUT message per pair: six on
 * the first call and up to three after that. A tap posts a 209682 message after 100 ms, whose
 * handler removes any open RecommendFragment, fetches the record by id, installs a fresh fragment,
 * moves the fragment layout into the row and scrolls to it. The danmu, marquee and
 * getRecordInfoByIdSetCharacter3 calls act on the open fragment, and onDestory removes it,
 * releases the Jzvd players and empties the layouts.
 */
package com.ixrotro.reader.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.jzvd.Jzvd;

import com.ixrotro.reader.R;
import com.ixrotro.reader.apiserver.UserApiServerImpl;
import com.ixrotro.reader.base.BasePresenter;
import com.ixrotro.reader.bean.HttpResultBean;
import com.ixrotro.reader.bean.HttpResultDataListBean;
import com.ixrotro.reader.bean.UserRecordBean;
import com.ixrotro.reader.contract.CharacterFragmentContract;
import com.ixrotro.reader.cusview.CusToast;
import com.ixrotro.reader.fragment.RecommendFragment;
import com.ixrotro.reader.model.CharacterFragmentModel;
import com.ixrotro.reader.util.EfunboxUtil;
import com.ixrotro.reader.util.GlideUtils;
import com.ixrotro.reader.util.SizeUtils;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CharacterFragmentPresenterVersionThree extends BasePresenter<CharacterFragmentContract.View> implements CharacterFragmentContract.Presenter{

    Context mContext;

    CharacterFragmentModel mModel;
    UserApiServerImpl mUserApi;

    List<UserRecordBean> mDataList;

    /**
     * Consecutive pairs from Lists.partition, which returns views of mDataList. An odd count
     * leaves one record in the last pair: five records give [0,1], [2,3] and [4].
     */
    List<List<UserRecordBean>> mLoadDataList;

    /**
     * A window over pairs, not records: mListStart is inclusive, mListEnd exclusive, and the first
     * page spans six columns.
     */
    int mListStart = 0;
    int mListEnd = mListStart + 6;

    FragmentManager mFragmentManager;

    /**
     * The detail fragment currently shown, or null when none is; each tap and onDestory remove it
     * before it is replaced or dropped.
     */
    RecommendFragment mRecommendFragment;

    public UserApiServerImpl getUserApi() {
        return mUserApi;
    }

    /**
     * fragmentManager carries every add, replace and remove of the detail fragment, which goes
     * into character_version_three_fragment_layout.
     */
    public CharacterFragmentPresenterVersionThree(Context context,FragmentManager fragmentManager){
        mModel = new CharacterFragmentModel();
        mUserApi = new UserApiServerImpl();
        mContext = context;
        mFragmentManager = fragmentManager;
    }

    Handler mCharacterHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case CharacterFragmentModel.LOAD_LINEARLAYOUT:
                    // arg1 is the pair index, and obj is the row that the new column is appended
                    // to.
                    setLinearLayoutItem((LinearLayout)message.obj,message.arg1);
                    break;
                case CharacterFragmentModel.LOAD_LINEARLAYOUT_OVER:

                    break;
                // A card tap, whose obj is the TestBean filled in by the click listener in
                // setLinearLayoutItem.
                case 209682:
                    // Closes the open card before fetching, so a successful fetch never stacks a
                    // second fragment on top.
                    if(mRecommendFragment!=null){
                        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
                        fragmentTransaction.remove(mRecommendFragment);
                        fragmentTransaction.commit();
                        mRecommendFragment = null;
                    }
                    TestBean testBean= (TestBean) message.obj;
                    // data is the tapped column's pair, so itemIndex is 0 or 1 within it.
                    UserRecordBean bean = testBean.data.get(testBean.itemIndex);
                    String id = bean.getUserRead().getId();
                    if(mView!=null){
                        mModel.getRecordInfoById(mView.getActivity(), id, new Callback() {
                            @Override
                            public void onSuccess(HttpInfo info) throws IOException {
                                // A reply landing after onDestory has no view or layout to show
                                // the card in.
                                if(mView==null){
                                    return;
                                }
                                HttpResultBean<UserRecordBean> resultBeanHttpResultBean =  info.getRetDetail(new TypeToken<HttpResultBean<UserRecordBean>>(){}.getType());

                                // A new fragment is built on each successful tap, and all the
                                // setters below run before the commit.
                                mRecommendFragment = new RecommendFragment(2);
                                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                                // Put on the back stack, so Back pops this replace.
                                transaction.addToBackStack(null);
                                transaction.replace(R.id.character_version_three_fragment_layout, mRecommendFragment);

                                // setDataJson receives a one-element JSON array holding only the
                                // fetched record.
                                List<UserRecordBean> userRecordBeans = new ArrayList<UserRecordBean>();
                                userRecordBeans.add(resultBeanHttpResultBean.getData());

                                String data = new Gson().toJson(userRecordBeans);
                                mRecommendFragment.setDataJson(data);
                                mRecommendFragment.hiddenBottomView();
                                mRecommendFragment.showUserReadCount(true);
                                // Scales the fragment's layout to 92% on both axes.
                                float scaleHeight = 0.92f;
                                mRecommendFragment.setLayoutViewScale(scaleHeight,scaleHeight);
                                // getRecordInfoByIdSetCharacter3 reaches setTopStatus through this
                                // listener.
                                mRecommendFragment.setChangeCharacterListener(new RecommendFragment.ChangeCharacterListener() {
                                    @Override
                                    public void changeDataList(UserRecordBean userRecordBean) {
                                        mRecommendFragment.setTopStatus(userRecordBean);
                                    }
                                });
                                transaction.commit();
                                //绘制
                                testBean.linearLayout.removeView(mView.getFragmentLayout());
                                if((testBean.rowIndex - 1  )< 0){
                                    testBean.linearLayout.addView(mView.getFragmentLayout(),0);
                                }else {
                                    testBean.linearLayout.addView(mView.getFragmentLayout(),testBean.rowIndex);
                                }
                                mView.getFragmentLayout().setVisibility(View.VISIBLE);
                                // The position is read 200 ms after the insert above. The target x
                                // is the layout's left edge plus five sixths of a card's width: a
                                // left edge of 1200 px and a 600 px card give 1200 + 600 − 100 =
                                // 1700.
                                mView.getScrllView().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(mView!=null){
                                            if(mView.getScrllView()!=null){
                                                mView.getScrllView().smoothScrollTo(mView.getFragmentLayout().getLeft() + testBean.view.getWidth() - testBean.view.getWidth()/6,0);
                                            }
                                        }

                                    }
                                },200);
                            }
                            @Override
                            public void onFailure(HttpInfo info) throws IOException {
                                // The earlier card was removed before the fetch, so a failure
                                // leaves no card open and shows a toast for 3000 ms.
                                Logger.e("获取单独的失敗了:"+info.getRetDetail());
                                CusToast.getInstance(mContext).show("获取数据失败",3000);

                            }
                        });
                    }
                    break;
                default:
                    throw new IllegalStateException("Unexpected value: " + message.what);
            }
            return false;
        }
    });

    @Override
    public void getExampleAll() {
        mModel.getExampleAll(mView.getActivity(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                if(mView==null){
                    return;
                }
                HttpResultBean<HttpResultDataListBean<UserRecordBean>> resultBean = info.getRetDetail(new TypeToken<HttpResultBean<HttpResultDataListBean<UserRecordBean>>>(){}.getType());
                mDataList = resultBean.getData().getList();
                // The window fields are not reset here, so a later successful reply keeps paging
                // from where the last window stopped.
                mLoadDataList = Lists.partition(mDataList,2);
                mView.getExampleAllSuccess();
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                Logger.e("获取任务失败："+info.getRetDetail());
                // Retries after five seconds while the view is there, so a request that keeps
                // failing neither hammers the server nor outlives onDestory.
                if(mCharacterHandler!=null){
                    mCharacterHandler.postDelayed(() -> {
                        if(mView!=null){
                            getExampleAll();
                        }
                    },5000);
                }
            }
        });
    }

    @Override
    public void setVideoDanMuStatus(boolean danMuStatus){
        // Ignored while no card is open; the same holds for the marquee call below.
        if(mRecommendFragment!=null){
            mRecommendFragment.danMuStatus(danMuStatus);
        }
    }
    @Override
    public void setVideoMarqueenStatus(int marqueenStatus) {
        if(mRecommendFragment!=null){
            mRecommendFragment.playingMarqueenStatus(marqueenStatus);
        }
    }

    @Override
    public void initLinearLayout(LinearLayout linearLayout) {
        if(mLoadDataList!=null&&mLoadDataList.size()>0){
            if(mListEnd > mLoadDataList.size()){
                mListEnd = mLoadDataList.size();
            }
            int index = 0;
            // With 15 records there are 8 pairs. The first call queues pairs 0–5 and leaves the
            // window at 6–8, the second queues 6–7 and leaves 8–8, and after that calls queue
            // nothing.
            for (int i = mListStart;i<mListEnd;i++){
                index++;
                Message msg = new Message();
                msg.obj = linearLayout;
                msg.what = CharacterFragmentModel.LOAD_LINEARLAYOUT;
                msg.arg1 = i;
                // On the last column of the page, a LOAD_LINEARLAYOUT_OVER message is also queued
                // for 1000 ms; its handler case does nothing.
                if(index == mListEnd - mListStart){
                    mCharacterHandler.sendEmptyMessageDelayed(CharacterFragmentModel.LOAD_LINEARLAYOUT_OVER,1000);
                }
                // Columns arrive 50 ms apart, the sixth at 300 ms, well before the 1000 ms OVER
                // message.
                mCharacterHandler.sendMessageDelayed(msg,index*50);
            }
            mListStart = mListEnd;
            // Pages after the first add at most three columns.
            if(mListEnd + 3 > mLoadDataList.size()){
                mListEnd = mLoadDataList.size();
            }else {
                mListEnd = mListEnd + 3;
            }
        }
    }

    @Override
    public void initGridLayout(GridLayout gridLayout) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestory(GridLayout gridLayout,LinearLayout linearLayout) {
        if(mCharacterHandler!=null){
            // Only LOAD_GRID is removed; queued LOAD_LINEARLAYOUT, LOAD_LINEARLAYOUT_OVER and
            // 209682 messages and a queued retry still run. The column, click and retry paths
            // check mView to stop them once it is null.
            mCharacterHandler.removeMessages(CharacterFragmentModel.LOAD_GRID);
            mCharacterHandler = null;
            if(mRecommendFragment!=null){
                FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
                fragmentTransaction.remove(mRecommendFragment);
                // commitAllowingStateLoss does not throw when the activity's state has already
                // been saved.
                fragmentTransaction.commitAllowingStateLoss();
                mRecommendFragment = null;
            }
            // Sits inside the handler check, so it runs only on the first onDestory.
            Jzvd.releaseAllVideos();
        }
        if(gridLayout!=null){
            gridLayout.removeAllViews();
        }
        if(linearLayout!=null){
            linearLayout.removeAllViews();
        }
        // After this, setLinearLayoutItem and the tap fetch return early.
        mView = null;
    }

    /**
     * Builds one vertical column holding the one or two cards of mLoadDataList[rowIndex] and
     * appends it to the row, so columns appear in the order their messages were queued.
     */
    private void setLinearLayoutItem(LinearLayout linearLayout,int rowIndex){
        if(mView==null){
            return;
        }
        // The column's width wraps its cards, and its height fills the row.
        LinearLayout lineView = new LinearLayout(mContext);
        lineView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        lineView.setOrientation(LinearLayout.VERTICAL);
        List<UserRecordBean> list = mLoadDataList.get(rowIndex);
        for(int itemIndex = 0; itemIndex < list.size(); itemIndex++){
            View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_item_record_authority,null);
            ImageView imageView = view.findViewById(R.id.adapter_item_record_authority_icon);
            TextView nameText = view.findViewById(R.id.adapter_item_record_authority_name);
            TextView allCountText = view.findViewById(R.id.adapter_item_record_authority_allcount_num);
            TextView lookNumText = view.findViewById(R.id.adapter_item_record_authority_look_num);
            TextView thumbNumText = view.findViewById(R.id.adapter_item_record_authority_thumb_num);
            TextView startNumText = view.findViewById(R.id.adapter_item_record_authority_start_num);

            GlideUtils.loadImage(mContext,list.get(itemIndex).getUserRead().getCoverImg(),imageView);
            nameText.setText(list.get(itemIndex).getUserRead().getTitle());
            allCountText.setText(EfunboxUtil.checkNum10000(list.get(itemIndex).getUserRead().getReadAmount()));
            lookNumText.setText(EfunboxUtil.checkNum10000(list.get(itemIndex).getUserRead().getPlayAmount()));
            thumbNumText.setText(EfunboxUtil.checkNum10000(list.get(itemIndex).getUserRead().getLikeAmount()));
            startNumText.setText(EfunboxUtil.checkNum10000(list.get(itemIndex).getUserRead().getFavoritesAmount()));
            // Copied into an effectively final local so the click lambda can capture it.
            int finalItemIndex = itemIndex;
            mView.addUiClick(view,v -> {
                // debounce clicks; the handler loads the record and shows it next to this column
                mCharacterHandler.removeMessages(209682);
                Message message = new Message();
                TestBean testBean = new TestBean();
                // Hands the handler the pair, both indices, the row and the card view: the row is
                // needed to place the fragment layout, and the card's width to compute the scroll.
                testBean.data = list;
                testBean.itemIndex = finalItemIndex;
                testBean.rowIndex = rowIndex;
                testBean.linearLayout = linearLayout;
                testBean.view = view;
                message.obj = testBean;
                message.what = 209682;
                // For two taps 60 ms apart, the second removes the first's pending message, so
                // only one fetch runs, 100 ms after the last tap.
                mCharacterHandler.sendMessageDelayed(message,100);
            });
            // Each card is 415 × 290 dp, with margins of 10 dp on the left, 20 dp on the right and
            // 20 dp at the bottom.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(SizeUtils.dp2px(mContext,415),SizeUtils.dp2px(mContext,290)));
            layoutParams.setMargins(SizeUtils.dp2px(mContext,10),0,SizeUtils.dp2px(mContext,20),SizeUtils.dp2px(mContext,20));
            view.setLayoutParams(layoutParams);
            lineView.addView(view);
        }
        linearLayout.addView(lineView);
    }

    @Override
    public void getRecordInfoByIdSetCharacter3(String id) {
        if(mView==null){
            return;
        }
        // Refetches a record by id and passes it through the open fragment's listener into
        // setTopStatus.
        mModel.getRecordInfoById(mView.getActivity(), id, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                // No card is open before the first tap, nor after onDestory.
                if(mRecommendFragment==null){
                    return;
                }
                HttpResultBean<UserRecordBean> resultBeanHttpResultBean =  info.getRetDetail(new TypeToken<HttpResultBean<UserRecordBean>>(){}.getType());

                //对用户的真实信息赋值
                mRecommendFragment.getChangeCharacterListener().changeDataList(resultBeanHttpResultBean.getData());
            }
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // Failure is only logged; the open card keeps its current data.
                Logger.e("获取单独的失敗了:"+info.getRetDetail());
            }
        });
    }
}
