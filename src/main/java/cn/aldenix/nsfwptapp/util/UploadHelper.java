/*
 * Lets a page pick pictures and uploads each one. choosePicture keeps the request id and starts
 * the chooser, and the activity must then pass its result to onActivityResult. That method gathers
 * the picked URIs and any camera bitmap, then hands them to a worker thread that writes each
 * picture to its own cache file and calls upload. upload sends the file as a form upload and turns
 * the answer into the picture's URL for the callback, tagged with the id kept at choosing time.
 */
package cn.aldenix.nsfwptapp.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import cn.aldenix.nsfwptapp.util.transfer.UploadManager;

import com.upyun.library.common.UploadEngine;
import com.upyun.library.listener.UpCompleteListener;
import com.upyun.library.listener.UpProgressListener;
import com.upyun.library.utils.UpYunUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lets a web page pick pictures (gallery, or a camera snapshot) and uploads each to the file store,
 * reporting progress and the picture's URL under the page's request id.
 */
public class UploadHelper {
    private static final int REQUEST_PICTURE = 10201;
    private static final String BUCKET = "example-bucket";
    private static final String BUCKET_HOST = "http://example-bucket.example";

    private final Activity activity;
    private String requestId;

    public UploadHelper(Activity activity) {
        this.activity = activity;
    }

    /** Opens the picture chooser; supportCamera adds the camera app to it. */
    public void choosePicture(String requestId, boolean supportMulti, boolean supportCamera) {
        // Kept until the result arrives; a second call before then replaces it, and the result is
        // reported under the newer id.
        this.requestId = requestId;
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, supportMulti);
        Intent chooser = Intent.createChooser(pick, "选择图片");
        if (supportCamera) {
            // Adds camera capture to the chooser; with no output location the camera returns a
            // small bitmap in the result's "data" extra, which onActivityResult reads.
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        }
        activity.startActivityForResult(chooser, REQUEST_PICTURE);
    }

    /** Takes the chooser's answer (pictures, or the camera's "data" snapshot); other results are ignored. */
    public void onActivityResult(int requestCode, int resultCode, final Intent data, final UploadCallback callback) {
        if (requestCode != REQUEST_PICTURE || resultCode != Activity.RESULT_OK)
            return;
        // Copied now so that the worker reports under this result's id even if choosePicture runs
        // again meanwhile.
        final String id = requestId;
        final List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        // A multiple pick arrives as ClipData; the null check in the condition makes the loop run
        // zero times without it.
        for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
            uris.add(clip.getItemAt(i).getUri());
        }
        // A single pick arrives only in getData; when a clip exists getData is skipped, so no
        // picture is counted twice.
        if (clip == null && data.getData() != null)
            uris.add(data.getData());
        final Object snapshot = data.getExtras() == null ? null : data.getExtras().get("data");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (snapshot instanceof Bitmap) {
                        File file = newCacheFile();
                        OutputStream out = new FileOutputStream(file);
                        ((Bitmap) snapshot).compress(Bitmap.CompressFormat.JPEG, 90, out);
                        out.close();
                        upload(id, file, callback);
                    }
                    // Each picture gets its own cache copy and its own upload, and all of them
                    // report under the same id, after the snapshot if there is one.
                    for (Uri uri : uris) {
                        upload(id, copyToCache(uri), callback);
                    }
                } catch (Exception e) {
                    // An exception ends the loop, so pictures after the failing one are not
                    // uploaded, while uploads already started go on.
                    Logger.error("choose picture: " + e);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(activity, "读取图片失败");
                        }
                    });
                }
            }
        }).start();
    }

    private void upload(final String id, final File file, final UploadCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("bucket", BUCKET);
        // The cache file's name becomes the stored name, e.g. a file pic_123.jpg is saved as
        // /picture/pic_123.jpg.
        params.put("save-key", "/picture/" + file.getName());
        UploadEngine.getInstance().formUpload(file, params, FileUtil.UPYUN_FORM_KEY, UpYunUtils.md5(FileUtil.UPYUN_PASSWORD),
                new UpCompleteListener() {
                    @Override
                    public void onComplete(boolean isSuccess, String result) {
                        // The store answers the path inside the bucket; the bucket's host serves it.
                        String picUrl = null;
                        try {
                            // E.g. an answer {"url":"/picture/pic_123.jpg"} gives BUCKET_HOST +
                            // "/picture/pic_123.jpg"; a failed upload or an answer without a
                            // readable url leaves picUrl null.
                            picUrl = isSuccess ? BUCKET_HOST + new JSONObject(result).getString("url") : null;
                        } catch (Exception e) {
                            Logger.error("upload answer: " + result);
                        }
                        // onFinish comes first for every answer, then either onSuccess or the
                        // failure toast.
                        callback.onFinish(id);
                        if (picUrl != null)
                            callback.onSuccess(id, picUrl, file);
                        else
                            ToastUtils.show(activity, "图片上传失败");
                    }
                }, new UpProgressListener() {
                    @Override
                    public void onRequestProgress(long written, long total) {
                        // 100 is left to onFinish, which follows the answer.
                        int percent = (int) (written * 100 / Math.max(total, 1));
                        // E.g. 512 of 1024 bytes gives 50; Math.max keeps a zero total from
                        // dividing by zero.
                        if (percent < 100)
                            callback.onProgress(id, percent);
                    }
                });
    }

    private File newCacheFile() {
        File dir = new File(activity.getCacheDir(), "upload");
        dir.mkdirs();
        // nanoTime keeps the names of files made one after another distinct.
        return new File(dir, "pic_" + System.nanoTime() + ".jpg");
    }

    private File copyToCache(Uri uri) throws Exception {
        File file = newCacheFile();
        // copy closes both the stream and the file; a URI that cannot be opened throws into the
        // worker's catch.
        UploadManager.copy(activity.getContentResolver().openInputStream(uri), file);
        return file;
    }

    /** Hears one picture's upload; every call comes on the main thread (the file store calls back there). */
    public interface UploadCallback {
        void onProgress(String requestId, int percent);

        /**
         * file is the cache copy that was uploaded.
         */
        void onSuccess(String requestId, String picUrl, File file);

        void onFinish(String requestId);
    }
}
