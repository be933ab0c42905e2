/*
 * Robolectric tests cover the bound-enterprise list, the not-bound list and the new-enterprise
 * screen. Each test runs against a fresh backend and starts logged in as the default test user;
 * setUp drops any stored token before logging in. Tests change the per-phone taxpayer records
 * through mine() and then trigger refresh, sync, bind or unbind through touch gestures and the row
 * swipe menu. They check list contents, the default taxpayer kept by AppContext, cached lists and
 * dialog text. open() waits until the list holds an exact row count and no loading dialog is up,
 * so later assertions see settled data; count() leaves out footer views.
 */
package cn.aldenix.nsfwptapp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.aldenix.nsfwptapp.AppContext;
import cn.aldenix.nsfwptapp.R;
import cn.aldenix.nsfwptapp.TestSupport;
import cn.aldenix.nsfwptapp.model.TaxpayerModel;
import cn.aldenix.nsfwptapp.server.BackendServer;
import cn.aldenix.nsfwptapp.util.CacheUtil;
import cn.aldenix.nsfwptapp.util.LoginHelper;
import cn.aldenix.nsfwptapp.widget.PullToRefreshListView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaxpayerTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        AppContext.getInstance().removeProperty("user.token");
        TestSupport.login();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void myEnterprisesListBoundSortedWithDefaultHintAndRefresh() throws Exception {
        // Three bound rows appear in the asserted order. The default taxpayer is at index 1 and
        // its row shows the default marker. The hint reports two newly bound enterprises.
        Activity a = open(TaxpayerBoundListActivity.class, 3);
        ListView l = list(a);
        assertEquals("北京京华餐饮有限公司", name(l, 0));
        assertEquals("广州市云帆科技有限公司", name(l, 1));
        assertEquals("深圳市海岸贸易有限公司", name(l, 2));
        assertEquals("91440101MA59C8QK2X", defaultNumber());
        assertEquals(View.VISIBLE, row(l, 1).findViewById(R.id.text_default).getVisibility());
        TextView hint = a.findViewById(R.id.text_addtext);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals("您有2条新的绑定企业", hint.getText().toString());

        // Marking record 4 as bound on the backend, then dragging the list down from y 10 to y
        // 400, refreshes it to four rows.
        mine(TestSupport.PHONE, 4).addProperty("bdbz", "Y");
        View pull = a.findViewById(R.id.listview);
        touch(pull, 100, 10, 100, 60, 100, 400);
        TestSupport.waitFor(() -> count(l) == 4);

        // The second user has no bound enterprise, so the list shows the "none available" dialog,
        // and confirming it opens the not-bound list.
        loginSecondUser();
        Robolectric.buildActivity(TaxpayerBoundListActivity.class).setup();
        TestSupport.waitFor(() -> dialogText().startsWith("暂无可用企业"));
        clickDialog();
        assertStarted(TaxpayerNotBoundListActivity.class);
    }

    @Test
    public void tappingRowMakesItDefault() throws Exception {
        ListView l = list(open(TaxpayerBoundListActivity.class, 3));
        // Tapping a row makes it the default, and the marker moves from row 1 to row 0.
        l.performItemClick(row(l, 0), 0, 0);
        idle();
        assertEquals("110105587712345", defaultNumber());
        assertEquals(View.VISIBLE, row(l, 0).findViewById(R.id.text_default).getVisibility());
        assertEquals(View.GONE, row(l, 1).findViewById(R.id.text_default).getVisibility());
    }

    @Test
    public void searchByNameNumberOrCreditCodeAndActOnResult() throws Exception {
        Activity a = open(TaxpayerBoundListActivity.class, 3);
        TextView edit = a.findViewById(R.id.edit_search);
        ListView results = a.findViewById(R.id.list_search);
        // A prefix of a credit code matches. The full 18-character code finds exactly one
        // enterprise, and tapping that result sets the default to the taxpayer number found inside
        // the code.
        edit.setText("91440101");
        assertEquals("广州市云帆科技有限公司", name(results, 0));
        edit.setText("91110105587712345K");
        idle();
        assertEquals(1, count(results));
        results.performItemClick(row(results, 0), 0, 0);
        assertEquals("110105587712345", defaultNumber());
        edit.setText("海岸");
        idle();
        assertEquals(View.VISIBLE, results.getVisibility());
        // Clearing the search text hides the result list. The swipe menu also works on search
        // results and asks for confirmation before unbinding.
        edit.setText("");
        assertNotEquals(View.VISIBLE, results.getVisibility());
        edit.setText("海岸");
        menu(results, 0, "解绑");
        assertEquals("确认解绑\"深圳市海岸贸易有限公司\"?", dialogText());
    }

    @Test
    public void rowMenuTagsSyncAndUnbind() throws Exception {
        Activity a = open(TaxpayerBoundListActivity.class, 3);
        ListView l = list(a);
        View tags = a.findViewById(R.id.layout_tags);
        // Only row 1 offers tags. Its tag panel holds two tags and closes when tapped. The sync
        // entry on row 0 reloads that row's name from the backend.
        menu(l, 1, "标签");
        assertEquals(View.VISIBLE, tags.getVisibility());
        assertEquals(2, ((ViewGroup) a.findViewById(R.id.view_tagview)).getChildCount());
        tags.performClick();
        assertEquals(View.GONE, tags.getVisibility());

        assertNull(find(row(l, 0), "标签"));
        menu(l, 0, "同步");
        TestSupport.waitFor(() -> "北京京华餐饮管理有限公司".equals(name(l, 0)));

        // Unbinding the default row leaves two rows, adds the enterprise to the cached not-bound
        // list, sets its backend flag to N and moves the default to another enterprise.
        menu(l, 1, "解绑");
        clickDialog();
        TestSupport.waitFor(() -> count(l) == 2);
        assertTrue(CacheUtil.get(a, TestSupport.PHONE + "userinfo_cache", "taxpayer_notboundlist").contains("云帆"));
        assertEquals("N", mine(TestSupport.PHONE, 0).get("bdbz").getAsString());
        assertEquals("91440300MA5DK7PL0R", defaultNumber());
        menu(l, 0, "解绑");
        clickDialog();
        TestSupport.waitFor(() -> count(l) == 1);
        // The cached bound list is emptied before the last unbind; the list still ends empty and
        // shows the "none available" dialog.
        CacheUtil.put(a, TestSupport.PHONE + "userinfo_cache", "taxpayer_boundlist", "");
        menu(l, 0, "解绑");
        clickDialog();
        TestSupport.waitFor(() -> dialogText().startsWith("暂无可用企业"));
        assertEquals(0, count(l));
    }

    @Test
    public void bindEnterprisesWithGuideSearchTapAndMenu() throws Exception {
        loginSecondUser();
        // The second user sees two unbound enterprises. The guide overlay shows on the first visit
        // and closes on its OK button.
        Activity a = open(TaxpayerNotBoundListActivity.class, 2);
        ListView l = list(a);
        View guide = a.findViewById(R.id.layout_guide);
        assertEquals(View.VISIBLE, guide.getVisibility());
        a.findViewById(R.id.btn_ok).performClick();
        assertEquals(View.GONE, guide.getVisibility());
        assertEquals("南京秦淮建筑工程有限公司", name(l, 0));
        TextView edit = a.findViewById(R.id.edit_search);
        edit.setText("MA4KQ9");
        assertEquals(1, count(a.findViewById(R.id.list_search)));
        edit.setText("");

        // Binding by tapping row 1 leaves one row. Because this user had no default, the newly
        // bound enterprise becomes the default, and its backend flag turns to Y.
        l.performItemClick(row(l, 1), 1, 0);
        idle();
        assertEquals("确认绑定\"武汉江城医疗器械有限公司\"?", dialogText());
        clickDialog();
        TestSupport.waitFor(() -> count(l) == 1);
        assertEquals("91420106MA4KQ9HB6W", defaultNumber());
        assertEquals("Y", mine("13800000002", 0).get("bdbz").getAsString());

        // Binding the last row through the menu empties the list, and confirming the follow-up
        // dialog opens the new-enterprise screen. The default stays the first enterprise bound,
        // and a later visit skips the guide.
        menu(l, 0, "绑定");
        clickDialog();
        TestSupport.waitFor(() -> dialogText().startsWith("暂无可绑定企业"));
        assertEquals(0, count(l));
        clickDialog();
        assertStarted(TaxpayerNewActivity.class);
        assertEquals("91420106MA4KQ9HB6W", defaultNumber());
        Activity again = open(TaxpayerNotBoundListActivity.class, 0);
        assertEquals(View.GONE, again.findViewById(R.id.layout_guide).getVisibility());
        TestSupport.waitFor(() -> dialogText().startsWith("暂无可绑定企业"));
        assertEquals("91420106MA4KQ9HB6W", defaultNumber());
    }

    @Test
    public void newEnterpriseAddsKnownNumberAndShowsBackendMessage() throws Exception {
        // OK stays disabled while the field is empty. An unknown number shows the backend message
        // and keeps the screen open. A known number adds the user's record at index 5 with flag N,
        // and the screen finishes after the message.
        Activity a = Robolectric.buildActivity(TaxpayerNewActivity.class).setup().get();
        TextView edit = a.findViewById(R.id.edit_taxpayer);
        View ok = a.findViewById(R.id.btn_ok);
        assertFalse(ok.isEnabled());
        edit.setText("123");
        ok.performClick();
        TestSupport.waitFor(() -> "未查询到该纳税人信息".equals(dialogText()));
        clickDialog();
        assertFalse(a.isFinishing());
        edit.setText("320102134567890");
        ok.performClick();
        TestSupport.waitFor(() -> "新增成功".equals(dialogText()));
        clickDialog();
        assertTrue(a.isFinishing());
        assertEquals("N", mine(TestSupport.PHONE, 5).get("bdbz").getAsString());
    }

    @Test
    public void backendFailureOffersReload() throws Exception {
        // The first open fills the list cache, and then the backend is stopped. The next screen
        // still shows the three cached rows, plus a dialog whose button offers a reload.
        open(TaxpayerBoundListActivity.class, 3).finish();
        server.stop();
        ListView l = list(Robolectric.buildActivity(TaxpayerBoundListActivity.class).setup().get());
        TestSupport.waitFor(() -> button() != null && "重新加载".equals(button().getText().toString()));
        assertEquals(3, count(l));
        // A new server starts with fresh data, so the test logs in again and marks record 4 as
        // bound before pressing reload, which must show four rows.
        server = TestSupport.startServer();
        AppContext.getInstance().removeProperty("user.token");
        TestSupport.login();
        mine(TestSupport.PHONE, 4).addProperty("bdbz", "Y");
        clickDialog();
        TestSupport.waitFor(() -> count(l) == 4);
    }

    private JsonObject mine(String phone, int i) {
        // i indexes the phone's own array of taxpayer records in the backend data.
        return server.data("taxpayers").getAsJsonObject("userTaxpayers").getAsJsonArray(phone).get(i).getAsJsonObject();
    }

    /** 13800000002: no bound taxpayer; 武汉 and 南京 not bound. */
    private static void loginSecondUser() throws Exception {
        LoginHelper.login(RuntimeEnvironment.getApplication(), "13800000002", "654321", false, false, new LoginHelper.ApiCallback());
        // Done once the stored cellphone switches to the second user.
        TestSupport.waitFor(() -> "13800000002".equals(AppContext.getInstance().getProperty("user.cellphone")));
    }

    private static Activity open(Class<? extends Activity> c, int rows) throws Exception {
        Activity a = Robolectric.buildActivity(c).setup().get();
        // The "加载" prefix marks the loading dialog; waiting for it to go makes sure the rows
        // counted are final.
        TestSupport.waitFor(() -> count(list(a)) == rows && !dialogText().startsWith("加载"));
        return a;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView list(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.listview)).getListView();
    }

    private static int count(ListView l) {
        // Returns 0 before an adapter is set. Footer views are subtracted because the adapter
        // count includes them.
        return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getFooterViewsCount();
    }

    private static String name(ListView l, int i) {
        return ((TaxpayerModel) l.getItemAtPosition(i)).getTaxpayerName();
    }

    private static View row(ListView l, int i) {
        // Idles first so that pending layout runs. Children are indexed from the first visible
        // position, so an off-screen row gives null.
        idle();
        return l.getChildAt(i - l.getFirstVisiblePosition());
    }

    private static String defaultNumber() {
        return AppContext.getInstance().getDefaultTaxpayer().getTaxpayerNumber();
    }

    /** Swipes the row left and clicks its menu button. */
    private static void menu(ListView l, int i, String title) {
        View r = row(l, i);
        // The row's vertical centre. Dragging from x 300 to x 150 along it is the leftward swipe
        // that reveals the row's buttons, and the row is looked up again afterwards to find them.
        float y = r.getTop() + r.getHeight() / 2f;
        touch(l, 300, y, 250, y, 150, y);
        find(row(l, i), title).performClick();
        idle();
    }

    /** DOWN at the first point, MOVE to the others, UP at the last. */
    private static void touch(View v, float... p) {
        // Event times go up with each point, starting from the current uptime.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < p.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, p[i], p[i + 1], 0));
        }
        // Needs an even count of at least two numbers. UP is sent at the last point after all the
        // moves.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + p.length, MotionEvent.ACTION_UP, p[p.length - 2], p[p.length - 1], 0));
        idle();
    }

    /**
     * Depth-first search returning the first TextView whose text matches exactly, or null.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String dialogText() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns "" unless a dialog is showing; String.valueOf keeps a null message as text.
        return d == null || !d.isShowing() ? "" : String.valueOf(shadowOf(d).getMessage());
    }

    private static Button button() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null || !d.isShowing() ? null : d.getButton(AlertDialog.BUTTON_POSITIVE);
    }

    private static void clickDialog() {
        // Requires a showing dialog; otherwise button() is null and this throws.
        button().performClick();
        idle();
    }

    private static void assertStarted(Class<?> c) {
        // Consumes the next started intent; this throws if nothing was started.
        assertEquals(c.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
