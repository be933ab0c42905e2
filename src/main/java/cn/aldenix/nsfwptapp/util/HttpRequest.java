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
import java.lang.reflect.TypeVariable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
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
    private static final int TIMEOUT_MS = 15000;
    private static final String NETWORK_ERROR = "网络异常，请稍后重试";
    private static final String PARSE_ERROR = "数据解析失败";
    /** The callback type used when a callback names no type: the envelope with raw data. */
    private static final Type DEFAULT_TYPE = new TypeToken<ResultT<JsonElement>>() {
    }.getType();

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static final Gson GSON = new Gson();
    /** Requests whose answer is not delivered yet. */
    private static final List<Call> PENDING = new ArrayList<>();

    /** One request; cancelled calls deliver nothing more. */
    private static class Call {
        final Object tag;
        volatile boolean cancelled;

        Call(Object tag) {
            this.tag = tag;
        }
    }

    /**
     * Sends params (may be null) to url, adding the session token when logged in. cb may be null.
     * onStart runs at once when called on the main thread.
     */
    public static <T> void request(Object tag, final String url, Map<String, String> params, final TaskCallback<T> cb) {
        final Map<String, String> form = new LinkedHashMap<>();
        if (params != null) {
            form.putAll(params);
        }
        AppContext app = AppContext.getInstance();
        if (app != null && app.isLogin() && !form.containsKey("token")) {
            form.put("token", app.getToken());
        }
        final Call call = new Call(tag);
        synchronized (PENDING) {
            PENDING.add(call);
        }
        final Handler main = new Handler(Looper.getMainLooper());
        if (cb != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                cb.onStart();
            } else {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!call.cancelled) {
                            cb.onStart();
                        }
                    }
                });
            }
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Runnable delivery = execute(url, form, cb);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (PENDING) {
                            PENDING.remove(call);
                        }
                        if (!call.cancelled && cb != null) {
                            delivery.run();
                            cb.onFinish();
                        }
                    }
                });
            }
        });
    }

    /**
     * Drops every delivery not yet made for requests with this tag.
     */
    public static void cancel(Object tag) {
        synchronized (PENDING) {
            for (Call call : new ArrayList<>(PENDING)) {
                if (call.tag == tag || (call.tag != null && call.tag.equals(tag))) {
                    call.cancelled = true;
                    PENDING.remove(call);
                }
            }
        }
    }

    /**
     * Runs the request on the worker thread and returns what the main thread should call.
     */
    private static <T> Runnable execute(String url, Map<String, String> form, final TaskCallback<T> cb) {
        final String body;
        try {
            body = post(url, form);
        } catch (IOException | RuntimeException e) {
            Logger.error("request " + url + " failed: " + e);
            return failure(cb, -1, NETWORK_ERROR);
        }
        if (cb == null) {
            return new Runnable() {
                @Override
                public void run() {
                }
            };
        }
        try {
            JsonObject envelope = JsonParser.parseString(body).getAsJsonObject();
            final int code = envelope.has("resultCode") ? envelope.get("resultCode").getAsInt() : -1;
            JsonElement msgElement = envelope.get("resultMsg");
            final String msg = msgElement == null || msgElement.isJsonNull() ? "" : msgElement.getAsString();
            if (code != 0) {
                return new Runnable() {
                    @Override
                    public void run() {
                        cb.onError(code, msg);
                        cb.onResult(false, code, msg);
                    }
                };
            }
            Type type = resultType(cb);
            if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == ResultT.class
                    && ((ParameterizedType) type).getActualTypeArguments()[0] == Void.class) {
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
        } catch (RuntimeException e) {
            Logger.error("cannot parse answer of " + url + ": " + e);
            return failure(cb, -1, PARSE_ERROR);
        }
    }

    private static Runnable failure(final TaskCallback<?> cb, final int code, final String msg) {
        return new Runnable() {
            @Override
            public void run() {
                if (cb != null) {
                    cb.onFailure(code, msg);
                    cb.onResult(false, code, msg);
                }
            }
        };
    }

    /**
     * POSTs the form as UTF-8 application/x-www-form-urlencoded and returns the answer's text.
     * An HTTP error status counts as an answer only if it carries a body.
     */
    private static String post(String url, Map<String, String> form) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            if (entry.getKey() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
            if (entry.getValue() != null) {
                sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        }
        byte[] payload = sb.toString().getBytes("UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setFixedLengthStreamingMode(payload.length);
            OutputStream out = conn.getOutputStream();
            out.write(payload);
            out.close();
            int status = conn.getResponseCode();
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in == null) {
                throw new IOException("HTTP " + status);
            }
            String text = readAll(in);
            if (status >= 400 && text.trim().isEmpty()) {
                throw new IOException("HTTP " + status);
            }
            return text;
        } finally {
            conn.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return buffer.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * The T of TaskCallback&lt;T&gt; as the callback's class fixes it, following subclasses that
     * pass their own type parameters on. Falls back to ResultT&lt;JsonElement&gt;.
     */
    private static Type resultType(TaskCallback<?> cb) {
        Map<TypeVariable<?>, Type> bindings = new HashMap<>();
        Class<?> cls = cb.getClass();
        while (cls != null && cls != TaskCallback.class) {
            Type superType = cls.getGenericSuperclass();
            Class<?> superClass = cls.getSuperclass();
            if (superType instanceof ParameterizedType) {
                Type[] args = ((ParameterizedType) superType).getActualTypeArguments();
                TypeVariable<?>[] vars = superClass.getTypeParameters();
                for (int i = 0; i < vars.length && i < args.length; i++) {
                    bindings.put(vars[i], resolve(args[i], bindings));
                }
            }
            cls = superClass;
        }
        Type type = bindings.get(TaskCallback.class.getTypeParameters()[0]);
        return type == null || type instanceof TypeVariable ? DEFAULT_TYPE : type;
    }

    private static Type resolve(Type type, Map<TypeVariable<?>, Type> bindings) {
        if (type instanceof TypeVariable) {
            Type bound = bindings.get(type);
            return bound != null ? bound : type;
        }
        if (type instanceof ParameterizedType) {
            ParameterizedType p = (ParameterizedType) type;
            Type[] args = p.getActualTypeArguments();
            Type[] resolved = new Type[args.length];
            for (int i = 0; i < args.length; i++) {
                resolved[i] = resolve(args[i], bindings);
            }
            return TypeToken.getParameterized(p.getRawType(), resolved).getType();
        }
        return type;
    }
}
