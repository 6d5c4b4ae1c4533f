/*
 * Loads a list of user records through CharacterFragmentModel and shows them as cards in a
 * GridLayout, one page at a time. getExampleAll keeps the parsed list in mDataList and notifies
 * the view. initGridLayout does nothing until that list exists; after that it queues one LOAD_GRID
 * message per index from mListStart up to mListEnd and moves the window on by up to six.
 * mCharacterHandler turns each message into a card through setGridItemView, which binds the record
 * and adds a click that opens SmallFullVideoActivity. onDestory drops queued cards, empties both
 * layouts and clears mView, which later callbacks check before touching the UI.
 */
package com.ixrotro.reader.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrotro.reader.R;
import com.ixrotro.reader.activity.SmallFullVideoActivity;
import com.ixrotro.reader.apiserver.UserApiServerImpl;
import com.ixrotro.reader.base.BaseActivity;
import com.ixrotro.reader.base.BasePresenter;
import com.ixrotro.reader.bean.HttpResultBean;
import com.ixrotro.reader.bean.HttpResultDataListBean;
import com.ixrotro.reader.bean.UserRecordBean;
import com.ixrotro.reader.contract.CharacterFragmentContract;
import com.ixrotro.reader.model.CharacterFragmentModel;
import com.ixrotro.reader.util.EfunboxUtil;
import com.ixrotro.reader.util.GlideUtils;
import com.ixrotro.reader.util.MMKVUtil;
import com.ixrotro.reader.util.SizeUtils;
import com.google.gson.reflect.TypeToken;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

import java.io.IOException;
import java.util.List;

public class CharacterFragmentPresenter extends BasePresenter<CharacterFragmentContract.View> implements CharacterFragmentContract.Presenter{

    /**
     * Used to inflate cards, load cover images and convert dp sizes to pixels.
     */
    Context mContext;

    CharacterFragmentModel mModel;
    /**
     * Created here and only handed out through getUserApi; no request in this class goes through
     * it.
     */
    UserApiServerImpl mUserApi;

    /**
     * Null until the first successful getExampleAll; each queued LOAD_GRID message holds an index
     * into this list.
     */
    List<UserRecordBean> mDataList;

    /**
     * The page window: mListStart is inclusive and mListEnd exclusive, and the first page spans
     * six records.
     */
    int mListStart = 0;
    int mListEnd = mListStart + 6;

    public UserApiServerImpl getUserApi() {
        return mUserApi;
    }

    public CharacterFragmentPresenter(Context context){
        mModel = new CharacterFragmentModel();
        mUserApi = new UserApiServerImpl();
        mContext = context;
    }

