/*
 * Builds the string parameter maps sent with network requests. Each builder starts from
 * addCommonParams, which supplies product id, device address, version code, a millisecond
 * timestamp and platform. It then adds its own fields, plus the current user's uid and token for
 * signed-in calls, and finishes by putting the result of getSign under sign. The login,
 * registration, code and password builders encrypt credentials with AES256Cipher before adding
 * them. The device address comes from getMacAddress and getMac, which try network interfaces, the
 * wlan0 and eth0 address files, or, below API 23, the Wi-Fi connection info and Android id.
 */
package com.bradavan.shengmasi.model.net;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.bradavan.dtlite.DtUtils;
import com.bradavan.shengmasi.app.App;
import com.bradavan.shengmasi.app.AppConfig;
import com.bradavan.shengmasi.model.db.User;
import com.bradavan.shengmasi.utils.AES256Cipher;
import com.bradavan.shengmasi.utils.StringUtils;
import com.bradavan.shengmasi.utils.VersionUtil;

import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * All members are static and each builder returns a new HashMap, so a caller may change the
 * returned map without touching other calls.
 */
public class Params {

    /**
     * Requests only the first page, because page is fixed to "1"; the caller picks device_type.
     * Like the other user builders, it reads uid and token from App's current user, which must be
     * non-null or a NullPointerException is thrown.
     */
    public static Map<String, String> getNews(String device_type) {
        Map<String, String> map = Params.addCommonParams();
        User user = App.getInstance().getCurrentUser();
        map.put("uid", user.uid);
        map.put("token", user.token);
        map.put("device_type", device_type);
        map.put("page", "1");
        // sign is put last because getSign receives the map as it stands; any entry added
        // afterwards would not be part of its input. Every builder here keeps this order.
        map.put("sign", getSign(map));
        return map;
    }

    /**
     * Adds only the device id under id beyond the common fields and credentials; saveDeviceAddress
     * uses the same id key.
     */
    public static Map<String, String> getDeviceAddress(String id) {
        Map<String, String> map = Params.addCommonParams();
        User user = App.getInstance().getCurrentUser();
        map.put("uid", user.uid);
        map.put("token", user.token);
        map.put("id", id);
        map.put("sign", getSign(map));
        return map;
    }

    /**
     * Sends the device id and the phone number under mobile; the number goes in as given, without
     * the AES256Cipher step that sendCode applies.
     */
    public static Map<String, String> shareDevice(String id, String phone) {
        Map<String, String> map = Params.addCommonParams();
        User user = App.getInstance().getCurrentUser();
        map.put("uid", user.uid);
        map.put("token", user.token);
        map.put("id", id);
        map.put("mobile", phone);
        map.put("sign", getSign(map));
        return map;
    }

    /**
     * Keys the device as device_id, whereas the address and share builders use id.
     */
    public static Map<String, String> getDeviceBinderUser(String deviceId) {
        Map<String, String> map = Params.addCommonParams();
        User user = App.getInstance().getCurrentUser();
        map.put("uid", user.uid);
        map.put("token", user.token);
        map.put("device_id", deviceId);
        map.put("sign", getSign(map));
        return map;
    }

    /**
     * delId goes under del_uid while the caller's own uid stays under uid, so both values are sent
     * and signed.
     */
    public static Map<String, String> deleteDeviceBinderUser(String deviceId, String delId) {
        Map<String, String> map = Params.addCommonParams();
        User user = App.getInstance().getCurrentUser();
        map.put("uid", user.uid);
        map.put("token", user.token);
        map.put("device_id", deviceId);
        map.put("del_uid", delId);
        map.put("sign", getSign(map));
        return map;
    }

    public static Map<String, String> saveDeviceAddress(String id, String province, String city, String district, String address, String mobile) {
        Map<String, String> map = Params.addCommonParams();
        User user = App.getInstance().getCurrentUser();
        map.put("uid", user.uid);
        map.put("token", user.token);
        map.put("id", id);
        map.put("province", province);
        map.put("city", city);
        // district is left out entirely when null or empty, so it is neither sent nor passed to
        // getSign; every other field is put even when null, which a HashMap accepts.
        if (!TextUtils.isEmpty(district))
            map.put("district", district);
        map.put("address", address);
        // The mobile argument is sent under contact_number, not mobile as in shareDevice.
        map.put("contact_number", mobile);
        map.put("sign", getSign(map));
        return map;
    }

