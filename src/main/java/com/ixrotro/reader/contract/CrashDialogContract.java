/*
 * Crash dialog contract: the presenter has only a destroy hook, and view and model declare
 * nothing.
 */
package com.ixrotro.reader.contract;

import com.ixrotro.reader.base.BaseView;

public interface CrashDialogContract {

    public interface Presenter {
        void activityDestory();
    }

    public interface View extends BaseView {
    }

    public interface Model {
    }
}
