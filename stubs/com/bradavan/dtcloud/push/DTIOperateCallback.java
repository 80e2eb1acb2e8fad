// Stands in for the device-cloud SDK's answer to one operation (see stubcloud): onSuccess with the result, or onFail with the reason first.
package com.bradavan.dtcloud.push;

public interface DTIOperateCallback<T> {
    void onSuccess(T result, int code);

    void onFail(Object reason, int code, String message);
}
