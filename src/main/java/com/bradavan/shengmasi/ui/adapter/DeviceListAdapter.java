/*
 * Backs a recycler list of the user's bound devices, holding UserDevicesResult.DataBean items and
 * binding each row through DeviceHolder.
 */
package com.bradavan.shengmasi.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.bradavan.dtcloud.result.UserDevicesResult;
import com.bradavan.shengmasi.ui.adapter.viewHolder.DeviceHolder;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class DeviceListAdapter extends RecyclerArrayAdapter<UserDevicesResult.DataBean> {


    public DeviceListAdapter(Context context) {
        super(context);
    }

    /**
     * Every view type gets the same DeviceHolder row, so viewType is ignored.
     */
    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new DeviceHolder(parent);
    }
}
