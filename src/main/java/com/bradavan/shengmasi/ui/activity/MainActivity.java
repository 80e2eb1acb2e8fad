/*
 * Shows the user's bound devices in a pull-to-refresh list, with a left drawer leading to profile,
 * help, settings, feedback and news screens. The list is reloaded from DeviceManager on every
 * resume, on pull-to-refresh and whenever a device goes online or offline. News is fetched on each
 * resume and kept in newsBean so the news row can hand it to NewsActivity. An unread-message dot
 * follows the current User's have_unread_msg flag; an "action_update_red_dot" broadcast re-reads
 * it, and tapping the news row clears it. The device-state callback and the broadcast receiver are
 * registered in onCreate and removed in onDestroy.
 */
package com.bradavan.shengmasi.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.bradavan.dtcloud.DeviceManager;
import com.bradavan.dtcloud.push.DTDeviceState;
import com.bradavan.dtcloud.push.DTIDeviceStateCallback;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.dtcloud.result.BaseResult;
import com.bradavan.dtcloud.result.UserDevicesResult;
import com.bradavan.shengmasi.R;
import com.bradavan.shengmasi.app.App;
import com.bradavan.shengmasi.app.AppConfig;
import com.bradavan.shengmasi.base.BaseActivity;
import com.bradavan.shengmasi.model.bean.NewsBean;
import com.bradavan.shengmasi.model.db.User;
import com.bradavan.shengmasi.model.net.Params;
import com.bradavan.shengmasi.model.net.RetrofitHelper;
import com.bradavan.shengmasi.ui.adapter.DeviceListAdapter;
import com.bradavan.shengmasi.utils.ActivityUtil;
import com.bradavan.shengmasi.utils.ScreenUtil;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.decoration.SpaceDecoration;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MainActivity extends BaseActivity implements DTIDeviceStateCallback, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "MainActivity";
    @BindView(R.id.iv_head)
    ImageView ivHead;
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
    @BindView(R.id.recyclerView)
    EasyRecyclerView recyclerView;
    @BindView(R.id.rl_news)
    RelativeLayout rlNews;
    @BindView(R.id.mDlDeviceManager)
    DrawerLayout mDlDeviceManager;
    @BindView(R.id.mTvUserName)
    TextView mTvUserName;
    @BindView(R.id.mTvHelp)
    TextView mTvHelp;
    @BindView(R.id.mTvSetting)
    TextView mTvSetting;
    @BindView(R.id.mTvFeedBack)
    TextView mTvFeedBack;
    @BindView(R.id.mLlLeft)
    LinearLayout mLlLeft;
    @BindView(R.id.mTvMessage)
    TextView mTvMessage;
    @BindView(R.id.mTvNewMessage)
    View mTvNewMessage;

    /**
     * Holds the last news response whose errcode was 0. It stays null until such a response
     * arrives, and the news click passes whatever it holds at that moment.
     */
    NewsBean newsBean;

    /**
     * Created once in initView and reused by every refresh, which replaces its whole contents.
     */
    DeviceListAdapter deviceListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Binding must come before initView, which reads the bound views; unbinder is inherited,
        // since it is not declared in this class.
        unbinder = ButterKnife.bind(this);
        initView();
        uploadJpushId();
        DeviceManager.registerDeviceStateCallback(this);
        registerUpdateRedDot();
        // Runs once at startup so the dot shows the stored flag before any broadcast arrives.
        updaterRedDot();
    }

    private void initView() {
        Drawable drawable = getResources().getDrawable(R.drawable.select_nav_menu);
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
        // to its minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvLeft.setCompoundDrawables(drawable, null, null, null);
        tvTitle.setText(R.string.title_device_list);
        ivRight.setImageResource(R.drawable.select_nav_add);

        recyclerView.setAdapterWithProgress(deviceListAdapter = new DeviceListAdapter(MainActivity.this));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Rows are separated by a 1dp gap converted to pixels. Edge, start and header/footer
        // padding are all off, so only the gap between rows remains.
        SpaceDecoration itemDecoration = new SpaceDecoration(ScreenUtil.dip2px(this, 1.0F));
        itemDecoration.setPaddingEdgeSide(false);
        itemDecoration.setPaddingStart(false);
        itemDecoration.setPaddingHeaderFooter(false);
        recyclerView.addItemDecoration(itemDecoration);
        // Pulling the list down calls onRefresh on this activity.
        recyclerView.setRefreshListener(MainActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on each resume, so the avatar and name reflect the current user after returning
        // from other screens. Glide crops the image to a circle and falls back to icon_user if
        // loading fails.
        User user = App.getInstance().getCurrentUser();
        Glide.with(MainActivity.this)
                .load(user.head)
                .error(R.mipmap.icon_user)
                .bitmapTransform(new CropCircleTransformation(MainActivity.this))
                .into(ivHead);
        // TextUtils.isEmpty treats both null and "" as empty, so either one shows the placeholder
        // text.
        mTvUserName.setText(TextUtils.isEmpty(user.nickname) ? "未设置" : user.nickname);
        refreshDeviceList();
        requestNews();
    }

    public void refreshDeviceList() {
        // The call is asynchronous, and each result replaces the list rather than appending to it.
        DeviceManager.getBindDevices(new DTIOperateCallback<UserDevicesResult>() {
            @Override
            public void onSuccess(UserDevicesResult userDevicesResult, int repose) {
                // Clearing before addAll keeps repeated refreshes from duplicating rows.
                deviceListAdapter.clear();
                deviceListAdapter.addAll(userDevicesResult.getData());

            }

            @Override
            public void onFail(Object o, int i, String s) {
                // The failure code goes to checkToken. On any failure the refresh spinner stops
                // and the list is emptied, so devices from an earlier load stay hidden.
                ActivityUtil.checkToken(i);
                recyclerView.setRefreshing(false);
                deviceListAdapter.clear();
                deviceListAdapter.addAll(new ArrayList<UserDevicesResult.DataBean>());
            }
        });
    }


    @OnClick({R.id.iv_head, R.id.mTvFeedBack, R.id.mTvSetting, R.id.mTvHelp, R.id.rl_news, R.id.tv_left, R.id.iv_right, R.id.tv_right})
    public void onViewClicked(View view) {
        // Each drawer entry closes the drawer after starting its screen, but only if the drawer is
        // open. iv_right leaves the drawer alone, and tv_right falls through to default and does
        // nothing.
        switch (view.getId()) {
            case R.id.iv_head:
                start(PersonInfoActivity.class);
                if (mDlDeviceManager.isDrawerOpen(Gravity.LEFT)) {
                    mDlDeviceManager.closeDrawer(Gravity.LEFT);
                }
                break;
            case R.id.mTvFeedBack:
                start(FeedBackActivity.class);
                if (mDlDeviceManager.isDrawerOpen(Gravity.LEFT)) {
                    mDlDeviceManager.closeDrawer(Gravity.LEFT);
                }
                break;
            case R.id.mTvSetting:
                start(AboutActivity.class);
                if (mDlDeviceManager.isDrawerOpen(Gravity.LEFT)) {
                    mDlDeviceManager.closeDrawer(Gravity.LEFT);
                }
                break;
            case R.id.mTvHelp:
                start(HelpActivity.class);
                if (mDlDeviceManager.isDrawerOpen(Gravity.LEFT)) {
                    mDlDeviceManager.closeDrawer(Gravity.LEFT);
                }
                break;
            case R.id.rl_news:
                // The dot is cleared before NewsActivity opens. newsBean goes in under the
                // AppConfig.News key and is null if no successful news response has arrived yet.
                dropRedDot();
                Intent intent = new Intent(MainActivity.this, NewsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable(AppConfig.News, newsBean);
                intent.putExtras(bundle);
                startActivity(intent);
                if (mDlDeviceManager.isDrawerOpen(Gravity.LEFT)) {
                    mDlDeviceManager.closeDrawer(Gravity.LEFT);
                }
                break;
            case R.id.tv_left:
                // tv_left only opens the drawer; it never closes it.
                if (!mDlDeviceManager.isDrawerOpen(Gravity.LEFT)) {
                    mDlDeviceManager.openDrawer(Gravity.LEFT);
                }
                break;
            case R.id.iv_right:
                start(DeviceConnActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDeviceOnlineNotice(DTDeviceState deviceState) {
        // Online and offline notices both trigger a full reload instead of updating a single row;
        // deviceState is not read.
        refreshDeviceList();
    }

    @Override
    public void onDeviceOfflineNotice(DTDeviceState deviceState) {
        refreshDeviceList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the callback and receiver registrations made in onCreate.
        DeviceManager.unregisterDeviceStateCallback(this);
        unRegisterUpdateRedDot();
    }


    @Override
    public void onRefresh() {
        refreshDeviceList();
    }

    private void requestNews() {
        // The request runs on the io scheduler and its result is delivered on the main thread.
        // DEVICE_TYPE is sent as a string.
        RetrofitHelper.getUserApi().getNews(Params.getNews(String.valueOf(AppConfig.DEVICE_TYPE)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<NewsBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged, and newsBean keeps its previous value.
                        Log.d(TAG, "onError: " + e.toString());
                    }

                    @Override
                    public void onNext(NewsBean result) {
                        // Only errcode 0 replaces newsBean. Any other code keeps the earlier value
                        // and just logs errmsg.
                        if (result.errcode == 0) {
                            newsBean = result;
                        }
                        Log.d(TAG, "onNext: ----" + result.errmsg);
                    }
                });
    }

    private void uploadJpushId() {
        // The JPush registration ID is read through the application instance and uploaded once per
        // onCreate. The outcome is only logged and nothing is retried.
        String jPushId = JPushInterface.getRegistrationID(App.getInstance());
        RetrofitHelper.getUserApi().jPushToken(Params.jPushParams(jPushId))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<BaseResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(TAG, "jpush upload fail! ");
                    }

                    @Override
                    public void onNext(BaseResult baseResult) {
                        if (baseResult.getErrcode() == 0) {
                            Log.d(TAG, "jpush upload success! ");
                        } else
                            Log.d(TAG, "jpush upload fail: " + baseResult.getErrmsg());
                    }
                });
    }

    private void registerUpdateRedDot() {
        IntentFilter intentFilter = new IntentFilter();
        // Only broadcasts carrying exactly this action string reach the receiver.
        intentFilter.addAction("action_update_red_dot");
        registerReceiver(updateRedDot, intentFilter);
    }

    private void unRegisterUpdateRedDot() {
        unregisterReceiver(updateRedDot);
    }

    /**
     * Field initializers run before onCreate, so the receiver already exists when
     * registerUpdateRedDot registers it.
     */
    private BroadcastReceiver updateRedDot = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updaterRedDot();
        }
    };

    /**
     * A null user hides the dot. INVISIBLE keeps the dot's layout space, whereas GONE would give
     * it up.
     */
    private void updaterRedDot() {
        User user = App.getInstance().getCurrentUser();
        if (user != null && user.have_unread_msg) {
            mTvNewMessage.setVisibility(View.VISIBLE);
        } else mTvNewMessage.setVisibility(View.INVISIBLE);
    }

    /**
     * Does nothing when there is no user or the flag is already false. Otherwise it clears the
     * flag, saves it, and puts the same object back into App so that later getCurrentUser reads
     * return false.
     */
    private void dropRedDot() {
        User user = App.getInstance().getCurrentUser();
        if (user != null && user.have_unread_msg) {
            user.have_unread_msg = false;
            user.save();
            App.getInstance().setCurrentUser(user);
            mTvNewMessage.setVisibility(View.INVISIBLE);
        }
    }
}
