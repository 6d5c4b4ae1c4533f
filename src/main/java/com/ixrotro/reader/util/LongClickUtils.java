/*
 * Turns raw touch events on one view into either a long press or a click, each delivered by a
 * Runnable posted on the given handler. A down posts the long press after delayMillis. Moving over
 * 50 pixels from the down point, lifting, or a cancel removes it, and a lift within 400 ms posts
 * the click 20 ms later.
 */
package com.ixrotro.reader.util;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public class LongClickUtils {

    /**
     * 长按或点击事件触发
     *
     * @param handler       主线程Handler
     * @param longClickView 实现长按监听的View
     * @param delayMillis   触发长按所需的时长
     */
    public static void setLongClick(final Handler handler, final View longClickView, final long delayMillis, final View.OnLongClickListener longClickListener, final View.OnClickListener clickListener) {
        longClickView.setOnTouchListener(new View.OnTouchListener() {
            // 普通的触摸监听
            private int mLastMotionX = 0;
            private int mLastMotionY = 0;
            // Pixel distance from the down point, not from the last move, beyond which the press
            // no longer counts as held.
            private int TOUCH_MAX = 50;
            private long time;
            private Runnable longClickR = new Runnable() {
                @Override
                public void run() {
                    if (longClickListener != null) {
                        longClickListener.onLongClick(longClickView);
                    }
                }
            };

            private Runnable clickR = new Runnable() {
                @Override
                public void run() {
                    if (clickListener != null) {
                        clickListener.onClick(longClickView);
                    }
                }
            };


            @Override
            public boolean onTouch(View v, MotionEvent e) {
                final int motionX = (int) e.getX();
                final int motionY = (int) e.getY();
                final int action = e.getAction();
                switch (action) { // 获得触摸的类型
                    case MotionEvent.ACTION_DOWN:
                        time = System.currentTimeMillis();
                        // Drops a long press still pending from an earlier gesture so only one is
                        // queued.
                        handler.removeCallbacks(longClickR);  //移除消息
                        mLastMotionX = motionX;  //赋值当前触摸的位置
                        mLastMotionY = motionY;
                        handler.postDelayed(longClickR, delayMillis); //发送消息
                        break;
                    case MotionEvent.ACTION_MOVE: //移动时
                        if (Math.abs(mLastMotionX - motionX) > TOUCH_MAX
                                || Math.abs(mLastMotionY - motionY) > TOUCH_MAX) {
                            handler.removeCallbacks(longClickR);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        long currentTimeMillis = System.currentTimeMillis();
                        // Click and long press are timed separately: with delayMillis 300, a 350
                        // ms hold fires the long press and then the click, and with 500, a 450 ms
                        // hold fires neither.
                        if (currentTimeMillis - time < 400) {
                            handler.postDelayed(clickR, 20);
                        }
                        handler.removeCallbacks(longClickR);
                        break;
                    case MotionEvent.ACTION_CANCEL: // a parent took the gesture over, e.g. to scroll: no long press
                        handler.removeCallbacks(longClickR);
                        break;
                }
                // Returning true consumes every event, so the view's own click and long-click
                // listeners are not triggered by touches.
                return true;
            }
        });
    }
}
