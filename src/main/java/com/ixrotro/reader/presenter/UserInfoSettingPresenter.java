/*
 * Handles the user-profile screen: it fetches, updates, registers and signs the user out through
 * UserApiServerImpl and UserInfoSettingModel. Each successful response writes the user into the
 * Consts store, and most also notify the view. getMyInfo and upadteMyInfo also record the grade
 * for getGradeEnum. getBaiDuPhone feeds the phone it fetches into registerMobile. checkLogin
 * restores the user for this device when the server knows it, and always follows up with a
 * membership lookup.
 */
package com.ixrotro.reader.presenter;

import android.content.Intent;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ixrotro.reader.apiserver.UserApiServerImpl;
import com.ixrotro.reader.base.BaseActivity;
import com.ixrotro.reader.base.BasePresenter;
import com.ixrotro.reader.bean.HttpResultBean;
import com.ixrotro.reader.bean.MyInfoBean;
import com.ixrotro.reader.bean.UserBean;
import com.ixrotro.reader.contract.UserInfoSettingContract;
import com.ixrotro.reader.model.UserInfoSettingModel;
import com.ixrotro.reader.util.Consts;
import com.ixrotro.reader.util.DeviceUuidFactory;
import com.ixrotro.reader.util.EfunboxUtil;
import com.ixrotro.reader.util.MMKVUtil;
import com.google.gson.reflect.TypeToken;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class UserInfoSettingPresenter extends BasePresenter<UserInfoSettingContract.View> implements UserInfoSettingContract.Presenter {

    UserInfoSettingModel mModel=new UserInfoSettingModel();

    UserApiServerImpl mUserApi=new UserApiServerImpl();

    /**
     * Null until getMyInfo or upadteMyInfo succeeds. After that it holds the grade from the latest
     * user returned.
     */
    String mGradeEnum;

    @Override
    public void getMyInfo() {
        mUserApi.getMyInfo(mView.getActivity(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                HttpResultBean<MyInfoBean> bean=info.getRetDetail(new TypeToken<HttpResultBean<MyInfoBean>>(){}.getType());
                // The user is stored globally before the view is notified, so code run from
                // getUserInfoSuccess sees the new user.
                Consts.setmConstsUserBean(bean.getData().getUser());
                mView.getUserInfoSuccess(bean.getData().getUser());
                mGradeEnum=bean.getData().getUser().getGrade();

            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {

            }
        });
    }

    @Override
    public String getGradeEnum() {
        return mGradeEnum;
    }

    @Override
    public void upadteMyInfo(UserBean bean) {

        // The activity must be a BaseActivity, because its Gson instance serializes the request
        // body.
        mModel.updateMyInfo(mView.getActivity(), ((BaseActivity)mView.getActivity()).getGson().toJson(bean), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                HttpResultBean<UserBean> result=info.getRetDetail(new TypeToken<HttpResultBean<UserBean>>(){}.getType());
                Consts.setmConstsUserBean(result.getData());
                mView.getUserInfoSuccess(result.getData());
                mGradeEnum=result.getData().getGrade();
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {

            }
        });
    }

    @Override
    public void activityDestory() {
        // Other screens listening for this action can refresh their user info after this screen
        // closes.
        Intent intent=new Intent("com.ixrotro.reader.back.home.ref.user.info");
        mView.getActivity().sendBroadcast(intent);
    }


    @Override
    public void loginOut() {
        mUserApi.userLoginOut(mView.getActivity(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                // Logout clears the stored user, falls back to the default UID, notifies the view,
                // and only then clears the VIP flag.
                Consts.setmConstsUserBean(null);
                Consts.setUID(Consts.getDefaultUid());
                mView.loginOutSuccess();
                Consts.setIsYFVip(false);
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {

            }
        });
    }

    @Override
    public void getBaiDuPhone(String baiduId) {
        mUserApi.getBaiDuUserPhone(mView.getActivity(), baiduId, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                // The "data" field is read as a string and parsed again, which works whether the
                // server sends an object or its JSON text.
                JSONObject jsonObject= JSONObject.parseObject(info.getRetDetail());
                String dataJson= jsonObject.getString("data");
                JSONObject data= JSONObject.parseObject(dataJson);
                String phone=data.getString("phone");
                registerMobile(phone);
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                Logger.e("获取百度手机号失败："+info.getRetDetail());

            }
        });
    }

    @Override
    public void registerMobile(String mobileNo) {
        // An invalid number only shows a toast, and no request is sent.
        if (!EfunboxUtil.isMobileNO(mobileNo)){
            Toast.makeText(mView.getActivity(),"手机号不正确",Toast.LENGTH_SHORT).show();
            return ;
        }
        Map<String, String> map = new HashMap<>();
        map.put("deviceCode", DeviceUuidFactory.getUuid());
        map.put("channel", Consts.getUmengChannel());
        map.put("mobileNo",mobileNo);
        // A null or empty "user_grade" in MMKV falls back to PRIMARY_FIRST_GRADE.
        if (MMKVUtil.getInstance().decodeString("user_grade")==null||MMKVUtil.getInstance().decodeString("user_grade").equals("")){
            map.put("grade", "PRIMARY_FIRST_GRADE");
        }else{
            map.put("grade", MMKVUtil.getInstance().decodeString("user_grade"));
        }

        String jsonParam = ((BaseActivity) mView.getActivity()).getGson().toJson(map);
        mUserApi.registerMobile(mView.getActivity(), jsonParam, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                HttpResultBean<UserBean> bean= info.getRetDetail(new TypeToken<HttpResultBean<UserBean>>(){}.getType());
                Consts.setUID(bean.getData().getUid());
                // The masked mobile number becomes the nickname before the user is stored. Unlike
                // the other calls, this path does not notify the view.
                String mobile = EfunboxUtil.setPhoneMiddle(bean.getData().getMobile());//设置用户名
                bean.getData().setNickName(mobile);
                Consts.setmConstsUserBean(bean.getData());
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                Toast.makeText(mView.getActivity(),"注册失败",Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void userCancellation() {
        mUserApi.userCancellation(mView.getActivity(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                // Account cancellation resets local state the same way loginOut does.
                Logger.e("注销成功："+info.getRetDetail());
                Consts.setmConstsUserBean(null);
                Consts.setUID(Consts.getDefaultUid());
                mView.loginOutSuccess();
                Consts.setIsYFVip(false);
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                Logger.e("注销失败："+info.getRetDetail());
            }
        });
    }

    @Override
    public void checkLogin() {
        mUserApi.isLogin(mView.getActivity(), DeviceUuidFactory.getUuid(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                try {
                    Logger.e("info:"+info.getRetDetail());
                    org.json.JSONObject jsonObjectError=new org.json.JSONObject(info.getRetDetail());
                    // The string check matches code sent as "300" or as the number 300 (getString
                    // turns it into text). A missing "code" throws JSONException, which skips the
                    // user update.
                    if (jsonObjectError.getString("code").equals("300")||jsonObjectError.getInt("code")==300){
                        //获取失败，未登录
                    }else{
                        // Any code other than 300 counts as logged in, and the body is parsed
                        // again as a typed result.
                        HttpResultBean<UserBean> bean=info.getRetDetail(new TypeToken<HttpResultBean<UserBean>>(){}.getType());
                        Consts.setUID(bean.getData().getUid());
                        Consts.setmConstsUserBean(bean.getData());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }finally {
                    // In finally, the membership lookup runs whether login was found, absent or
                    // failed to parse, and onFailure does the same.
                    EfunboxUtil.getYFVip(mView.getActivity(),null);//获取会员信息
                }

            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                EfunboxUtil.getYFVip(mView.getActivity(),null);//获取会员信息

            }
        });
    }
}
