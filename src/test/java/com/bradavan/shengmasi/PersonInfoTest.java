/*
 * Checks the profile screen reached from MainActivity's avatar. open builds both activities with
 * Robolectric, pick and nickname drive the row dialogs, and each change is checked on the store's
 * Account, the local User row and the screen. Native graphics mode makes bitmaps hold real pixels,
 * which the avatar test needs to decode the cropped upload and to sample the drawn avatar.
 * Permission prompts are answered by answerPermission, which delivers the result straight to the
 * activity.
 */
package com.bradavan.shengmasi;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import com.bradavan.shengmasi.app.App;
import com.bradavan.shengmasi.model.db.User;
import com.bradavan.shengmasi.ui.activity.CropActivity;
import com.bradavan.shengmasi.ui.activity.LoginActivity;
import com.bradavan.shengmasi.ui.activity.MainActivity;
import com.bradavan.shengmasi.ui.activity.PersonInfoActivity;
import com.bradavan.shengmasi.ui.view.LoadingDialog;
import com.bradavan.shengmasi.utils.OpenPhotoOrCamera;
import com.wx.wheelview.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import stubcloud.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile, opened from the drawer's avatar on MainActivity.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonInfoTest extends CloudTest {
    private MainActivity main;
    private PersonInfoActivity info;

    @Before
    public void noHelperOfEarlierTests() {
        // the photo helper is a static kept until its screen is destroyed
        OpenPhotoOrCamera.instanceToEmpty();
    }

    /** Opens the profile as the drawer's avatar does. */
    private void open() {
        // The profile is built from the intent the avatar click started, so it receives the same
        // extras as it would in the app.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.iv_head));
        Intent intent = shadowOf(main).getNextStartedActivity();
        info = Robolectric.buildActivity(PersonInfoActivity.class, intent).setup().get();
        // idle lets the profile's startup work finish before the caller reads it.
        idle();
    }

    /** Opens a row's picker, turns its wheel to position (or leaves it when -1) and confirms. */
    private void pick(int row, int position) {
        click(info.findViewById(row));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Positions are wheel indexes, not values. For example, callers pass a height of 180 as
        // index 180 - 100 = 80 and a weight of 72 as index 72 - 25 = 47.
        if (position >= 0) ((WheelView) dialog.findViewById(R.id.wv_age)).setSelection(position);
        // idle runs what setSelection posted before confirming, so the confirm reads the new
        // position.
        idle();
        click(dialog.findViewById(R.id.btn_confirm));
    }

    private void nickname(String name) {
        click(info.findViewById(R.id.rl_nickname));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_content)).setText(name);
        click(dialog.findViewById(R.id.btn_confirm));
    }

    private User row(Store.Account a) {
        return User.getUserById(a.uid);
    }

    @Test
    public void fieldsChangeOnServerRowAndScreen() {
        Store.Account a = signedIn();
        open();
        assertEquals("男", text(info, R.id.tv_sex));
        assertEquals("170cm", text(info, R.id.tv_height));
        // nothing stored: the unturned pickers pick nothing, so confirming sends nothing
        pick(R.id.rl_height, -1);
        pick(R.id.rl_weight, -1);
        // The latest dialog not being a LoadingDialog shows that no request went out, and the
        // account's height stays empty.
        assertFalse(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        assertEquals("", a.height);

        // The nickname change is checked on screen, in the store's Account and in the local User
        // row, along with the success toast.
        nickname("小林");
        waitFor(() -> text(info, R.id.tv_nick_name).equals("小林"));
        assertEquals("小林", a.nickname);
        assertEquals("小林", row(a).nickname);
        assertEquals("修改成功", toast());

        // Index 1 of the sex wheel shows 女 and is sent and stored as "2".
        pick(R.id.rl_sex, 1);
        waitFor(() -> text(info, R.id.tv_sex).equals("女"));
        assertEquals("2", a.sex);
        assertEquals("2", row(a).sex);

        // The height wheel starts at 100 cm, so index 80 gives 180.
        pick(R.id.rl_height, 180 - 100);
        waitFor(() -> text(info, R.id.tv_height).equals("180cm"));
        assertEquals("180", a.height);
        assertEquals("180", row(a).height);

        // The weight wheel starts at 25 kg, so index 47 gives 72.
        pick(R.id.rl_weight, 72 - 25);
        waitFor(() -> text(info, R.id.tv_weight).equals("72kg"));
        assertEquals("72", a.weight);
        assertEquals("72", row(a).weight);
    }

    @Test
    public void emptyOrUnchangedValuesSendNothing() {
        Store.Account a = newAccount();
        // These values are set on the account before signing in, so the profile opens with them
        // already stored.
        a.nickname = "老王";
        a.sex = "2";
        a.height = "175";
        a.weight = "65";
        signIn(a);
        open();
        assertEquals("女", text(info, R.id.tv_sex));
        assertEquals("175cm", text(info, R.id.tv_height));
        assertEquals("65kg", text(info, R.id.tv_weight));

        // An empty nickname and an unchanged one are both dropped, as are unturned pickers on
        // stored values. The checks below show that nothing changed on screen, locally or in the
        // store.
        nickname("");
        nickname("老王");
        pick(R.id.rl_sex, -1);
        pick(R.id.rl_height, -1);
        pick(R.id.rl_weight, -1);
        // a request shows the loading dialog before it goes out
        assertFalse(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        assertEquals("老王", text(info, R.id.tv_nick_name));
        assertEquals("老王", row(a).nickname);
        assertEquals("175", a.height);
    }

    @Test
    public void unsetSexShowsTheDefault() {
        Store.Account a = newAccount();
        a.sex = "";
        signIn(a);
        open();
        // With sex empty, the screen still shows 女 as its default.
        assertEquals("女", text(info, R.id.tv_sex));
    }

    @Test
    public void avatarFromAlbumIsCroppedAndUploaded() throws Exception {
        Store.Account a = signedIn();
        open();
        click(info.findViewById(R.id.rl_head_icon));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sel_pic));
        // the album asks for storage first, and goes on to the album (not the camera) once granted
        shadowOf(info.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        answerPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
        ShadowActivity.IntentForResult picker = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());

        File picked = new File(info.getCacheDir(), "picked.png");
        // A 300 by 200 solid red PNG serves as the picked image. Its uneven sides let the test see
        // the crop make it square.
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The album result carries the file URI, and the profile forwards it to CropActivity.
        shadowOf(info).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent toCrop = shadowOf(info).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), toCrop.getComponent().getClassName());

        CropActivity crop = Robolectric.buildActivity(CropActivity.class, toCrop).setup().get();
        // tv_right confirms the crop, which finishes the crop screen and starts the upload.
        click(crop.findViewById(R.id.tv_right));
        assertTrue(crop.isFinishing());
        // Waiting for a non-empty head path on the local User row means the upload has finished
        // and the saved file can be read.
        waitFor(() -> !"".equals(row(a).head));
        assertEquals("头像上传成功", toast());

        byte[] saved = Files.readAllBytes(new File(row(a).head).toPath());
        Bitmap square = BitmapFactory.decodeByteArray(saved, 0, saved.length);
        assertEquals(square.getWidth(), square.getHeight());
        int pixel = square.getPixel(10, 10);
        // The pixel is checked within a tolerance and not for exact red, which leaves room for the
        // encoding.
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 50);
        // The bytes served at the account's image URL must equal the saved file, so the upload
        // carried the cropped image unchanged.
        assertArrayEquals(saved, download(a.image));
        // the profile shows the new avatar
        waitFor(() -> {
            ImageView avatar = info.findViewById(R.id.img_user_icon);
            // The avatar view is drawn into a bitmap of its own size and its centre sampled, so
            // the check proves the red image is what the view actually shows.
            Bitmap shown = Bitmap.createBitmap(avatar.getWidth(), avatar.getHeight(), Bitmap.Config.ARGB_8888);
            avatar.draw(new Canvas(shown));
            return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) == Color.RED;
        });
    }

    private static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    @Test
    public void cameraAsksStorageThenCameraAndUsesTheProvider() {
        signedIn();
        open();
        click(info.findViewById(R.id.rl_head_icon));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_take));
        // A denied storage permission stops the camera path with a toast before the camera
        // permission is ever asked for.
        answerPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_DENIED);
        assertEquals("权限被拒绝,无法存储照片", toast());

        shadowOf(info.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(info.findViewById(R.id.rl_head_icon));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_take));
        // With storage granted, the camera permission is asked for next. Denying it shows a toast
        // and starts no capture.
        answerPermission(Manifest.permission.CAMERA, PackageManager.PERMISSION_DENIED);
        assertEquals("权限被拒绝,无法启用相机", toast());
        assertNull(shadowOf(info).getNextStartedActivityForResult());

        shadowOf(info.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(info.findViewById(R.id.rl_head_icon));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_take));
        ShadowActivity.IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture target is a content URI under the app's provider authority, not a plain file
        // URI.
        assertEquals("com.bradavan.shengmasi.provider", output.getAuthority());
        // The result carries no data intent. The crop screen must still get the same output URI
        // under the "uri" extra.
        shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Intent toCrop = shadowOf(info).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), toCrop.getComponent().getClassName());
        assertEquals(output, toCrop.getParcelableExtra("uri"));
    }

    private void answerPermission(String permission, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(info).getLastRequestedPermission();
        // Only the first requested permission is compared, so each request is expected to ask for
        // a single permission.
        assertEquals(permission, request.requestedPermissions[0]);
        shadowOf(info).getNextStartedActivityForResult(); // the system's permission screen
        // The result goes straight to onRequestPermissionsResult with the request's own code, and
        // idle then runs whatever the screen starts in response.
        info.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
        idle();
    }

    @Test
    public void signOutLeavesNoCurrentUserAndOpensLogin() {
        Store.Account a = signedIn();
        open();
        click(info.findViewById(R.id.btn_exit_login));
        // Sign-out goes through a confirmation dialog, and only its positive button clears the
        // user.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        assertNull(User.getCurrentUser());
        assertNull(App.getInstance().getCurrentUser());
        // The account's local row stays but is marked TYPE_OTHER_USER, while both the stored
        // current user and the App's current user are cleared.
        assertEquals(User.TYPE_OTHER_USER, row(a).type);
        // Both MainActivity and the profile finish, and LoginActivity is started from the profile.
        assertTrue(main.isFinishing());
        assertTrue(info.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }
}
