/*
 * Assigns the eight view fields of a UserInfoFragment from its inflated layout and nulls them
 * again in unbind. No click listeners are attached here, since that fragment registers its own in
 * bindClickListeners.
 */
package cn.aldenix.nsfwptapp.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.aldenix.nsfwptapp.R;

public class UserInfoFragment_ViewBinding implements Unbinder {
  private UserInfoFragment target;

  @UiThread
  public UserInfoFragment_ViewBinding(UserInfoFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing, and the typed lookups also fail if the view is not
    // the expected class. A layout change that drops or retypes one of these ids therefore fails
    // at bind time rather than later.
    target.layoutLogin = Utils.findRequiredView(source, R.id.view_login, "field 'layoutLogin'");
    target.layoutUser = Utils.findRequiredView(source, R.id.view_user, "field 'layoutUser'");
    target.imgAvatar = Utils.findRequiredViewAsType(source, R.id.img_avatar, "field 'imgAvatar'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.text_name, "field 'tvName'", TextView.class);
    target.vReal = Utils.findRequiredView(source, R.id.text_real, "field 'vReal'");
    target.tvEnterprise = Utils.findRequiredViewAsType(source, R.id.text_enterprise, "field 'tvEnterprise'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.detail_head_title, "field 'tvTitle'", TextView.class);
    target.goback = Utils.findRequiredView(source, R.id.goback, "field 'goback'");
  }

  @Override
  @CallSuper
  public void unbind() {
    UserInfoFragment target = this.target;
    // A second unbind throws, because target is cleared before the fields are.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutLogin = null;
    target.layoutUser = null;
    target.imgAvatar = null;
    target.tvName = null;
    target.vReal = null;
    target.tvEnterprise = null;
    target.tvTitle = null;
    target.goback = null;
  }
}
