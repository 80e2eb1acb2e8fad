/*
 * Shows the logged-in user's profile and lets the user edit the avatar, nickname, sex, height and
 * weight, change the password or log out. onCreate binds the views, and initUI reads the current
 * User from App, fills the labels with defaults and builds the dialogs that initEvent then wires
 * up. Every text edit goes through changeUserInfo, which sends one key/value pair to the server;
 * only when the reply has errcode 0 does the caller's success callback update the cached m* field,
 * the saved User record and the label. Avatar changes run from PicDialog through the shared
 * OpenPhotoOrCamera helper, which gets this activity's permission and activity results, to
 * onBitMap and a multipart upload in upLoadHeadIcon.
 */
package com.bradavan.shengmasi.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bradavan.dtcloud.UserManager;
import com.bradavan.shengmasi.R;
import com.bradavan.shengmasi.app.App;
import com.bradavan.shengmasi.base.BaseActivity;
import com.bradavan.shengmasi.listener.OnRequestCallBack;
import com.bradavan.shengmasi.model.bean.BaseBean;
import com.bradavan.shengmasi.model.db.User;
import com.bradavan.shengmasi.model.net.Params;
import com.bradavan.shengmasi.model.net.RetrofitHelper;
import com.bradavan.shengmasi.ui.view.ConfirmDialog;
import com.bradavan.shengmasi.ui.view.HeightPickerDialog;
import com.bradavan.shengmasi.ui.view.PicDialog;
import com.bradavan.shengmasi.ui.view.SexPickerDialog;
import com.bradavan.shengmasi.ui.view.SexPickerDialogNew;
import com.bradavan.shengmasi.ui.view.WeightPickerDialog;
import com.bradavan.shengmasi.utils.Init;
import com.bradavan.shengmasi.utils.OpenPhotoOrCamera;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements both listener interfaces so that PicDialog can report the gallery or camera choice
 * here and OpenPhotoOrCamera can hand back the picked image.
 */
public class PersonInfoActivity extends BaseActivity implements PicDialog.OnPicListener, OpenPhotoOrCamera.OnPickerBitMapReques {

