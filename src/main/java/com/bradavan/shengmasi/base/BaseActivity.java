/*
 * Gives every screen a loading dialog, and cleans up that dialog and the view bindings when the
 * screen is destroyed.
 */
package com.bradavan.shengmasi.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bradavan.shengmasi.ui.view.LoadingDialog;

import butterknife.Unbinder;

public class BaseActivity extends Activity {

    protected LoadingDialog loadingDialog;
    protected Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = new LoadingDialog(this);
    }

    public void start(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // loadingDialog exists only once onCreate has run, so subclasses must call super.onCreate;
        // unbinder stays null unless a subclass stores ButterKnife's result.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
