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
 * Scans a code: the camera app takes a photo into a cache file, ZXing decodes it, and the text goes
 * back as extra "scanResult" with RESULT_OK; without a readable code, RESULT_CANCELED.
 */
public class CaptureActivity extends Activity {
    private static final int REQUEST_PHOTO = 1;

    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fixed name, so the file is found again when the app was restarted meanwhile.
        File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        photoFile = new File(dir, "scan.jpg");
        if (savedInstanceState != null)
            return;
        photoFile.delete();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        try {
            startActivityForResult(intent, REQUEST_PHOTO);
        } catch (Exception e) {
            ToastUtils.show(this, "无法打开相机");
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String text = null;
        if (resultCode == RESULT_OK) {
            text = decode(loadPhoto());
            if (text == null)
                ToastUtils.show(this, "未识别到二维码");
        }
        photoFile.delete();
        if (text != null)
            setResult(RESULT_OK, new Intent().putExtra("scanResult", text));
        finish();
    }

    /** The photo at most about 1600 pixels wide, which is plenty for a code; null when unreadable. */
    private Bitmap loadPhoto() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeFile(options);
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 1600);
        options.inJustDecodeBounds = false;
        return decodeFile(options);
    }

    private Bitmap decodeFile(BitmapFactory.Options options) {
        try (InputStream in = new FileInputStream(photoFile)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    /** The text of the code in the picture, or null. */
    private static String decode(Bitmap bitmap) {
        if (bitmap == null)
            return null;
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
