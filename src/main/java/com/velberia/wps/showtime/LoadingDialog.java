/*
 * A dialog whose whole content is one indeterminate ProgressBar; the theme passed in sets its
 * frame.
 */
package com.velberia.wps.showtime;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * 页面加载时显示的转圈对话框
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        setContentView(new ProgressBar(context));
    }
}
