/*
 * Static helpers that rescale display metrics, validate and mask phone numbers and emails, map
 * grade names, and route login and payment by release channel. The channel checks compare
 * Consts.getUmengChannel() with ChannelCodeEnum codes, and VIP status comes from BAIDU user info
 * or from the isYFVip flag that getYFVip sets. Network calls go through OrderApiServerImpl and
 * ActivityEventServerImpl, and their results are written back into Consts. checkEvents and
 * toWebFlowerActivity report progress with broadcasts, and other screens listen for those actions.
 */
package com.ixrotro.reader.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.ixrotro.reader.activity.LoginQRAlertActivity;
import com.ixrotro.reader.activity.PayActivity;
import com.ixrotro.reader.activity.TmailPayActivity;
import com.ixrotro.reader.activity.WebActivity;
import com.ixrotro.reader.apiserver.ActivityEventServerImpl;
import com.ixrotro.reader.apiserver.OrderApiServerImpl;
import com.ixrotro.reader.bean.ChannelCodeEnum;
import com.ixrotro.reader.bean.EventListBean;
import com.ixrotro.reader.bean.HttpResultBean;
import com.ixrotro.reader.botsdk.BotRegisterListener;
import com.ixrotro.reader.interfaces.EfunboxInterfaces;
import com.ixrotro.reader.miutil.MiSoundSDKUtil;
import com.ixrotro.reader.popwindow.PopWindowUtil;
import com.ixrotro.reader.presenter.PopWindowPresneter;
import com.ixrotro.reader.tmailsdk.TMailSDKUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EfunboxUtil {
    /**
     * 初始化屏幕宽高
     *
     * @param context 当前上下文
     */
    public static void initDesignSize(Context context) {
        // Scales the app to a 1280x720 design. On a wider-than-design screen it fits to height,
        // otherwise to width. For 1024x768, ratio 1.333 ≤ 1.778, so density = 1024/1280 = 0.8. For
        // 2560x1080, ratio 2.37 > 1.778, so density = 1080/720 = 1.5.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float ratioWidth = 1280;
        float ratioHeigth = 720;
        if ((ratioWidth * 1.0f / ratioHeigth) >= (metrics.widthPixels * 1.0f / metrics.heightPixels)) {
            setDisplay(context, metrics.widthPixels * 1.0f / ratioWidth);
        } else {
            setDisplay(context, metrics.heightPixels * 1.0f / ratioHeigth);
        }
    }


    /**
     * Mutates the Resources' shared DisplayMetrics in place, so every later dp and sp conversion
     * through these resources uses the new density. For example, density 0.8 gives xdpi = ydpi =
     * 128 and densityDpi = 128.
     */
    public static void setDisplay(Context context, float density) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        dm.density = density;
        dm.scaledDensity = dm.density;
        dm.xdpi = dm.density * 160f;
        dm.ydpi = dm.xdpi;
        dm.densityDpi = Float.valueOf(dm.xdpi).intValue();
    }

    /**
     * 判断手机号码是否合法
     *
     * @param mobileNO
     * @return
     */
    public static boolean isMobileNO(String mobileNO) {
        if (TextUtils.isEmpty(mobileNO))
            return false;

        // Accepts exactly 11 digits: a three-digit prefix from the listed ranges plus eight more.
        // "13812345678" matches, while "15412345678" fails because 15 excludes 4, and null or ""
        // returns false before the regex runs.
        return mobileNO.matches("^((13[0-9])|(15[0-35-9])|(18[0-9])|(17[0-8])|(14[57]))\\d{8}$");
    }

    /**
     * 获取中文年级的服务端Grade枚举
     *
     * @param cnGrade
     * @return
     */
    public static String getEnumByCNGrade(String cnGrade) {
        String grade;
        // Unknown names map to "undefinde". A null argument throws NullPointerException because a
        // String switch calls hashCode.
        switch (cnGrade) {
            case "学前":
                grade = "PRESCHOOL";
                break;
            case "一年级":
                grade = "PRIMARY_FIRST_GRADE";
                break;
            case "二年级":
                grade = "PRIMARY_SECOND_GRADE";
                break;
            case "三年级":
                grade = "PRIMARY_THREE_GRADE";
                break;
            case "四年级":
                grade = "PRIMARY_SENIOR_GRADE";
                break;
            default:
                grade = "undefinde";
                break;
        }
        return grade;
    }

    /**
     * 将年级枚举转换为中文
     *
     * @param gradeEnum
     * @return
     */
    public static String getCNGradeByEnum(String gradeEnum) {
        String grade;
        // Inverse of getEnumByCNGrade for the same five values, so a round trip returns the
        // original Chinese name; unknown input gives "undefinde".
        switch (gradeEnum) {
            case "PRESCHOOL":
                grade = "学前";
                break;
            case "PRIMARY_FIRST_GRADE":
                grade = "一年级";
                break;
            case "PRIMARY_SECOND_GRADE":
                grade = "二年级";
                break;
            case "PRIMARY_THREE_GRADE":
                grade = "三年级";
                break;
            case "PRIMARY_SENIOR_GRADE":
                grade = "四年级";
                break;
            default:
                grade = "undefinde";
                break;
        }
        return grade;
    }


    /**
     * 将年级枚举转换为列表下标
     * @param gradeEnum
     * @return
     */
    public static int getIndexGradeByEnum(String gradeEnum){
       int i;
       // Index order puts the four primary grades at 0–3 and PRESCHOOL last at 4; unknown values
       // give -1, which callers must handle before indexing a list.
       switch (gradeEnum) {
                case "PRESCHOOL":
                    i = 4;
                    break;
                case "PRIMARY_FIRST_GRADE":
                    i = 0;
                    break;
                case "PRIMARY_SECOND_GRADE":
                    i = 1;
                    break;
                case "PRIMARY_THREE_GRADE":
                    i = 2;
                    break;
                case "PRIMARY_SENIOR_GRADE":
                    i = 3;
                    break;
                default:
                    i = -1;
                    break;
            }

            return i;
    }

    public static boolean checkLogin(Context mContext,View bindingView) {

        // Not logged in means UID equals the default uid. In that case the channel's login flow
        // starts as a side effect and false is returned at once, without waiting for login to
        // finish.
        if (!Consts.getUID().equals(Consts.getDefaultUid())) {
            return true;
        } else {
            //跳转到登录的页面
            userLogin(mContext,bindingView);
            return false;
        }

    }

    public static boolean checkIsVip() {

        // The BAIDU channel reads isVip == 1 from the stored user info, and a null bean or null
        // user info counts as not VIP. All other channels use the flag last written by getYFVip.
        if (Consts.getUmengChannel().equals(ChannelCodeEnum.BAIDU.getChannelCode())) {

            return Consts.getmConstsBaiDuUserBean() != null && Consts.getmConstsBaiDuUserBean().getUserInfo() != null && Consts.getmConstsBaiDuUserBean().getUserInfo().getIsVip() == 1;

        } else {

            return Consts.isIsYFVip();
        }

    }

    /**
     * Shared across calls and passed to the MISOUND login window. It stays null unless
     * setMISoundLoginCallBack ran and clearMISoundLoginCallBack has not cleared it since.
     */
    static PopWindowPresneter.MISoundLoginCallBack miSoundLoginCallBack;

    /**
     * 登录处理
     *
     * @param mContext
     */
    public static void userLogin(Context mContext,View bindingView) {

        // Picks the login flow by channel. HUAWEI_LIANYUN and any channel not listed fall through
        // and do nothing.
        if (Consts.getUmengChannel().equals(ChannelCodeEnum.BAIDU.getChannelCode())) {
            //百度登录
            BotRegisterListener.getBaiDuVipInfo();
        } else if (Consts.getUmengChannel().equals(ChannelCodeEnum.TMAIL.getChannelCode())) {
            TMailSDKUtil.TMailLogin(mContext);
        } else if (Consts.getUmengChannel().equals(ChannelCodeEnum.MISOUND.getChannelCode())){
            PopWindowUtil.miSoundLoginWindow(mContext,bindingView,MiSoundSDKUtil.MI_SOUND_QRCODE_TYPE,miSoundLoginCallBack);
        } else if (Consts.getUmengChannel().equals(ChannelCodeEnum.JINGDONGFANG.getChannelCode()) || Consts.getUmengChannel().equals(ChannelCodeEnum.BUBUGAO.getChannelCode()) || Consts.getUmengChannel().equals(ChannelCodeEnum.YIFANG.getChannelCode()) || Consts.getUmengChannel().equals(ChannelCodeEnum.LENOVO_PAD.getChannelCode())){
            // These four channels share one QR-code login screen, started from the given Context.
            mContext.startActivity(new Intent(mContext, LoginQRAlertActivity.class));
        } else if (Consts.getUmengChannel().equals(ChannelCodeEnum.HUAWEI_LIANYUN.getChannelCode())) {

        }

    }

    public static void setMISoundLoginCallBack(PopWindowPresneter.MISoundLoginCallBack miSoundLoginCallBack){
        EfunboxUtil.miSoundLoginCallBack = miSoundLoginCallBack;
    }

    public static void clearMISoundLoginCallBack(){
        miSoundLoginCallBack = null;
    }

    /**
     * 支付处理
     *
     * @param mContext
     */
    public static void userPay(Activity mContext) {

        // Same channel dispatch as userLogin. MISOUND and the four QR channels open PayActivity,
        // TMAIL opens TmailPayActivity, and unlisted channels do nothing.
        if (Consts.getUmengChannel().equals(ChannelCodeEnum.BAIDU.getChannelCode())) {
            //启动支付

            BotRegisterListener.payBaiDuVip();

        } else if (Consts.getUmengChannel().equals(ChannelCodeEnum.YIFANG.getChannelCode()) || Consts.getUmengChannel().equals(ChannelCodeEnum.JINGDONGFANG.getChannelCode()) || Consts.getUmengChannel().equals(ChannelCodeEnum.LENOVO_PAD.getChannelCode()) || Consts.getUmengChannel().equals(ChannelCodeEnum.BUBUGAO.getChannelCode())) {

            mContext.startActivity(new Intent(mContext, PayActivity.class));

        } else if (Consts.getUmengChannel().equals(ChannelCodeEnum.TMAIL.getChannelCode())) {
            Intent mIntent = new Intent(mContext, TmailPayActivity.class);
            mContext.startActivity(mIntent);
        } else if (Consts.getUmengChannel().equals(ChannelCodeEnum.MISOUND.getChannelCode())){
            Intent mIntent = new Intent(mContext, PayActivity.class);
            mContext.startActivity(mIntent);
        } else if (Consts.getUmengChannel().equals(ChannelCodeEnum.HUAWEI_LIANYUN.getChannelCode())) {

        }

    }

    /**
     * 验证是否是一方Vip，结果保存到Consts并通过callback返回
     */
    public static void getYFVip(Context mContext,EfunboxInterfaces.getYFVipInterfaces callback){
        // For non-BAIDU channels with no stored UserBean, no request is made and the callback is
        // never invoked, so callers cannot rely on getting success or error.
        if (!Consts.getUmengChannel().equals(ChannelCodeEnum.BAIDU.getChannelCode())) {
            //已登录
            if (Consts.getmConstsUserBean() != null) {
                //查看是否是VIP
                new OrderApiServerImpl().getAuth(null, new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException {
                        //请求成功，判断是否是一方Vip

                        HttpResultBean<String> mHttpResultBean = (HttpResultBean<String>) info.getRetDetail(new TypeToken<HttpResultBean<String>>() {
                        }.getType());

                        // Any non-empty data string counts as VIP. An empty or null data field,
                        // like a failed request, sets the flag false and reports error.
                        if (!TextUtils.isEmpty(mHttpResultBean.getData())) {

                            Consts.setIsYFVip(true);


                            if (callback!=null){
                                callback.success();
                            }

                        } else {
                            Consts.setIsYFVip(false);

                            if (callback!=null){
                                callback.error();
                            }

                        }
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        Consts.setIsYFVip(false);

                        if (callback!=null){
                            callback.error();
                        }

                    }
                });

            }

        }else {

            //百度渠道不是一方Vip

            if (callback!=null){
                // The BAIDU channel reports error without touching isYFVip; checkIsVip uses the
                // BAIDU user info instead.
                callback.error();
            }
        }
    }

    /**
     * 检查获取的数量是否是超过10000
     *
     * @param num
     * @return
     */
    public static String checkNum10000(String num) {

        // Null or "" returns "0". A non-numeric string throws NumberFormatException from
        // Float.valueOf.
        if (TextUtils.isEmpty(num)) {
            num = "0";
            return num;
        }

        float count = Float.valueOf(num);

        // Only values strictly above 10000 are shortened. "10000" comes back unchanged, while
        // "12345" gives 1.2345 and formats to "1.2万", and "25000" becomes "2.5万".
        if (count > 10000) {

            DecimalFormat decimalFormat = new DecimalFormat("#.#");
            float x = Float.parseFloat(num);
            num = decimalFormat.format(x / 10000) + "万";
            return num;
        } else {
            return num;
        }

    }


    /**
     * 替换手机中间字符为****
     *
     * @param string
     * @return
     */
    public static String setPhoneMiddle(String string) {

        // Masks the middle four of any 11-digit run, and of every such run in the string. For
        // example, "13812345678" becomes "138****5678".
        return string.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
    }

    /**
     * 替换邮箱中间字符为****
     *
     * @param email
     * @return
     */
    public static String setEmailMiddle(String email) {
        return email.replaceAll("(\\w?)(\\w+)(\\w)(@\\w+\\.[a-z]+(\\.[a-z]+)?)", "$1****$3$4");
    }


    /**
     * 验证是否有其他活动
     *
     * @param context 上下文
     */
    public static void checkEvents(final Context context) {

        // Fire-and-forget: the result reaches other code only through Consts.hasOtherEvent and the
        // setindex broadcast.
        new ActivityEventServerImpl().getEventListByType(new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                try {
                    HttpResultBean<List<EventListBean>> resultBean= info.getRetDetail(new TypeToken<HttpResultBean<List<EventListBean>>>(){
                    }.getType());
                    // If the server reports failure, hasOtherEvent keeps its previous value, but
                    // the broadcast in finally still goes out.
                    if (resultBean.getSuccess()){

                        //处理活动
                        if (resultBean.getData()!=null && resultBean.getData().size()>0){
                            //显示
                            Consts.setHasOtherEvent(true);
                        }else {
                            Consts.setHasOtherEvent(false);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    // Runs even when parsing throws, so setindex listeners are notified after
                    // every successful HTTP response.
                    Logger.e("发送了设置index的广播");
                    Intent intent=new Intent("com.ixrotro.reader.main.setindex");
                    context.sendBroadcast(intent);

                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // A network failure also sends setindex without changing hasOtherEvent, so
                // listeners see the previous flag.
                Logger.e("获取活动失败："+info.getRetDetail());


                Intent intent=new Intent("com.ixrotro.reader.main.setindex");
                context.sendBroadcast(intent);
            }
        });
    }

    /**
     * @param context        上下文
     * @param loadUrl        请求的地址
     * @param activityId 事件id
     */
    public static void toWebFlowerActivity(Context context, String loadUrl, String activityId) {
        // The loading broadcast goes out through the Application context from Consts, so that
        // context must already be set.
        Intent intent =new Intent("com.ixrotro.reader.show.page.loading");
        Consts.getmApplicAtion().getApplicationContext().sendBroadcast(intent);

        Intent webIntent = new Intent(context, WebActivity.class);
        webIntent.putExtra("loadUrl", loadUrl);
        Map<String, Object> paramsData = new HashMap<>();
        paramsData.put("uid", Consts.getUID());
        paramsData.put("channelCode", Consts.getUmengChannel());

        paramsData.put("versionCode", DeviceUtil.getVersionCode(context));

        if (activityId != null) {
            paramsData.put("activityId", activityId);
        }

        // Params go to WebActivity as one JSON string. HashMap gives no fixed key order, and by
        // default Gson leaves out null values, so a null channel or uid drops that key. activityId
        // is added only when non-null.
        webIntent.putExtra("paramsJson", new Gson().toJson(paramsData));
        context.startActivity(webIntent);
    }


}
