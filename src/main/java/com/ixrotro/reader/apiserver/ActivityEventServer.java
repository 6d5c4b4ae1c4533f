package com.ixrotro.reader.apiserver;

import com.okhttplib.callback.Callback;

/**
 * Each call is asynchronous and reports only through the callback; none returns a result.
 */
interface ActivityEventServer {

    /**
     * 根据活动类型判断是否允许展示入口
     * @param eventType
     * @param callback
     */
    void getEventByType(String eventType, Callback callback);

    /**
     * 获取活动入口列表
     * @param callback
     */
    void getEventListByType(Callback callback);

    /**
     * 获取精选推荐
     * @param callback
     */
    void getExcellentList(Callback callback);

}
