/*
 * Sets up the back arrow, the title and the version line. Tapping the check control asks the
 * server for an update on an I/O thread and handles the reply on the main thread. A reply with a
 * nonzero errcode shows its message, one whose data says update 1 opens a download dialog, and any
 * other shows an up-to-date toast.
 */
package com.bradavan.shengmasi.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bradavan.shengmasi.R;
import com.bradavan.shengmasi.base.BaseActivity;
import com.bradavan.shengmasi.model.bean.CheckUpdateBean;
import com.bradavan.shengmasi.model.net.Params;
import com.bradavan.shengmasi.model.net.RetrofitHelper;
import com.bradavan.shengmasi.utils.Init;
import com.bradavan.shengmasi.utils.VersionUtil;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The app's name and version, and a check for a newer version.
 */
public class AboutActivity extends BaseActivity {
    @BindView(R.id.tv_left)
    TextView tvLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_version)
    TextView tvVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        unbinder = ButterKnife.bind(this);
        Drawable drawable = getResources().getDrawable(R.drawable.select_nav_back);
        // setCompoundDrawables draws a drawable only within its bounds, so they are set to its
        // minimum size first; without this the arrow would have no size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvLeft.setCompoundDrawables(drawable, null, null, null);
        tvTitle.setText(R.string.title_about);
        // Shows the version code, not the version name: a code of 12 reads as V12.
        tvVersion.setText("当前版本 V" + VersionUtil.getVersionCode());
    }

    /**
     * One handler serves both views, told apart by their id.
     */
    @OnClick({R.id.tv_left, R.id.tv_check_update})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.tv_check_update:
                checkUpdate();
                break;
        }
    }

    private void checkUpdate() {
        // Shown before the request and dismissed by whichever callback ends it.
        loadingDialog.show();
        // subscribeOn applies to the subscription wherever it stands in the chain, so the request
        // runs on the I/O scheduler even though it comes after observeOn.
        RetrofitHelper.getUserApi()
                .checkedUpdate(Params.buildAppCheckUpdate())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<CheckUpdateBean>() {
                    @Override
                    public void onCompleted() {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Init.showToast("网络异常");
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onNext(CheckUpdateBean checkUpdateBean) {
                        loadingDialog.dismiss();
                        // Server errors are handled first; a null data block, or any update value
                        // other than 1, counts as already current.
                        if (checkUpdateBean.errcode != 0) {
                            Init.showToast(checkUpdateBean.errmsg);
                        } else if (checkUpdateBean.getData() != null && checkUpdateBean.getData().getUpdate() == 1) {
                            showUpdate(checkUpdateBean.getData());
                        } else {
                            Init.showToast("已是最新版本");
                        }
                    }
                });
    }

    /**
     * Shows the reason for the new version; "下载" opens its download link.
     */
    private void showUpdate(final CheckUpdateBean.DataBean data) {
        new AlertDialog.Builder(this)
                .setTitle("发现新版本")
                .setMessage(data.getReason())
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The server's direct link is handed to whatever app handles ACTION_VIEW
                        // for it.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.getUrl_direct())));
                    }
                }).show();
    }
}
