package cn.aldenix.nsfwptapp;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import cn.aldenix.nsfwptapp.config.ServerUrls;
import cn.aldenix.nsfwptapp.server.BackendServer;
import cn.aldenix.nsfwptapp.util.LoginHelper;

import static org.robolectric.Shadows.shadowOf;

/** Starts the backend stand-in for a test, logs in, and waits for the app's background work. */
public final class TestSupport {
    public static final String PHONE = "13800000001";
    public static final String PASSWORD = "123456";

    private TestSupport() {
    }

    /** A fresh backend (state seeded from its data files) that the app talks to. */
    public static BackendServer startServer() throws Exception {
        BackendServer server = BackendServer.start();
        ServerUrls.serverUrl = server.baseUrl();
        return server;
    }

    /** Logs the seed user in through the app's own login, which keeps the session in AppContext. */
    public static void login() throws Exception {
        LoginHelper.login(RuntimeEnvironment.getApplication(), PHONE, PASSWORD, false, false, new LoginHelper.ApiCallback());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppContext.getInstance().isLogin();
            }
        });
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }
}
