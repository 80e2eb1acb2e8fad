// Stands in for the back end's database, shared by the HTTP server and the dtcloud SDK stand-in: accounts, verification
// codes, purifiers and their users, messages, feedback, the latest app version and a weather table by city.
// Tests seed and check it through Cloud.store(); it lives as long as the JVM (or Robolectric sandbox), so tests make
// everything they use new (freshPhone, addAccount, addPurifier) instead of resetting it.
package stubcloud;

import com.bradavan.shengmasi.app.AppConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import cn.jpush.android.api.JPushInterface;

public class Store {
    public static class Account {
        public final String uid, phone;
        public String password, token, regId;
        public String nickname = "", sex = "1", height = "", weight = "", image = "";
        public final List<Message> messages = Collections.synchronizedList(new ArrayList<Message>());

        Account(String uid, String phone, String password) {
            this.uid = uid;
            this.phone = phone;
            this.password = password;
        }
    }

    public static class Message {
        public final String id, title, content, ctime;

        Message(String id, String title, String content) {
            this.id = id;
            this.title = title;
            this.content = content;
            this.ctime = String.valueOf(System.currentTimeMillis() / 1000);
        }
    }

    private final Map<String, Account> byPhone = new HashMap<>(), byUid = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final List<Purifier> purifiers = new ArrayList<>();
    final Map<String, byte[]> images = new HashMap<>();
    private final Random random = new Random();
    private int serial = 1000;

    /** {uid, content} per feedback, oldest first. */
    public final List<String[]> feedback = Collections.synchronizedList(new ArrayList<String[]>());
    /** city -> {aqi, pm2_5}. */
    public final Map<String, String[]> weather = Collections.synchronizedMap(new HashMap<String, String[]>());
    public volatile int latestVersion = 1;
    public volatile String updateReason = "修复已知问题，提升稳定性";

    Store() {
        weather.put("深圳市", new String[]{"45", "32"});
        weather.put("广州市", new String[]{"58", "41"});
        weather.put("北京市", new String[]{"120", "91"});
        weather.put("上海市", new String[]{"66", "47"});
    }

    /** A phone number no account has and no earlier call returned. */
    public synchronized String freshPhone() {
        String phone;
        do {
            phone = "139" + (10000000 + serial++);
        } while (byPhone.containsKey(phone));
        return phone;
    }

    public synchronized Account addAccount(String phone, String password) {
        Account a = new Account(String.valueOf(serial++), phone, password);
        byPhone.put(phone, a);
        byUid.put(a.uid, a);
        return a;
    }

    /** By phone or by uid; null when unknown. */
    public synchronized Account account(String phoneOrUid) {
        Account a = byPhone.get(phoneOrUid);
        return a != null ? a : byUid.get(phoneOrUid);
    }

    /** A new token for a sign-in; earlier ones stop working. */
    public synchronized String newToken(Account a) {
        a.token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        return a.token;
    }

    /** Makes the 6-digit code for a phone and prints it, as the text message would arrive. */
    synchronized void sendCode(String phone) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(phone, code);
        System.out.println("【短信】" + phone + "：您的验证码是" + code + "，5分钟内有效。");
    }

    /** The last code sent to that phone and not yet used, or null. */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    /** True (and the code is used up) when it is the one sent to that phone. */
    synchronized boolean useCode(String phone, String code) {
        if (code == null || !code.equals(codes.get(phone))) return false;
        codes.remove(phone);
        return true;
    }

    /** A new online purifier bound to that user as its admin. */
    public synchronized Purifier addPurifier(String adminUid) {
        int n = serial++;
        Purifier p = new Purifier(String.format("ACCF23%06X", n), "dev" + n, String.valueOf(n), "192.168.1." + (n % 250 + 2));
        p.name = AppConfig.DEVICE_NAME;
        p.adminUid = adminUid;
        p.users.add(adminUid);
        purifiers.add(p);
        return p;
    }

    /** By mac (any case); null when unknown or removed. */
    public synchronized Purifier purifier(String mac) {
        for (Purifier p : purifiers) if (p.mac.equalsIgnoreCase(mac)) return p;
        return null;
    }

    /** By device id (deviceIdKind) or by record id; null when unknown or removed. */
    public synchronized Purifier purifier(String id, boolean deviceIdKind) {
        for (Purifier p : purifiers) if (id != null && id.equals(deviceIdKind ? p.deviceId : p.id)) return p;
        return null;
    }

    /** The devices bound to that user, own and shared. */
    public synchronized List<Purifier> devicesOf(String uid) {
        List<Purifier> list = new ArrayList<>();
        for (Purifier p : purifiers) if (p.users.contains(uid)) list.add(p);
        return list;
    }

    /** Unbinds a user: the admin removes the device itself, anyone else only their own binding. */
    public synchronized void unbind(Purifier p, String uid) {
        if (uid.equals(p.adminUid)) {
            purifiers.remove(p);
            p.users.clear();
        } else {
            p.users.remove(uid);
        }
    }

    /** Leaves a message for the user and pushes it to the registration id they uploaded last, if any. */
    public synchronized void message(Account to, String title, String content) {
        to.messages.add(new Message(String.valueOf(serial++), title, content));
        if (to.regId != null) JPushInterface.deliver(to.regId, content);
    }

    /** The registration id now belongs to this user only. */
    synchronized void setRegId(Account a, String regId) {
        for (Account other : byUid.values()) if (regId.equals(other.regId)) other.regId = null;
        a.regId = regId;
    }
}