    /**
     * openTime, closeTime, days and openSwitch are passed through as already-formatted strings;
     * only type is converted, for example 2 becomes "2". The device's mac goes under device_mac,
     * leaving the common mac key for this phone's own address.
     */
    public static Map<String, String> saveDeviceTimer(int type, String mac, String id, String openTime, String closeTime, String days, String openSwitch) {
        Map<String, String> map = Params.addCommonParams();
        User user = App.getInstance().getCurrentUser();
        map.put("uid", user.uid);
        map.put("token", user.token);
        map.put("id", id);
        map.put("device_mac", mac);
        map.put("openTime", openTime);
        map.put("closeTime", closeTime);
        map.put("days", days);
        map.put("openSwitch", openSwitch);
        map.put("type", String.valueOf(type));
        map.put("sign", getSign(map));
        return map;
    }

    /**
     * Needs no current user: it carries only the encrypted mobile under username and the type
     * string, so it can be built before any user is stored.
     */
    public static Map<String, String> sendCode(String mobile, String type) {
        Map<String, String> map = Params.addCommonParams();
        try {
            // AES_Encode replaces the plain number before it is put into the map and signed.
            mobile = AES256Cipher.AES_Encode(mobile);
        } catch (NoSuchPaddingException | InvalidAlgorithmParameterException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
        }
        map.put("username", mobile);
        map.put("type", type);
        map.put("sign", getSign(map));
        return map;
    }

    /**
     * info is merged after uid and token, so an info key named uid, token or a common key such as
     * rtime overrides the earlier value. sign cannot be overridden, because it is put after the
     * merge.
     */
    public static Map<String, String> setUserInfo(Map<String, String> info) {
        Map<String, String> map = Params.addCommonParams();
        User user = App.getInstance().getCurrentUser();
        map.put("uid", user.uid);
        map.put("token", user.token);
        map.putAll(info);
        map.put("sign", getSign(map));
        return map;
    }

    /**
     * Built the same way as setUserInfo: caller entries are merged over the common and user
     * fields, and only then is the map signed.
     */
    public static Map<String, String> feedBack(Map<String, String> info) {
        Map<String, String> map = Params.addCommonParams();
        User user = App.getInstance().getCurrentUser();
        map.put("uid", user.uid);
        map.put("token", user.token);
        map.putAll(info);
        map.put("sign", getSign(map));
        return map;
    }

    /**
     * Encrypts username and password but sends the verification code verify under vcode as given;
     * no uid or token is added.
     */
    public static Map<String, String> forgetPassword(String username, String password, String verify) {
        Map<String, String> map = Params.addCommonParams();
        try {
            username = AES256Cipher.AES_Encode(username);
            password = AES256Cipher.AES_Encode(password);
        } catch (NoSuchPaddingException | InvalidAlgorithmParameterException | IllegalBlockSizeException | UnsupportedEncodingException | NoSuchAlgorithmException | BadPaddingException | InvalidKeyException e) {
            e.printStackTrace();
        }
        map.put("username", username);
        map.put("password", password);
        map.put("vcode", verify);
        map.put("sign", getSign(map));
        return map;
    }

    /**
     * Both passwords are encrypted before the current user is read, then sent as old_pwd and
     * new_pwd together with uid and token.
     */
    public static Map<String, String> changePwd(String oldPwd, String newPwd) {
        Map<String, String> map = Params.addCommonParams();
        try {
            oldPwd = AES256Cipher.AES_Encode(oldPwd);
            newPwd = AES256Cipher.AES_Encode(newPwd);
        } catch (NoSuchPaddingException | InvalidAlgorithmParameterException | IllegalBlockSizeException | UnsupportedEncodingException | NoSuchAlgorithmException | BadPaddingException | InvalidKeyException e) {
            e.printStackTrace();
        }
        User user = App.getInstance().getCurrentUser();
        map.put("uid", user.uid);
        map.put("token", user.token);
        map.put("old_pwd", oldPwd);
        map.put("new_pwd", newPwd);
        map.put("sign", getSign(map));
        return map;
    }

    /**
     * Carries only the common fields and the credentials; upLoadHead builds exactly the same map.
     */
    public static Map<String, String> getUserInfo() {
        Map<String, String> map = Params.addCommonParams();
        User user = App.getInstance().getCurrentUser();
        map.put("uid", user.uid);
        map.put("token", user.token);
        map.put("sign", getSign(map));
        return map;
    }

    /**
     * Same shape as login plus qCode under vcode; phone is sent under username after encryption,
     * and qCode is sent as given.
     */
    public static Map<String, String> register(String phone, String password, String qCode) {
        Map<String, String> map = Params.addCommonParams();
        try {
            phone = AES256Cipher.AES_Encode(phone);
            password = AES256Cipher.AES_Encode(password);
        } catch (NoSuchPaddingException | InvalidAlgorithmParameterException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
        }
        map.put("username", phone);
        map.put("password", password);
        map.put("vcode", qCode);
        map.put("sign", getSign(map));
        return map;
    }

