package com.upyun.library.common;

import android.os.Handler;
import android.os.Looper;

import com.upyun.library.listener.UpCompleteListener;
import com.upyun.library.listener.UpProgressListener;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the UpYun SDK 2.0.x UploadEngine (form upload to the UpYun cloud file store). It
 * stores the file at &lt;java.io.tmpdir&gt;/upyun/&lt;bucket&gt;/&lt;save-key&gt;, reports progress while copying and
 * answers {"url":"&lt;save-key&gt;"}. Listeners are called on the main thread, as the SDK does.
 */
public class UploadEngine {
    /** The local store: one folder per bucket. */
    private static final File ROOT = new File(System.getProperty("java.io.tmpdir"), "upyun");

    private static UploadEngine instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized UploadEngine getInstance() {
        if (instance == null) {
            instance = new UploadEngine();
        }
        return instance;
    }

    /** Stores file under params "save-key" in the bucket of params "bucket" (or UpConfig.BUCKET). */
    public void formUpload(final File file, final Map<String, Object> params, String operator, String md5Password,
                           final UpCompleteListener completeListener, final UpProgressListener progressListener) {
        // The operator and md5Password arguments are ignored in this stub, whereas the UpYun SDK
        // uses them to sign the form upload it sends to the store.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean success = true;
                String result;
                try {
                    result = store(file, params, progressListener);
                } catch (Exception e) {
                    success = false;
                    result = e.getMessage();
                }
                final boolean isSuccess = success;
                final String answer = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        completeListener.onComplete(isSuccess, answer);
                    }
                });
            }
        });
    }

    private String store(File file, Map<String, Object> params, final UpProgressListener progressListener) throws Exception {
        Object bucket = params.containsKey("bucket") ? params.get("bucket") : UpConfig.BUCKET;
        String saveKey = params.get("save-key").toString().replaceFirst("^/*", "/");
        File target = new File(ROOT, bucket + saveKey);
        target.getParentFile().mkdirs();

        final long total = file.length();
        InputStream in = new FileInputStream(file);
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buf = new byte[8192];
            long written = 0;
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                written += n;
                final long done = written;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressListener.onRequestProgress(done, total);
                    }
                });
            }
        } finally {
            in.close();
            out.close();
        }
        // The answer carries only the url field in this stub; the UpYun form API's answer also
        // includes fields such as code and message.
        return new JSONObject().put("url", saveKey).toString();
    }
}
