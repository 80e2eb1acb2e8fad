/*
 * Inflates the same row layout as DeviceUserHolder for a UserBean, finding the phone and delete
 * views and routing clicks on both to this holder's onClick.
 */
package com.bradavan.shengmasi.ui.adapter.viewHolder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradavan.shengmasi.R;
import com.bradavan.shengmasi.model.bean.UserBean;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

public class ShareHolder extends BaseViewHolder<UserBean> implements View.OnClickListener {

    private TextView tvPhone;
    private TextView tvDelete;

    public ShareHolder(ViewGroup parent) {
        super(parent, R.layout.item_share_device);
        tvPhone = $(R.id.tv_share_phone);
        tvDelete = $(R.id.tv_delete);
        // Both the phone and delete views report to the same onClick.
        tvDelete.setOnClickListener(this);
        tvPhone.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
    }
}
