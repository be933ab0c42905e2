package cn.aldenix.nsfwptapp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.aldenix.nsfwptapp.R;
import cn.aldenix.nsfwptapp.callback.titlebar.TitleBarCallback;
import cn.aldenix.nsfwptapp.util.ToastUtils;

/**
 * Shows one image file, titled with its name.
 */
public class PhotoViewActivity extends BaseActivity implements TitleBarCallback {
    private static final String EXTRA_NAME = "name";
    private static final String EXTRA_PATH = "filePath";

    public static void start(Context context, String name, String filePath) {
        Intent intent = new Intent(context, PhotoViewActivity.class);
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(EXTRA_PATH, filePath);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        initTitleBar(this);

        Bitmap bitmap = decode(getIntent().getStringExtra(EXTRA_PATH));
        if (bitmap != null) {
            ((ImageView) findViewById(R.id.img_photo)).setImageBitmap(bitmap);
        } else {
            ToastUtils.show(this, "图片无法打开");
        }
    }

    /** Decodes the file, sampled down so that it is not much larger than the screen. */
    private Bitmap decode(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int sample = 1;
        while (options.outWidth / (sample * 2) >= dm.widthPixels && options.outHeight / (sample * 2) >= dm.heightPixels) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    public void setTitle(TextView title) {
        title.setText(getIntent().getStringExtra(EXTRA_NAME));
    }

    @Override
    public void setLeft(View left) {
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void setRight(View right) {
        right.setVisibility(View.GONE);
    }

    @Override
    public void setRight1(View right1) {
        right1.setVisibility(View.GONE);
    }
}