    @BindView(R.id.img_user_icon)
    ImageView imgUserIcon;
    @BindView(R.id.rl_head_icon)
    RelativeLayout rlHeadIcon;
    @BindView(R.id.tv_nick_name)
    TextView tvNickName;
    @BindView(R.id.rl_nickname)
    RelativeLayout rlNickname;
    @BindView(R.id.tv_sex)
    TextView tvSex;
    @BindView(R.id.rl_sex)
    RelativeLayout rlSex;
    @BindView(R.id.rl_change_password)
    RelativeLayout rlChangePassword;
    @BindView(R.id.btn_exit_login)
    TextView btnExitLogin;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.toolbar)
    LinearLayout toolbar;
    @BindView(R.id.tv_left)
    TextView tvLeft;
    @BindView(R.id.tv_head_flag)
    TextView tvHeadFlag;
    @BindView(R.id.tv_height)
    TextView tvHeight;
    @BindView(R.id.rl_height)
    RelativeLayout rlHeight;
    @BindView(R.id.tv_weight)
    TextView tvWeight;
    @BindView(R.id.rl_weight)
    RelativeLayout rlWeight;
    @BindView(R.id.img1)
    ImageView img1;
    @BindView(R.id.img2)
    ImageView img2;
    @BindView(R.id.img3)
    ImageView img3;
    @BindView(R.id.img4)
    ImageView img4;
    @BindView(R.id.img5)
    ImageView img5;
    @BindView(R.id.img6)
    ImageView img6;

    /**
     * Last confirmed nickname, or "未设置" when the stored one is empty; the nickname dialog compares
     * against it to skip unchanged input, while the label itself shows user.nickname.
     */
    private String mNickName;
    private PicDialog picDialog;
    /**
     * Local file path of the last avatar the server accepted; it is also written into user.head.
     */
    private String mHeadPath;
    private OpenPhotoOrCamera openPhotoOrCamera;
    /**
     * Height and weight are kept as strings, defaulting to "170" and "60", and are compared with
     * picker results to skip requests that change nothing.
     */
    private String mHeight;
    private String mWeight;
    /**
     * Sex code where 1 shows 男 and any other value shows 女; sexNewClick writes 1 or 2.
     */
    private int mSex;

    /**
     * Text-entry dialog used for editing the nickname.
     */
    private ConfirmDialog confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info);
        // Binding must come before initView, which reads the bound views; unbinder is an inherited
        // field.
        unbinder = ButterKnife.bind(this);
        initView();
        // initEvent must follow initView because it uses picDialog, confirmDialog and
        // openPhotoOrCamera, which initUI creates.
        initEvent();
    }

    private void initView() {
        Drawable nav_up = getResources().getDrawable(R.drawable.select_nav_back);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
        // its own minimum size first.
        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
        tvLeft.setCompoundDrawables(nav_up, null, null, null);
        tvTitle.setText(R.string.title_person_info);
        initUI();
    }

    /**
     * Current user record; every successful edit writes to it and calls save().
     */
    User user;

    private void initUI() {
        // The current user must already be set, since its fields are read directly below.
        user = App.getInstance().getCurrentUser();
        tvTitle.setText(R.string.user_info);
        picDialog = new PicDialog(this);
        confirmDialog = new ConfirmDialog(this);
        // An empty stored height shows "170cm"; a stored "165" shows "165cm".
        mHeight = TextUtils.isEmpty(user.height) ? "170" : user.height;
        tvHeight.setText(mHeight + "cm");
        mWeight = TextUtils.isEmpty(user.weight) ? "60" : user.weight;
        tvWeight.setText(mWeight + "kg");
        mNickName = TextUtils.isEmpty(user.nickname) ? "未设置" : user.nickname;
        tvNickName.setText(user.nickname);
        // user.sex holds an integer string, or nothing when it was never set, which counts as 0.
        // Value 1 shows 男 and any other number shows 女.
        mSex = TextUtils.isEmpty(user.sex) ? 0 : Integer.parseInt(user.sex);
        tvSex.setText(mSex == 1 ? "男" : "女");
        // Loads the stored avatar as a circle, falling back to icon_user if the load fails.
        Glide.with(this).load(user.head).error(R.mipmap.icon_user).bitmapTransform(new CropCircleTransformation(this)).into(imgUserIcon);
        // Shared helper that is cleared again in onDestroy.
        openPhotoOrCamera = OpenPhotoOrCamera.getInstance(this);
    }


    private void initEvent() {
        picDialog.setOnPicListener(this);
        openPhotoOrCamera.setOnPickerBitmapReques(this);
        confirmDialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
            @Override
            public void confirm(final String nickName, int position) {
                // Empty or unchanged input sends nothing; the position argument is ignored.
                if (TextUtils.isEmpty(nickName) || nickName.equals(mNickName)) {
                    return;
                }
                // On success the cached value, the saved record and the label are updated in that
                // order, so all three agree.
                changeUserInfo("nickname", nickName, new OnRequestCallBack() {
                    @Override
                    public void success() {
                        mNickName = nickName;
                        user.nickname = mNickName;
                        user.save();
                        tvNickName.setText(mNickName);
                    }

                    @Override
                    public void failed() {

                    }
                });
            }
        });

    }

    /**
     * ButterKnife sends taps on these eight ids here, and the switch picks the action by view id.
     */
    @OnClick({R.id.rl_head_icon, R.id.rl_nickname, R.id.rl_sex, R.id.rl_height,
            R.id.rl_weight, R.id.rl_change_password, R.id.btn_exit_login, R.id.tv_left})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_head_icon:
                picDialog.show();
                break;
            case R.id.rl_nickname:
                confirmDialog.show();
                // The current nickname is offered as the hint only when the label has text, and
                // only after the dialog is shown.
                if (!TextUtils.isEmpty(tvNickName.getText().toString()))
                    confirmDialog.setEtDeviceNameHint(tvNickName.getText().toString());
                break;
            case R.id.rl_sex:
                sexNewClick();
                break;
            case R.id.rl_height:
                // A new picker is made on each tap and seeded with the raw stored height, which
                // may be empty, not with the "170" default.
                HeightPickerDialog heightPickerDialog = new HeightPickerDialog(this);
                heightPickerDialog.setHeight(user.height);
                heightPickerDialog.setOnConfirmListener(new HeightPickerDialog.OnConfirmListener() {
                    @Override
                    public void onConfimListener(final String height) {
                        // An empty pick or one equal to the current value sends no request.
                        if (TextUtils.isEmpty(height) || height.equals(mHeight)) {
                            return;
                        }
                        // For example, with mHeight "170" and a pick of "175", the request sends
                        // height=175 and on success the label becomes "175cm".
                        changeUserInfo("height", height, new OnRequestCallBack() {
                            @Override
                            public void success() {
                                mHeight = height;
                                user.height = mHeight;
                                user.save();
                                tvHeight.setText(mHeight + "cm");
                            }

                            @Override
                            public void failed() {

                            }
                        });
                    }
                });
                heightPickerDialog.show();
                break;
            case R.id.rl_weight:
                // Same pattern as height, with the label suffixed "kg".
                WeightPickerDialog weightPickerDialog = new WeightPickerDialog(this);
                weightPickerDialog.setWeight(user.weight);
                weightPickerDialog.setOnConfirmListener(new WeightPickerDialog.OnConfirmListener() {
                    @Override
                    public void onConfimListener(final String weight) {
                        // Same rule as height.
                        if (TextUtils.isEmpty(weight) || weight.equals(mWeight)) {
                            return;
                        }
                        changeUserInfo("weight", weight, new OnRequestCallBack() {
                            @Override
                            public void success() {
                                mWeight = weight;
                                user.weight = mWeight;
                                user.save();
                                tvWeight.setText(mWeight + "kg");
                            }

                            @Override
                            public void failed() {

                            }
                        });
                    }


                });
                weightPickerDialog.show();
                break;

            case R.id.rl_change_password:
                start(ChangePwdActivity.class);
                break;
            case R.id.btn_exit_login:
                logout();
                break;
            case R.id.tv_left:
                finish();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        openPhotoOrCamera.requestPermissionCallBack(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        openPhotoOrCamera.resultCallBack(requestCode, resultCode, data);
    }

    /**
     * Rejects an empty value with a toast, wraps the single key/value pair through
     * Params.setUserInfo and posts it. success() runs only for errcode 0 and failed() only on a
     * network error; a non-zero errcode calls neither and just shows the server message.
     */
    private void changeUserInfo(final String key, String value, final OnRequestCallBack requestCallBack) {
        if (TextUtils.isEmpty(value)) {
            Init.showToast("用户信息不能为空");
            return;
        }
        Map<String, String> keyAndValue = new HashMap<>();
        keyAndValue.put(key, value);
        loadingDialog.show();
        // The request runs on the io scheduler, and results come back on the main thread so the
        // callbacks can touch views.
        RetrofitHelper.getUserApi().setUserInfo(Params.setUserInfo(keyAndValue)).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<BaseBean>() {
            @Override
            public void onCompleted() {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                loadingDialog.dismiss();
                Init.showToast("网络异常");
                requestCallBack.failed();
            }

            @Override
            public void onNext(BaseBean baseBean) {
                loadingDialog.dismiss();
                // The loading dialog is dismissed here and again in onCompleted, so either
                // terminal path closes it.
                if (baseBean.errcode == 0) {
                    requestCallBack.success();
                }
                Init.showToast(baseBean.errmsg);
            }
        });
    }

    @Override
    public void selPic() {
        openPhotoOrCamera.openPhoto();
    }

    @Override
    public void tvTake() {
        openPhotoOrCamera.openCamera();
    }

    @Override
    public void onBitMap(Bitmap bitmap, final String headPath) {
        upLoadHeadIcon(headPath);
    }

    public void upLoadHeadIcon(final String headPath) {
        if (TextUtils.isEmpty(headPath)) {
            Init.showToast("请先选择头像");
            return;
        }
        File file = new File(headPath);
        // The image is sent as image/jpeg in a part named "image", with the file's own name.
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpeg"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("image", file.getName(), requestFile);
        // Params.upLoadHead supplies the common request fields; each one becomes its own form-data
        // part, keyed by the same name in the map.
        Map<String, String> paramMap = Params.upLoadHead();
        RequestBody requestBodyProductId = RequestBody.create(MediaType.parse("multipart/form-data"), paramMap.get("productId"));
        RequestBody requestBodyMac = RequestBody.create(MediaType.parse("multipart/form-data"), paramMap.get("mac"));
        RequestBody requestBodyVersion = RequestBody.create(MediaType.parse("multipart/form-data"), paramMap.get("version"));
        RequestBody requestBodyRtime = RequestBody.create(MediaType.parse("multipart/form-data"), paramMap.get("rtime"));
        RequestBody requestBodyPlatform = RequestBody.create(MediaType.parse("multipart/form-data"), paramMap.get("platform"));
        RequestBody requestBodyUid = RequestBody.create(MediaType.parse("multipart/form-data"), paramMap.get("uid"));
        RequestBody requestBodyToken = RequestBody.create(MediaType.parse("multipart/form-data"), paramMap.get("token"));
        RequestBody requestBodySign = RequestBody.create(MediaType.parse("multipart/form-data"), paramMap.get("sign"));

        HashMap<String, RequestBody> map = new HashMap<>();

        map.put("productId", requestBodyProductId);
        map.put("mac", requestBodyMac);
        map.put("version", requestBodyVersion);
        map.put("rtime", requestBodyRtime);
        map.put("platform", requestBodyPlatform);
        map.put("uid", requestBodyUid);
        map.put("token", requestBodyToken);
        map.put("sign", requestBodySign);
        loadingDialog.show();

        // Same threading as changeUserInfo; a failure here only shows a toast, since there is no
        // caller callback.
        RetrofitHelper.getUserApi().uploadHead(map, body).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<BaseBean>() {
            @Override
            public void onCompleted() {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                loadingDialog.dismiss();
                Init.showToast("上传失败");
            }

            @Override
            public void onNext(BaseBean baseBean) {
                loadingDialog.dismiss();
                // On success the avatar is reloaded from the local path, and that path, not a
                // server address, is stored in user.head.
                if (baseBean.errcode == 0) {
                    mHeadPath = headPath;
                    Glide.with(PersonInfoActivity.this).load(mHeadPath).error(R.mipmap.icon_user).bitmapTransform(new CropCircleTransformation(PersonInfoActivity.this)).into(imgUserIcon);
                    user.head = mHeadPath;
                    user.save();
                }
                Init.showToast(baseBean.errmsg);
            }
        });

    }

    /**
     * 退出登录
     */
    private void logout() {
        // Asks for confirmation first; the cancel button has no listener and only closes the
        // dialog.
        new AlertDialog.Builder(this)
                .setMessage(R.string.exit)
                .setNegativeButton(R.string.cancel,
                        null)
                .setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The current user is read before setCurrentUser(null) clears it.
                                // Reversing these steps would leave nothing to mark as
                                // TYPE_OTHER_USER and save.
                                UserManager.logoutUser();
                                User user = App.getInstance().getCurrentUser();
                                user.type = User.TYPE_OTHER_USER;
                                user.save();
                                App.getInstance().setCurrentUser(null);
                                // The app is exited and then the login screen is started.
                                App.getInstance().exitApp();
                                start(LoginActivity.class);

                            }
                        }).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with getInstance in initUI. It clears the shared helper when this screen is
        // destroyed.
        OpenPhotoOrCamera.instanceToEmpty();
    }


    /**
     * Older int-based sex picker: it is seeded with mSex, skips an unchanged choice and sends the
     * chosen int as a string.
     */
    private void sexClick() {
        SexPickerDialog sexPickerDialog = new SexPickerDialog(this);
        sexPickerDialog.setSex(mSex);
        sexPickerDialog.setOnConfirmListener(new SexPickerDialog.OnConfirmListener() {
            @Override
            public void onConfimListener(final int sex) {
                if (mSex == sex) {
                    return;
                }
                changeUserInfo("sex", String.valueOf(sex), new OnRequestCallBack() {
                    @Override
                    public void success() {
                        mSex = sex;
                        user.sex = String.valueOf(mSex);
                        user.save();
                        tvSex.setText(mSex == 1 ? "男" : "女");
                    }

                    @Override
                    public void failed() {

                    }
                });
            }


        });
        sexPickerDialog.show();
    }

    /**
     * String-based sex picker seeded with 男 only when user.sex is exactly "1"; any other value,
     * including empty, is seeded as 女.
     */
    private void sexNewClick() {
        SexPickerDialogNew sexPickerDialog = new SexPickerDialogNew(this);
        sexPickerDialog.setSex("1".equals(user.sex)?"男":"女");
        sexPickerDialog.setOnConfirmListener(new SexPickerDialogNew.OnConfirmListener() {
            @Override
            public void onConfimListener(final String sex) {
                // The choice is mapped to a code first so it can be compared with mSex: with mSex
                // 0 (never set) and 女 picked, tempSex is 2, which differs, so a request is sent. A
                // null choice maps to 2 but is stopped by the empty check.
                int tempSex = "男".equals(sex)?1:2;
                if (TextUtils.isEmpty(sex) || mSex == tempSex) {
                    return;
                }
                // Sends "1" for 男 and "2" for anything else, the same mapping as tempSex.
                changeUserInfo("sex", "男".equals(sex)?"1":"2", new OnRequestCallBack() {
                    @Override
                    public void success() {
                        // The same mapping is applied again so that the cached code, the stored
                        // string and the label match what was sent.
                        mSex = "男".equals(sex)?1:2;
                        user.sex = mSex + "";
                        user.save();
                        tvSex.setText(mSex == 1 ? "男" : "女");
                    }

                    @Override
                    public void failed() {

                    }
                });
            }


        });
        sexPickerDialog.show();
    }
}
