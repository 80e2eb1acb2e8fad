/*
 * A text view whose countDown saves the current text, disables itself and runs a 60-second
 * CountDownTimer that rewrites the text every second; onFinish puts back the saved text and
 * re-enables the view.
 */
package com.bradavan.shengmasi.ui.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 获取验证码按钮：发送成功后倒计时60秒，期间不可点击，结束后恢复原来的文字
 */
public class VCodeTextView extends TextView {

    private CharSequence mText;

    public VCodeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 开始倒计时
     */
    public void countDown() {
        mText = getText();
        setEnabled(false);
        new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds the remaining time up, so the first tick, just under 60,000 ms, shows 60秒
                // and the last shows 1秒.
                setText((millisUntilFinished + 999) / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                setText(mText);
                setEnabled(true);
            }
        }.start();
    }
}
