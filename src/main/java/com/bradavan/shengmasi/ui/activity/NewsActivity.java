/*
 * Lists the user's messages in an EasyRecyclerView. onCreate builds the list and fills it at once
 * from a NewsBean passed by the caller, if there is one. It then asks the server for the current
 * list and swaps that in when errcode is 0. Failures only show a toast and leave the rows already
 * on screen.
 */
package com.bradavan.shengmasi.ui.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bradavan.shengmasi.R;
import com.bradavan.shengmasi.app.AppConfig;
import com.bradavan.shengmasi.base.BaseActivity;
import com.bradavan.shengmasi.model.bean.NewsBean;
import com.bradavan.shengmasi.model.net.Params;
import com.bradavan.shengmasi.model.net.RetrofitHelper;
import com.bradavan.shengmasi.ui.adapter.viewHolder.NewsHolder;
import com.bradavan.shengmasi.utils.Init;
import com.bradavan.shengmasi.utils.ScreenUtil;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.SpaceDecoration;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The user's messages. Shows the NewsBean handed over under AppConfig.News (null when the list had
 * none yet) at once, then the server's current list.
 */
public class NewsActivity extends BaseActivity {
    @BindView(R.id.tv_left)
    TextView tvLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.recyclerView)
    EasyRecyclerView recyclerView;

    /**
     * Assigned inside initView, which must run before onCreate adds the handed-over rows.
     */
    RecyclerArrayAdapter<NewsBean.DataBean> newsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        unbinder = ButterKnife.bind(this);
        initView();
        // The extra is a Serializable NewsBean; its rows show at once while the request below is
        // in flight.
        NewsBean newsBean = (NewsBean) getIntent().getSerializableExtra(AppConfig.News);
        if (newsBean != null) {
            newsAdapter.addAll(newsBean.data);
        }
        requestNews();
    }

    private void initView() {
        Drawable drawable = getResources().getDrawable(R.drawable.select_nav_back);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvLeft.setCompoundDrawables(drawable, null, null, null);
        tvTitle.setText(R.string.title_news);

        // The adapter is created and stored in the field within this call, so it is set by the
        // time initView returns; each row is a NewsHolder.
        recyclerView.setAdapterWithProgress(newsAdapter = new RecyclerArrayAdapter<NewsBean.DataBean>(this) {
            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                return new NewsHolder(parent);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Puts a 1dp gap, converted to pixels for the screen density, between rows, with edge,
        // start and header/footer padding all turned off.
        SpaceDecoration itemDecoration = new SpaceDecoration(ScreenUtil.dip2px(this, 1));
        itemDecoration.setPaddingEdgeSide(false);
        itemDecoration.setPaddingStart(false);
        itemDecoration.setPaddingHeaderFooter(false);
        recyclerView.addItemDecoration(itemDecoration);
    }

    @OnClick(R.id.tv_left)
    public void onViewClicked(View view) {
        finish();
    }

    private void requestNews() {
        // DEVICE_TYPE is an int, so it is turned into the string "1" for the request; no loading
        // dialog is shown for this call.
        RetrofitHelper.getUserApi().getNews(Params.getNews(String.valueOf(AppConfig.DEVICE_TYPE)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<NewsBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Rows already on screen, such as the handed-over ones, stay in place.
                        Init.showToast("网络异常");
                    }

                    @Override
                    public void onNext(NewsBean newsBean) {
                        // Only errcode 0 replaces the rows; otherwise those on screen stay.
                        if (newsBean.errcode == 0) {
                            // Clearing first keeps the handed-over rows from showing twice next to
                            // the server's rows.
                            newsAdapter.clear();
                            newsAdapter.addAll(newsBean.data);
                        } else {
                            Init.showToast(newsBean.errmsg);
                        }
                    }
                });
    }
}
