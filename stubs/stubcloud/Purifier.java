// Stands in for one paired air purifier: its readings and settings, its users (one admin), its address, whether it is
// online, and the hex protocol it answers through the device cloud. Tests read and set the fields directly;
// setOnline() also tells the app's registered state callbacks.
package stubcloud;

import com.bradavan.dtcloud.push.DTDeviceState;
import com.bradavan.dtcloud.push.DTIDeviceStateCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Purifier {
    public final String mac, deviceId, id, moduleIp;
    public volatile String name, adminUid, ssid;
    /** Uids bound to it, the admin first. */
    public final List<String> users = new CopyOnWriteArrayList<>();
    /** {province, city, district, address, contact_number}, null until saved. */
    public volatile String[] address;
    /** pattern 0 off, 1 auto, 2 sleep, 3 manual; fan 1..8; firmware below latestFirmware can be upgraded. */
    public volatile int pattern = 1, fan = 3, pm25 = 28, hcho = 3, temperature = 25, humidity = 45,
            filterUsed = 120, filterTotal = 2000, airQuality = 0, firmware = 1, latestFirmware = 1, timerHours;
    public volatile boolean sterilise, timerOn;
    private volatile boolean online = true;

    Purifier(String mac, String deviceId, String id, String moduleIp) {
        this.mac = mac;
        this.deviceId = deviceId;
        this.id = id;
        this.moduleIp = moduleIp;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(final boolean on) {
        online = on;
        Cloud.post(() -> {
            for (DTIDeviceStateCallback cb : Cloud.stateCallbacks) {
                if (on) cb.onDeviceOnlineNotice(new DTDeviceState(true));
                else cb.onDeviceOfflineNotice(new DTDeviceState(false));
            }
        });
    }

    /** The 1801 body: pattern, fan, pm2.5(2), hcho(2), temperature, humidity, filter used(2), total(2), air quality(2). */
    byte[] state() {
        return bytes(pattern, pattern == 0 ? 0 : fan, pm25 >> 8, pm25, hcho >> 8, hcho, temperature, humidity,
                filterUsed >> 8, filterUsed, filterTotal >> 8, filterTotal, airQuality >> 8, airQuality);
    }

    /** Takes one command (hex body) from the device cloud; replies reach the message callbacks, state first after a change. */
    public void receive(String type, String hexBody) {
        byte[] b = hex(hexBody);
        int n = b == null ? -1 : b.length, v = n > 0 ? b[0] & 0xFF : -1;
        boolean ok;
        switch (type) {
            case "1001":
                Cloud.report(mac, "1801", state());
                break;
            case "1080":
                ok = n == 1 && v >= 1 && v <= 3 && pattern != 0;
                if (ok) pattern = v;
                answer(ok, "1880", pattern);
                break;
            case "1081":
                ok = n == 1 && v >= 1 && v <= 8 && pattern != 0;
                if (ok) fan = v;
                answer(ok, "1881", fan);
                break;
            case "1083":
                ok = n == 1 && v <= 1;
                if (ok && v == 0) pattern = 0;
                if (ok && v == 1 && pattern == 0) pattern = 1;
                answer(ok, "1883", pattern == 0 ? 0 : 1);
                break;
            case "1084":
                ok = n == 5 && v == 1 && u16(b, 3) > 0;
                if (ok) {
                    filterUsed = u16(b, 1);
                    filterTotal = u16(b, 3);
                }
                answer(ok, "1884", 0, filterUsed >> 8, filterUsed, filterTotal >> 8, filterTotal);
                break;
            case "1085":
                ok = n == 1 && v <= 1;
                if (ok) sterilise = v == 1;
                answer(ok, "1885", sterilise ? 1 : 0);
                break;
            case "1086":
                int hours = n == 4 ? (b[2] != 0 ? b[2] : b[3]) & 0xFF : 0;
                ok = n == 4 && v <= 1 && (v == 0 || hours > 0);
                if (ok) {
                    timerOn = v == 1;
                    timerHours = v == 1 ? hours : 0;
                }
                answer(ok, "1886");
                break;
            default:
                break;
        }
    }

    /** Result 01 (done, after the new 1801 state) or 00 (body refused), then the rest. */
    private void answer(boolean ok, String type, int... rest) {
        if (ok) Cloud.report(mac, "1801", state());
        int[] all = new int[rest.length + 1];
        all[0] = ok ? 1 : 0;
        System.arraycopy(rest, 0, all, 1, rest.length);
        Cloud.report(mac, type, bytes(all));
    }

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < b.length; i++) b[i] = (byte) values[i];
        return b;
    }

    private static int u16(byte[] b, int at) {
        return (b[at] & 0xFF) << 8 | b[at + 1] & 0xFF;
    }

    /** The bytes of a hex string, or null when it is not one. */
    private static byte[] hex(String s) {
        if (s == null || s.length() % 2 != 0 || !s.matches("[0-9a-fA-F]*")) return null;
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }
}
