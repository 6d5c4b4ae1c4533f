/*
 * Two callbacks with no arguments, for an upload-error button and a re-record action.
 */
package com.ixrotro.reader.listener;

public interface PopupRecordStatusListener {
    void clickUploadingErrorBtn();

    void clickReRecord();
}
