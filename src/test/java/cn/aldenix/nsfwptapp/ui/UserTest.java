/*
 * Robolectric tests run against a fresh backend for each test and cover login, the main screen's
 * tabs, the user and more tabs, settings, about, account security, real-name auth, password change
 * and the collection list. Most checks go through tap(), which clicks a view, drains the main
 * looper and returns the next started intent. target() reduces an intent to a short label: the
 * page URL relative to the backend views path, the shared text, a data URI or the screen name.
 * targets() collects these labels for several views in order, so a screen's navigation is asserted
 * as one list string. user() reads backend records to confirm what the app sent, and loginAs
 * switches users by waiting for the stored token to change.
 */
package cn.aldenix.nsfwptapp.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.*;
import java.util.stream.Collectors;

import cn.aldenix.nsfwptapp.*;
import cn.aldenix.nsfwptapp.server.BackendServer;
import cn.aldenix.nsfwptapp.util.*;
import cn.aldenix.nsfwptapp.util.click.FastClickGuard;

import static cn.aldenix.nsfwptapp.R.id.*;
import static cn.aldenix.nsfwptapp.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

@RunWith(RobolectricTestRunner.class)
public class UserTest {
    private BackendServer server;
    private AppContext ac;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        ac = AppContext.getInstance();
        FastClickGuard.isFastClick(0); // forget the last tap of an earlier test
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void login() throws Exception {
        LoginActivity a = start(LoginActivity.class);
        // Validation runs in order, phone and then password, and shows no dialog before both are
        // present. A wrong password is answered by the backend's toast.
        tap(a, btn_login);
        assertEquals("请输入手机号", getTextOfLatestToast());
        type(a, edit_cellphone, "13800000002");
        tap(a, btn_login);
        assertEquals("请输入密码", getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        type(a, edit_password, "123456");
        tap(a, btn_login);
        waitFor(() -> "用户名或密码错误".equals(getTextOfLatestToast()));
        type(a, edit_password, "654321");
        tap(a, btn_login);
        waitFor(a::isFinishing);
        // A correct login finishes the screen and stores the backend token. It also stores the
        // nickname, phone, real name, ID number and avatar URL, which are checked joined by
        // spaces.
        assertEquals(user(1).get("token").getAsString(), ac.getToken());
        assertEquals("王会计 13800000002 王小明 110101199003071234 " + server.baseUrl() + "/img/user/avatar_wang.png",
                String.join(" ", ac.getProperty("user.nickname"), ac.getProperty("user.cellphone"),
                        ac.getProperty("user_auth_name"), ac.getProperty("user_auth_idcard"), ac.getProperty("user.avatar")));
        // The auth flags follow the record of the second backend user: real-name done, QQ bound,
        // WeChat not bound.
        assertTrue(ac.getUserAuthStatus() && ac.getAuthState_QQ() && !ac.getAuthState_WX());
    }

    @Test
    public void mainTabs() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        // Only the events recorded by this test count. Trace: user tab starts 我的, pause ends it,
        // resume starts it again, the more tab ends 我的 and starts 更多, and the message tab ends 更多
        // without starting a page of its own.
        int before = MobclickAgent.getPageEvents().size();
        tap(a, tab_user);
        c.pause().resume();
        tap(a, tab_more);
        tap(a, tab_message);
        assertEquals(View.VISIBLE, a.findViewById(layout_message).getVisibility());
        List<String> events = MobclickAgent.getPageEvents();
        assertEquals("[start:我的, end:我的, start:我的, end:我的, start:更多, end:更多]", events.subList(before, events.size()).toString());
    }

    @Test
    public void userHome() throws Exception {
        MainActivity a = start(MainActivity.class);
        tap(a, tab_user);
        // While logged out, both the login view and the collection entry open login, and the
        // collection tap also shows the login toast.
        assertEquals(View.VISIBLE, a.findViewById(view_login).getVisibility());
        assertEquals("[Login, Login]", targets(a, btn_login, view_collection));
        assertEquals("请先登录！", getTextOfLatestToast());
        TestSupport.login();
        // Leaving the user tab and coming back makes it load the counts of the user who has just
        // logged in.
        tap(a, tab_more);
        tap(a, tab_user);
        waitFor(() -> "2 2 1".equals(texts(a, text_collection_num, text_attention_num, text_fans_num)));
        assertEquals("小税 13800000001", texts(a, text_name, text_phone));
        // The wait ends once the avatar drawable is no longer the default resource.
        waitFor(() -> shadowOf(((ImageView) a.findViewById(img_avatar)).getDrawable()).getCreatedFromResId() != R.drawable.icon_default_avatar);
        assertEquals("[UserInfoManage, UserInfoManage, RecommendCollection, attention.html, fans.html, UserSetting, "
                + "TaxpayerBoundList, https://static.app.example/kfzx, 税企通，办税好帮手\ndownload.html, feedback.html, "
                + "market://details?id=cn.aldenix.nsfwptapp]", targets(a, text_name, icon_arrow, view_collection,
                        view_attention, view_fans, view_setting, view_bdnsr, view_kfzx,
                        view_share, view_feedback, view_encourage));
    }

