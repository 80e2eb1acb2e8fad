package com.bradavan.shengmasi.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bradavan.shengmasi.R;
import com.bradavan.shengmasi.base.BaseActivity;
import com.bradavan.shengmasi.utils.GlideImageLoader;
import com.bradavan.shengmasi.utils.Init;
import com.bradavan.shengmasi.utils.OpenPhotoOrCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Shows the picked picture (the intent's data from the album, or extra "uri" from the camera) in
 * a square, and on confirm cuts the centre square, saves it as a JPEG file and hands the bitmap
 * and the file's path to OpenPhotoOrCamera. Cancel closes without a result.
 */
public class CropActivity extends BaseActivity {

    @BindView(R.id.tv_left)
    TextView tvLeft;
    @BindView(R.id.iv_crop)
    ImageView ivCrop;

    private Uri uri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        unbinder = ButterKnife.bind(this);
        Drawable nav_up = getResources().getDrawable(R.drawable.select_nav_back);
        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
        tvLeft.setCompoundDrawables(nav_up, null, null, null);

        uri = getIntent().getData();
        if (uri == null) {
            uri = getIntent().getParcelableExtra("uri");
        }
        // The view is as high as it is wide, so centerCrop shows the square that is cut.
        ivCrop.getLayoutParams().height = getResources().getDisplayMetrics().widthPixels;
        GlideImageLoader.displayImage(this, uri, ivCrop);
    }

    @OnClick({R.id.tv_left, R.id.tv_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.tv_right:
                crop();
                break;
        }
    }

    private void crop() {
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            Bitmap source = BitmapFactory.decodeStream(in);
            in.close();
            int size = Math.min(source.getWidth(), source.getHeight());
            Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - size) / 2,
                    (source.getHeight() - size) / 2, size, size);
            Bitmap head = Bitmap.createScaledBitmap(square, 400, 400, true);
            File file = new File(getFilesDir(), "head" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            head.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            OpenPhotoOrCamera.getInstance(this).setBitMap(head, file.getAbsolutePath());
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            Init.showToast("图片读取失败");
        }
    }
}
