// Stands in for the world behind the app's network calls: starts the in-memory Store and the HTTP server (Server) on
// 127.0.0.1:PORT, keeps the device callbacks the dtcloud SDK stand-in registers, and posts to the app's main looper.
package stubcloud;

import android.os.Handler;
import android.os.Looper;

import com.bradavan.dtcloud.push.DTIDeviceMessageCallback;
import com.bradavan.dtcloud.push.DTIDeviceStateCallback;
import com.bradavan.dtcloud.push.DTIOperateCallback;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Cloud {
    public static final int PORT = 18080;
    public static final List<DTIDeviceStateCallback> stateCallbacks = new CopyOnWriteArrayList<>();
    public static final List<DTIDeviceMessageCallback> messageCallbacks = new CopyOnWriteArrayList<>();
    private static Store store;

    private Cloud() {
    }

    /** Starts the store and the server once; later calls do nothing, unless another sandbox took the port. */
    public static synchronized void start() {
        if (store != null && Server.serving()) return;
        Store s = store == null ? new Store() : store;
        try {
            Server.start(s, PORT);
        } catch (IOException e) {
            throw new IllegalStateException("stub cloud: cannot listen on port " + PORT, e);
        }
        store = s;
        System.out.println("stub cloud listening on http://127.0.0.1:" + PORT + "/");
    }

    public static Store store() {
        start();
        return store;
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** A purifier's message to the app, as the SDK hands it to every registered message callback. */
    static void report(final String mac, final String type, final byte[] body) {
        post(() -> {
            for (DTIDeviceMessageCallback cb : messageCallbacks) cb.onMessageReceive(mac, type, body.clone());
        });
    }

    public static <T> void ok(final DTIOperateCallback<T> cb, final T result) {
        post(() -> cb.onSuccess(result, 0));
    }

    /** The reason goes out both as the first argument (which the app shows) and as the message. */
    public static void fail(final DTIOperateCallback<?> cb, final int code, final String reason) {
        post(() -> cb.onFail(reason, code, reason));
    }
}
