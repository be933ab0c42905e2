/*
 * Links ErrorActivity's layout to its text field and click handler in the ButterKnife style. The
 * constructor finds the crash text view and the restart button under the given root, failing if
 * either is missing, and unbind releases both. Clicks go through a debouncing listener to
 * ErrorActivity.onClick.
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

public class ErrorActivity_ViewBinding implements Unbinder {
  private ErrorActivity target;

  private View restartView;

  @UiThread
  public ErrorActivity_ViewBinding(ErrorActivity target) {
    // Uses the window's decor view as the root, so it must be created after setContentView has
    // inflated the layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ErrorActivity_ViewBinding(final ErrorActivity target, View source) {
    this.target = target;

    View view;
    target.mTextCrashInfo = Utils.findRequiredViewAsType(source, R.id.tv_crash_info, "field 'mTextCrashInfo'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_restart, "method 'onClick'");
    restartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ErrorActivity target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextCrashInfo = null;

    // Removing the listener and dropping the view reference lets the activity's views be released
    // after unbinding.
    restartView.setOnClickListener(null);
    restartView = null;
  }
}
