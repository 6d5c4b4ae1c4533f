/*
 * Builds a scrollable white page entirely in code: a red title over the text of the newest crash
 * log, which is read through CrashLog.getLastCrashLog when the page is created.
 */
package com.ixrotro.reader.support;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixrotro.reader.util.SizeUtils;

/**
 * 调试模式下进入安全模式的提示页
 *
 * Started instead of CrashDialogActivity when the app enters safe mode in debug mode. Shows
 * that a crash was caught and the latest crash log. Built in code, so it needs no layout.
 */
public class DebugSafeModeTipActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 16 dp in pixels, used both as the page padding and as the gap between the title and the
        // log.
        int padding = SizeUtils.dp2px(this, 16);

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setText("应用发生了崩溃，已进入安全模式（仅调试模式下显示）");
        title.setTextColor(Color.RED);
        title.setTextSize(18);
        content.addView(title, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Read once in onCreate, so a crash saved while this page is open shows up only after the
        // page is created again.
        String log = CrashLog.getLastCrashLog(this);
        TextView logView = new TextView(this);
        // getLastCrashLog returns an empty string both when there is no file and when reading
        // fails; either case shows the placeholder.
        logView.setText(TextUtils.isEmpty(log) ? "没有崩溃日志" : log);
        logView.setTextSize(12);
        // Selectable so that the stack trace can be copied.
        logView.setTextIsSelectable(true);
        LinearLayout.LayoutParams logParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        logParams.topMargin = padding;
        content.addView(logView, logParams);

        // A ScrollView may hold only one direct child, so the whole column goes inside it and a
        // long trace scrolls vertically.
        ScrollView scrollView = new ScrollView(this);
        scrollView.setBackgroundColor(Color.WHITE);
        scrollView.addView(content);
        setContentView(scrollView);
    }
}
