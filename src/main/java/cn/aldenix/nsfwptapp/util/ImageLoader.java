package cn.aldenix.nsfwptapp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Puts images into ImageViews: web images are fetched on a worker thread and kept in a small
 * memory cache; local files are decoded at once.
 */
public class ImageLoader {
    private static final int TIMEOUT_MS = 15000;
    /** Decoded images are scaled down until both sides fit this size. */
    private static final int MAX_SIDE = 1024;

    private static ImageLoader instance;

    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /** The source each view should show last, so a slow older load does not overwrite it. */
    private final Map<ImageView, String> wanted = new WeakHashMap<>();

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * Shows placeholderResId (0 = none) at once, then the image at the http(s) url, loaded in the
     * background. A failed load keeps the placeholder.
     */
    public void display(Context context, final String url, int placeholderResId, final ImageView imageView) {
        if (placeholderResId != 0) {
            imageView.setImageResource(placeholderResId);
        }
        synchronized (wanted) {
            wanted.put(imageView, url);
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Bitmap cached = cache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                if (bitmap == null) {
                    return;
                }
                cache.put(url, bitmap);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (wanted) {
                            if (!url.equals(wanted.get(imageView))) {
                                return;
                            }
                        }
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    /**
     * Decodes file into imageView now (callers pass no placeholder).
     *
     * @throws IllegalArgumentException when the file is missing or is not an image
     */
    public void display(Context context, File file, int placeholderResId, ImageView imageView) {
        Bitmap bitmap = decodeFile(file);
        if (bitmap == null) {
            throw new IllegalArgumentException("cannot decode image " + file);
        }
        imageView.setImageBitmap(bitmap);
    }

    private Bitmap decodeFile(File file) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight);
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    private static int sampleSize(int width, int height) {
        int sample = 1;
        while (width / sample > MAX_SIDE || height / sample > MAX_SIDE) {
            sample *= 2;
        }
        return sample;
    }

    private Bitmap download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Logger.error("image " + url + " not loaded: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
