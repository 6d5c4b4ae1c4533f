/*
 * Hosts a full-screen video page that SmallFullVideoPresenter builds from a start index and a JSON
 * string. The input comes from one of two places. If the static ThroughUtil.mThroughTypeBean is
 * set with the TYPEC code, the presenter fetches read info by user read id. Otherwise the data
 * comes from the launch intent's "params_bundle". onNewIntent reads that bundle again and rebuilds
 * the page in place. A registered broadcast listener refreshes one record by id until such a new
 * intent arrives. onDestroy clears the MMKV "video_data" entry, the receiver and the TYPEC bean.
 */
package com.ixrotro.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.ixrotro.reader.R;
import com.ixrotro.reader.annotation.BindView;
import com.ixrotro.reader.application.EApplication;
import com.ixrotro.reader.base.BaseMvpActivity;
import com.ixrotro.reader.bean.ThroughType;
import com.ixrotro.reader.contract.SmallFullVideoContract;
import com.ixrotro.reader.model.MyCollectionModel;
import com.ixrotro.reader.presenter.SmallFullVideoPresenter;
import com.ixrotro.reader.receiver.BackPageReceiver;
import com.ixrotro.reader.util.Consts;
import com.ixrotro.reader.util.MMKVUtil;
import com.ixrotro.reader.util.ThroughUtil;
import com.orhanobut.logger.Logger;

public class SmallFullVideoActivity extends BaseMvpActivity<SmallFullVideoPresenter> implements SmallFullVideoContract.View {

    @BindView(id = R.id.activity_smallfull_video_back)
    ImageView mBack;
    Activity mActivity;
    private String into_Page;
    private String data_Json;
    private boolean isNewIntent = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_smallfull_video;
    }

    @Override
    public void initView() {
        mActivity = this;
        mPresenter = new SmallFullVideoPresenter(getSupportFragmentManager());
        mPresenter.attachView(this);
        // With a TYPEC bean, a back model of "home" calls reloadApp(-1) and "app" kills the
        // process. Any other back model value does nothing, and the activity stays open.
        addUiClickListener(mBack,view -> {
            if (null!=ThroughUtil.mThroughTypeBean&&
                    ThroughUtil.mThroughTypeBean.getmThroughType().equals(ThroughType.TYPEC.getTypeCode())){
                String backModel = ThroughUtil.mThroughTypeBean.getBackModel();
                if (backModel.equals("home")){
                    EApplication.reloadApp(-1);
                } else if (backModel.equals("app")){
                    EApplication.killAppProcess(Consts.getmApplicAtion());
                }
            } else {
                // Only a launch from MyCollection returns result ACTIVITY_BACK_RESULT, so the caller
                // can react to it; every other caller just sees the activity finish.
                if (null!=into_Page && into_Page.equals("MyCollection")){
                    setResult(MyCollectionModel.ACTIVITY_BACK_RESULT, new Intent());
                }
                mActivity.finish();
            }
        });
        // If the bean exists but its type is not TYPEC, neither branch runs. into_Page then stays
        // null and no page is initialised.
        if (null!=ThroughUtil.mThroughTypeBean){
            String type = ThroughUtil.mThroughTypeBean.getmThroughType();
            if (type.equals(ThroughType.TYPEC.getTypeCode())){
                mPresenter.getReadInfo(ThroughUtil.mThroughTypeBean.getUserReadId());
                into_Page = "default";
            }
        } else {
            Intent intent = getIntent();
            // Without a bean, the intent must carry "params_bundle" with non-null "intoPage",
            // "dataJson" and "index" values, or the lines below throw.
            Bundle paramsBundle = intent.getBundleExtra("params_bundle");
            into_Page = paramsBundle.getString("intoPage");
            data_Json = paramsBundle.getString("dataJson");
            // The literal "getmmkv" means the real JSON is stored under the MMKV key "video_data"
            // rather than in the bundle.
            if (data_Json.equals("getmmkv")){
                data_Json = MMKVUtil.getInstance().decodeString("video_data");
            }
            initPage(paramsBundle.getString("index"), data_Json);
        }
        // Listens for the video-item refresh action; backListener below decides whether to act on
        // it.
        BackPageReceiver.registerReceiver(this,"com.ixrotro.reader.back.home.ref.video.item");
        BackPageReceiver.registerBackPageReceiverListener(backListener);
    }

    @Override
    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key event is handed to the presenter, and its return value decides whether the
        // event counts as consumed.
        return mPresenter.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Removes the stored JSON, so a later "getmmkv" launch cannot pick up this page's data.
        MMKVUtil.getInstance().removeKey("video_data");
        BackPageReceiver.unRegisterReceiver(this);
        if (null!=ThroughUtil.mThroughTypeBean&&
                ThroughUtil.mThroughTypeBean.getmThroughType().equals(ThroughType.TYPEC.getTypeCode())){
            // Clears the shared bean, so the next launch takes the intent path instead of reusing
            // this TYPEC state.
            ThroughUtil.mThroughTypeBean = null;
        }
        mPresenter.activityDestory();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onScreenUserPresent() {
        super.onScreenUserPresent();
        // Unlocking the screen restarts the app through reloadApp(2), whatever page is showing.
        EApplication.reloadApp(2);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // isNewIntent is never reset, so after any new intent, record refreshes from the broadcast
        // are ignored for the rest of this activity's life.
        isNewIntent = true;
        into_Page = "";
        data_Json = "";
        Bundle paramsBundle = intent.getBundleExtra("params_bundle");
        // An empty or missing "intoPage" becomes "default" here, whereas initView would keep null.
        if (!TextUtils.isEmpty(paramsBundle.getString("intoPage"))){
            into_Page = paramsBundle.getString("intoPage");
        } else {
            into_Page = "default";
        }
        Logger.e("into_Page:" + into_Page);
        data_Json = paramsBundle.getString("dataJson");
        Logger.e("data_Json:" + data_Json);
        if (data_Json.equals("getmmkv")){
            data_Json = MMKVUtil.getInstance().decodeString("video_data");
        }
        initPage(paramsBundle.getString("index"), data_Json);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onError(String errLogText) {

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

    BackPageReceiver.onBackPage backListener = new BackPageReceiver.onBackPage() {
        @Override
        public void pageBack(Intent intent) {
            // Only the registered refresh action triggers a refresh, and only while the page still
            // shows its original data.
            if (intent.getAction().equals("com.ixrotro.reader.back.home.ref.video.item")){
                if (!isNewIntent){
                    mPresenter.refRecordById(intent.getStringExtra("recordId"));
                }
            }
        }
    };

    @Override
    public void initPage(String index, String data) {
        mPresenter.setInfoPage(into_Page);
        // The index must be a decimal string. For example, "3" opens position 3, while null or
        // "abc" throws NumberFormatException. setInfoPage runs first so the presenter knows the
        // entry page before building fragments.
        mPresenter.initFragment(Integer.valueOf(index), data);
    }

}
