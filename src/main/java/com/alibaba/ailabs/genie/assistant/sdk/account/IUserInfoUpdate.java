package com.alibaba.ailabs.genie.assistant.sdk.account;

/**
 * Told on the main thread when the account information changed.
 */
public interface IUserInfoUpdate {
    /**
     * Takes no arguments: the new account information is not passed in.
     */
    void onUserinfUpdate();
}
