/*
 * Describes one input event (a source bit, a numeric code, a timestamp, a string payload, a flag
 * word and an optional byte payload) and converts it to and from an Android Bundle so it can be
 * passed as a flat key/value map. Codes are grouped into numeric bands bounded by *_MIN and *_MAX
 * constants, and sources are single bits that can be OR-ed together. toBundle and toEvent share
 * the short keys ec, es, ef, et, ed and eed, so a change to one key must be made in both methods.
 * EVENT_CODE_INVALID marks both an unset event and a bundle that carries no valid code.
 */
package com.alibaba.ailabs.agui.event;

import android.os.Bundle;

/**
 * Source values are one bit each: keyboard 1, touchscreen 2, gesture 4, speech 8 and vision 16
 * (vision takes the higher bit although it is declared first), so EVENT_SOURCE_ALL is 1|2|4|16|8 =
 * 31 and a single source can be tested with a bitwise AND. The code bands are system 0–200,
 * operation 200–400, function 400–600, direction 600–800, media 800–1000, volume 1000–1200, vision
 * 1200–1400 and private 50000–60000. This is a plain mutable holder with no validation, so setters
 * accept any value, including codes outside every band.
 */
public class MmiEvent {

    //事件来源定义
    /**
     * 无效事件
     */
    public final static int EVENT_SOURCE_UNKNOWN = 0x0000;
    /**
     * 键盘，包容红外/射频/蓝牙等
     */
    public final static int EVENT_SOURCE_KEYBOARD = 0x0001 << 0;
    /**
     * 触摸屏/触摸板等
     */
    public final static int EVENT_SOURCE_TOUCHSCREEN = 0x0001 << 1;
    /**
     * 手势/空鼠等
     */
    public final static int EVENT_SOURCE_GESTURE = 0x0001 << 2;
    /**
     * 视觉
     */
    public final static int EVENT_SOURCE_VISION = 0x0001 << 4;
    /**
     * 语音
     */
    public final static int EVENT_SOURCE_SPEECH = 0x0001 << 3;
    /**
     * 所有事件
     */
    public final static int EVENT_SOURCE_ALL = EVENT_SOURCE_KEYBOARD | EVENT_SOURCE_TOUCHSCREEN | EVENT_SOURCE_GESTURE | EVENT_SOURCE_VISION | EVENT_SOURCE_SPEECH;

