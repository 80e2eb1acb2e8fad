/*
 * Event carrying a single result code, set at construction and only read afterwards.
 */
package com.bradavan.shengmasi.model.event;

public class TimerSetEvent {
    private int result;

    public TimerSetEvent(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
