// Stands in for the app's HTTP back end (model.net.UserApis): the endpoints the app calls, doing their work on the Store,
// on 127.0.0.1 with the JDK's HTTP server. Every call must carry a valid sign (DtUtils.getSign with AppConfig.SIGN_EXTRA);
// calls of a signed-in user must carry its uid and current token, else errcode 400006. Profile images are served at /image/.
package stubcloud;

import com.bradavan.dtlite.DtUtils;
import com.bradavan.shengmasi.app.AppConfig;
import com.bradavan.shengmasi.utils.AES256Cipher;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

class Server implements HttpHandler {
    private static final List<String> OPEN = Arrays.asList("new/user/send_vcode", "new/user/register",
            "new/user/reset_pwd", "new/system/check_update");
    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final String KEY = "stubcloud.server";
    private static HttpServer own;
    private final Store s;
    private final Gson gson = new Gson();
    private int images;

    private Server(Store s) {
        this.s = s;
    }

    /** A server left by another Robolectric sandbox in this JVM gives the port up to this one. */
    static void start(Store s, int port) throws IOException {
        Object old = System.getProperties().get(KEY);
        if (old instanceof HttpServer) ((HttpServer) old).stop(0);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", new Server(s));
        http.start();
        System.getProperties().put(KEY, http);
        own = http;
    }

