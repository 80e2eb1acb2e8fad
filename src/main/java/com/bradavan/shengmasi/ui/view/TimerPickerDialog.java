/*
 * Shows a bottom-anchored, full-width dialog with one wheel of hour labels "01" to "11", and on
 * confirm closes itself and passes the selected wheel index (not the label) to a registered
 * listener. A caller sets the start index with setWheelPosition before the dialog is first shown,
 * because onCreate applies it only once through setSelection; the wheel listener then overwrites
 * wheelPosition as the user scrolls. Index i stands for hour i + 1, so index 4 is "05".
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

public class TimerPickerDialog extends Dialog {

    @BindView(R.id.wv_age)
    WheelView hourWheelView;
    @BindView(R.id.btn_cancel)
    Button btnCancel;
    @BindView(R.id.btn_confirm)
    Button btnConfirm;

    /**
     * Kept as an Activity because onCreate needs its WindowManager to size the dialog; the
     * constructor's cast throws ClassCastException if a non-Activity context is passed.
     */
    private Activity context;
    private OnConfirmListener onConfirmListener;

    private ArrayList<String> hours = new ArrayList<>();
    private ArrayList<String> min = new ArrayList<>();
    /**
     * Index into hours, not an hour value; the default 0 selects "01".
     */
    private int wheelPosition = 0;

    public TimerPickerDialog(@NonNull Context context){
        super(context, R.style.CustomDialog);
        this.context = (Activity) context;
    }

    /**
     * Takes effect on the wheel only if called before the first show, since onCreate runs once; a
     * later call changes only what confirm reports while the wheel is untouched.
     */
    public void setWheelPosition(int position){
        wheelPosition = position;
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
        // Stretches the window to the full display width so that, with BOTTOM gravity, it reads as
        // a bottom sheet.
        lp.width = display.getWidth(); //设置宽度
        getWindow().setAttributes(lp);

        // The list must be filled before initWheel hands it to the wheel, and the wheel must hold
        // data before setSelection picks an index.
        initHours();
        initWheel();

        // The index must fall within the 11 entries, 0 to 10; for example, 2 selects "03".
        hourWheelView.setSelection(wheelPosition);

        // Registered after setSelection, so the initial selection is kept in wheelPosition as set,
        // not reported back through the listener.
        initListener();

    }

    private void initListener(){
        hourWheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object o) {
                // If the wheel is never scrolled, confirm reports the index given to setWheelPosition.
                wheelPosition = position;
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
                // Dismisses before calling back, so the listener may open another dialog without
                // this one still showing.
                dismiss();
                if (onConfirmListener != null)
                    onConfirmListener.onConfimListener(wheelPosition);
            }
        });
    }

    private void initWheel() {

        hourWheelView.setWheelAdapter(new ArrayWheelAdapter<>(context));// 文本数据源
        hourWheelView.setSkin(WheelView.Skin.Holo); // holo皮肤
        // The wheel reads its items from the hours list filled by initHours.
        hourWheelView.setWheelData(hours);  // 数据集合

        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.selectedTextColor = Color.parseColor("#4A4A4A");
        style.textColor = Color.GRAY;
        style.selectedTextSize = 20;
        style.holoBorderColor = Color.parseColor("#CACACA");
        style.holoBorderWidth = 1;
        hourWheelView.setStyle(style);

        hourWheelView.setExtraText(" 小时", Color.parseColor("#17B3D2"), 40, 90);
        // Five rows are visible at once, with the selected one in the middle.
        hourWheelView.setWheelSize(5);


    }

    private void initHours(){
        // Builds 11 entries; "%02d" pads to two digits, so 1 becomes "01" and 11 stays "11".
        for (int i=1;i<=11;i++){
            String h = String.format("%02d",i);
            hours.add(h);
        }
    }

    /**
     * Receives the wheel index; a caller wanting the hour adds 1.
     */
    public interface OnConfirmListener{
        void onConfimListener(int position);
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener){
        this.onConfirmListener = onConfirmListener;
    }

}
