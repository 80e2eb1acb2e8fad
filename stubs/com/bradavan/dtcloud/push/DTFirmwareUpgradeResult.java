// Stands in for the device-cloud SDK's firmware answer: 1 newer exists, 2 up to date, 5 upgraded, 6 device not reachable.
package com.bradavan.dtcloud.push;

public class DTFirmwareUpgradeResult {
    private final int result;

    public DTFirmwareUpgradeResult(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
