/*
 * Shows a menu page whose content depends on whether a user token is stored. ButterKnife fills the
 * view fields in onCreateView, and then bindClickListeners sets the header and routes the menu
 * buttons to this fragment's onClick. Each time the page resumes or becomes visible again,
 * refreshLoginState checks the stored token. It shows either the login panel or the user panel,
 * filling the user panel from AppContext properties and the default taxpayer. onClick dispatches
 * by view id to other activities or to web pages in CurrencyWebViewActivity, and for three pairs
 * of entries it also sends a click statistics request.
 */
package cn.aldenix.nsfwptapp.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.aldenix.nsfwptapp.AppContext;
import cn.aldenix.nsfwptapp.R;
import cn.aldenix.nsfwptapp.config.ServerUrls;
import cn.aldenix.nsfwptapp.model.DefaultEnterprise;
import cn.aldenix.nsfwptapp.ui.CurrencyWebViewActivity;
import cn.aldenix.nsfwptapp.ui.RecommendCollectionActivity;
import cn.aldenix.nsfwptapp.ui.UserInfoManageActivity;
import cn.aldenix.nsfwptapp.ui.UserSettingActivity;
import cn.aldenix.nsfwptapp.util.HttpRequest;
import cn.aldenix.nsfwptapp.util.ImageLoader;
import cn.aldenix.nsfwptapp.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 更多
 */
public class UserInfoFragment extends PageTrackingFragment implements View.OnClickListener {

    /**
     * These fields are package-private so UserInfoFragment_ViewBinding, in the same package, can
     * assign them. They are null until onCreateView binds them.
     */
    @BindView(R.id.view_login)
    View layoutLogin;
    @BindView(R.id.view_user)
    View layoutUser;

    // user profile
    @BindView(R.id.img_avatar)
    ImageView imgAvatar;
    @BindView(R.id.text_name)
    TextView tvName;
    /**
     * loadUserInfo hides this view every time user info is shown, and nothing in this class makes
     * it visible.
     */
    @BindView(R.id.text_real)
    View vReal;
    @BindView(R.id.text_enterprise)
    TextView tvEnterprise;
    @BindView(R.id.detail_head_title)
    TextView tvTitle;

    @BindView(R.id.goback)
    View goback;