    /** Whether the port is served by this sandbox's server, not another's. */
    static boolean serving() {
        return own != null && System.getProperties().get(KEY) == own;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        byte[] out;
        int status = 200;
        try {
            if (path.startsWith("image/")) {
                synchronized (s) {
                    out = s.images.get(path.substring(6));
                }
                if (out == null) throw new IllegalArgumentException(path);
                ex.getResponseHeaders().set("Content-Type", "image/jpeg");
            } else {
                Map<String, String> p = new HashMap<>();
                byte[] image = read(ex, p);
                Object answer;
                synchronized (s) {
                    answer = answer(path, p, image);
                }
                if (answer == null) throw new IllegalArgumentException(path);
                out = gson.toJson(answer).getBytes(UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
        } catch (Exception e) {
            status = e instanceof IllegalArgumentException ? 404 : 500;
            if (status == 500) e.printStackTrace();
            out = String.valueOf(e).getBytes(UTF_8);
        }
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(out);
        }
    }

    /** The JSON answer of one endpoint, or null for a path the app doesn't call. */
    private Object answer(String path, Map<String, String> p, byte[] image) throws Exception {
        String sign = p.remove("sign");
        if (sign == null || !sign.equals(DtUtils.getSign(p, AppConfig.SIGN_EXTRA))) return r(400001, "签名错误");
        Store.Account me = s.account(p.get("uid"));
        if (!OPEN.contains(path) && (me == null || !me.uid.equals(p.get("uid")) || me.token == null
                || !me.token.equals(p.get("token")))) {
            return r(400006, "登录已失效，请重新登录");
        }
        String phone = p.containsKey("username") ? AES256Cipher.AES_Decode(p.get("username")) : null;
        Store.Account user = phone == null ? null : s.account(phone);
        if (user != null && !user.phone.equals(phone)) user = null;
        Purifier dev;
        switch (path) {
            case "new/user/send_vcode":
                if ("1".equals(p.get("type")) && user != null) return r(1, "该手机号已注册");
                if ("2".equals(p.get("type")) && user == null) return r(1, "该手机号未注册");
                s.sendCode(phone);
                return r(0, "验证码已发送");
            case "new/user/register":
                if (user != null) return r(1, "该手机号已注册");
                if (!s.useCode(phone, p.get("vcode"))) return r(1, "验证码错误");
                user = s.addAccount(phone, AES256Cipher.AES_Decode(p.get("password")));
                return r(0, "注册成功", "uid", user.uid, "token", s.newToken(user), "time", System.currentTimeMillis() / 1000);
            case "new/user/reset_pwd":
                if (user == null) return r(1, "该手机号未注册");
                if (!s.useCode(phone, p.get("vcode"))) return r(1, "验证码错误");
                user.password = AES256Cipher.AES_Decode(p.get("password"));
                return r(0, "密码重置成功");
            case "new/user/change_pwd":
                if (!me.password.equals(AES256Cipher.AES_Decode(p.get("old_pwd")))) return r(1, "原密码错误");
                me.password = AES256Cipher.AES_Decode(p.get("new_pwd"));
                return r(0, "密码修改成功");
            case "new/user/set_user_info":
                if (image != null) {
                    String name = me.uid + "-" + ++images + ".jpg";
                    s.images.put(name, image);
                    me.image = "http://127.0.0.1:" + Cloud.PORT + "/image/" + name;
                    return r(0, "头像上传成功");
                }
                if (p.containsKey("nickname")) me.nickname = p.get("nickname");
                if (p.containsKey("sex")) me.sex = p.get("sex");
                if (p.containsKey("height")) me.height = p.get("height");
                if (p.containsKey("weight")) me.weight = p.get("weight");
                return r(0, "修改成功");
            case "new/feedback/user_feedback":
                String content = p.get("content");
                if (content == null || content.trim().isEmpty()) return r(1, "反馈内容不能为空");
                s.feedback.add(new String[]{me.uid, content});
                return r(0, "提交成功，感谢您的反馈");
            case "device/share":
                dev = mine(s.purifier(p.get("id"), false), me);
                Store.Account to = s.account(p.get("mobile"));
                if (dev == null) return r(1, "设备不存在");
                if (to == null || !to.phone.equals(p.get("mobile"))) return r(1, "该手机号未注册");
                if (dev.users.contains(to.uid)) return r(1, "该用户已绑定此设备");
                dev.users.add(to.uid);
                s.message(to, "设备共享", "用户" + me.phone + "与您共享了设备“" + dev.name + "”");
                return r(0, "共享成功");
            case "device/get_device_bind_user":
                dev = mine(s.purifier(p.get("device_id"), true), me);
                if (dev == null) return r(1, "设备不存在");
                List<Object> users = new ArrayList<>();
                for (String uid : dev.users) {
                    Store.Account a = s.account(uid);
                    users.add(map("username", a.phone, "uid", a.uid, "nickname", a.nickname, "image", a.image));
                }
                Map<String, Object> bound = r(0, "获取成功");
                bound.put("admin_uid", dev.adminUid);
                bound.put("data", users);
                return bound;
            case "device/del_device_bind_user":
                dev = mine(s.purifier(p.get("device_id"), true), me);
                String del = p.get("del_uid");
                if (dev == null) return r(1, "设备不存在");
                if (!me.uid.equals(dev.adminUid)) return r(1, "您没有该权限");
                if (dev.adminUid.equals(del)) return r(1, "不能删除管理员");
                if (!dev.users.remove(del)) return r(1, "该用户未绑定此设备");
                return r(0, "删除成功");
            case "device/bind_device_address":
                dev = mine(s.purifier(p.get("id"), true), me);
                if (dev == null) return r(1, "设备不存在");
                String district = p.get("district");
                dev.address = new String[]{p.get("province"), p.get("city"), district == null ? "" : district,
                        p.get("address"), p.get("contact_number")};
                return r(0, "保存成功");
            case "device/get_device_address":
                dev = mine(s.purifier(p.get("id"), true), me);
                if (dev == null) return r(1, "设备不存在");
                String[] a = dev.address;
                if (a == null) return r(1, "尚未设置设备地址");
                return r(0, "获取成功", "province", a[0], "city", a[1], "district", a[2], "address", a[3],
                        "contact_number", a[4]);
            case "weather/get_pm2_5":
                String[] w = s.weather.get(p.get("city"));
                if (w == null) return r(1, "暂无该城市的空气质量数据");
                return r(0, "获取成功", "city", p.get("city"), "aqi", w[0], "pm2_5", w[1]);
            case "new/system/check_update":
                if (s.latestVersion <= Integer.parseInt(p.get("version"))) return r(0, "已是最新版本", "update", 0);
                return r(0, "发现新版本", "update", 1, "reason", s.updateReason,
                        "url_direct", "http://127.0.0.1:" + Cloud.PORT + "/app.apk",
                        "url_market", "market://details?id=com.bradavan.shengmasi");
            case "new/message/get_list2":
                List<Object> news = new ArrayList<>();
                synchronized (me.messages) {
                    for (int i = me.messages.size() - 1; i >= 0; i--) {
                        Store.Message m = me.messages.get(i);
                        news.add(map("id", m.id, "title", m.title, "content", m.content, "ctime", m.ctime));
                    }
                }
                Map<String, Object> list = r(0, "获取成功");
                list.put("data", news);
                return list;
            case "jpush/upload_device_token":
                String regId = p.get("device_token");
                if (regId == null || regId.isEmpty()) return r(1, "device_token不能为空");
                s.setRegId(me, regId);
                return r(0, "上传成功");
            default:
                return null;
        }
    }

    /** The device when the user is bound to it, else null. */
    private static Purifier mine(Purifier p, Store.Account me) {
        return p != null && p.users.contains(me.uid) ? p : null;
    }

    /** {errcode, errmsg} plus, when given, data made of the key/value pairs. */
    private static Map<String, Object> r(int errcode, String errmsg, Object... data) {
        Map<String, Object> m = map("errcode", errcode, "errmsg", errmsg);
        if (data.length > 0) m.put("data", map(data));
        return m;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Puts the form fields (or the multipart text parts) into p; returns the bytes of a file part, if any. */
    private static byte[] read(HttpExchange ex, Map<String, String> p) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        InputStream in = ex.getRequestBody();
        for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            byte[] file = null;
            String raw = new String(buf.toByteArray(), ISO_8859_1);
            for (String part : raw.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
                int head = part.indexOf("\r\n\r\n");
                Matcher name = NAME.matcher(head < 0 ? "" : part.substring(0, head));
                if (!name.find()) continue;
                byte[] value = part.substring(head + 4, part.length() - 2).getBytes(ISO_8859_1);
                if (part.substring(0, head).contains("filename=")) file = value;
                else p.put(name.group(1), new String(value, UTF_8));
            }
            return file;
        }
        for (String pair : new String(buf.toByteArray(), UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return null;
    }
}
