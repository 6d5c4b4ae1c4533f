/*
 * Sixteen constants, each pairing an upper-case event code returned by getEvent with a Chinese
 * label returned by getDes; both values are fixed in the constructor.
 */
package com.ixrotro.reader.bean;

public enum UserEventEnum {

    EVENT_RECOMMEND("RECOMMEND", "推荐"),
    EVENT_MY("MY", "我的"),
    EVENT_EVENT("EVENT", "活动"),
    EVENT_RESOURCES("RESOURCES", "资源"),
    EVENT_SUBSCRIBE("SUBSCRIBE", "关注"),
    /**
     * Constant names and codes differ in places: EVENT_RECREAD carries the code REC_READ, so look
     * up by getEvent, not by name().
     */
    EVENT_RECREAD("REC_READ", "推荐-我要配音"),
    EVENT_READING("READING", "开始朗读"),
    EVENT_EXAMPLE("EXAMPLE", "示范"),
    EVENT_RERECORDING("RERECORDING", "重录"),
    EVENT_UPLOAD("UPLOAD", "上传"),
    EVENT_MYINFO("MY_INFO", "个人信息"),
    EVENT_INTEGRAL("INTEGRAL", "小红花"),
    EVENT_MY_SUBSCRIBE("MY_SUBSCRIBE", "我的关注"),
    EVENT_MY_FAVORITES("MY_FAVORITES", "我的收藏"),
    EVENT_MESSAGE("MESSAGE", "消息通知"),
    EVENT_SERVICE("SERVICE", "客服");

    private String event, des;

    private UserEventEnum(String event, String des){
        this.event = event;
        this.des = des;
    }

    public String getEvent(){
        return event;
    }

    public String getDes(){
        return des;
    }
}