    //事件代码定义
    public static final int EVENT_CODE_INVALID = -1;
    //系统级事件
    public static final int EVENT_CODE_SYSTEM_MIN = 0;
    //系统开机
    public static final int EVENT_CODE_SYSTEM_BOOT_UP = 1;
    //系统关机
    public static final int EVENT_CODE_SYSTEM_SHUTDOWN = 2;
    //系统待机
    public static final int EVENT_CODE_SYSTEM_STANDBY = 3;
    //系统休眠
    public static final int EVENT_CODE_SYSTEM_SLEEP = 4;
    /**
     * Each *_MAX equals the *_MIN of the band after it (200 here). A range test written as MIN <
     * code < MAX keeps the bands apart, while a test that is inclusive at both ends would place
     * 200 in two bands.
     */
    public static final int EVENT_CODE_SYSTEM_MAX = 200;
    //操作行为
    public static final int EVENT_CODE_OPERATION_MIN = 200;
    //确定
    public static final int EVENT_CODE_OK = 201;
    //取消
    public static final int EVENT_CODE_CANCEL = 202;
    //退出
    public static final int EVENT_CODE_EXIT = 203;
    //返回
    public static final int EVENT_CODE_BACK = 204;
    public static final int EVENT_CODE_OPERATION_MAX = 400;
    //音量
    public static final int EVENT_CODE_VOLUME_MIN = 1000;
    //静音
    public static final int EVENT_CODE_VOLUME_MUTE = 1001;
    //取消静音
    public static final int EVENT_CODE_VOLUME_UN_MUTE = 1002;
    //增加音量
    public static final int EVENT_CODE_VOLUME_UP = 1003;
    //减小音量
    public static final int EVENT_CODE_VOLUME_DOWN = 1004;
    //调整音量
    public static final int EVENT_CODE_VOLUME_ADJUST = 1005;
    public static final int EVENT_CODE_VOLUME_MAX = 1200;
    //视觉
    public static final int EVENT_CODE_VISION_MIN = 1200;
    /**
     * Vision codes are offsets from EVENT_CODE_VISION_MIN, so 1200 + 1 = 1201 and the next is
     * 1202; moving the band base moves them too.
     */
    public static final int EVENT_CODE_VISION_CHILD_FACE_DETECTION = EVENT_CODE_VISION_MIN + 1;
    public static final int EVENT_CODE_VISION_DISTANCE_DETECTION = EVENT_CODE_VISION_MIN + 2;
    public static final int EVENT_CODE_VISION_MAX = 1400;
    //方向
    public static final int EVENT_CODE_DIRECTION_MIN = 600;
    //向左
    public static final int EVENT_CODE_DIRECTION_LEFT = 601;
    //向右
    public static final int EVENT_CODE_DIRECTION_RIGHT = 602;
    //向上
    public static final int EVENT_CODE_DIRECTION_UP = 603;
    //向下
    public static final int EVENT_CODE_DIRECTION_DOWN = 604;
    //上一个
    public static final int EVENT_CODE_DIRECTION_PREVIOUS = 605;
    //下一个
    public static final int EVENT_CODE_DIRECTION_NEXT = 606;
    //向左翻页
    public static final int EVENT_CODE_DIRECTION_PAGE_LEFT = 607;
    //向右翻页
    public static final int EVENT_CODE_DIRECTION_PAGE_RIGHT = 608;
    //向上翻页
    public static final int EVENT_CODE_DIRECTION_PAGE_UP = 609;
    //向下翻页
    public static final int EVENT_CODE_DIRECTION_PAGE_DOWN = 610;
    //点击
    public static final int EVENT_CODE_CLICK = 611;
    public static final int EVENT_CODE_DIRECTION_MAX = 800;
    //功能
    public static final int EVENT_CODE_FN_MIN = 400;
    //菜单
    public static final int EVENT_CODE_FN_MENU = 401;
    //设置
    public static final int EVENT_CODE_FN_SETTINGS = 402;
    //主页
    public static final int EVENT_CODE_FN_HOME = 403;
    //信源切换
    public static final int EVENT_CODE_FN_SOURCE_SWITCH = 404;
    //收藏
    public static final int EVENT_CODE_FN_COLLECTION = 405;
    //放大
    public static final int EVENT_CODE_FN_ZOOM_IN = 406;
    //缩小
    public static final int EVENT_CODE_FN_ZOOM_OUT = 407;
    //智能缩放
    public static final int EVENT_CODE_FN_SMART_ZOOM = 408;
    public static final int EVENT_CODE_FN_MAX = 600;
    //多媒体
    public static final int EVENT_CODE_MEDIA_MIN = 800;
    //播放
    public static final int EVENT_CODE_MEDIA_PLAY = 801;
    //暂停
    public static final int EVENT_CODE_MEDIA_PAUSE = 802;
    //下一曲
    public static final int EVENT_CODE_MEDIA_NEXT = 803;
    //上一曲
    public static final int EVENT_CODE_MEDIA_PREVIOUS = 804;
    //停止
    public static final int EVENT_CODE_MEDIA_STOP = 805;
    //继续播放
    public static final int EVENT_CODE_MEDIA_RESUME = 806;
    //快进
    public static final int EVENT_CODE_MEDIA_FAST_FORWARD = 807;
    //快退
    public static final int EVENT_CODE_MEDIA_FAST_BACKWARD = 808;
    //频道加
    public static final int EVENT_CODE_MEDIA_CHANNEL_UP = 809;
    //频道减
    public static final int EVENT_CODE_MEDIA_CHANNEL_DOWN = 810;
    public static final int EVENT_CODE_MEDIA_MAX = 1000;
    //私有定义（>50000, 如果需要, 可以对部分区间进行细分）
    public static final int EVENT_CODE_PRIVATE_MIN = 50000;
    /**
     * Private codes are offsets from 50000: gesture is 50001, virtual MMI is 50100, and the three
     * codes below follow at 50101–50103, all under EVENT_CODE_PRIVATE_MAX.
     */
    public static final int EVENT_CODE_UI_GESTURE = EVENT_CODE_PRIVATE_MIN + 1;
    public static final int EVENT_CODE_PRIVATE_VIRTUAL_MMI = EVENT_CODE_PRIVATE_MIN + 100;
    // 获取一些上下文信息，MmiInfo
    public static final int EVENT_CODE_PRIVATE_GET_CONTEXT_INFO = EVENT_CODE_PRIVATE_MIN + 101;
    // 获取视频的播放策略等
    public static final int EVENT_CODE_PRIVATE_GET_MEDIA_POLICY = EVENT_CODE_PRIVATE_MIN + 102;
    // 当前语音会话状态变化
    public static final int EVENT_CODE_SESSION_STATUS_CHANGED = EVENT_CODE_PRIVATE_MIN + 103;
    public static final int EVENT_CODE_PRIVATE_MAX = 60000;

