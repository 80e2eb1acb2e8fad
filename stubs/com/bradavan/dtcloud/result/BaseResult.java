// Stands in for the device-cloud SDK's plain answer (errcode 0 = done, else errmsg says why); also read by Gson from the push-token endpoint.
package com.bradavan.dtcloud.result;

public class BaseResult {
    private int errcode;
    private String errmsg;

    public BaseResult(int errcode, String errmsg) {
        this.errcode = errcode;
        this.errmsg = errmsg;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }
}
