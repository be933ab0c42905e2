/*
 * Connects SplashActivity's imgAdvert field to the view with id img_advert, taking it from a given
 * source view or, by default, from the window's decor view. unbind clears the field and the target
 * reference. A second unbind call throws IllegalStateException.
 */
package cn.aldenix.nsfwptapp.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.aldenix.nsfwptapp.R;

public class SplashActivity_ViewBinding implements Unbinder {
    private SplashActivity target;

    @UiThread
    public SplashActivity_ViewBinding(SplashActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SplashActivity_ViewBinding(SplashActivity target, View source) {
        this.target = target;

        target.imgAdvert = Utils.findRequiredViewAsType(source, R.id.img_advert, "field 'imgAdvert'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SplashActivity target = this.target;
        // A null target here means the bindings were already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imgAdvert = null;
    }
}
