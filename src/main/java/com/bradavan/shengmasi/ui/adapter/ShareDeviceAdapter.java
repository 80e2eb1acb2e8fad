/*
 * Array-backed recycler adapter of DeviceBean items whose rows are all ShareHolder instances.
 */
package com.bradavan.shengmasi.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.bradavan.shengmasi.model.bean.DeviceBean;
import com.bradavan.shengmasi.ui.adapter.viewHolder.ShareHolder;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class ShareDeviceAdapter extends RecyclerArrayAdapter<DeviceBean> {
    public ShareDeviceAdapter(Context context) {
        super(context);
    }

    /**
     * viewType is unused; each row is a ShareHolder inflated into the given parent.
     */
    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new ShareHolder(parent);
    }
}