    /**
     * Uses only the common fields plus the encrypted username and password, with no uid or token
     * and no lookup of a current user.
     */
    public static Map<String, String> login(String username, String password) {
        Map<String, String> map = Params.addCommonParams();
        try {
            username = AES256Cipher.AES_Encode(username);
            password = AES256Cipher.AES_Encode(password);
        } catch (NoSuchPaddingException | InvalidAlgorithmParameterException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
        }
        map.put("username", username);
        map.put("password", password);
        map.put("sign", getSign(map));
        return map;
    }

    public static Map<String, String> setNickName(String nickName) {
        Map<String, String> map = Params.addCommonParams();
        User user = App.getInstance().getCurrentUser();
        map.put("uid", user.uid);
        map.put("token", user.token);
        map.put("nickname", nickName);
        map.put("sign", getSign(map));
        return map;
    }

    /**
     * sex is sent as its decimal string, for example 1 becomes "1".
     */
    public static Map<String, String> setSex(int sex) {
        Map<String, String> map = Params.addCommonParams();

        User user = App.getInstance().getCurrentUser();
        map.put("uid", user.uid);
        map.put("token", user.token);

        map.put("sex", String.valueOf(sex));
        map.put("sign", getSign(map));
        return map;
    }

    /**
     * The city is passed through as given, alongside uid and token.
     */
    public static Map<String, String> getWeather(String city) {
        Map<String, String> map = Params.addCommonParams();

        User user = App.getInstance().getCurrentUser();
        map.put("uid", user.uid);
        map.put("token", user.token);
        map.put("city", city);
        map.put("sign", getSign(map));
        return map;
    }

    /**
     * Holds only the common fields and the credentials; nothing about the image itself is added
     * here.
     */
    public static Map<String, String> upLoadHead() {
        Map<String, String> map = Params.addCommonParams();
        User user = App.getInstance().getCurrentUser();
        map.put("uid", user.uid);
        map.put("token", user.token);
        map.put("sign", getSign(map));
        return map;
    }

    /**
     * Identical to buildAppCheckUpdate: only the common fields and sign, with no user lookup, so
     * it works when no current user exists.
     */
    public static Map<String, String> checkedVersion() {
        Map<String, String> map = Params.addCommonParams();
        map.put("sign", getSign(map));
        return map;
    }

    public static Map<String, String> buildAppCheckUpdate() {
        Map<String, String> map = Params.addCommonParams();
        map.put("sign", getSign(map));
        return map;
    }

    /**
     * Delegates to DtUtils.getSign with AppConfig.SIGN_EXTRA as the second argument; it is meant
     * to be called on the finished map just before sign is put.
     */
    public static String getSign(Map<String, String> params) {
        return DtUtils.getSign(params, AppConfig.SIGN_EXTRA);
    }

    /**
     * Resolves the address with the App instance as the Context.
     */
    public static String getMacAddress() {
        return getMacAddress(App.getInstance());
    }

    /**
     * Each call creates a new HashMap and reads the device address, version code and current time
     * afresh. Two maps built a millisecond apart therefore differ in rtime, and so in what getSign
     * receives. Callers add their own keys on top, and the map is returned unsigned.
     */
    public static Map<String, String> addCommonParams() {
        Map<String, String> params = new HashMap<>();
        String macAddress = getMacAddress();

        String version = getVersion();
        //时间戳
        String rtime = System.currentTimeMillis() + "";

        params.put("productId", AppConfig.PRODUCT_ID);
        params.put("mac", macAddress);
        params.put("version", version);
        params.put("rtime", rtime);
        params.put("platform", "1");
        return params;
    }