    @Override
    public void initPageName() {
        // The same text is set as the header in bindClickListeners, so the analytics page name
        // matches the visible title.
        this.pageName = "更多";
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_userinfo, container, false);
        // Binding must happen before bindClickListeners, which uses tvTitle and goback. The
        // returned Unbinder is not kept, so nothing in this class clears the bound fields.
        ButterKnife.bind(this, view);
        bindClickListeners(view);
        return view;
    }

    /**
     * Every id registered below must exist in fragment_userinfo. findViewById returns null for a
     * missing id, and the setOnClickListener call would then throw NullPointerException.
     */
    private void bindClickListeners(View view) {
        tvTitle.setText("更多");
        goback.setVisibility(View.GONE);

        view.findViewById(R.id.btn_userlogin).setOnClickListener(this);
        view.findViewById(R.id.btn_favorite2).setOnClickListener(this);
        view.findViewById(R.id.btn_setting1).setOnClickListener(this);
        view.findViewById(R.id.btn_setting2).setOnClickListener(this);

        view.findViewById(R.id.btn_userinfo).setOnClickListener(this);
        view.findViewById(R.id.btn_enterprise).setOnClickListener(this);

        view.findViewById(R.id.btn_enterprise1).setOnClickListener(this);
        view.findViewById(R.id.btn_newweb).setOnClickListener(this);
        view.findViewById(R.id.btn_kfzx).setOnClickListener(this);
        view.findViewById(R.id.btn_czzn1).setOnClickListener(this);
        view.findViewById(R.id.btn_czzn2).setOnClickListener(this);
        view.findViewById(R.id.btn_cjwt1).setOnClickListener(this);
        view.findViewById(R.id.btn_cjwt2).setOnClickListener(this);
        view.findViewById(R.id.btn_vip1).setOnClickListener(this);
        view.findViewById(R.id.btn_vip2).setOnClickListener(this);

    }


    /**
     * 根据登录状态切换界面
     */
    private void refreshLoginState() {
        // Only the logged-in branch reads the avatar, nickname and default taxpayer. A logged-out
        // state just swaps which panel is visible.
        if (isNotLoggedIn()) {
            layoutLogin.setVisibility(View.VISIBLE);
            layoutUser.setVisibility(View.GONE);

        } else {
            layoutLogin.setVisibility(View.GONE);
            layoutUser.setVisibility(View.VISIBLE);
            loadUserInfo();
            updateEnterpriseName();
        }
    }

    /**
     * 更新默认企业名称
     */
    private void updateEnterpriseName() {
        DefaultEnterprise taxpayer = AppContext.getInstance().getDefaultTaxpayer();
        // The taxpayer number, not the name, decides which text is shown. With an empty or null
        // number the fixed placeholder appears even if a name is stored.
        if (TextUtils.isEmpty(taxpayer.getTaxpayerNumber())) {
            tvEnterprise.setText("我的企业");
        } else {
            tvEnterprise.setText(taxpayer.getTaxpayerName());
        }

    }

    public void showDefaultUser(){
        try{
            tvEnterprise.setText("我的企业");
            imgAvatar.setImageResource(R.drawable.icon_default_avatar);
        }catch (Exception e){

        }

    }

    private void loadUserInfo() {
        AppContext applicationContext = AppContext.getInstance();
        // Both properties may be absent. The image loader is given icon_default_avatar as its
        // placeholder, and an empty or null nickname is replaced by fixed text.
        String avatar = applicationContext.getProperty("user.avatar");
        String nickName = applicationContext.getProperty("user.nickname");
        ImageLoader.getInstance().display(getActivity(), avatar, R.drawable.icon_default_avatar, imgAvatar);
        tvName.setText(TextUtils.isEmpty(nickName) ? "暂无昵称" : nickName);
        vReal.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View v) {
        String url;
        // Cases with no break fall through, so btn_setting1/2, btn_czzn1/2, btn_vip1/2 and
        // btn_cjwt1/2 each share one action. An id with no case does nothing.
        switch (v.getId()) {
            case R.id.btn_userlogin:
                ToastUtils.toLogin(getActivity());
                break;
            case R.id.btn_favorite2:
                openCollection();
                break;
            case R.id.btn_setting1:
            case R.id.btn_setting2:
                openSettings();
                break;
            case R.id.btn_userinfo:
                startActivity(new Intent(getActivity(), UserInfoManageActivity.class));
                break;
            case R.id.btn_enterprise:
                ToastUtils.openEnterprise(getActivity());
                break;
            case R.id.btn_enterprise1:
                url = "https://static.app.example/tj";
                CurrencyWebViewActivity.start(getActivity(), url, "企业列表");
                break;
            case R.id.btn_newweb:
                url = "https://static.app.example/test7/index.html";
                CurrencyWebViewActivity.start(getActivity(), url, "新版web集成");
                break;
            case R.id.btn_kfzx:
                url = "https://static.app.example/kfzx";
                // The extra false argument is the only difference from the other web entries here.
                // Its effect is defined by CurrencyWebViewActivity.start.
                CurrencyWebViewActivity.start(getActivity(), url, "客服中心", false);
                break;
            case R.id.btn_czzn1:
            case R.id.btn_czzn2:
                // The linkNum in the URL and the toolId passed to reportToolClick use the same
                // number, so the page opened and the reported statistic refer to the same entry.
                // For example, btn_czzn1 opens forwardUrl() + "?linkNum=1002" and reports toolId
                // 1002.
                url = ServerUrls.getInstance().forwardUrl()+"?linkNum=1002";
                CurrencyWebViewActivity.start(getActivity(), url, "操作指南");
                reportToolClick(3, 1002);
                break;
            case R.id.btn_vip1:
            case R.id.btn_vip2:
                url = ServerUrls.getInstance().forwardUrl()+"?linkNum=1004";
                CurrencyWebViewActivity.start(getActivity(), url, "小税vip服务");
                reportToolClick(3, 1004);
                break;
            case R.id.btn_cjwt1:
            case R.id.btn_cjwt2:
                url = ServerUrls.getInstance().forwardUrl()+"?linkNum=1003";
                CurrencyWebViewActivity.start(getActivity(), url, "常见问题");
                reportToolClick(3, 1003);
                break;
        }
    }

    /**
     * Numbers become strings by concatenation, so reportToolClick(3, 1003) sends type "3" and
     * toolId "1003" along with the default taxpayer's number and tax office code. No callback is
     * passed, so the response is not handled here.
     */
    private void reportToolClick(int toolType,int toolId) {
        Map<String, String> params = new HashMap<>();
        params.put("type", ""+toolType);
        params.put("toolId",""+toolId);
        params.put("versionCode", "2.6.7");
        DefaultEnterprise taxpayer = AppContext.getInstance().getDefaultTaxpayer();
        params.put("taxpayerNumber", taxpayer.getTaxpayerNumber());
        params.put("taxofficeCode", taxpayer.getTaxofficeCode());
        HttpRequest.request(getActivity(), ServerUrls.getInstance().toolClickStatisticsUrl(), params, null);
    }


    private void openSettings() {
        startActivity(new Intent(getActivity(), UserSettingActivity.class));
    }

    private void openCollection() {
        // A logged-out user is sent to login and shown a prompt instead of opening the collection
        // screen.
        if (!isNotLoggedIn()) {
            startActivity(new Intent(getActivity(), RecommendCollectionActivity.class));
        } else {
            ToastUtils.toLogin(getActivity());
            ToastUtils.show(getActivity(), "请先登录！");
        }
    }

    /**
     * TextUtils.isEmpty treats both null and the empty string as empty, so a missing user.token
     * property counts as logged out.
     */
    private boolean isNotLoggedIn() {
        return TextUtils.isEmpty(AppContext.getInstance().getProperty("user.token"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume picks up a login or logout made in another activity while
        // this page was paused.
        refreshLoginState();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The page refreshes only when it is shown, because show and hide do not pass through
        // onResume.
        if (!hidden) {
            refreshLoginState();
        }
    }
}
