/*
 * Shows a bottom-anchored, full-width dialog with one wheel of weights from 25 to 200 kg, and on
 * confirm closes itself and passes the selected weight string to a registered listener. setWeight
 * seeds the start value before the first show; onCreate looks that string up in the list to
 * position the wheel, and each scroll replaces weight with the entry at the new index. The layout
 * and styling match the hour picker, with a " kg" suffix.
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

public class WeightPickerDialog extends Dialog {

    @BindView(R.id.wv_age)
    WheelView wheelView;
    @BindView(R.id.btn_cancel)
    Button btnCancel;
    @BindView(R.id.btn_confirm)
    Button btnConfirm;

    private Activity context;
    private OnConfirmListener onConfirmListener;

    private ArrayList<String> weights = new ArrayList<>();
    private ArrayList<String> min = new ArrayList<>();
    /**
     * Holds the label itself, not an index; if the wheel is never scrolled, confirm reports this
     * default or the value given to setWeight.
     */
    private String weight = "60";

    public WeightPickerDialog(@NonNull Context context){
        super(context, R.style.CustomDialog);
        // Throws ClassCastException unless the context is an Activity, whose WindowManager
        // onCreate uses.
        this.context = (Activity) context;
    }

    /**
     * The string must match a list entry exactly, for example "60" and not "060" or "60.0", for
     * onCreate to find it.
     */
    public void setWeight(String weight){
        this.weight = weight;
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
        getWindow().setAttributes(lp);

        initWeights();
        initWheel();

        // The index is the weight minus 25, so "60" gives 35; a string not in the list makes
        // indexOf return -1, which is passed to WheelView unchanged.
        wheelView.setSelection(weights.indexOf(weight));

        initListener();

    }

    private void initListener(){
        wheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object o) {
                // Turns the wheel index back into its label, so position 0 yields "25".
                weight = weights.get(position);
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
                // Closes first, then reports the weight string, or does nothing more if no
                // listener is set.
                dismiss();
                if (onConfirmListener != null)
                    onConfirmListener.onConfimListener(weight);
            }
        });
    }

    private void initWheel() {

        wheelView.setWheelAdapter(new ArrayWheelAdapter<>(context));// 文本数据源
        wheelView.setSkin(WheelView.Skin.Holo); // holo皮肤
        wheelView.setWheelData(weights);  // 数据集合

        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.selectedTextColor = Color.parseColor("#4A4A4A");
        style.textColor = Color.GRAY;
        style.selectedTextSize = 20;
        style.holoBorderColor = Color.parseColor("#CACACA");
        style.holoBorderWidth = 1;
        wheelView.setStyle(style);

        // The suffix is drawn next to the selected item in the given color.
        wheelView.setExtraText(" kg", Color.parseColor("#17B3D2"), 40, 70);
        wheelView.setWheelSize(5);


    }

    private void initWeights(){
        // Builds 176 entries, "25" through "200", in ascending order, so list position maps
        // directly to weight.
        for (int i=25;i<=200;i++){
            String h = "" + i;
            if (h.length() < 2) h = "0" + h;
            weights.add(h);
        }
    }

    public interface OnConfirmListener{
        void onConfimListener(String weight);
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener){
        this.onConfirmListener = onConfirmListener;
    }

}
