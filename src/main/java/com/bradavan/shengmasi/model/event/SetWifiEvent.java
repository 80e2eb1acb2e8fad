/*
 * Event holding a result code and a message; the constructor sets both fields.
 */
package com.bradavan.shengmasi.model.event;

public class SetWifiEvent {

    public int resultCode;
    public String message;

    public SetWifiEvent(int resultCode, String message) {
        this.message = message;
        this.resultCode = resultCode;
    }
}
