/*
 * Runs the main screen: it swaps the tab fragments into the main container as radio tabs are
 * checked, and runs the start-up login flow. userIsLogin asks the server whether the device is
 * logged in. On success it stores the user in Consts, runs loginSign and then getYFVip. Otherwise
 * it shows either the grade popup or the login-event popup. mRadioCheckIndex records the current
 * tab and is read by refRecordById and refMyFragment; after a switch, only the shown tab's
 * fragment field stays set. The callbacks reach the activity and root view through mView.
 */
package com.ixrotro.reader.presenter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixrotro.reader.R;
import com.ixrotro.reader.apiserver.ActivityEventServerImpl;
import com.ixrotro.reader.apiserver.OrderApiServerImpl;
import com.ixrotro.reader.apiserver.UserApiServerImpl;
import com.ixrotro.reader.base.BaseActivity;
import com.ixrotro.reader.base.BasePresenter;
import com.ixrotro.reader.bean.ActivityEventBean;
import com.ixrotro.reader.bean.ChannelCodeEnum;
import com.ixrotro.reader.bean.HttpResultBean;
import com.ixrotro.reader.bean.SignBean;
import com.ixrotro.reader.bean.UserBean;
import com.ixrotro.reader.bean.UserEventEnum;
import com.ixrotro.reader.contract.MainContract;
import com.ixrotro.reader.cusview.CusToast;
import com.ixrotro.reader.fragment.CharacterFragment3;
import com.ixrotro.reader.fragment.EventFragment;
import com.ixrotro.reader.fragment.MyTabFragment;
import com.ixrotro.reader.fragment.RecommendFragment;
import com.ixrotro.reader.listener.PopUtilClickListener;
import com.ixrotro.reader.model.MainModel;
import com.ixrotro.reader.popwindow.PopWindowUtil;
import com.ixrotro.reader.util.Consts;
import com.ixrotro.reader.util.DeviceUuidFactory;
import com.ixrotro.reader.util.EfunboxUtil;
import com.ixrotro.reader.util.MMKVUtil;
import com.ixrotro.reader.util.SizeUtils;
import com.google.gson.reflect.TypeToken;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainPresenter extends BasePresenter<MainContract.View> implements MainContract.Presenter {

    /**
     * Child index of the checked tab in the radio group: 0 my info, 1 event, 2 recommend, 3
     * follow, 4 character. It is -1 until a tab is chosen. At -1, ViewGroup.getChildAt returns
     * null, so a refused login restores no button.
     */
    int mRadioCheckIndex =-1;

    MainModel mModel = new MainModel();
    MyTabFragment mUserFragment;
    RecommendFragment mRecommendFragment;
    /**
     * The follow tab reuses RecommendFragment with argument 1, while the recommend tab passes 0.
     */
    RecommendFragment mFollowFragment;
    EventFragment mEventFragment;
    CharacterFragment3 mCharacterFragment;
    UserApiServerImpl mUserApi=new UserApiServerImpl();
    OrderApiServerImpl mOrderApi=new OrderApiServerImpl();
    ActivityEventServerImpl mEventApi=new ActivityEventServerImpl();
    FragmentManager mFragmentManager;

    /**
     * Keeps the manager used by every tab switch and pre-creates four tab fragments through
     * resumeFragment; the event fragment stays null until its tab is chosen.
     */
    public MainPresenter(FragmentManager fm){
        mFragmentManager=fm;
        resumeFragment();
    }

    @Override
    public void activityResume(){
        refMyFragment();
        getYFVip();
    }

    @Override
    public void activityPause(){

    }

    @Override
    public void activityDestroy(){

    }

    @Override
    public void checkModelIsDebug(){
        // Only in debug mode: a red hint strip, wrapped in a horizontal scroll view, is added to
        // the root view. The divider reports a 50dp width, but a middle divider is drawn only
        // between children, and the strip has one.
        if (Consts.isIsDebug()) {
            // 创建横向的容器
            HorizontalScrollView horizontalScrollView = new HorizontalScrollView(mView.getActivity());
            horizontalScrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            LinearLayout linearLayout = new LinearLayout(mView.getActivity());
            linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            linearLayout.setDividerDrawable(new ColorDrawable() {
                @Override
                public int getIntrinsicWidth() {
                    return SizeUtils.dp2px(mView.getActivity(), 50.0F);
                }
            });
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);

            //创建提示文字
            TextView mTipTextView = new TextView(mView.getActivity());
            mTipTextView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mTipTextView.setTextSize(SizeUtils.px2dp(mView.getActivity(), 30.0F));
            mTipTextView.setTextColor(Color.RED);
            mTipTextView.setBackgroundColor(mView.getActivity().getResources().getColor(R.color.translucent_background));
            mTipTextView.setText("当前在Debug模式下(->application->setIsDebug)");
            mTipTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            linearLayout.addView(mTipTextView);
            horizontalScrollView.addView(linearLayout);

            mView.getRootView().addView(horizontalScrollView);
        }
    }

    @Override
    public void showSelectGradeWindow(){
        // The popup is posted through the root view with a 500 ms delay, so it runs on the UI
        // thread even when called from a network callback.
        mView.getRootView().postDelayed(new Runnable() {
            @Override
            public void run() {
                PopWindowUtil.showSelectGradeWindow(mView.getActivity(),mView.getRootView(),0,new PopUtilClickListener(){
                    @Override
                    public void clickCancel(){

                    }

                    @Override
                    public void clickSubmit(Object v){
                        // The chosen Chinese grade label is stored as its enum value under
                        // user_grade, the key that userIsLogin and registerMobile read. Only then
                        // is the login-event popup asked for, so it follows the grade popup.
                        MMKVUtil.getInstance().encode("user_grade", EfunboxUtil.getEnumByCNGrade(v.toString()));
                        getLoginEvent();
                    }
                });
            }
        },500);

    }

    @Override
    public void userIsLogin(){
        // The device UUID is sent as the identity; the reply text is parsed twice, first as raw
        // JSON for the code and then as a typed result.
        mUserApi.isLogin(mView.getActivity(), DeviceUuidFactory.getUuid(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info)throws IOException{
                try {
                    JSONObject jsonObject=new JSONObject(info.getRetDetail());
                    // Accepts code 200 whether the server sends it as a string or a number, as a
                    // logged-in user whose data is stored and then signed in. Code 300 or any
                    // error code is treated as not logged in.
                    if(jsonObject.getString("code").equals("200")||jsonObject.getInt("code")==200){
                        // The stored user bean is what getLoginEvent and getYFVip later test to
                        // tell whether a user is logged in.
                        HttpResultBean<UserBean> bean=info.getRetDetail(new TypeToken<HttpResultBean<UserBean>>(){}.getType());
                        Consts.setUID(bean.getData().getUid());
                        Consts.setmConstsUserBean(bean.getData());

                        // Sign-in is requested only after the user is stored. getYFVip sits in
                        // finally, so it runs whether or not the sign reply parsed, and it needs
                        // the stored user.
                        mUserApi.loginSign(mView.getActivity(), new Callback() {
                            @Override
                            public void onSuccess(HttpInfo info_sign)throws IOException{
                                try {
                                    HttpResultBean<SignBean> bean_sign=info_sign.getRetDetail(new TypeToken<HttpResultBean<SignBean>>(){}.getType());
                                    // A missing sign object is only logged. When sign data is
                                    // present but isSign is false, nothing is shown.
                                    if(bean_sign.getData()!=null){
                                        if(bean_sign.getData().getIsSign()){
                                            CusToast.getInstance(mView.getActivity()).show("恭喜签到成功\n奖励"+bean_sign.getData().getCount()+"朵小红花",2000);
                                        }
                                    }else {
                                        Logger.e("签到参数 isSign是空的");
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }finally {
                                    getYFVip();
                                }
                            }

                            @Override
                            public void onFailure(HttpInfo info) throws IOException {
                                Logger.e("info:"+info.getRetDetail());
                            }
                        });
                    }else {
                        // With no grade stored, the grade popup comes first and its OK asks for
                        // the login event, so the two popups do not race for the screen.
                        if(TextUtils.isEmpty(MMKVUtil.getInstance().decodeString("user_grade"))){
                            Logger.e("没有选择过年纪，选择年纪");
                            showSelectGradeWindow();
                        }else {
                            getLoginEvent();
                        }

                        getYFVip();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }finally {
                    //检查活动
                    EfunboxUtil.checkEvents(mView.getActivity());
                }

            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // On a failed request only the grade popup can appear; no login-event popup is
                // asked for here, though the grade popup's OK asks for one.
                if(TextUtils.isEmpty(MMKVUtil.getInstance().decodeString("user_grade"))){
                    showSelectGradeWindow();
                    Logger.e("onFailureonFailureonFailureonFailure，选择年纪");
                }

            }
        });
    }

    /**
     * Fetches the login event only when neither the user bean nor the Baidu user bean is stored. A
     * success flag with data shows a registration popup, whose OK runs the login check. A failed
     * request is only logged.
     */
    private void getLoginEvent(){
        if(Consts.getmConstsUserBean()==null&&Consts.getmConstsBaiDuUserBean()==null){
            mEventApi.getEventByType(ActivityEventServerImpl.EVENT_TYPE_LOGIN, new Callback() {
                @Override
                public void onSuccess(HttpInfo info) throws IOException {
                    HttpResultBean<ActivityEventBean> beanEvent=info.getRetDetail(new TypeToken<HttpResultBean<ActivityEventBean>>(){}.getType());
                   if(Boolean.valueOf(beanEvent.getSuccess())&&beanEvent.getData()!=null){
                       PopWindowUtil.RegistrationEventsWindow(mView.getActivity(), mView.getRootView(), new PopUtilClickListener() {
                           @Override
                           public void clickCancel() {

                           }

                           @Override
                           public void clickSubmit(Object v) {
                               EfunboxUtil.checkLogin(mView.getActivity(),mView.getRootView());
                           }
                       });
                    }
                }

                @Override
                public void onFailure(HttpInfo info) throws IOException {
                    Logger.e("获取活动失败："+info.getRetDetail());
                }
            });
        }
    }

    /**
     * Sends nothing on the Baidu channel or when no user is stored. Otherwise a non-empty data
     * string from getAuth sets the flag true, and an empty or null one sets it false. A failed
     * request leaves the flag as it was.
     */
    private void getYFVip(){
        if(!Consts.getUmengChannel().equals(ChannelCodeEnum.BAIDU.getChannelCode())){
            if(Consts.getmConstsUserBean()!=null){
                mOrderApi.getAuth(mView.getActivity(), new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException {
                        HttpResultBean<String> bean=info.getRetDetail(new TypeToken<HttpResultBean<String>>(){}.getType());
                        if(!TextUtils.isEmpty(bean.getData())){
                            Consts.setIsYFVip(true);
                        }else {
                            Consts.setIsYFVip(false);
                        }
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {

                    }
                });
            }
        }

    }

    /**
     * Each case nulls the other tabs' fragments, reuses or creates its own, swaps it in and posts
     * a user event. The my-info and follow tabs first pass the login check; when it refuses, the
     * previously checked button is checked again so the selection matches what is shown.
     */
    @Override
    public void onRadioChecked(final RadioGroup group, int checkedId){
        ((BaseActivity)mView.getActivity()).removeFirstTipView();
        switch (checkedId){
            // The index is updated only after the login check passes, so a refused tap leaves the
            // previous tab as current.
            case R.id.main_left_tab_layout_myinfo://用户信息
                if(EfunboxUtil.checkLogin(mView.getActivity(),mView.getRootView())){
                    mRadioCheckIndex = 0;
                    mRecommendFragment = null;
                    mEventFragment = null;
                    mFollowFragment = null;
                    mCharacterFragment = null;
                    if(mUserFragment==null){
                        mUserFragment=new MyTabFragment();
                    }
                    changeFragmentLayout(mUserFragment);
                    mUserApi.postUserEvent(mView.getActivity(),UserEventEnum.EVENT_MY.getEvent());
                }else {
                    if(group!=null&&group.getChildAt(mRadioCheckIndex)!=null){
                        ((RadioButton)(group.getChildAt(mRadioCheckIndex))).setChecked(true);
                    }
                }
                break;
            case R.id.main_left_tab_layout_recommend://推荐
                // Index 2 is also the case refRecordById uses to reach this tab's fragment.
                mRadioCheckIndex = 2;
                mUserFragment = null;
                mFollowFragment = null;
                mEventFragment = null;
                mCharacterFragment = null;
                if(mRecommendFragment==null){
                    mRecommendFragment=new RecommendFragment(0);
                }
                changeFragmentLayout(mRecommendFragment);
                //发送点击事件
                mUserApi.postUserEvent(mView.getActivity(),UserEventEnum.EVENT_RECOMMEND.getEvent());
                break;
            // Index 3 is what refRecordById uses for this fragment, which was built with argument
            // 1.
            case R.id.main_left_tab_layout_follow://关注
                if(EfunboxUtil.checkLogin(mView.getActivity(),mView.getRootView())){
                    mRadioCheckIndex = 3;
                    mUserFragment = null;
                    mCharacterFragment = null;
                    mEventFragment = null;
                    mRecommendFragment = null;
                    if(mFollowFragment==null){
                        mFollowFragment=new RecommendFragment(1);
                    }
                    changeFragmentLayout(mFollowFragment);
                    //发送点击事件
                    mUserApi.postUserEvent(mView.getActivity(),UserEventEnum.EVENT_SUBSCRIBE.getEvent());
                }else {
                    // As for my info: with the index still -1 nothing is checked again.
                    if(group!=null&&group.getChildAt(mRadioCheckIndex)!=null){
                        ((RadioButton)(group.getChildAt(mRadioCheckIndex))).setChecked(true);
                    }
                }
                break;
            case R.id.main_left_tab_layout_character://角色
                Logger.e("任务");
                // Index 4 is the character button's child position, which this case checks
                // explicitly, and the key refRecordById uses.
                mRadioCheckIndex = 4;
                ((RadioButton)(group.getChildAt(mRadioCheckIndex))).setChecked(true);
                mUserFragment = null;
                mFollowFragment = null;
                mRecommendFragment = null;
                mEventFragment = null;
                if(mCharacterFragment==null){
                    mCharacterFragment=new CharacterFragment3();
                }
                changeFragmentLayout(mCharacterFragment);
                //发送点击事件
                mUserApi.postUserEvent(mView.getActivity(),UserEventEnum.EVENT_RESOURCES.getEvent());
                break;
            case R.id.main_left_tab_layout_event://活动
                // Index 1 has no case in refRecordById, so record refreshes are not forwarded to
                // the event tab.
                mRadioCheckIndex = 1;
                mRecommendFragment = null;
                mUserFragment = null;
                mFollowFragment = null;
                mCharacterFragment = null;
                if(mEventFragment==null){
                    mEventFragment=new EventFragment();
                }
                changeFragmentLayout(mEventFragment);
                //发送点击事件
                mUserApi.postUserEvent(mView.getActivity(),UserEventEnum.EVENT_EVENT.getEvent());
                break;
        }
    }

    /**
     * Each switch is added to the back stack, and replace removes whatever fragment held the main
     * container. The first-tip view is removed here too, so it is gone whichever path calls this.
     */
    void changeFragmentLayout(Fragment fragment){
        ((BaseActivity)mView.getActivity()).removeFirstTipView();
        FragmentTransaction fragmentTransaction=mFragmentManager.beginTransaction();
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.replace(R.id.main_fragment_layout,fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void registerMobile(final String mobileNo){
        // A number that fails isMobileNO sends no request and only shows a toast.
        if(EfunboxUtil.isMobileNO(mobileNo)){
            Map map=new HashMap();
            map.put("deviceCode",DeviceUuidFactory.getUuid());
            map.put("channel", Consts.getUmengChannel());
            map.put("mobileNo",mobileNo);
            // With no grade stored the request falls back to PRIMARY_FIRST_GRADE.
            if(TextUtils.isEmpty(MMKVUtil.getInstance().decodeString("user_grade"))) {
                map.put("grade", "PRIMARY_FIRST_GRADE");
            }else {
                map.put("grade", MMKVUtil.getInstance().decodeString("user_grade"));
            }
            // The map is serialised into the JSON body with the activity's Gson.
            String json=((BaseActivity)mView.getActivity()).getGson().toJson(map);
            mUserApi.registerMobile(mView.getActivity(), json, new Callback() {
                @Override
                public void onSuccess(HttpInfo info) throws IOException {
                    Logger.e("手机号注册成功："+info.getRetDetail());
                    HttpResultBean<UserBean> bean=info.getRetDetail(new TypeToken<HttpResultBean<UserBean>>(){}.getType());
                    // A reply without a user is a refused registration.
                    if(bean.getData()==null){
                        Toast.makeText(mView.getActivity(),"注册失败",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The new user is stored the same way as a login in userIsLogin, but no
                    // sign-in or getYFVip call follows.
                    Consts.setUID(bean.getData().getUid());
                    Consts.setmConstsUserBean(bean.getData());
                }

                @Override
                public void onFailure(HttpInfo info) throws IOException {
                    Logger.e("手机号注册失败："+info.getRetDetail());
                    Toast.makeText(mView.getActivity(),"注册失败",Toast.LENGTH_SHORT).show();
                }
            });
        }else {
            Toast.makeText(mView.getActivity(),"手机号不正确",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * id 需要记录的ID
     */
    @Override
    public void refRecordById(String id){
        // Forwards the id to the presenter of the shown tab's fragment. The my-info (0), event (1)
        // and start (-1) indexes match no case and do nothing, and a null fragment is skipped.
        switch (mRadioCheckIndex){
            case 2://推荐
                if(mRecommendFragment!=null){
                    mRecommendFragment.getPresenter().getRecordInfoById(id);
                }
                break;
            case 3://关注
                if(mFollowFragment!=null){
                    mFollowFragment.getPresenter().getRecordInfoById(id);
                }
                break;
            case 4://角色
                if(mCharacterFragment!=null){
                    Logger.e("mRecommendFragment!=null，下面调用方法");
                    mCharacterFragment.getPresenter().getRecordInfoByIdSetCharacter3(id);
                    Logger.e("mRecommendFragment!=null，上面调用方法");
                }
                break;
        }
    }

    @Override
    public void refMyFragment(){
        // Only when my info is the current tab, a new MyTabFragment replaces both the field's old
        // instance and the one in the container.
        if(mRadioCheckIndex==0)
        changeFragmentLayout(mUserFragment=new MyTabFragment());
    }

    @Override
    public void resumeFragment(){
        // Replaces any held instances of four tab fragments with new ones; the event fragment is
        // not created here.
        mUserFragment=new MyTabFragment();
        mRecommendFragment=new RecommendFragment(0);
        mFollowFragment=new RecommendFragment(1);
        mCharacterFragment=new CharacterFragment3();
    }

    /**
     *  物理按键监听
     */
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back and Escape are both consumed and open the exit popup; any other key returns false
        // so the caller can handle it.
        if( (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE ) ){
            PopWindowUtil.showExitAppWindow(mView.getActivity(),mView.getRootView());
            return true;
        }
        return false;
    }

}
