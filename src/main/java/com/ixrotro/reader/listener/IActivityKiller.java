/*
 * Four callbacks, each handed a Message, for finishing an activity during launch, pause, resume or
 * stop.
 */
package com.ixrotro.reader.listener;

import android.os.Message;

public interface IActivityKiller {
    void finishLaunchActivity(Message msg);

    void finishPauseActivity(Message msg);

    void finishResumeActivity(Message msg);

    void finishStopActivity(Message msg);

}
