package cn.aldenix.nsfwptapp.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

import cn.aldenix.nsfwptapp.util.ToastUtils;

/**
 * Scans a code: the camera app takes a photo (into a cache file, or as its "data" thumbnail), ZXing
 * decodes it, and the text goes back as extra "scanResult" with RESULT_OK. Without a readable code
 * the screen toasts and answers RESULT_CANCELED.
 */
public class CaptureActivity extends Activity {
    private static final int REQUEST_PHOTO = 1;
    private static final String STATE_FILE = "photoFile";

    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getString(STATE_FILE) != null) {
            photoFile = new File(savedInstanceState.getString(STATE_FILE));
            return;
        }
        File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        photoFile = new File(dir, "scan_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        try {
            startActivityForResult(intent, REQUEST_PHOTO);
        } catch (Exception e) {
            ToastUtils.show(this, "无法打开相机");
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_FILE, photoFile.getAbsolutePath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PHOTO)
            return;
        String text = null;
        if (resultCode == RESULT_OK) {
            Bitmap bitmap = null;
            if (photoFile.length() > 0) {
                bitmap = loadScaled(photoFile);
            } else if (data != null && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                bitmap = (Bitmap) data.getExtras().get("data");
            }
            text = bitmap == null ? null : decode(bitmap);
            if (text == null)
                ToastUtils.show(this, "未识别到二维码");
        }
        photoFile.delete();
        if (text != null) {
            setResult(RESULT_OK, new Intent().putExtra("scanResult", text));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /** Decodes the photo at most about 1600 pixels wide, which is plenty for a code. */
    private static Bitmap loadScaled(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeFile(file, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= 1600) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return decodeFile(file, options);
    }

    private static Bitmap decodeFile(File file, BitmapFactory.Options options) {
        try {
            InputStream in = new FileInputStream(file);
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /** The text of the code in the picture, or null. */
    static String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            return new MultiFormatReader().decode(binary, hints).getText();
        } catch (Exception e) {
            return null;
        }
    }
}
