/*
 * Runs two independent backend requests at start-up, whose answers may come back in either order.
 * The first sends the installed versionCode and, when the answer flags a newer version and the
 * screen is still open, offers its download page in a dialog. The second fetches the splash
 * advert: an empty image URL blanks the cached path and time; otherwise a worker thread downloads
 * the image to a fixed file, and the path and time are cached on the main thread once that file is
 * written.
 */
package cn.aldenix.nsfwptapp.util;

import android.app.Activity;
import android.app.AlertDialog;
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
import cn.aldenix.nsfwptapp.util.transfer.UploadManager;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * The start-up check against the backend: offers a newer version's download page in a dialog, and
 * refreshes the cached splash advert (image file, its path and display time under "splashImg")
 * for the next start.
 */
public class VersionChecker {
    private final Activity activity;
    private final Context appContext;

    /** Type of the caller's optional listener; the check reports through its dialog. */
    public interface CheckCallback {
    }

    static class VersionInfo {
        String versionName;
        String downloadUrl;
        /**
         * Only true leads to the new-version dialog.
         */
        boolean hasNew;
    }

    /** An empty imageUrl means no advert. */
    static class AdvertInfo {
        String imageUrl;
        /**
         * Cached as a string under "time" next to the image path.
         */
        String time;
    }

    public VersionChecker(Activity activity) {
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
    }

    public void check(CheckCallback cb) {
        Map<String, String> params = new HashMap<String, String>();
        try {
            // The installed package's versionCode; if the package info cannot be read, the method
            // returns before either request is sent.
            params.put("versionCode", String.valueOf(appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        HttpRequest.request(this, ServerUrls.getInstance().versionUrl(), params, new TaskCallback<ResultT<VersionInfo>>() {
            @Override
            public void onSuccess(ResultT<VersionInfo> result) {
                VersionInfo info = result.getResultData();
                // The dialog is not shown over a screen that is already closing.
                if (info.hasNew && !activity.isFinishing()) {
                    showNewVersion(info);
                }
            }
        });
        HttpRequest.request(this, ServerUrls.getInstance().advertUrl(), null, new TaskCallback<ResultT<AdvertInfo>>() {
            @Override
            public void onSuccess(ResultT<AdvertInfo> result) {
                AdvertInfo advert = result.getResultData();
                // TextUtils.isEmpty also treats a null URL as no advert; both keys are blanked so
                // the next start shows none.
                if (TextUtils.isEmpty(advert.imageUrl)) {
                    CacheUtil.put(appContext, "splashImg", "Path", "");
                    CacheUtil.put(appContext, "splashImg", "time", "");
                } else {
                    downloadAdvert(advert);
                }
            }
        });
    }

    private void showNewVersion(final VersionInfo info) {
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage("税企通 " + info.versionName + " 已发布，是否前往下载？")
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the download URL in an app that handles ACTION_VIEW for it.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.downloadUrl)));
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }

    /** Saves the image into the files folder; only then are its path and time cached. */
    private void downloadAdvert(final AdvertInfo advert) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The same file name each time, so each new advert overwrites the last one.
                final File file = new File(appContext.getFilesDir(), "splash_advert");
                try {
                    UploadManager.copy(new URL(advert.imageUrl).openStream(), file);
                } catch (IOException e) {
                    Logger.error("advert download failed: " + e.getMessage());
                    // After a failed download nothing is cached, so the keys keep their earlier
                    // values.
                    return;
                }
                // The cache writes run on the main thread and only after copy has closed the file.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CacheUtil.put(appContext, "splashImg", "Path", file.getAbsolutePath());
                        CacheUtil.put(appContext, "splashImg", "time", advert.time);
                    }
                });
            }
        }).start();
    }
}
