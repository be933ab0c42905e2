/*
 * Shows the 我的 tab: a login prompt when logged out, or the stored name, phone and avatar plus
 * collection, attention and fan counts fetched from the backend when logged in, with click
 * handlers that open related screens. refreshLoginState runs on every return to the front, through
 * onResume or by being shown again after a hide, and starts a count request only when logged in.
 * Requests are tagged with the fragment and cancelled in onDestroyView, so no answer reaches the
 * bound views after they are gone. Screens that need an account go through requireLogin first.
 */
package cn.aldenix.nsfwptapp.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.aldenix.nsfwptapp.AppContext;
import cn.aldenix.nsfwptapp.R;
import cn.aldenix.nsfwptapp.config.ServerUrls;
import cn.aldenix.nsfwptapp.model.ResultT;
import cn.aldenix.nsfwptapp.ui.CurrencyWebViewActivity;
import cn.aldenix.nsfwptapp.ui.RecommendCollectionActivity;
import cn.aldenix.nsfwptapp.ui.UserInfoManageActivity;
import cn.aldenix.nsfwptapp.ui.UserSettingActivity;
import cn.aldenix.nsfwptapp.util.HttpRequest;
import cn.aldenix.nsfwptapp.util.ImageLoader;
import cn.aldenix.nsfwptapp.util.ShareManager;
import cn.aldenix.nsfwptapp.util.TaskCallback;
import cn.aldenix.nsfwptapp.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的: the login prompt, or the user's name, phone, avatar and counts, plus entries to other pages.
 * Views and clicks are bound by UserHomeFragment_ViewBinding.
 */
public class UserHomeFragment extends PageTrackingFragment {
    /**
     * Left package-private so the generated ButterKnife binding can assign them; they are null
     * until bind runs in onCreateView.
     */
    View viewLogin;
    View viewUser;
    TextView tvName;
    ImageView imgAvatar;
    TextView tvPhone;
    TextView tvCollectionNum;
    TextView tvAttentionNum;
    TextView tvFansNum;

    @Override
    public void initPageName() {
        this.pageName = "我的";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_home, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshLoginState();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // onResume does not fire when a hidden fragment is shown again, so the state is refreshed
        // here too; hiding needs no refresh.
        if (!hidden) {
            refreshLoginState();
        }
    }

    private void refreshLoginState() {
        AppContext ac = AppContext.getInstance();
        viewLogin.setVisibility(ac.isLogin() ? View.GONE : View.VISIBLE);
        viewUser.setVisibility(ac.isLogin() ? View.VISIBLE : View.GONE);
        // Logged out, the counts are reset to 0 so a previous user's numbers do not linger, and no
        // request is sent.
        if (!ac.isLogin()) {
            tvCollectionNum.setText("0");
            tvAttentionNum.setText("0");
            tvFansNum.setText("0");
            return;
        }
        tvName.setText(ac.getProperty("user.nickname"));
        tvPhone.setText(ac.getProperty("user.cellphone"));
        ImageLoader.getInstance().display(getActivity(), ac.getProperty("user.avatar"), R.drawable.icon_default_avatar, imgAvatar);
        loadCounts();
    }

    private void loadCounts() {
        // No onStart or onFinish is overridden, so the counts load without a loading indicator and
        // replace the labels only when the answer arrives.
        HttpRequest.request(this, ServerUrls.getInstance().userCountsUrl(), new HashMap<String, String>(),
                new TaskCallback<ResultT<Map<String, Integer>>>() {
                    @Override
                    public void onSuccess(ResultT<Map<String, Integer>> result) {
                        Map<String, Integer> counts = result.getResultData();
                        // Each count is read by key from the resultData map; for example
                        // collectionNum 3 becomes the text 3.
                        tvCollectionNum.setText(String.valueOf(counts.get("collectionNum")));
                        tvAttentionNum.setText(String.valueOf(counts.get("attentionNum")));
                        tvFansNum.setText(String.valueOf(counts.get("fansNum")));
                    }
                });
    }

    /** Opens the profile; logs in first when logged out. */
    void onUserInfoClick(View view) {
        if (requireLogin()) {
            startActivity(new Intent(getActivity(), UserInfoManageActivity.class));
        }
    }

    /**
     * Unlike the profile and collection entries, attention, fans, settings and feedback open
     * without a login check.
     */
    void onAttentionClick(View view) {
        CurrencyWebViewActivity.start(getActivity(), ServerUrls.serverUrl + "/views/attention.html", "我的关注");
    }

    void onFansClick(View view) {
        CurrencyWebViewActivity.start(getActivity(), ServerUrls.serverUrl + "/views/fans.html", "我的粉丝");
    }

    void onCollectionClick(View view) {
        if (requireLogin()) {
            startActivity(new Intent(getActivity(), RecommendCollectionActivity.class));
        }
    }

    void onSettingClick(View view) {
        startActivity(new Intent(getActivity(), UserSettingActivity.class));
    }

    void onLoginClick(View view) {
        ToastUtils.toLogin(getActivity());
    }

    /** 绑定纳税人: my enterprises. */
    void onBdnsrClick(View view) {
        ToastUtils.openEnterprise(getActivity());
    }

    /** The same 客服中心 page as the 更多 tab. */
    void onCustomerServiceClick(View view) {
        CurrencyWebViewActivity.start(getActivity(), "https://static.app.example/kfzx", "客服中心", false);
    }

    /** The system share sheet with the app's download page. */
    void onAppShareClick(View view) {
        ShareManager.getInstance().share(getActivity(), ServerUrls.serverUrl + "/views/download.html",
                "税企通", "税企通，办税好帮手", null);
    }

    void onFeedBackClick(View view) {
        CurrencyWebViewActivity.start(getActivity(), ServerUrls.serverUrl + "/views/feedback.html", "意见反馈");
    }

    /** The app's page in the market app. */
    void onEncourageClick(View view) {
        try {
            // Opens the app's details through the market scheme; a device with no app able to
            // handle it throws ActivityNotFoundException, which becomes a toast instead of a
            // crash.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=cn.aldenix.nsfwptapp")));
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(getActivity(), "未找到应用市场");
        }
    }

    /** true when logged in; otherwise opens the login screen with a toast. */
    private boolean requireLogin() {
        if (AppContext.getInstance().isLogin()) {
            return true;
        }
        // The login screen is started before the toast, and false tells the caller to skip its own
        // navigation.
        ToastUtils.toLogin(getActivity());
        ToastUtils.show(getActivity(), "请先登录！");
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling drops any count answer still on its way, which would otherwise write to views
        // that no longer exist.
        HttpRequest.cancel(this);
    }
}
