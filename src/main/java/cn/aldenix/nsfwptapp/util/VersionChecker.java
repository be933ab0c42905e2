package cn.aldenix.nsfwptapp.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.aldenix.nsfwptapp.config.ServerUrls;
import cn.aldenix.nsfwptapp.model.ResultT;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * The start-up check against the backend, run once per start by the splash: asks whether a newer
 * version exists (and offers its download page in a dialog), and refreshes the cached splash advert
 * (its image saved in the files folder, its path and display time under "splashImg") for the next
 * start.
 */
public class VersionChecker {
    private static final String ADVERT_FILE = "splash_advert";

    private final Activity activity;
    private final Context appContext;

    /** Type of the caller's optional listener; the check reports through its dialog. */
    public interface CheckCallback {
    }

    /** The backend's answer to the version request. */
    static class VersionInfo {
        int versionCode;
        String versionName;
        String downloadUrl;
        boolean hasNew;
    }

    /** The backend's current splash advert; an empty imageUrl means none. */
    static class AdvertInfo {
        String imageUrl;
        String time;
    }

    public VersionChecker(Activity activity) {
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
    }

    public void check(CheckCallback cb) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("versionCode", String.valueOf(currentVersionCode()));
        HttpRequest.request(this, ServerUrls.getInstance().versionUrl(), params, new TaskCallback<ResultT<VersionInfo>>() {
            @Override
            public void onSuccess(ResultT<VersionInfo> result) {
                VersionInfo info = result.getResultData();
                if (info != null && info.hasNew && !TextUtils.isEmpty(info.downloadUrl)) {
                    showNewVersion(info);
                }
            }
        });
        refreshAdvert();
    }

    private int currentVersionCode() {
        try {
            return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private void showNewVersion(final VersionInfo info) {
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage("税企通 " + info.versionName + " 已发布，是否前往下载？")
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.downloadUrl)));
                        } catch (ActivityNotFoundException e) {
                            ToastUtils.show(activity, "没有可以打开下载页面的应用");
                        }
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }

    /**
     * Asks the backend for the current advert. Its image is downloaded into the files folder and
     * only then are its path and time cached, so the splash never reads a half-written file. No
     * advert clears the cache; a failed request or download keeps the previous one.
     */
    private void refreshAdvert() {
        HttpRequest.request(this, ServerUrls.getInstance().advertUrl(), new HashMap<String, String>(), new TaskCallback<ResultT<AdvertInfo>>() {
            @Override
            public void onSuccess(ResultT<AdvertInfo> result) {
                AdvertInfo advert = result.getResultData();
                if (advert == null || TextUtils.isEmpty(advert.imageUrl)) {
                    CacheUtil.put(appContext, "splashImg", "Path", "");
                    CacheUtil.put(appContext, "splashImg", "time", "");
                    new File(appContext.getFilesDir(), ADVERT_FILE).delete();
                    return;
                }
                downloadAdvert(advert);
            }
        });
    }

    private void downloadAdvert(final AdvertInfo advert) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = new File(appContext.getFilesDir(), ADVERT_FILE);
                try {
                    download(advert.imageUrl, file);
                } catch (IOException e) {
                    Logger.error("advert download failed: " + e.getMessage());
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CacheUtil.put(appContext, "splashImg", "Path", file.getAbsolutePath());
                        CacheUtil.put(appContext, "splashImg", "time", advert.time);
                    }
                });
            }
        }, "AdvertDownload").start();
    }

    /** Saves the image at url to target, through a temporary file renamed at the end. */
    private static void download(String url, File target) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            String type = conn.getContentType();
            if (type == null || !type.startsWith("image/")) {
                throw new IOException("not an image: " + type);
            }
            File tmp = new File(target.getPath() + ".tmp");
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            if (!tmp.renameTo(target)) {
                tmp.delete();
                throw new IOException("cannot write " + target.getPath());
            }
        } finally {
            conn.disconnect();
        }
    }
}
