/*
 * A bottom-sheet chooser with three tappable rows, all bound by ButterKnife to onViewClicked. A
 * tap on the album row calls selPic and a tap on the camera row calls tvTake, provided a listener
 * is set; the cancel row calls nothing. The window is sized in onCreate to the full display width.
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

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bradavan.shengmasi.R;

/**
 * Bottom sheet to pick the avatar's source: the album or the camera. The dialog closes before the
 * listener runs.
 */
public class PicDialog extends Dialog {

    private Activity context;
    private OnPicListener onPicListener;

    public PicDialog(@NonNull Context context) {
        super(context, R.style.CustomDialog);
        // The cast requires an Activity, because onCreate uses its WindowManager.
        this.context = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pic);
        // Binding here wires the @OnClick method to the three ids in dialog_pic, so no click works
        // before the first show.
        ButterKnife.bind(this);

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);

        WindowManager windowManager = context.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = display.getWidth(); //设置宽度
        getWindow().setAttributes(lp);
    }

    @OnClick({R.id.tv_sel_pic, R.id.tv_take, R.id.tv_cancel})
    public void onViewClicked(View view) {
        dismiss();
        // With no listener, every row only closes the sheet.
        if (onPicListener == null) {
            return;
        }
        // tv_cancel matches no case, so it does nothing beyond the dismiss above.
        switch (view.getId()) {
            case R.id.tv_sel_pic:
                onPicListener.selPic();
                break;
            case R.id.tv_take:
                onPicListener.tvTake();
                break;
        }
    }

    public interface OnPicListener {
        void selPic();

        void tvTake();
    }

    public void setOnPicListener(OnPicListener onPicListener) {
        this.onPicListener = onPicListener;
    }
}
