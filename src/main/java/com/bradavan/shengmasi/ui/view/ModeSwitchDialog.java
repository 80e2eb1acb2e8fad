/*
 * A bottom-sheet dialog with two radio buttons for the stall values 3 and 8. The current value
 * lives in the stall field, which setStall may change at any time, and showStall copies it onto
 * the buttons once onCreate has bound them. Confirm reads the buttons rather than the field, so
 * the listener gets what the user last tapped, after the dialog is dismissed.
 */
package com.bradavan.shengmasi.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bradavan.shengmasi.R;

/**
 * Bottom sheet for the manual mode's fan speed: 3 normal or 8 strong. Confirm closes it and
 * reports the chosen stall.
 */
public class ModeSwitchDialog extends Dialog {

    public static final int STALL_NORMAL = 3;
    public static final int STALL_STRONG = 8;

    @BindView(R.id.rb_stall_normal)
    RadioButton rbStallNormal;
    @BindView(R.id.rb_stall_strong)
    RadioButton rbStallStrong;
    @BindView(R.id.btn_cancel)
    Button btnCancel;
    @BindView(R.id.btn_confirm)
    Button btnConfirm;

    private Activity context;
    private OnConfirmListener onConfirmListener;
    /**
     * Defaults to normal until setStall is called.
     */
    private int stall = STALL_NORMAL;

    public ModeSwitchDialog(@NonNull Context context) {
        super(context, R.style.CustomDialog);
        // The context must be an Activity: onCreate sizes the window with its WindowManager.
        this.context = (Activity) context;
    }

    /**
     * Shows the given stall, before or while the dialog is showing; any value but 8 shows normal.
     */
    public void setStall(int stall) {
        this.stall = stall;
        // The radio buttons are bound only in onCreate, so before the first show they are null;
        // the value then waits in the field for onCreate's call to showStall.
        if (rbStallNormal != null) {
            showStall();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_mode_switch);
        ButterKnife.bind(this);

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);

        WindowManager windowManager = context.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Full display width in pixels, matching the other bottom sheets.
        lp.width = display.getWidth(); //设置宽度
        getWindow().setAttributes(lp);

        // Must run after ButterKnife.bind, because it touches the bound buttons.
        showStall();
        initListener();
    }

    private void showStall() {
        // Both buttons are set explicitly, so stall 5 leaves strong unchecked and normal checked.
        rbStallStrong.setChecked(stall == STALL_STRONG);
        rbStallNormal.setChecked(stall != STALL_STRONG);
    }

    private void initListener() {
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel leaves the field unchanged and calls no listener.
                dismiss();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // Maps the checked button back to 8 or 3, so a stall that was set to another
                // value, say 5, comes back as 3 if the user confirms without tapping.
                if (onConfirmListener != null)
                    onConfirmListener.onConfimListener(rbStallStrong.isChecked() ? STALL_STRONG : STALL_NORMAL);
            }
        });
    }

    public interface OnConfirmListener {
        void onConfimListener(int stall);
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }
}
