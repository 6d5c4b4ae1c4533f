package com.alibaba.ailabs.genie.assistant.sdk.agis;

/**
 * Marker of the common AGUI status callbacks (see AguiCommonCallback).
 */
public interface IAguiCommonCallback {
}
