/*
 * Signs a user in through the Genie assistant's authorization service, opens Genie's QR-code
 * payment screen, and fetches the Genie user and device open ids. getUserId and getDevieId store
 * those ids in Consts from asynchronous callbacks, and TMailLogin reads them back when it builds
 * its server request, so the ids are present only if those lookups have answered first. Login is a
 * chain of callbacks: the permission grant, then a server call that exchanges the access token for
 * the app's user, then a membership check that sets the VIP flag. A missing authorization module,
 * a thrown request or a refusal each fall back to LoginAlertActivity.
 */
package com.ixrotro.reader.tmailsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.ailabs.genie.assistant.sdk.account.UserInfoManager;
import com.alibaba.ailabs.genie.assistant.sdk.agis.IResponseCallback;
import com.alibaba.ailabs.genie.authservice.api.AuthProtocolParameters;
import com.alibaba.ailabs.genie.authservice.api.AuthResponse;
import com.alibaba.ailabs.genie.authservice.api.IRequestPermissionListener;
import com.alibaba.ailabs.genie.authservice.api.IRequestPermissions;
import com.alibaba.genie.waft.gcs.rpc.GenieServiceLoader;
import com.ixrotro.reader.activity.LoginAlertActivity;
import com.ixrotro.reader.apiserver.OrderApiServerImpl;
import com.ixrotro.reader.apiserver.UserApiServerImpl;
import com.ixrotro.reader.bean.HttpResultBean;
import com.ixrotro.reader.bean.UserBean;
import com.ixrotro.reader.util.Consts;
import com.ixrotro.reader.util.DeviceUuidFactory;
import com.ixrotro.reader.util.EfunboxUtil;
import com.ixrotro.reader.util.MMKVUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 天猫精灵登录和支付
 */
public class TMailSDKUtil {

    /**
     * Request code for the payment screen: tmailPay passes it to startActivityForResult, so the
     * calling activity's onActivityResult can recognise the payment result by this value.
     */
    public static int TMAIL_PAY_RESULT_CODE = 6529;

