/*
 * A modal spinner whose content is a bare ProgressBar built in the constructor; a touch outside
 * does not close it, although back still can.
 */
package com.bradavan.shengmasi.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.bradavan.shengmasi.R;

/**
 * 加载中
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.CustomDialog);
        setContentView(new ProgressBar(context));
        setCanceledOnTouchOutside(false);
    }
}
