/*
 * Drives the launch screen: it reports a first entry, checks login for the device UUID and stores
 * a logged-in user in Consts. It then routes to the next screen, either directly or after a VIP
 * query through EfunboxUtil. getScheme takes a link from the intent data, or on the BAIDU channel
 * from a "url" extra, and uses its "type" query parameter to fill ThroughUtil.mThroughTypeBean. It
 * then opens RecordActivity, MainActivity or SmallFullVideoActivity and finishes this activity.
 * initServiceText turns each 《…》 title in mServiceText into a clickable span, which lookPrivacy
 * opens in WebActivity.
 */
package com.ixrotro.reader.presenter;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.baidu.duer.membersdk.MemberSdkManager;
import com.ixrotro.reader.activity.MainActivity;
import com.ixrotro.reader.activity.RecordActivity;
import com.ixrotro.reader.activity.SmallFullVideoActivity;
import com.ixrotro.reader.activity.WebActivity;
import com.ixrotro.reader.apiserver.ActivityEventServerImpl;
import com.ixrotro.reader.apiserver.OrderApiServerImpl;
import com.ixrotro.reader.apiserver.UserApiServerImpl;
import com.ixrotro.reader.base.BaseActivity;
import com.ixrotro.reader.base.BasePresenter;
import com.ixrotro.reader.bean.ChannelCodeEnum;
import com.ixrotro.reader.bean.HttpResultBean;
import com.ixrotro.reader.bean.ThroughType;
import com.ixrotro.reader.bean.ThroughTypeBean;
import com.ixrotro.reader.bean.UserBean;
import com.ixrotro.reader.contract.SplashContract;
import com.ixrotro.reader.interfaces.EfunboxInterfaces;
import com.ixrotro.reader.util.Consts;
import com.ixrotro.reader.util.DeviceUuidFactory;
import com.ixrotro.reader.util.EfunboxUtil;
import com.ixrotro.reader.util.ThroughUtil;
import com.google.gson.reflect.TypeToken;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashPresenter extends BasePresenter implements SplashContract.Presenter {

    /**
     * Start offsets of 《 and 》 in mServiceText, recomputed by each initServiceText call; entry i
     * of both lists bounds the i-th linked title.
     */
    List<Integer> leftBrackets = new ArrayList<>();
    List<Integer> rightBrackets = new ArrayList<>();
    /**
     * Holds exactly two 《…》 pairs, and only those become links, not the “…” quoted titles;
     * lookPrivacy maps the first pair to the service agreement URL and the second to the privacy
     * URL.
     */
    String mServiceText = "隐私政策" + "隐私充分理解“服务协议”和“隐私政策”各条款，包括但不限于：为了向充分理解“服务协议”和“隐私政策”各条款，包括但不限于：为了向你提供内容等服务，充分理解《服务协议》和《隐私政策》各条款。点击同意开始接受我们的服务。";

    UserApiServerImpl mUserApi = new UserApiServerImpl();
    OrderApiServerImpl mOrderApi = new OrderApiServerImpl();
    ActivityEventServerImpl mEventApi = new ActivityEventServerImpl();

    @Override
    public void getUserInfo(final Intent intent) {

        // The first-enter report only logs in both callbacks, and routing does not wait for it.
        mUserApi.postFirstEnter(new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                Logger.e("postFirstEnter-success-info.get:" + info.getRetDetail());
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                Logger.e("postFirstEnter-onFailure--info.get:" + info.getRetDetail());
            }
        });
        // This login check alone decides when and how routing happens.
        mUserApi.isLogin(mView.getActivity(), DeviceUuidFactory.getUuid(), new Callback() {
            @Override
            public void onSuccess(final HttpInfo info) throws IOException {
                // Set once getScheme has already run, so the finally block does not route a second
                // time.
                boolean routed = false;
                try {
                    JSONObject jsonObject = new JSONObject(info.getRetDetail());
                    // Any code but 200 (300, or an error) is treated as not logged in. Outside the
                    // Baidu channel, routing starts here, and getYFVip in finally is then skipped.
                    if(!jsonObject.getString("code").equals("200") && jsonObject.getInt("code") != 200){
                        //非百度渠道，走这里
                        if(!Consts.getUmengChannel().equals(ChannelCodeEnum.BAIDU.getChannelCode())){
                            getScheme(intent);
                            routed = true;
                        }
                    }else{
                        // On code 200 the data is taken as the logged-in user, and its uid and
                        // bean are stored globally in Consts.
                        HttpResultBean<UserBean> result = info.getRetDetail(new TypeToken<HttpResultBean<UserBean>>(){}.getType());
                        Consts.setUID(result.getData().getUid());
                        Consts.setmConstsUserBean(result.getData());

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }finally {
                    // In finally, the VIP check runs after success, a Baidu not-logged-in code or a
                    // JSON parse error; onFailure also runs it, so routing always goes on, once.
                    if(!routed){
                        getYFVip(intent);
                    }
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // A failed login request still goes on to routing once the VIP check answers.
                getYFVip(intent);
            }
        });



    }

    /**
     * Both outcomes of the VIP query lead to getScheme; the result is not read here, so a failed
     * query only delays routing.
     */
    private void getYFVip(Intent intent){
        //获取是否是会员
        EfunboxUtil.getYFVip(mView.getActivity(), new EfunboxInterfaces.getYFVipInterfaces() {
            @Override
            public void success() {
                Logger.e("获取是否是示例VIP success");
                getScheme(intent);
            }

            @Override
            public void error() {
                Logger.e("获取是否是示例VIP error");
                getScheme(intent);
            }
        });
    }


    private void getScheme(Intent intent){
        Uri intentUri = null;
        if(intent != null){
            // Outside the BAIDU channel the link is the intent's data URI; on that channel the
            // data URI is ignored and only the "url" extra counts.
            if(!Consts.getUmengChannel().equals(ChannelCodeEnum.BAIDU.getChannelCode())){
                intentUri = intent.getData();
            }else{
                //百度渠道的情况
                if(intent != null){
                    if(intent.hasExtra("apk_active_info")){
                        String bdActiveInfo = intent.getStringExtra("apk_active_info");
                        // The activation info extra is handed to MemberSdkManager before routing,
                        // whether or not a "url" extra follows.
                        MemberSdkManager.getInstance().setShowParameter(bdActiveInfo);
                    }
                }

                //从url参数取跳转地址
                if(intent.getStringExtra("url") != null && !intent.getStringExtra("url").equals("")){
                    intentUri = Uri.parse(intent.getStringExtra("url"));
                }

            }
        }


        if(intentUri != null){
            String type = intentUri.getQueryParameter("type");
            // A URI without "type", or with an unknown type, goes to the home page.
            if(intentUri.getQueryParameter("type") != null){
                // Each typed link gets a fresh bean, so fields from an earlier route never carry
                // over. Each branch then sets the type code and only the query parameters its
                // route needs; for example, TYPEB stores userReadId alone.
                ThroughUtil.mThroughTypeBean = new ThroughTypeBean();
                if(type.equals(ThroughType.TYPEA.getTypeCode())){
                    Logger.e("进入了TypeA类型");
                    ThroughUtil.mThroughTypeBean.setmThroughType(ThroughType.TYPEA.getTypeCode());
                    ThroughUtil.mThroughTypeBean.setExampleId(intentUri.getQueryParameter("exampleId"));
                    ThroughUtil.mThroughTypeBean.setBackModel(intentUri.getQueryParameter("backModel"));
                    Logger.e("getIntentUri.getQueryParameter(\"exampleId\"):" + intentUri.getQueryParameter("exampleId"));
                    Logger.e("getIntentUri.getQueryParameter(\"backModel\"):" + intentUri.getQueryParameter("backModel"));

                    ((BaseActivity)mView.getActivity()).toNextActivity(RecordActivity.class);

                }else if(type.equals(ThroughType.TYPEB.getTypeCode())){
                    Logger.e("进入了TypeB类型");
                    ThroughUtil.mThroughTypeBean.setmThroughType(ThroughType.TYPEB.getTypeCode());
                    ThroughUtil.mThroughTypeBean.setUserReadId(intentUri.getQueryParameter("userReadId"));
                    ((BaseActivity)mView.getActivity()).toNextActivity(MainActivity.class);
                }else if(type.equals(ThroughType.TYPEC.getTypeCode())){//跳转小视频全屏页
                    ThroughUtil.mThroughTypeBean.setmThroughType(ThroughType.TYPEC.getTypeCode());
                    ThroughUtil.mThroughTypeBean.setUserReadId(intentUri.getQueryParameter("userReadId"));
                    ThroughUtil.mThroughTypeBean.setBackModel(intentUri.getQueryParameter("backModel"));
                    ((BaseActivity)mView.getActivity()).toNextActivity(SmallFullVideoActivity.class);
                }else if(type.equals(ThroughType.TYPED.getTypeCode())){//跳主页
                    ThroughUtil.mThroughTypeBean.setmThroughType(ThroughType.TYPED.getTypeCode());
                    ThroughUtil.mThroughTypeBean.setEventPosition(intentUri.getQueryParameter("eventPosition"));

                    ((BaseActivity) mView.getActivity()).toNextActivity(MainActivity.class);

                }else{//未知类型，进入首页
                    // The bean made above is dropped, so no route data is left in ThroughUtil for
                    // an unknown type.
                    ThroughUtil.mThroughTypeBean = null;
                    ((BaseActivity)mView.getActivity()).toNextActivity(MainActivity.class);
                }
            }else{//直接正常启动，routeToHome


                Logger.e("跳转首页");
                ((BaseActivity)mView.getActivity()).toNextActivity(MainActivity.class);
            }
        }else{
            // With no link, defaultIndex is copied to MainActivity unchanged, and it is -1 when
            // the extra is absent.
            int index = intent.getIntExtra("defaultIndex",-1);
            Intent toIntent = new Intent(mView.getActivity(),MainActivity.class);
            toIntent.putExtra("defaultIndex", index);
            mView.getActivity().startActivity(toIntent);


        }
        // Runs after every branch, so the launch screen closes once the next activity has been
        // requested.
        mView.getActivity().finish();
    }

    @Override
    public void initServiceText(TextView textView) {
        // Clicks are handled by the spans through LinkMovementMethod, not by the view itself.
        textView.setClickable(false);
        leftBrackets = getChildIndexFromString(mServiceText, "《");
        rightBrackets = getChildIndexFromString(mServiceText, "》");
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(mServiceText);
        // Spans pair the i-th 《 with the i-th 》, so every 《 needs a 》 after it. The end is the 》
        // offset plus 1, so the closing bracket is inside the span; for example, "a《b》《c》" gets
        // end-exclusive spans 1 to 4 and 4 to 7.
        for (int i = 0; i < leftBrackets.size(); ++i) {
            final int finalI = i;
            sb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // finalI is the title's order in the text, 0 or 1 here, which lookPrivacy maps
                    // to a URL.
                    lookPrivacy(finalI);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                    ds.setColor(Color.parseColor("#68a5dc"));
                }
            }, leftBrackets.get(i), rightBrackets.get(i) + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(sb);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.parseColor("#ffffff"));
    }


    /**
     * 获取字符串 str 在 总字符串 sourceStr 中的所有下标
     */
    private List<Integer> getChildIndexFromString(String sourceStr, String str) {
        // Scans left to right and restarts each search just past the last match, so matches never
        // overlap. For example, searching "《" in "a《b》《c》" gives [1, 4], and no match gives an
        // empty list.
        int index = 0;
        List<Integer> result = new ArrayList<>();
        while (sourceStr.indexOf(str, index) != -1) {
            index = sourceStr.indexOf(str, index);
            result.add(index);
            index += str.length();
        }
        return result;
    }

    private void lookPrivacy(int index) {
        String targetUrl = "";
        // Any index other than 0 or 1 leaves targetUrl empty, and WebActivity still opens with it.
        switch (index) {
            case 0:
                targetUrl = Consts.getAgreementServicesUrl();
                break;
            case 1:
                targetUrl = Consts.getPrivServiceUrl();
                break;
        }
        Intent intent = new Intent(mView.getActivity(), WebActivity.class);
        intent.putExtra("loadUrl", targetUrl);
        mView.getActivity().startActivity(intent);
    }
}
