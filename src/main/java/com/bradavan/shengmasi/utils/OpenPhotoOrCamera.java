/*
 * Lets an Activity pick an image from the gallery or take one with the camera, then passes it to
 * CropActivity for cropping. openPhoto and openCamera first check storage permission, and the
 * camera path also checks camera permission, asking for any that are missing. The host Activity
 * must forward its permission results and activity results to requestPermissionCallBack and
 * resultCallBack, which continue the flow. One shared instance keeps the Activity, the camera
 * output Uri and the pending action between these callbacks, and setBitMap passes a final bitmap
 * and path to the registered listener.
 */
package com.bradavan.shengmasi.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.bradavan.shengmasi.ui.activity.CropActivity;

import java.io.File;

/**
 * 用于操作相机图库等图片
 */

public class OpenPhotoOrCamera {

    /**
     * These request codes go to startActivityForResult, and resultCallBack uses them to tell
     * gallery returns from camera returns.
     */
    public static final int CAMERA_REQUEST_CAPTURE = 4;
    public static final int PHOTO_REQUEST_GALLERY = 5;
    /**
     * The shared instance keeps the Activity passed to the first getInstance call until
     * instanceToEmpty clears it.
     */
    private static OpenPhotoOrCamera openPhotoOrCamera;
    private Activity activity;
    private OnPickerBitMapReques onPickerBitmapReques;

    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 2;  //存储
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 3;

    /**
     * takePhoto sets this before launching the camera, and resultCallBack reads it back, because
     * the camera writes the image to this Uri.
     */
    private Uri mTakePhotoUri; //拍照输出照片的Uri
    private boolean forCamera; // which of openPhoto/openCamera asked for storage


    // double check单例模式
    public static OpenPhotoOrCamera getInstance(Activity activity) {
        // Later calls made with another Activity still get the existing instance, which stays tied
        // to the first Activity.
        if (openPhotoOrCamera == null) {
            synchronized (OpenPhotoOrCamera.class) {
                if (openPhotoOrCamera == null) {
                    // The second null check inside the lock stops two threads that both passed the
                    // first check from each creating an instance.
                    openPhotoOrCamera = new OpenPhotoOrCamera(activity);
                }
            }
        }
        return openPhotoOrCamera;
    }

    /*从内存中清除当前实例*/
    public static void instanceToEmpty() {
        // The next getInstance call then builds a fresh instance, and the old listener, Uri and
        // pending mode are dropped with it.
        openPhotoOrCamera = null;
    }

    private OpenPhotoOrCamera(Activity activity) {
        this.activity = activity;
    }

    public void openPhoto() {
        forCamera = false;

        int hasStoragePermission = ContextCompat
                .checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasStoragePermission != PackageManager.PERMISSION_GRANTED) {
            // The picker is not opened yet; once the user grants permission,
            // requestPermissionCallBack calls openPhoto again.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission
                    .WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);

        } else {
            //本地
            Intent intent = new Intent(Intent.ACTION_PICK);
            // The chosen image returns to resultCallBack under PHOTO_REQUEST_GALLERY.
            intent.setType("image/*");
            activity.startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
        }
    }

    /**
     * 回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */

    public void resultCallBack(int requestCode, int resultCode, Intent data) {

        // A gallery return is forwarded whenever data is non-null; the result Intent itself is
        // retargeted at CropActivity, so the picked Uri reaches the crop screen as the Intent's
        // data.
        if (requestCode == PHOTO_REQUEST_GALLERY) {
            if (data != null) {
                //到CropActivity 裁剪
                data.setClass(activity, CropActivity.class);
                activity.startActivity(data);
            }
        }

        if (requestCode == CAMERA_REQUEST_CAPTURE) {
            if (resultCode == Activity.RESULT_OK) {
                //到CropActivity 裁剪
                Intent intent = new Intent(activity, CropActivity.class);
                // Camera output reaches CropActivity as a "uri" extra, not as the Intent's data
                // the way gallery picks do.
                intent.putExtra("uri", mTakePhotoUri);
                activity.startActivity(intent);
            }
        }

    }

    public void requestPermissionCallBack(int requestCode, String permissions[], int[]
            grantResults) {

        // After a camera grant, openCamera passes both checks and takes the photo; a denial, or a
        // cancelled request with empty arrays, shows a toast and ends the flow.
        if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                Toast.makeText(activity, "权限被拒绝,无法启用相机", Toast.LENGTH_SHORT).show();
            }

        }

        // On a storage grant the action that asked runs again; openCamera then goes on to check
        // camera permission.
        if (requestCode == MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (forCamera) openCamera(); else openPhoto();
            } else {
                Toast.makeText(activity, "权限被拒绝,无法存储照片", Toast.LENGTH_SHORT).show();
            }
        }

    }

    public void openCamera() {
        // This makes a later storage grant come back to the camera path rather than the gallery.
        forCamera = true;

        int hasStoragePermission = ContextCompat
                .checkSelfPermission(activity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasStoragePermission != PackageManager
                .PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission
                            .WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);

            // Camera permission is checked only on the next call, after storage is granted, so the
            // user may see two prompts one after the other.
            return;
        }

        int hasCameraPermission = ContextCompat
                .checkSelfPermission(activity,
                        Manifest.permission.CAMERA);
        if (hasCameraPermission != PackageManager
                .PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.CAMERA},
                    MY_PERMISSIONS_REQUEST_CAMERA);

        } else {
            takePhoto();
        }
    }

    public void setBitMap(Bitmap bitMap, String headPath) {
        if (onPickerBitmapReques != null) {
            // With no listener registered, the bitmap is dropped.
            onPickerBitmapReques.onBitMap(bitMap, headPath);
        }
    }

    public void setOnPickerBitmapReques(OnPickerBitMapReques onPickerBitmapReques) {
        this.onPickerBitmapReques = onPickerBitmapReques;
    }

    /**
     * Set through setOnPickerBitmapReques; it receives whatever bitmap and path are passed to
     * setBitMap.
     */
    public interface OnPickerBitMapReques {
        void onBitMap(Bitmap bitmap, String headPath);
    }

    private void takePhoto() {
        // 外部存储根目录，确保其中的DCIM目录存在
        File path = Environment.getExternalStorageDirectory();
        File fileDir = new File(path, "DCIM");
        if (!fileDir.exists()) {
            fileDir.mkdir();
        }
        // The photo file sits in the storage root itself, not in DCIM, and is named "head" plus
        // the current milliseconds, so captures taken at different milliseconds get separate
        // files.
        File takeFile = new File(path, "head"
                + System.currentTimeMillis());

        // The FileProvider authority is the package name plus ".provider", and it has to match a
        // provider declared for the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //如果在Android7.0以上,使用FileProvider获取Uri
            mTakePhotoUri = FileProvider.getUriForFile(activity,
                    activity.getApplicationContext().getPackageName() + ".provider", takeFile);
        } else {
            mTakePhotoUri = Uri.fromFile(takeFile);
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mTakePhotoUri);
        activity.startActivityForResult(intent, CAMERA_REQUEST_CAPTURE);
    }
}
