/*
 * Binds one news or warning entry, showing its content and its creation time formatted as
 * year.month.day hour:minute.
 */
package com.bradavan.shengmasi.ui.adapter.viewHolder;

import android.view.ViewGroup;
import android.widget.TextView;

import com.bradavan.shengmasi.R;
import com.bradavan.shengmasi.model.bean.NewsBean;
import com.bradavan.shengmasi.utils.DateUtils;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

public class NewsHolder extends BaseViewHolder<NewsBean.DataBean> {

    TextView tvDate;
    TextView tvWarn;

    public NewsHolder(ViewGroup itemView) {
        super(itemView, R.layout.item_news);
        tvDate = $(R.id.tv_date);
        tvWarn = $(R.id.tv_warn);
    }

    @Override
    public void setData(NewsBean.DataBean data) {
        // ctime holds seconds as a string and is scaled to milliseconds, e.g. "1700000000" becomes
        // 1700000000000; a non-numeric value throws NumberFormatException.
        long longtime = Long.parseLong(data.ctime) * 1000;
        tvDate.setText(DateUtils.long2String(longtime, "yyyy.MM.dd HH:mm"));
        tvWarn.setText(data.content);
    }
}
