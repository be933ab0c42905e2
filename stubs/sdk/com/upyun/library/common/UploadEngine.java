package com.upyun.library.common;

import android.os.Handler;
import android.os.Looper;

import com.upyun.library.listener.UpCompleteListener;
import com.upyun.library.listener.UpProgressListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the UpYun Android SDK 2.0.x UploadEngine (form upload to the UpYun cloud file store).
 * Instead of the service it stores the file in a local bucket folder,
 * {@link UpConfig#LOCAL_ROOT}/&lt;bucket&gt;/&lt;save-key&gt;, reports progress while copying and answers
 * like the form API: {"code":200,"message":"ok","url":"&lt;save-key&gt;","time":...}, where url is the
 * file's path inside the bucket. Listeners are called on the main thread, as the SDK does.
 */
public class UploadEngine {
    private static final int CHUNK = 8 * 1024;

    private static UploadEngine instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UploadEngine() {
    }

    public static synchronized UploadEngine getInstance() {
        if (instance == null) {
            instance = new UploadEngine();
        }
        return instance;
    }

    /**
     * Stores file under params "save-key" in the bucket of params "bucket" (or UpConfig.BUCKET).
     * The operator and the MD5 of its password must be given, as the service requires; this
     * stand-in has no accounts to check them against.
     */
    public void formUpload(final File file, final Map<String, Object> params, final String operator,
                           final String md5Password, final UpCompleteListener completeListener,
                           final UpProgressListener progressListener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String result = store(file, params, operator, md5Password, progressListener);
                    complete(completeListener, true, result);
                } catch (IOException e) {
                    complete(completeListener, false, e.getMessage());
                }
            }
        });
    }

    private String store(File file, Map<String, Object> params, String operator, String md5Password,
                         final UpProgressListener progressListener) throws IOException {
        Object bucketParam = params == null ? null : params.get("bucket");
        String bucket = bucketParam != null ? bucketParam.toString() : UpConfig.BUCKET;
        Object keyParam = params == null ? null : params.get("save-key");
        if (bucket == null || bucket.isEmpty()) {
            throw new IOException("bucket is required");
        }
        if (keyParam == null || keyParam.toString().isEmpty()) {
            throw new IOException("save-key is required");
        }
        if (operator == null || operator.isEmpty() || md5Password == null || md5Password.isEmpty()) {
            throw new IOException("operator and password are required");
        }
        if (file == null || !file.isFile() || !file.canRead()) {
            throw new IOException("file not found: " + (file == null ? null : file.getPath()));
        }
        String saveKey = keyParam.toString();
        if (!saveKey.startsWith("/")) {
            saveKey = "/" + saveKey;
        }
        File bucketDir = new File(UpConfig.LOCAL_ROOT, bucket);
        File target = new File(bucketDir, saveKey.substring(1));
        if (!target.getCanonicalPath().startsWith(bucketDir.getCanonicalPath() + File.separator)) {
            throw new IOException("save-key leaves the bucket: " + saveKey);
        }
        File parent = target.getParentFile();
        if (!parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent.getPath());
        }

        final long total = file.length();
        InputStream in = new FileInputStream(file);
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buf = new byte[CHUNK];
            long written = 0;
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                written += n;
                final long done = written;
                if (progressListener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressListener.onRequestProgress(done, total);
                        }
                    });
                }
            }
        } finally {
            in.close();
            out.close();
        }

        try {
            JSONObject answer = new JSONObject();
            answer.put("code", 200);
            answer.put("message", "ok");
            answer.put("url", saveKey);
            answer.put("time", System.currentTimeMillis() / 1000);
            return answer.toString();
        } catch (JSONException e) {
            throw new IOException(e.getMessage());
        }
    }

    private void complete(final UpCompleteListener listener, final boolean success, final String result) {
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(success, result);
            }
        });
    }
}
