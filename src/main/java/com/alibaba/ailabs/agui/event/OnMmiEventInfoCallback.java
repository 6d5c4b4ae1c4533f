package com.alibaba.ailabs.agui.event;

import com.alibaba.ailabs.agui.mmi.MmiInfo;

/**
 * Implemented by an Activity that supplies its own MMI capability state while it is in front.
 */
public interface OnMmiEventInfoCallback {
    /**
     * Asked only while the Activity is in front; the result is its current state.
     */
    MmiInfo onGetEventInfo();
}
