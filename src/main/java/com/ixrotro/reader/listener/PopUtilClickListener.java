/*
 * Two-button callback: submit delivers an arbitrary object, and cancel carries no data.
 */
package com.ixrotro.reader.listener;

public interface PopUtilClickListener {
    void clickSubmit(Object obj);

    void clickCancel();
}