    /**
     * Chooses a source by platform level. From API 23 the address comes from getMac, which gives
     * colon-separated hex from an interface or file, or twelve zeros on failure. Below 23 it
     * starts from a default built on the Android id and prefers the Wi-Fi connection's address
     * when one is reported.
     */
    public static String getMacAddress(Context context) {
        String macSerial = null;
        if (Build.VERSION.SDK_INT >= 23) {
            macSerial = getMac();
            if (TextUtils.isEmpty(macSerial)) {
                if (macSerial.length() > 12) {
                    macSerial = macSerial.substring(0, 12);
                } else {
                    macSerial = (macSerial + "000000000000").substring(0, 12);
                }
            }
        } else {
            // The default is "def-" plus the Android id, kept whenever the Wi-Fi lookup throws,
            // returns null or gives an empty address.
            String android_id = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            macSerial = "def-" + android_id;

            // Any Throwable from the Wi-Fi service is printed and ignored, so the default survives
            // into the length step below.
            try {
                WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wi = (wm == null) ? null : wm.getConnectionInfo();
                if (wi != null) {
                    String adr = wi.getMacAddress();
                    if (!StringUtils.isEmpty(adr)) {
                        macSerial = adr;
                        // Colons are stripped, so aa:bb:cc:dd:ee:ff becomes aabbccddeeff, exactly
                        // 12 characters.
                        macSerial = macSerial.replaceAll(":", "");
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Forces exactly 12 characters: longer values are cut and shorter ones are padded with
            // '0'. For example, def-1234 (8 characters) becomes def-12340000, and "def-" plus a
            // 16-character id keeps only the first 8 characters of the id.
            if (macSerial.length() > 12) {
                macSerial = macSerial.substring(0, 12);
            } else {
                macSerial = (macSerial + "000000000000").substring(0, 12);
            }
        }
        return macSerial;
    }

    /**
     * Tries three sources in order and returns the first that yields a value. The first is the
     * hardware address of an interface whose name contains wlan0. The next is the first line of
     * /sys/class/net/wlan0/address, read through a shell cat. The last is the first 17 characters
     * of /sys/class/net/eth0/address in upper case. A SocketException while listing interfaces, or
     * any failure running the shell command, ends the search with twelve zeros.
     */
    public static String getMac() {
        String str = "";
        String macSerial = "";
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            boolean findInterface = false;
            while (en.hasMoreElements()) {
                NetworkInterface nif = en.nextElement();
                byte[] macBytes = nif.getHardwareAddress();
                // Interfaces that report a null or empty hardware address are skipped, so only
                // real addresses are formatted.
                if (macBytes == null || macBytes.length == 0) {
                    continue;
                }
                StringBuilder macBuilder = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two upper-case hex digits and a colon, and the trailing
                    // colon is dropped afterwards; bytes 0x0A 0x1B 0x2C give 0A:1B:2C.
                    macBuilder.append(String.format("%02X:", b));
                }
                if (macBuilder.length() > 0) {
                    macBuilder.deleteCharAt(macBuilder.length() - 1);
                }
                macSerial = macBuilder.toString();
                // Only a wlan0 match stops the loop; addresses of other interfaces are overwritten
                // by later ones and then discarded at the reset below.
                if (nif.getName().contains("wlan0")) {
                    findInterface = true;
                    break;
                }
            }

            if (findInterface) {
                return macSerial;
            }
            // Clears any non-wlan0 address so that the file sources decide the result.
            macSerial = "";
        } catch (SocketException e) {
            e.printStackTrace();
            return "000000000000";
        }
        try {
            // shell命令
            String command = "cat /sys/class/net/wlan0/address ";
            Process process = Runtime.getRuntime().exec(command);
            InputStreamReader ir = new InputStreamReader(process.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            // Takes the first line the command prints, trimmed. If it prints nothing, readLine
            // returns null, the loop ends and macSerial stays empty, which triggers the eth0 read.
            while (str != null) {
                str = input.readLine();
                if (str != null) {
                    macSerial = str.trim();
                    break;
                }
            }
            input.close();
            process.destroy();
        } catch (Exception ex) {
            ex.printStackTrace();
            return "000000000000";
        }
        // An empty result from the shell step falls back to the eth0 file. If that read fails,
        // including a file shorter than 17 characters, where substring throws, the result is
        // twelve zeros.
        if (macSerial == null || "".equals(macSerial)) {
            try {
                macSerial = loadFileAsString("/sys/class/net/eth0/address")
                        .toUpperCase().substring(0, 17);
            } catch (Exception e) {
                e.printStackTrace();
                macSerial = "000000000000";
            }
        }
        return macSerial;
    }

    /**
     * Reads the whole file through loadReaderAsString and closes the reader afterwards; exceptions
     * go to the caller, which in getMac turns them into the zero address.
     */
    public static String loadFileAsString(String fileName) throws Exception {
        FileReader reader = new FileReader(fileName);
        String text = loadReaderAsString(reader);
        reader.close();
        return text;
    }

    /**
     * Appends 4096-character chunks until read returns -1 at end of stream; an empty source yields
     * an empty string.
     */
    public static String loadReaderAsString(Reader reader) throws Exception {
        StringBuilder builder = new StringBuilder();
        char[] buffer = new char[4096];
        int readLength = reader.read(buffer);
        while (readLength >= 0) {
            builder.append(buffer, 0, readLength);
            readLength = reader.read(buffer);
        }
        return builder.toString();
    }

    /**
     * Turns VersionUtil's version code into a string for the version parameter.
     */
    public static String getVersion() {
        return VersionUtil.getVersionCode() + "";
    }

    /**
     * Sends registrationID under device_token together with the current user's uid and token.
     */
    public static Map<String, String> jPushParams(String registrationID) {
        Map<String, String> map = Params.addCommonParams();
        User user = App.getInstance().getCurrentUser();
        map.put("uid", user.uid);
        map.put("token", user.token);
        map.put("device_token", registrationID);
        map.put("sign", getSign(map));
        return map;
    }
}