    /**
     * Bound to the thread that builds the presenter, so card inflation runs there; any message
     * code other than LOAD_GRID throws.
     */
    Handler mCharacterHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case CharacterFragmentModel.LOAD_GRID:
                    // arg1 carries the list index, and obj carries the grid that setGridItemView
                    // adds the card to.
                    setGridItemView((GridLayout) message.obj,message.arg1);
                    break;
                default:
                    throw new IllegalStateException("Unexpected value: " + message.what);
            }
            // Returning false lets Handler.handleMessage run as well, which does nothing for a
            // plain Handler.
            return false;
        }
    });

    @Override
    public void getExampleAll() {
        mModel.getExampleAll(mView.getActivity(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                // A reply landing after onDestory has no view to fill.
                if(mView==null){
                    return;
                }
                HttpResultBean<HttpResultDataListBean<UserRecordBean>> resultBean = info.getRetDetail(new TypeToken<HttpResultBean<HttpResultDataListBean<UserRecordBean>>>(){}.getType());
                mDataList = resultBean.getData().getList();
                mView.getExampleAllSuccess();
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
            }
        });
    }

    /**
     * Left empty, like the video status calls and initLinearLayout below; this presenter does its
     * work only through the grid.
     */
    @Override
    public void getRecordInfoByIdSetCharacter3(String id) {

    }

    @Override
    public void setVideoDanMuStatus(boolean danMuStatus){}
    @Override
    public void setVideoMarqueenStatus(int marqueenStatus) {}

    @Override
    public void initLinearLayout(LinearLayout linearLayout) {

    }

    @Override
    public void initGridLayout(GridLayout gridLayout){
        if(mDataList!=null&&mDataList.size()>0){
            // Clamps a short list: with four records, the first window of 0–6 becomes 0–4.
            if(mListEnd > mDataList.size()){
                mListEnd = mDataList.size();
            }
            gridLayout.setRowCount(2);
            int index = 0;
            // With 14 records, the first call queues indices 0–5 and leaves the window at 6–12.
            // The second call queues 6–11 and shrinks the window to 12–14. The third queues 12–13
            // and leaves 14–14, so later calls queue nothing.
            for (int i = mListStart;i<mListEnd;i++){
                index++;
                Message msg = new Message();
                msg.obj = gridLayout;
                msg.what = CharacterFragmentModel.LOAD_GRID;
                msg.arg1 = i;
                // Each card waits 50 ms longer than the one before it, so a full page arrives
                // between 50 and 300 ms.
                mCharacterHandler.sendMessageDelayed(msg,index*50);
            }
            mListStart = mListEnd;
            if(mListEnd + 6 > mDataList.size()){
                mListEnd = mDataList.size();
            }else {
                mListEnd = mListEnd + 6;
            }
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestory(GridLayout gridLayout,LinearLayout linearLayout) {
        if(mCharacterHandler!=null){
            // Drops the cards not yet added, so none is inflated into the grid cleared below.
            mCharacterHandler.removeMessages(CharacterFragmentModel.LOAD_GRID);
            mCharacterHandler = null;
        }
        if(gridLayout!=null){
            gridLayout.removeAllViews();
        }
        if(linearLayout!=null){
            linearLayout.removeAllViews();
        }
        // From here on, setGridItemView and the getExampleAll reply return without touching the
        // UI.
        mView = null;
    }

    /**
     * Builds one card for mDataList[index] and appends it to the grid, so cards appear in the
     * order their messages were queued.
     */
    private void setGridItemView(GridLayout gridLayout,int index){
        if(mView==null){
            return;
        }
        // Inflated with no parent, so the card's size and margins come only from the params set
        // below.
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_item_record_authority,null);
        ImageView imageView = view.findViewById(R.id.adapter_item_record_authority_icon);
        TextView nameText = view.findViewById(R.id.adapter_item_record_authority_name);
        TextView allCountText = view.findViewById(R.id.adapter_item_record_authority_allcount_num);
        TextView lookNumText = view.findViewById(R.id.adapter_item_record_authority_look_num);
        TextView thumbNumText = view.findViewById(R.id.adapter_item_record_authority_thumb_num);
        TextView startNumText = view.findViewById(R.id.adapter_item_record_authority_start_num);

        GlideUtils.loadImage(mContext,mDataList.get(index).getUserRead().getCoverImg(),imageView);
        nameText.setText(mDataList.get(index).getUserRead().getTitle());
        // The read, play, like and favourite counts all pass through checkNum10000 before display.
        allCountText.setText(EfunboxUtil.checkNum10000(mDataList.get(index).getUserRead().getReadAmount()));
        lookNumText.setText(EfunboxUtil.checkNum10000(mDataList.get(index).getUserRead().getPlayAmount()));
        thumbNumText.setText(EfunboxUtil.checkNum10000(mDataList.get(index).getUserRead().getLikeAmount()));
        startNumText.setText(EfunboxUtil.checkNum10000(mDataList.get(index).getUserRead().getFavoritesAmount()));

        mView.addUiClick(view,v -> {
            Bundle bundle = new Bundle();
            bundle.putString("index",index+"");
            bundle.putString("dataJson","getmmkv");
            bundle.putString("intoPage","Character");
            // On every tap the whole current list is written to MMKV as JSON under video_data. The
            // bundle carries only the tapped index as a string, plus the dataJson and intoPage
            // markers.
            MMKVUtil.getInstance().encode("video_data", ((BaseActivity)mView.getActivity()).getGson().toJson(mDataList));
            ((BaseActivity)mView.getActivity()).toNextActivity(SmallFullVideoActivity.class,bundle);
        });
        // Each card is 415 × 290 dp, with margins of 10 dp on the left, 20 dp on the right and 20
        // dp at the bottom.
        GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(new FrameLayout.LayoutParams(SizeUtils.dp2px(mContext,415),SizeUtils.dp2px(mContext,290)));
        layoutParams.setMargins(SizeUtils.dp2px(mContext,10),0,SizeUtils.dp2px(mContext,20),SizeUtils.dp2px(mContext,20));
        view.setLayoutParams(layoutParams);
        gridLayout.addView(view);
    }
}
