/*
 * A static help screen: it only sets up the back arrow and the title, and it closes when the back
 * arrow is tapped.
 */
package com.bradavan.shengmasi.ui.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bradavan.shengmasi.R;
import com.bradavan.shengmasi.base.BaseActivity;

/**
 * How to pair and use the purifier; the text is the help_content string.
 */
public class HelpActivity extends BaseActivity {
    @BindView(R.id.tv_left)
    TextView tvLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        unbinder = ButterKnife.bind(this);
        // The arrow's bounds are set because setCompoundDrawables gives no size to a drawable that
        // has none.
        Drawable drawable = getResources().getDrawable(R.drawable.select_nav_back);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvLeft.setCompoundDrawables(drawable, null, null, null);
        tvTitle.setText(R.string.title_help);
    }

    /**
     * Only the back arrow is bound, so the handler closes the screen without checking which view
     * was tapped.
     */
    @OnClick(R.id.tv_left)
    public void onViewClicked(View view) {
        finish();
    }
}
