/*
 * Connects AboutActivity to its layout. The constructor looks up the version TextView, stores it
 * in the activity, and gives each of the four entry views a DebouncingOnClickListener that
 * forwards to the activity's onClick. The view references are kept so unbind can detach the
 * listeners and clear the activity field; unbind may run only once.
 */
package cn.aldenix.nsfwptapp.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.aldenix.nsfwptapp.R;

public class AboutActivity_ViewBinding implements Unbinder {
  private AboutActivity activity;

  private View welcomeLayout;
  private View featuresLayout;
  private View helpLayout;
  private View privacyLayout;


  @UiThread
  public AboutActivity_ViewBinding(AboutActivity activity) {
    // The decor view is the root for every lookup, so the layout must already be set on the
    // window.
    this(activity, activity.getWindow().getDecorView());
  }

  @UiThread
  public AboutActivity_ViewBinding(final AboutActivity activity, View source) {
    this.activity = activity;

    // findRequiredViewAsType throws if the id is missing or is not a TextView; the quoted text
    // names the field in that error.
    activity.tvVersion = Utils.findRequiredViewAsType(source, R.id.text_version, "field 'tvVersion'", TextView.class);

    this.welcomeLayout = Utils.findRequiredView(source, R.id.about_layout_welcome, "method 'onClick'");
    // The debouncing listener drops a second click that arrives before the first is handled, on
    // top of FastClickGuard inside onClick.
    welcomeLayout.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClick(v);
      }
    });

    this.featuresLayout = Utils.findRequiredView(source, R.id.about_layout_features, "method 'onClick'");
    featuresLayout.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClick(v);
      }
    });

    this.helpLayout = Utils.findRequiredView(source, R.id.about_layout_help, "method 'onClick'");
    helpLayout.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClick(v);
      }
    });

    this.privacyLayout=Utils.findRequiredView(source, R.id.view_privacy, "method 'onClick'");
    privacyLayout.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClick(v);
      }
    });

  }

  @Override
  @CallSuper
  public void unbind() {
    // Clearing activity first makes a second unbind fail with IllegalStateException instead of
    // touching released views.
    AboutActivity activity = this.activity;
    if (activity == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.activity = null;

    activity.tvVersion = null;

    // Removing the listeners stops the views from holding the activity after unbinding.
    welcomeLayout.setOnClickListener(null);
    welcomeLayout = null;
    featuresLayout.setOnClickListener(null);
    featuresLayout = null;
    helpLayout.setOnClickListener(null);
    helpLayout = null;
    privacyLayout.setOnClickListener(null);
    privacyLayout=null;
  }
}
