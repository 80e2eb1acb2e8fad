/*
 * Callback contract with two no-argument hooks, one for success and one for failure.
 */
package com.bradavan.shengmasi.listener;

/**
 * 请求回调
 */
public interface OnRequestCallBack {
    void success();
    void failed();
}
