// Stands in for WheelView's com.wx.wheelview.adapter.ArrayWheelAdapter (library not served): the items a
// WheelView shows, each as its String.valueOf text.
package com.wx.wheelview.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ArrayWheelAdapter<T> {
    private List<T> data = new ArrayList<>();

    public ArrayWheelAdapter(Context context) {
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    public int getCount() {
        return data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }
}
