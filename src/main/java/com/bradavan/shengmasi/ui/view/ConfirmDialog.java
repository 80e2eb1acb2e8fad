package com.bradavan.shengmasi.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bradavan.shengmasi.R;

/**
 * A title, one text field, cancel and confirm. The views exist from the constructor on, so the
 * setters work before and after show(). Cancel cancels the dialog, so an OnCancelListener hears it.
 */
public class ConfirmDialog extends Dialog {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.et_content)
    EditText etContent;

    private OnConfirmListener onConfirmListener;

    public ConfirmDialog(@NonNull Context context) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.dialog_confirm);
        ButterKnife.bind(this);
    }

    public void setTvTitle(String title) {
        tvTitle.setText(title);
    }

    public void setEtHint(String hint) {
        etContent.setHint(hint);
    }

    /**
     * Puts the current name in the field, with the cursor at its end.
     */
    public void setEtDeviceNameHint(String name) {
        etContent.setText(name);
        etContent.setSelection(etContent.length());
    }

    @OnClick({R.id.btn_cancel, R.id.btn_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                cancel();
                break;
            case R.id.btn_confirm:
                // The dialog closes before the listener runs. No caller uses a position, so 0 is
                // passed.
                dismiss();
                if (onConfirmListener != null)
                    onConfirmListener.confirm(etContent.getText().toString(), 0);
                break;
        }
    }

    public interface OnConfirmListener {
        void confirm(String text, int position);
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }
}