    /**
     * 登录方法
     *
     * @param context
     */
    public static void TMailLogin(final Context context) {
        Logger.e("调用天猫登录放大----TMailLogin");
            // Created before the module check and captured by the nested callback, which uses it
            // only after permission is granted.
            UserApiServerImpl userApi = new UserApiServerImpl();
            String appSecret = TMailConstants.appSecret;
            List<String> scopes = new ArrayList<String>();
            scopes.add("profile:phone_number:read");

            // A null result is treated as the device lacking the authorization module, and the
            // user is sent to the app's own login page instead.
            IRequestPermissions requestPermissions = GenieServiceLoader.load(IRequestPermissions.class);
            Logger.e("requestPermissions==null???---" + (requestPermissions == null));
            if (requestPermissions == null) {
                Logger.e("没有授权服务模块，请升级系统版本");
                context.startActivity(new Intent(context, LoginAlertActivity.class));
                return;

            }
            // Asks only for the phone-number read scope, in native mode, using the secret from
            // TMailConstants.
            AuthProtocolParameters parameters = new AuthProtocolParameters("NATIVE", appSecret, scopes);

            try {

                // Everything that depends on the user's answer happens inside this listener.
                requestPermissions.requestPermissions(parameters, new IRequestPermissionListener() {
                    @Override
                    public void authServiceResponse(AuthResponse authResponse) {
                        Logger.e(" authResponse = " + authResponse);
                        // On a grant the access token is read from the response data; any other
                        // outcome is handled as a refusal.
                        if (authResponse.isSuccess()) {
                            String token = authResponse.getData().getApiAccessToken();
                            Gson gson = new Gson();

                            Map<String, String> tMailparams = new HashMap<>();
                            tMailparams.put("accessToken", token);
                            // These open ids are the values getDevieId and getUserId last stored
                            // in Consts, so those lookups must have answered before login for real
                            // ids to be sent.
                            tMailparams.put("deviceOpenId", Consts.getTmailDeviceId());
                            tMailparams.put("userOpenId", Consts.getTmailUserId());
                            tMailparams.put("packageName", Consts.getmApplicAtion().getPackageName());
                            tMailparams.put("deviceCode", DeviceUuidFactory.getUuid());
                            // A null or empty stored grade falls back to PRIMARY_FIRST_GRADE, so
                            // the request always carries a grade; a non-empty stored grade is sent
                            // unchanged.
                            if (MMKVUtil.getInstance().decodeString("user_grade") != null && !MMKVUtil.getInstance().decodeString("user_grade").equals("")) {
                                tMailparams.put("grade", MMKVUtil.getInstance().decodeString("user_grade"));
                            } else {
                                tMailparams.put("grade", "PRIMARY_FIRST_GRADE");
                            }

                            // Exchanges the token and ids for the app's user record; a failure
                            // here is only logged, so the user sees no message and is not sent to
                            // the fallback login page.
                            userApi.getTMailPhone(gson.toJson(tMailparams), new Callback() {
                                @Override
                                public void onFailure(HttpInfo info) throws IOException {

                                    Logger.e("获取天猫手机号失败--info:" + info.getRetDetail());

                                }

                                @Override
                                public void onSuccess(HttpInfo info) throws IOException {
                                    Logger.e("获取天猫手机号成功哦--info:" + info.getRetDetail());
                                    //解析返回结果
                                    HttpResultBean bean = info.getRetDetail(new TypeToken<HttpResultBean<UserBean>>() {
                                    }.getType());
                                    // When the server reports failure, its message is shown and
                                    // the chain stops, leaving the stored user, uid and VIP flag
                                    // as they were.
                                    if (!bean.getSuccess()) {
                                        Toast.makeText(context,bean.getMessage(),Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    // The data is cast to UserBean because the body was parsed as
                                    // HttpResultBean<UserBean>; the user and its uid are stored
                                    // before the membership check starts.
                                    Consts.setmConstsUserBean((UserBean) bean.getData());
                                    Consts.setUID(((UserBean) bean.getData()).getUid());
                                    Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
                                    OrderApiServerImpl orderApiServer = new OrderApiServerImpl();
                                    orderApiServer.getAuth(new Callback() {
                                        // A failed membership check leaves the VIP flag at its
                                        // previous value.
                                        @Override
                                        public void onFailure(HttpInfo info) throws IOException {
                                        }

                                        @Override
                                        public void onSuccess(HttpInfo info) throws IOException {
                                            HttpResultBean bean = info.getRetDetail(new TypeToken<HttpResultBean<String>>() {
                                            }.getType());
                                            Logger.e("获取是否有权限info.getRetDetail():" + info.getRetDetail());
                                            Logger.e("bean.getData():" + (String) bean.getData());
                                            // Any non-empty data string marks the user as VIP;
                                            // null or empty data clears the flag, since
                                            // TextUtils.isEmpty is true for both.
                                            if (!TextUtils.isEmpty((String) bean.getData())) {
                                                Consts.setIsYFVip(true);
                                            } else {
                                                Consts.setIsYFVip(false);
                                            }
                                        }
                                    });
                                    // Runs as soon as the membership request is sent, without
                                    // waiting for its result, so it may see the VIP flag from
                                    // before this login.
                                    EfunboxUtil.checkEvents(context);

                                }
                            });
                        } else {
                            //用户不授权跳转自己登录页
                            Logger.e("用户拒绝天猫精灵授权,调用自己的手机号登录");
                            Intent loginIntent = new Intent(context, LoginAlertActivity.class);
                            context.startActivity(loginIntent);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("不是空的，但是异常了=" + e.getMessage());
                // As when the module is missing or the user refuses: the app's own login page.
                context.startActivity(new Intent(context, LoginAlertActivity.class));
            }


        // This start-service call runs on every login attempt that has the authorization module,
        // whether or not the permission request threw; the null fallback returns before it.
        Intent intent = new Intent();
        intent.setPackage("com.alibaba.ailabs.genie.smartapp");  //包名是天猫精灵的 不可修改(重要)
        intent.setAction("com.alibaba.ailabs.genie.authservice.intent.action.AuthPermissionService");//别修改 这个是唯一标签(重要)
        // setPackage makes the intent target one app, which startService requires on newer Android
        // releases that reject intents naming only an action.
        context.startService(intent);

    }

    /**
     * 天猫支付方法
     * @param activity
     * @param json
     */
    public static void tmailPay(final Activity activity, String json) {
        Intent schemeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("genie://com.alibaba.ailabs.genie.commonpay/qrcode"));
        Logger.e("json:" + json);
        schemeIntent.putExtra("data", json);//data自定义数据内容
        // 启动Activity
        activity.startActivityForResult(schemeIntent, TMAIL_PAY_RESULT_CODE);
    }

    /**
     * 获取天猫用户 openId
     * @param context
     */

    public static void getUserId(Context context) {

        // Asks Genie for the USER_ID identification tied to this app's package name; the answer
        // arrives later in the callback, not as a return value.
        UserInfoManager.getInstance(context).getIdentifciationID("USER_ID", context.getPackageName()
                , "PACKAGE_NAME", new IResponseCallback() {

                    @Override
                    public void onResponseCallback(int requestCode, int resultCode, String response) {
                        // The request and result codes are not consulted; the open id is taken
                        // from commands[0].payload.openId, so a response
                        // {"commands":[{"payload":{"openId":"u1"}}]} stores "u1".
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("commands");
                            Consts.setTmailUserId(jsonArray.getJSONObject(0).getJSONObject("payload").get("openId").toString());
                        } catch (JSONException e) {
                            // JSON that fails to parse or lacks these keys is only logged, so
                            // Consts keeps its previous user id.
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * 获取天猫device openId
     * @param context
     */

    public static void getDevieId(Context context) {

        // Same lookup as getUserId but for DEVICE_ID, storing the result as the device open id
        // that TMailLogin sends as deviceOpenId.
        UserInfoManager.getInstance(context).getIdentifciationID("DEVICE_ID", context.getPackageName()
                , "PACKAGE_NAME", new IResponseCallback() {

                    @Override
                    public void onResponseCallback(int requestCode, int resultCode, String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("commands");
                            Consts.setTmailDeviceId(jsonArray.getJSONObject(0).getJSONObject("payload").get("openId").toString());
                        } catch (JSONException e) {
                            // A parse failure leaves the stored device id as it was.
                            e.printStackTrace();
                        }

                    }
                });
    }

}
