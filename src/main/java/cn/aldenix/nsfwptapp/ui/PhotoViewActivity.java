/*
 * Shows one image file full screen. start builds the intent, onCreate hands the file to
 * ImageLoader, and the title bar shows the name passed in, which can differ from the file's own
 * name.
 */
package cn.aldenix.nsfwptapp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.aldenix.nsfwptapp.R;
import cn.aldenix.nsfwptapp.callback.titlebar.TitleBarCallback;
import cn.aldenix.nsfwptapp.util.ImageLoader;
import cn.aldenix.nsfwptapp.util.ToastUtils;

import java.io.File;

/**
 * Shows one image file, titled with its name.
 */
public class PhotoViewActivity extends BaseActivity implements TitleBarCallback {

    public static void start(Context context, String name, String filePath) {
        // As with other non-Activity callers, FLAG_ACTIVITY_NEW_TASK is added when context is not
        // an Activity.
        Intent intent = new Intent(context, PhotoViewActivity.class).putExtra("name", name).putExtra("filePath", filePath);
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
        // Only an IllegalArgumentException from the load is caught, and the screen then stays open
        // with a toast and no image.
        try {
            ImageLoader.getInstance().display(this, new File(getIntent().getStringExtra("filePath")), 0,
                    (ImageView) findViewById(R.id.img_photo));
        } catch (IllegalArgumentException e) {
            ToastUtils.show(this, "图片无法打开");
        }
    }

    @Override
    public void setTitle(TextView title) {
        // The "name" extra is shown as given, so a caller can pass a friendlier label than the
        // file's own name.
        title.setText(getIntent().getStringExtra("name"));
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
    }

    @Override
    public void setRight1(View right1) {
    }
}