    @Test
    public void moreTab() throws Exception {
        MainActivity a = start(MainActivity.class);
        tap(a, tab_more);
        // While logged out, favourites opens login.
        assertEquals("[Login]", targets(a, btn_favorite2));
        TestSupport.login();
        tap(a, tab_message);
        tap(a, tab_more);
        assertEquals("小税 我的企业", texts(a, text_name, text_enterprise));
        String f = "forward.html?linkNum=100", web = "https://static.app.example/";
        assertEquals("[Login, RecommendCollection, UserSetting, UserInfoManage, TaxpayerBoundList, " + web + "tj, "
                + web + "test7/index.html, " + web + "kfzx, " + f + "2, " + f + "3, " + f + "4]",
                targets(a, btn_userlogin, btn_favorite2, btn_setting1, btn_userinfo, btn_enterprise,
                        btn_enterprise1, btn_newweb, btn_kfzx, btn_czzn2, btn_cjwt1, btn_vip2));
        // The last three buttons open forward pages built from the prefix, so "100" plus "2" gives
        // linkNum 1002. Each of them reports a tool click, and the backend must hold exactly
        // three, with ids 1002 to 1004.
        waitFor(() -> server.data("users").getAsJsonArray("toolClicks").size() == 3);
        String clicks = server.data("users").get("toolClicks").toString();
        for (int id = 1002; id <= 1004; id++) {
            assertTrue(clicks.contains("\"toolId\":\"" + id));
        }
    }

    @Test
    public void settings() {
        UserSettingActivity a = start(UserSettingActivity.class);
        assertEquals("[AccountSecurity, About]", targets(a, view_account_security, view_about));
    }

    @Test
    public void about() {
        AboutActivity a = start(AboutActivity.class);
        assertEquals("税企通Android版2.6.7", texts(a, text_version));
        assertEquals("[https://www.company.example/functionIntroduction/index.jhtml, "
                + "https://www.company.example/sqtHelpIndex/index.jhtml, user-agreement.html]",
                targets(a, about_layout_features, about_layout_help, view_privacy));
        // The welcome entry's intent is used to build a guide screen. Started this way, the
        // guide's button finishes it without opening another screen.
        GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class,
                tap(a, about_layout_welcome)).setup().get();
        assertNull(tap(guide, btn_experience));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void accountSecurity() throws Exception {
        TestSupport.login();
        AccountSecurityActivity a = start(AccountSecurityActivity.class);
        // The user has not done real-name auth yet, so the row invites them to verify.
        assertEquals("立即认证", texts(a, text_realname));
        // A bind stores a QQ openid on the backend. A second tap right after it is dropped by the
        // click guard, so QQ stays authorised. Once the clock moves 1 s on, the next tap unbinds
        // and the openid becomes empty.
        tap(a, view_qq_bind);
        waitFor(() -> "解绑".equals(texts(a, text_qqbind)));
        assertFalse(user(0).get("qqOpenid").getAsString().isEmpty());
        tap(a, view_qq_bind); // within the guard's interval: dropped
        assertTrue(UMShareAPI.get(a).isAuthorize(a, SHARE_MEDIA.QQ));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        tap(a, view_qq_bind);
        waitFor(() -> "未绑定".equals(texts(a, text_qqbind)));
        assertEquals("", user(0).get("qqOpenid").getAsString());
        tap(a, view_wx_bind);
        waitFor(() -> "解绑".equals(texts(a, text_wxbind)));
        assertEquals("[RealNameAuthInput, UserPwdManage]", targets(a, view_realname, view_password));
        loginAs("13800000002", "654321");
        AccountSecurityActivity b = start(AccountSecurityActivity.class);
        // The second user's name and ID are shown masked, and QQ is shown as bound.
        assertEquals("**明  1101**********1234 解绑", texts(b, text_realname, text_qqbind));
    }

