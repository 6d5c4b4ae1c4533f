package com.ixrotro.reader.botsdk;

import com.baidu.duer.bot.event.payload.LinkClickedEventPayload;
import com.baidu.duer.botsdk.BotIntent;
import com.baidu.duer.botsdk.BotSdk;
import com.baidu.duer.botsdk.IAccountChargeMsgListener;
import com.ixrotro.reader.bean.ChannelCodeEnum;
import com.ixrotro.reader.util.Consts;

import java.util.ArrayList;
import java.util.List;

public class BotRegisterListener {
    /**
     * Stack of account listeners whose last entry is the one set on the SDK. Being static, it
     * lasts for the whole process.
     */
    private static List<IAccountChargeMsgListener> mIAccountListener=new ArrayList<>();
    /**
     * Pair each call with removeListener in reverse order, because removal pops the newest account
     * listener whatever callback is passed.
     */
    public static void registerListener(IBotIntentCallback botIntentCallback,
                                        IAccountChargeMsgListener accountListener){
        //判断当前渠道，当渠道为百度，则操作百度相关方法
        if(Consts.getUmengChannel().equals(ChannelCodeEnum.BAIDU.getChannelCode())){
            BotMessageListener.getInstance().addCallback(botIntentCallback);
            mIAccountListener.add(accountListener);
            BotSdk.getInstance()
                    .setAccountAndChargeListener(mIAccountListener.get(mIAccountListener.size()-1));
        }
    }

    public static void removeListener(IBotIntentCallback botIntentCallback){
        //判断当前渠道，当渠道为百度，则操作百度相关方法
        if(Consts.getUmengChannel().equals(ChannelCodeEnum.BAIDU.getChannelCode())){
            BotMessageListener.getInstance().removeCallback(botIntentCallback);
            if(mIAccountListener.size()>0){
                // Pops the newest account listener. For example, after registering (A, a) then (B,
                // b), removeListener(A) removes callback A but account listener b, leaving a set
                // on the SDK.
                mIAccountListener.remove(mIAccountListener.get(mIAccountListener.size()-1));
                if(mIAccountListener.size()>0){
                    BotSdk.getInstance()
                            .setAccountAndChargeListener(
                                    mIAccountListener.get(mIAccountListener.size()-1)
                            );
                }else{
                    // Once the stack is empty, the SDK is cleared and keeps no earlier listener.
                    BotSdk.getInstance()
                            .setAccountAndChargeListener(
                                    null
                            );
                }
            }
        }
    }

    public static void BaiDuLogin(){
        LinkClickedEventPayload linkClickedEventPayload = new LinkClickedEventPayload();
        // The link is the permission request built by mockGrantPhoneNumberUrl, sent as a click
        // like the other methods.
        linkClickedEventPayload.url = mockGrantPhoneNumberUrl();
        BotSdk.getInstance().uploadLinkClickedEvent(linkClickedEventPayload);
    }
    public static void getBaiDuVipInfo(){
        LinkClickedEventPayload linkClickedEventPayload = new LinkClickedEventPayload();
        // The %s takes BOTID, so the URL host is the bot id, and the query string is fixed.
        linkClickedEventPayload.url = String.format(
                "dueros://%s/getVipInfo?channel_type=bot_child&from=wutong|show|yifang|ldpy", BotConstants.BOTID);
        BotSdk.getInstance().uploadLinkClickedEvent(linkClickedEventPayload);
    }
    public static void payBaiDuVip(){
        // Sets the need-login flag in Consts before the purchase link is sent.
        Consts.setIsNeedLogin(true);
        LinkClickedEventPayload linkClickedEventPayload = new LinkClickedEventPayload();

        linkClickedEventPayload.url = String.format(
                "dueros://%s/buyXiaoduVIP", BotConstants.BOTID);

        BotSdk.getInstance().uploadLinkClickedEvent(linkClickedEventPayload);
    }
    public static void uploadUsage(String isVip,String resourceId,String resType,String user){
        LinkClickedEventPayload linkClickedEventPayload = new LinkClickedEventPayload();
        linkClickedEventPayload.url =
                "dueros://"+BotConstants.BOTID+"/upload?type=usage&isPrivilege="+isVip+"&resourceId="
                        +resourceId
                        +"&resourceType="+resType
                        +"&userType="+user;
        BotSdk.getInstance().uploadLinkClickedEvent(linkClickedEventPayload);
    }
    public static void uploadUnlock(String resourceId,String resType,String user){
        LinkClickedEventPayload linkClickedEventPayload = new LinkClickedEventPayload();
        // Same shape as uploadUsage, but with type=unlock and isPrivilege fixed at 1.
        linkClickedEventPayload.url =
                "dueros://"+BotConstants.BOTID+"/upload?type=unlock&isPrivilege=1&resourceId="
                        +resourceId
                        +"&resourceType="+resType
                        +"&userType="+user;
        BotSdk.getInstance().uploadLinkClickedEvent(linkClickedEventPayload);
    }
    /**
     * Builds an http URL whose host is the bot id and whose request parameter is a JSON dialog
     * request with one intent, AskForPermissionsConsentRequired, asking for the READ::USER:PHONE
     * permission. Each Java literal \\\" yields a backslash and a quote, so the JSON quotes come
     * out escaped, and the text is not URL-encoded.
     */
    public static String mockGrantPhoneNumberUrl() {
        return String.format(
                "http://%s/path?openbot=true&request={"
                        +"\\\"query\\\":{"
                        +"\\\"type\\\":\\\"TEXT\\\","
                        +"\\\"original\\\":\\\"手机号授权\\\","
                        +"\\\"rewritten\\\":\\\"手机号授权\\\""
                        +"},"
                        +"\\\"dialogState\\\":\\\"COMPLETED\\\","
                        +"\\\"intents\\\":[{"
                        +"\\\"name\\\":\\\"AskForPermissionsConsentRequired\\\","
                        +"\\\"score\\\":100,"
                        +"\\\"confirmationStatus\\\":\\\"NONE\\\","
                        +"\\\"slots\\\":{"
                        +"\\\"permission\\\":{"
                        +"\\\"name\\\":\\\"permission\\\","
                        +"\\\"value\\\":\\\"READ::USER:PHONE\\\","
                        +"\\\"values\\\":[\\\"READ::USER:PHONE\\\"],"
                        +"\\\"score\\\":0,"
                        +"\\\"confirmationStatus\\\":\\\"NONE\\\""
                        +"}"
                        +"}"
                        +"}]"
                        +"}", BotConstants.BOTID);
    }
    public static boolean isNoLoginIntent(BotIntent botIntent){
        // True for every intent except NotifyGrantStatus. A null botIntent or name throws
        // NullPointerException.
        return !botIntent.name.equals("NotifyGrantStatus");
    }
}
