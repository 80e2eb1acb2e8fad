/*
 * Event carrying a result code, a pattern and an optional stall value. The two-argument
 * constructor leaves stall at -1, so a receiver sees -1 when no stall was given. The
 * three-argument constructor sets all three fields.
 */
package com.bradavan.shengmasi.model.event;

public class ModeSwitchEvent {
    private int result;
    private int pattern;
    private int stall = -1;

    public ModeSwitchEvent(int result, int pattern) {
        this.result = result;
        this.pattern = pattern;
    }

    public ModeSwitchEvent(int result, int pattern, int stall) {
        this.result = result;
        this.pattern = pattern;
        this.stall = stall;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getPattern() {
        return pattern;
    }

    public void setPattern(int pattern) {
        this.pattern = pattern;
    }

    public int getStall() {
        return stall;
    }

    public void setStall(int stall) {
        this.stall = stall;
    }
}