    @Test
    public void realName() throws Exception {
        TestSupport.login();
        RealNameAuthInputActivity a = start(RealNameAuthInputActivity.class);
        type(a, edit_name, "张三");
        tap(a, btn_submit);
        assertEquals("请输入身份证号码", getTextOfLatestToast());
        // This ID is rejected by the backend, while the next one, which differs only in its last
        // digit, is accepted.
        type(a, edit_idcard, "110105198804120031");
        tap(a, btn_submit);
        waitFor(() -> "身份证号码格式不正确".equals(getTextOfLatestToast()));
        type(a, edit_idcard, "110105198804120032");
        tap(a, btn_submit);
        waitFor(a::isFinishing);
        // Success stores the name and ID, sets the auth flag, resets the saved auth step to 0 and
        // writes the name to the backend record.
        assertEquals("张三 110105198804120032", ac.getProperty("user_auth_name") + " " + ac.getProperty("user_auth_idcard"));
        assertTrue(ac.getUserAuthStatus());
        assertEquals(0, RealNamePrefs.getInstance().getAuthStep(a));
        assertEquals("张三", user(0).get("realName").getAsString());
    }

    @Test
    public void password() throws Exception {
        TestSupport.login();
        UserPwdManageActivity a = start(UserPwdManageActivity.class);
        type(a, edit_old_password, "111111");
        type(a, edit_new_password, "abcdef");
        type(a, edit_confirm_password, "abcdeg");
        // A mismatched confirmation is caught locally. A wrong old password is answered by the
        // backend. The final login with the new password proves the change was saved.
        tap(a, btn_submit);
        assertEquals("两次输入的新密码不一致", getTextOfLatestToast());
        type(a, edit_confirm_password, "abcdef");
        tap(a, btn_submit);
        waitFor(() -> "原密码错误".equals(getTextOfLatestToast()));
        type(a, edit_old_password, "123456");
        tap(a, btn_submit);
        waitFor(a::isFinishing);
        assertEquals("密码修改成功", getTextOfLatestToast());
        loginAs("13800000001", "abcdef");
    }

    @Test
    public void collectionAndProfile() throws Exception {
        TestSupport.login();
        RecommendCollectionActivity a = start(RecommendCollectionActivity.class);
        ListView list = a.findViewById(listview);
        // Two collection items hide the empty view, and item 1 opens its collection page. The
        // second user has none, so the empty view shows.
        waitFor(() -> list.getCount() == 2);
        assertEquals(View.GONE, a.findViewById(text_empty).getVisibility());
        list.performItemClick(null, 1, 1);
        assertEquals("collection/iit-deduction.html", target(shadowOf(a).getNextStartedActivity()));
        assertEquals("小税 13800000001", texts(start(UserInfoManageActivity.class), text_nickname, text_phone));
        loginAs("13800000002", "654321");
        RecommendCollectionActivity b = start(RecommendCollectionActivity.class);
        waitFor(() -> b.findViewById(text_empty).getVisibility() == View.VISIBLE);
    }

    private <T extends Activity> T start(Class<T> c) {
        return Robolectric.buildActivity(c).setup().get();
    }

    private JsonObject user(int i) {
        return server.data("users").getAsJsonArray("users").get(i).getAsJsonObject();
    }

    private void loginAs(String phone, String password) throws Exception {
        String old = ac.getToken();
        LoginHelper.login(ac, phone, password, false, false, new LoginHelper.ApiCallback());
        // Done once the token differs from the one stored before the call.
        waitFor(() -> !ac.getToken().equals(old));
    }

    private static void type(Activity a, int id, String s) {
        a.<EditText>findViewById(id).setText(s);
    }

    private static String texts(Activity a, int... ids) {
        return Arrays.stream(ids).mapToObj(id -> a.<TextView>findViewById(id).getText()).collect(Collectors.joining(" "));
    }

    private static Intent tap(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when the click starts nothing, and consumes the intent so the next tap sees
        // only its own launch.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private String targets(Activity a, int... ids) {
        // Views are tapped in the order given, and each one must start something, since target()
        // cannot take null.
        return Arrays.stream(ids).mapToObj(id -> target(tap(a, id))).collect(Collectors.toList()).toString();
    }

    /** What an intent opens: page URL (without the backend's views/), share text, market address or screen. */
    private String target(Intent i) {
        // A share chooser carries the send intent inside EXTRA_INTENT, and its EXTRA_TEXT is the
        // shared text.
        Intent shared = i.getParcelableExtra(Intent.EXTRA_INTENT);
        // Precedence is the url extra, then the shared text, then the data URI, then the class
        // name. For example, cn.aldenix.nsfwptapp.ui.UserSettingActivity loses everything up to
        // the last dot and the Activity suffix, which gives UserSetting.
        return (i.hasExtra("url") ? i.getStringExtra("url") : shared != null ? shared.getStringExtra(Intent.EXTRA_TEXT)
                : i.getData() != null ? i.getDataString() : i.getComponent().getClassName().replaceAll(".*\\.|Activity$", ""))
                .replace(server.baseUrl() + "/views/", "");
    }
}
