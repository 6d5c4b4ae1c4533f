/*
 * Presenter for the crash dialog view; it adds no behavior, and activityDestory is empty.
 */
package com.ixrotro.reader.presenter;

import com.ixrotro.reader.base.BasePresenter;
import com.ixrotro.reader.contract.CrashDialogContract;

public class CrashDialogPresenter extends BasePresenter<CrashDialogContract.View> implements CrashDialogContract.Presenter {
    @Override
    public void activityDestory() {

    }
}
