/*
 * Looks up AccountSecurityActivity's views by id inside a source view, stores four of them in the
 * activity's fields, and wires four clickable rows to its click handlers. unbind reverses both
 * steps. This object keeps the click views in its own fields only so that unbind can detach their
 * listeners later. An instance binds one target once, because a second unbind call is refused.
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

/** Binds AccountSecurityActivity's views and click handlers. */
public class AccountSecurityActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and that null is how a repeated unbind is detected.
   */
  private AccountSecurityActivity target;

  private View viewRealname;
  private View viewPassword;
  private View viewQqBind;
  private View viewWxBind;

  @UiThread
  public AccountSecurityActivity_ViewBinding(AccountSecurityActivity target) {
    // Searching the window's decor view covers the whole activity layout, so this constructor only
    // finds the views after setContentView has run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AccountSecurityActivity_ViewBinding(final AccountSecurityActivity target, View source) {
    this.target = target;

    View view;
    // When an id is missing from the layout, findRequiredView throws, and the quoted description
    // in its message names the field or handler that could not be bound.
    target.arrowRealName = Utils.findRequiredView(source, R.id.arrow_realname, "field 'arrowRealName'");
    target.tvRealName = Utils.findRequiredViewAsType(source, R.id.text_realname, "field 'tvRealName'", TextView.class);
    target.tvQqBind = Utils.findRequiredViewAsType(source, R.id.text_qqbind, "field 'tvQqBind'", TextView.class);
    target.tvWxBind = Utils.findRequiredViewAsType(source, R.id.text_wxbind, "field 'tvWxBind'", TextView.class);
    view = Utils.findRequiredView(source, R.id.view_realname, "method 'onRealAuthClick'");
    viewRealname = view;
    // The debouncing listener ignores further taps until the current click has been handled, so a
    // quick double tap runs onRealAuthClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRealAuthClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_password, "method 'onPwdManagerClick'");
    viewPassword = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPwdManagerClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_qq_bind, "method 'onQqBindClick'");
    viewQqBind = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onQqBindClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_wx_bind, "method 'onWxBindClick'");
    viewWxBind = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onWxBindClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AccountSecurityActivity target = this.target;
    // A second unbind fails here instead of reaching views whose fields are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.arrowRealName = null;
    target.tvRealName = null;
    target.tvQqBind = null;
    target.tvWxBind = null;

    // Detaching the listeners drops the anonymous classes that hold the activity, so these views
    // stop referring to it once unbinding is done.
    viewRealname.setOnClickListener(null);
    viewRealname = null;
    viewPassword.setOnClickListener(null);
    viewPassword = null;
    viewQqBind.setOnClickListener(null);
    viewQqBind = null;
    viewWxBind.setOnClickListener(null);
    viewWxBind = null;
  }
}
