/*
 * A dialog with a two-item wheel in the shared age-picker layout, reporting sex as the wheel
 * position plus one. Unlike the bottom sheets, it sets no gravity or width on its window and takes
 * any Context. setSex seeds the value before onCreate, and the selection callback keeps it current
 * until confirm hands it to the listener after dismissing.
 */
package com.bradavan.shengmasi.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bradavan.shengmasi.R;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import java.util.Arrays;

/**
 * Wheel of 男 (1) and 女 (2). Confirm reports the number.
 */
public class SexPickerDialog extends Dialog {

    @BindView(R.id.wv_age)
    WheelView wheelView;
    @BindView(R.id.btn_cancel)
    Button btnCancel;
    @BindView(R.id.btn_confirm)
    Button btnConfirm;

    private OnConfirmListener onConfirmListener;
    /**
     * 1 stands for 男 and 2 for 女, the labels at indexes 0 and 1.
     */
    private int sex = 1;

    public SexPickerDialog(@NonNull Context context) {
        super(context, R.style.CustomDialog);
    }

    public void setSex(int sex) {
        // Read only in onCreate, so call this before the first show.
        this.sex = sex;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_age_picker);
        ButterKnife.bind(this);
        wheelView.setWheelAdapter(new ArrayWheelAdapter<>(getContext()));
        wheelView.setWheelData(Arrays.asList("男", "女"));
        // 1 selects 男 at index 0; any other value, 2 or not, selects 女 at index 1.
        wheelView.setSelection(sex == 1 ? 0 : 1);
        wheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object o) {
                // Index 0 gives 1 and index 1 gives 2.
                sex = position + 1;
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
                // Dismisses before reporting; cancel reports nothing and leaves the field as the
                // wheel set it.
                dismiss();
                if (onConfirmListener != null)
                    onConfirmListener.onConfimListener(sex);
            }
        });
    }

    public interface OnConfirmListener {
        void onConfimListener(int sex);
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }
}