    /**
     * The codes from 70000 to 70104 are plain literals above EVENT_CODE_PRIVATE_MAX and inside no
     * MIN/MAX band declared here, so a band test classifies none of them.
     */
    public static final int EVENT_CODE_GESTURE_RESULT = 70100;

    public static final int EVENT_CODE_DISTANCE_RESULT = 70101;

    public static final int EVENT_CODE_VISION_FEATURE_RESULT = 70102;

    public static final int EVENT_CODE_VISION_VAD_RESULT = 70103;

    public static final int EVENT_CODE_PERSON_SEARCH_DB = 70104;

    public static final int EVENT_CODE_VISION_CTL = 70000;

    /**
     * 事件源
     */
    private int source;
    /**
     * 事件代码
     */
    private int code = EVENT_CODE_INVALID;
    /**
     * 时间戳
     */
    private long time;
    /**
     * 事件数据
     */
    private String data;
    /**
     * 事件相关 flag
     */
    private int flag;
    /**
     * 数据
     */
    private byte[] extraData;

    public int getCode() {
        return this.code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getSource() {
        return this.source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public long getTime() {
        return this.time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getData() {
        return this.data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getFlag() {
        return this.flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public byte[] getExtraData() {
        return this.extraData;
    }

    /**
     * Keeps the caller's array reference, so later writes to that array show through getExtraData
     * and reach toBundle.
     */
    public void setExtraData(byte[] extraData) {
        this.extraData = extraData;
    }

    /**
     * Code, source, flag and time are always written, so unset numbers travel as their defaults.
     * Data is written only when non-null, and extraData only when it holds at least one byte, so
     * an empty array reads back as null in toEvent. A null event yields a bundle holding only ec =
     * -1, which toEvent turns back into an invalid event.
     */
    public static Bundle toBundle(MmiEvent event) {
        Bundle bundle = new Bundle();

        try {
            if(event != null) {
                bundle.putInt("ec", event.code);
                bundle.putInt("es", event.source);
                bundle.putInt("ef", event.flag);
                bundle.putLong("et", event.time);
                if(event.data != null) {
                    bundle.putString("ed", event.data);
                }

                if(event.extraData != null && event.extraData.length > 0) {
                    bundle.putByteArray("eed", event.extraData);
                }
            } else {
                bundle.putInt("ec", EVENT_CODE_INVALID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bundle;
    }

    /**
     * Reads the fields that toBundle writes, using -1 for a missing code and 0, 0L or null for the
     * others.
     */
    public static MmiEvent toEvent(Bundle bundle) {
        MmiEvent event = new MmiEvent();

        try {
            // A null bundle throws here before code is assigned. The catch below then returns an
            // event whose code is still the field default of -1.
            event.code = bundle.getInt("ec", EVENT_CODE_INVALID);
            // An invalid code stops the read, so any other keys in the bundle are ignored and the
            // event keeps its zeros and nulls.
            if(event.code == EVENT_CODE_INVALID) {
                return event;
            }

            event.data = bundle.getString("ed", null);
            event.source = bundle.getInt("es", 0);
            event.flag = bundle.getInt("ef", 0);
            event.time = bundle.getLong("et", 0L);
            event.extraData = bundle.getByteArray("eed");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return event;
    }

    /**
     * extraData is left out, so two events that differ only in their byte payload print the same.
     */
    @Override
    public String toString() {
        return "MmiEvent{" +
                "code=" + code +
                ", source=" + source +
                ", flag=" + flag +
                ", time=" + time +
                ", data='" + data + '\'' +
                '}';
    }
}
