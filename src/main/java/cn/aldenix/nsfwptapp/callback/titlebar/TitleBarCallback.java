package cn.aldenix.nsfwptapp.callback.titlebar;

import android.view.View;
import android.widget.TextView;

/**
 * Lets a screen fill the shared title bar (layout view_title_bar). BaseActivity.initTitleBar
 * hands each view over once.
 */
public interface TitleBarCallback {
    /** The centred title (detail_head_title). */
    void setTitle(TextView title);

    /** The back button on the left (goback). */
    void setLeft(View left);

    /** The ImageView on the right (head_imgright). */
    void setRight(View right);

    /** The Button on the right (head_imgright1). */
    void setRight1(View right1);
}
