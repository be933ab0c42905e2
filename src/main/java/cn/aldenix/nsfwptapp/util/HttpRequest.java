package cn.aldenix.nsfwptapp.util;

import android.os.Handler;
import android.os.Looper;

import cn.aldenix.nsfwptapp.AppContext;
import cn.aldenix.nsfwptapp.model.ResultT;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts a form to the backend on a worker thread and hands the parsed answer to a TaskCallback
 * on the main thread: onStart, then onSuccess or the failure hooks, then onFinish.
 */
public class HttpRequest {
    private static final String NETWORK_ERROR = "网络异常，请稍后重试";
    /** The type a callback without a type argument gets: the envelope with raw data. */
    private static final Type DEFAULT_TYPE = new TypeToken<ResultT<JsonElement>>() {
    }.getType();
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Gson GSON = new Gson();
    /** The requests whose answers are not delivered yet, each holding its tag. */
    private static final List<Object[]> PENDING = new ArrayList<>();

    /**
     * Sends params (may be null) to url, adding the session token when logged in. cb may be null.
     */
    public static <T> void request(final Object tag, final String url, Map<String, String> params, final TaskCallback<T> cb) {
        final Map<String, String> form = new LinkedHashMap<>();
        if (params != null) {
            form.putAll(params);
        }
        AppContext app = AppContext.getInstance();
        if (app.isLogin()) {
            form.put("token", app.getToken());
        }
        final Object[] call = {tag};
        synchronized (PENDING) {
            PENDING.add(call);
        }
        if (cb != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                cb.onStart();
            } else {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onStart();
                    }
                });
            }
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Runnable delivery = execute(url, form, cb);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean live;
                        synchronized (PENDING) {
                            live = PENDING.remove(call);
                        }
                        if (live && cb != null) {
                            delivery.run();
                            cb.onFinish();
                        }
                    }
                });
            }
        });
    }

    /** Drops every delivery not yet made for requests with this tag. */
    public static void cancel(Object tag) {
        synchronized (PENDING) {
            for (Object[] call : new ArrayList<>(PENDING)) {
                if (call[0] == tag) {
                    PENDING.remove(call);
                }
            }
        }
    }

    /** Runs the request on the worker thread and returns what the main thread should call. */
    private static <T> Runnable execute(String url, Map<String, String> form, final TaskCallback<T> cb) {
        try {
            String body = post(url, form);
            if (cb == null) {
                return null;
            }
            JsonObject envelope = JsonParser.parseString(body).getAsJsonObject();
            final int code = envelope.get("resultCode").getAsInt();
            final String msg = envelope.has("resultMsg") ? envelope.get("resultMsg").getAsString() : "";
            if (code != 0) {
                return new Runnable() {
                    @Override
                    public void run() {
                        cb.onError(code, msg);
                        cb.onResult(false, code, msg);
                    }
                };
            }
            // T as the callback's anonymous class fixes it, e.g. ResultT<List<TaxLoanOrderDetail>>
            Type type = cb.getClass().getGenericSuperclass();
            type = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : DEFAULT_TYPE;
            if (type instanceof ParameterizedType && ((ParameterizedType) type).getActualTypeArguments()[0] == Void.class) {
                // ResultT<Void>: the caller wants no payload, whatever the server sent
                envelope.remove("resultData");
            }
            final T data = GSON.fromJson(envelope, type);
            return new Runnable() {
                @Override
                public void run() {
                    cb.onSuccess(data);
                }
            };
        } catch (IOException | RuntimeException e) {
            Logger.error("request " + url + " failed: " + e);
            return new Runnable() {
                @Override
                public void run() {
                    cb.onFailure(-1, NETWORK_ERROR);
                    cb.onResult(false, -1, NETWORK_ERROR);
                }
            };
        }
    }

    /** POSTs the form as UTF-8 application/x-www-form-urlencoded and returns the answer's text. */
    private static String post(String url, Map<String, String> form) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(sb.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) != -1; ) {
                buffer.write(chunk, 0, n);
            }
            in.close();
            return buffer.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
