/*
 * Connects a UserHomeFragment to its inflated layout. The constructor looks up views by id, stores
 * eight of them into the fragment's fields, and attaches click listeners that forward to the
 * fragment's handler methods. Each view that gets a listener is also kept in a private field here,
 * so that unbind can detach that listener later. The constructor must run on the UI thread after
 * the layout exists. unbind may be called only once, and afterwards the fragment's bound fields
 * are null.
 */
package cn.aldenix.nsfwptapp.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.aldenix.nsfwptapp.R;

public class UserHomeFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind. A null value here means the bindings were
   * already released.
   */
  private UserHomeFragment target;

  /**
   * Kept only so unbind can remove the listener. text_name, img_avatar, text_phone and icon_arrow
   * all forward to onUserInfoClick, so tapping any of them does the same thing.
   */
  private View viewTextName;

  private View viewImgAvatar;

  private View viewTextPhone;

  private View viewAttention;

  private View viewFans;

  private View viewCollection;

  private View viewSetting;

  private View viewBtnLogin;

  private View viewBdnsr;

  private View viewKfzx;

  private View viewShare;

  private View viewFeedback;

  private View viewIconArrow;

  private View viewEncourage;

  @UiThread
  public UserHomeFragment_ViewBinding(final UserHomeFragment target, View source) {
    this.target = target;

    // Reused for every lookup that needs a listener. The description string passed to
    // findRequiredView names the field and method, so a missing id gives a readable failure
    // message.
    View view;
    // findRequiredView throws when the id is absent instead of returning null, so every id here
    // must exist in the layout the fragment inflates.
    target.viewLogin = Utils.findRequiredView(source, R.id.view_login, "field 'viewLogin'");
    target.viewUser = Utils.findRequiredView(source, R.id.view_user, "field 'viewUser'");
    view = Utils.findRequiredView(source, R.id.text_name, "field 'tvName' and method 'onUserInfoClick'");
    // castView checks the found view against TextView and fails with the field name in its message
    // if the layout declares another type.
    target.tvName = Utils.castView(view, R.id.text_name, "field 'tvName'", TextView.class);
    viewTextName = view;
    // DebouncingOnClickListener suppresses repeated clicks that arrive before the first one has
    // finished dispatching, so a fast double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onUserInfoClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_avatar, "field 'imgAvatar' and method 'onUserInfoClick'");
    target.imgAvatar = Utils.castView(view, R.id.img_avatar, "field 'imgAvatar'", ImageView.class);
    viewImgAvatar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onUserInfoClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_phone, "field 'tvPhone' and method 'onUserInfoClick'");
    target.tvPhone = Utils.castView(view, R.id.text_phone, "field 'tvPhone'", TextView.class);
    viewTextPhone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onUserInfoClick(v);
      }
    });
    // These three count views only get field assignments and no listener. They therefore have no
    // private holder field here, and unbind just nulls them on the target.
    target.tvCollectionNum = Utils.findRequiredViewAsType(source, R.id.text_collection_num, "field 'tvCollectionNum'", TextView.class);
    target.tvAttentionNum = Utils.findRequiredViewAsType(source, R.id.text_attention_num, "field 'tvAttentionNum'", TextView.class);
    target.tvFansNum = Utils.findRequiredViewAsType(source, R.id.text_fans_num, "field 'tvFansNum'", TextView.class);
    // From here on, views are bound only for their click handler and the fragment keeps no field
    // for them. The private field is the only reference unbind can use to detach the listener.
    view = Utils.findRequiredView(source, R.id.view_attention, "method 'onAttentionClick'");
    viewAttention = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAttentionClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_fans, "method 'onFansClick'");
    viewFans = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFansClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_collection, "method 'onCollectionClick'");
    viewCollection = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCollectionClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_setting, "method 'onSettingClick'");
    viewSetting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSettingClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_login, "method 'onLoginClick'");
    viewBtnLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLoginClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_bdnsr, "method 'onBdnsrClick'");
    viewBdnsr = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBdnsrClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_kfzx, "method 'onCustomerServiceClick'");
    viewKfzx = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCustomerServiceClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_share, "method 'onAppShareClick'");
    viewShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAppShareClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_feedback, "method 'onFeedBackClick'");
    viewFeedback = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFeedBackClick(v);
      }
    });
    // The arrow icon shares onUserInfoClick with the name, avatar and phone views.
    view = Utils.findRequiredView(source, R.id.icon_arrow, "method 'onUserInfoClick'");
    viewIconArrow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onUserInfoClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_encourage, "method 'onEncourageClick'");
    viewEncourage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEncourageClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // target is copied and this.target nulled before anything else, so a second unbind call throws
    // instead of running over already-null references.
    UserHomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the fragment's references to the views of this layout.
    target.viewLogin = null;
    target.viewUser = null;
    target.tvName = null;
    target.imgAvatar = null;
    target.tvPhone = null;
    target.tvCollectionNum = null;
    target.tvAttentionNum = null;
    target.tvFansNum = null;

    // Each anonymous listener captures target, so removing the listeners breaks the chain from
    // view to listener to fragment.
    viewTextName.setOnClickListener(null);
    viewTextName = null;
    viewImgAvatar.setOnClickListener(null);
    viewImgAvatar = null;
    viewTextPhone.setOnClickListener(null);
    viewTextPhone = null;
    viewAttention.setOnClickListener(null);
    viewAttention = null;
    viewFans.setOnClickListener(null);
    viewFans = null;
    viewCollection.setOnClickListener(null);
    viewCollection = null;
    viewSetting.setOnClickListener(null);
    viewSetting = null;
    viewBtnLogin.setOnClickListener(null);
    viewBtnLogin = null;
    viewBdnsr.setOnClickListener(null);
    viewBdnsr = null;
    viewKfzx.setOnClickListener(null);
    viewKfzx = null;
    viewShare.setOnClickListener(null);
    viewShare = null;
    viewFeedback.setOnClickListener(null);
    viewFeedback = null;
    viewIconArrow.setOnClickListener(null);
    viewIconArrow = null;
    viewEncourage.setOnClickListener(null);
    viewEncourage = null;
  }
}
