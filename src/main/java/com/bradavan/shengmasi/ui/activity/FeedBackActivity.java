/*
 * Sends the user's feedback. The text is trimmed and checked for emptiness, wrapped in a one-entry
 * map, and posted through the shared Retrofit client while a loading dialog shows. The server's
 * reply message is toasted, and the screen closes only on errcode 0; a network failure keeps the
 * text in the field for another try.
 */
package com.bradavan.shengmasi.ui.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bradavan.shengmasi.R;
import com.bradavan.shengmasi.base.BaseActivity;
import com.bradavan.shengmasi.model.bean.BaseBean;
import com.bradavan.shengmasi.model.net.Params;
import com.bradavan.shengmasi.model.net.RetrofitHelper;
import com.bradavan.shengmasi.utils.Init;

import java.util.HashMap;
import java.util.Map;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Sends the user's feedback text; the screen closes once the server has taken it.
 */
public class FeedBackActivity extends BaseActivity {
    @BindView(R.id.tv_left)
    TextView tvLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.et_feedback)
    EditText etFeedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        unbinder = ButterKnife.bind(this);
        Drawable drawable = getResources().getDrawable(R.drawable.select_nav_back);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvLeft.setCompoundDrawables(drawable, null, null, null);
        tvTitle.setText(R.string.title_feedback);
    }

    /**
     * Back and submit share one handler, told apart by view id.
     */
    @OnClick({R.id.tv_left, R.id.btn_submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.btn_submit:
                // Because of the trim, text made only of spaces or newlines is rejected, and the
                // trimmed text is what gets sent.
                String content = etFeedback.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    Init.showToast("请输入反馈内容");
                    return;
                }
                feedBack(content);
                break;
        }
    }

    private void feedBack(String content) {
        loadingDialog.show();
        // The single key "content" carries the text; Params.feedBack builds the request from this
        // map.
        Map<String, String> info = new HashMap<>();
        info.put("content", content);
        RetrofitHelper.getUserApi()
                .feedBack(Params.feedBack(info))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<BaseBean>() {
                    @Override
                    public void onCompleted() {
                        // onNext has usually dismissed the dialog by now; this also covers a
                        // completion that comes without an item.
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // The typed text stays in the field, so the user can submit again.
                        Init.showToast("网络异常");
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onNext(BaseBean baseBean) {
                        loadingDialog.dismiss();
                        Init.showToast(baseBean.errmsg);
                        // A nonzero errcode leaves the screen open with the text still in place.
                        if (baseBean.errcode == 0) {
                            finish();
                        }
                    }
                });
    }
}
