/*
 * A bottom-sheet picker that works with the text labels rather than numbers. A two-entry list
 * feeds the wheel, setSex seeds the chosen label, onCreate selects it by string lookup, and the
 * wheel's selection callback replaces the field, so confirm reports the label last selected. The
 * window is sized to the full display width through the Activity's WindowManager, which is why the
 * constructor requires an Activity.
 */
package com.bradavan.shengmasi.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bradavan.shengmasi.R;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Bottom sheet with one wheel of the labels 男 and 女. Confirm reports the chosen label.
 */
public class SexPickerDialogNew extends Dialog {

    @BindView(R.id.wv_age)
    WheelView wheelView;
    @BindView(R.id.btn_cancel)
    Button btnCancel;
    @BindView(R.id.btn_confirm)
    Button btnConfirm;

    private Activity context;
    private OnConfirmListener onConfirmListener;

    /**
     * The order matters: positions 0 and 1 map to these labels both in setSelection and in the
     * callback.
     */
    private ArrayList<String> sexes = new ArrayList<>(Arrays.asList("男", "女"));
    private String sex = "男";

    public SexPickerDialogNew(@NonNull Context context) {
        super(context, R.style.CustomDialog);
        // The cast throws ClassCastException for any context that is not an Activity.
        this.context = (Activity) context;
    }

    /**
     * Takes the label 男 or 女. Call before the dialog is first shown, because the value is only
     * looked up in onCreate.
     */
    public void setSex(String sex) {
        this.sex = sex;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_age_picker);
        ButterKnife.bind(this);

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);

        WindowManager windowManager = context.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = display.getWidth(); //设置宽度
        // Full display width in pixels, so the sheet spans the screen at the bottom.
        getWindow().setAttributes(lp);

        initWheel();
        // A label other than the two, for example "1", gives indexOf -1.
        wheelView.setSelection(sexes.indexOf(sex));

        wheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object o) {
                // Stores the label itself, so the listener never sees a position.
                sex = sexes.get(position);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes first; the listener is optional.
                dismiss();
                if (onConfirmListener != null)
                    onConfirmListener.onConfimListener(sex);
            }
        });
    }

    private void initWheel() {
        wheelView.setWheelAdapter(new ArrayWheelAdapter<>(context));// 文本数据源
        // Same holo styling as the height picker, but without a unit text, and with three visible
        // rows instead of five.
        wheelView.setSkin(WheelView.Skin.Holo); // holo皮肤
        wheelView.setWheelData(sexes);  // 数据集合

        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.selectedTextColor = Color.parseColor("#4A4A4A");
        style.textColor = Color.GRAY;
        style.selectedTextSize = 20;
        style.holoBorderColor = Color.parseColor("#CACACA");
        style.holoBorderWidth = 1;
        wheelView.setStyle(style);
        wheelView.setWheelSize(3);
    }

    public interface OnConfirmListener {
        void onConfimListener(String sex);
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }
}
