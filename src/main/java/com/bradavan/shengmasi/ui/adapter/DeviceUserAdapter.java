/*
 * Lists the users bound to one device, holding BinderUserBean.DataBean items and creating a
 * DeviceUserHolder for each row.
 */
package com.bradavan.shengmasi.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.bradavan.shengmasi.model.bean.BinderUserBean;
import com.bradavan.shengmasi.ui.adapter.viewHolder.DeviceUserHolder;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class DeviceUserAdapter extends RecyclerArrayAdapter<BinderUserBean.DataBean> {


    public DeviceUserAdapter(Context context) {
        super(context);
    }

    /**
     * viewType is ignored: every row uses DeviceUserHolder, which carries the remove-user action.
     */
    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new DeviceUserHolder(parent);
    }
}
