/*
 * Robolectric tests walk the tax-loan screens against a backend started for each test: bank list,
 * product detail, introduction, application form and result, my-loans list and order detail. The
 * tests read and edit the backend's JSON, namely the loans orders and the users list, to control
 * what the screens load and to check what they send. open() builds an activity from string extra
 * pairs. click() and confirm() press a view or the latest alert's positive button and then drain
 * the main looper. next() asserts which activity was started, and texts() joins several TextView
 * texts with spaces so a whole row is checked in one string. Asynchronous loads are awaited with
 * waitFor on visible state.
 */
package cn.aldenix.nsfwptapp.ui;

import android.app.*;
import android.content.Intent;
import android.view.*;
import android.widget.*;

import com.google.gson.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import cn.aldenix.nsfwptapp.*;
import cn.aldenix.nsfwptapp.model.DefaultEnterprise;
import cn.aldenix.nsfwptapp.server.BackendServer;
import cn.aldenix.nsfwptapp.widget.PullToRefreshListView;

import static cn.aldenix.nsfwptapp.R.id.*;
import static cn.aldenix.nsfwptapp.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaxLoanTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void bankList() throws Exception {
        // The 320100 city yields three rows. Row 1 is checked field by field together with the
        // header text. Tapping it opens the detail with code B002, the right header image opens a
        // web page, and, with no user logged in, the second header button opens login.
        Activity a = open(TaxLoanInteractionActivity.class, "cityCode", "320100");
        ListView list = a.findViewById(listview);
        waitFor(() -> list.getCount() == 3);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("工商银行·税务贷 信用贷款 5.22 125万元 24个月 我的贷款",
                texts(row, text_name, text_type, text_cknh, text_sxjezg, text_qx) + " " + texts(a, head_imgright1));
        assertNotNull(((ImageView) a.findViewById(head_imgright)).getDrawable());
        list.performItemClick(row, 1, 1);
        assertEquals("B002", next(TaxLoanDetailActivity.class).getStringExtra("code"));
        click(a, head_imgright);
        next(CurrencyWebViewActivity.class);
        click(a, head_imgright1);
        next(LoginActivity.class);
        // For 650100 the empty-result message appears, and after it is confirmed the same message
        // shows again.
        open(TaxLoanInteractionActivity.class, "cityCode", "650100");
        waitFor(() -> dialog().equals("暂未查询到相关信息"));
        confirm();
        waitFor(() -> dialog().equals("暂未查询到相关信息"));
    }

    @Test
    public void productDetail() throws Exception {
        // An unknown code brings up an error dialog, and tapping the description row then starts
        // nothing.
        Activity missing = open(TaxLoanDetailActivity.class, "code", "B404");
        waitFor(() -> !dialog().isEmpty());
        click(missing, layout_cpms);
        assertNull(shadowOf(app).getNextStartedActivity());
        Activity a = open(TaxLoanDetailActivity.class, "code", "B001");
        waitFor(() -> texts(a, text_cknh).equals("4.35%"));
        assertEquals("3,000,000 12个月 A级或B级", texts(a, text_zgrzje, text_qx, text_nsxy));
        // The arrow reveals the repayment hint, the calculator only shows a "coming soon" toast,
        // and apply sends a user who is not logged in to login.
        click(a, img_arrow);
        assertEquals(View.VISIBLE, shown(a, text_hkts2));
        click(a, img_calulator);
        assertEquals("精彩即将开放", ShadowToast.getTextOfLatestToast());
        click(a, btn_ok);
        next(LoginActivity.class);
    }

    @Test
    public void introduce() throws Exception {
        // The detail must finish loading before its conditions row is tapped; fromDetail waits for
        // that. Choosing the materials entry in the title popup closes the popup, retitles the
        // screen and leaves a single row.
        Activity a = fromDetail("B002", layout_sqtj, TaxLoanDetailIntroduceActivity.class).get();
        ViewGroup rows = a.findViewById(layout_main);
        assertEquals("申请条件 经营范围 无",
                texts(a, detail_head_title) + " " + texts(rows.getChildAt(3), text_title, text_text));
        click(a, detail_head_title);
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        menu.getContentView().findViewById(layout_sxzl).performClick();
        assertEquals("false 所需资料 1 申请资料 营业执照、法定代表人身份证。", menu.isShowing() + " " + texts(a, detail_head_title)
                + " " + rows.getChildCount() + " " + texts(rows.getChildAt(0), text_title, text_text));
    }

    @Test
    public void application() throws Exception {
        TestSupport.login();
        // Role "4" is saved as the default taxpayer first. The form ignores it until the
        // enterprise picker is used and the screen resumes, and then the permission dialog
        // appears.
        useTaxpayer("4");
        ActivityController<?> c = fromDetail("B003", btn_ok, TaxLoanApplyActivity.class);
        Activity a = c.get();
        assertFalse(a.findViewById(btn_submit).isEnabled());
        click(a, img_check);
        click(a, btn_submit);
        assertEquals("请选择企业名称！", toast());
        click(a, text_enterprise);
        next(TaxpayerBoundListActivity.class);
        c.pause().resume();
        assertTrue(dialog().startsWith("您没有此企业申请权限"));
        useTaxpayer("1");
        c.pause().resume();
        // Each case is {amount, term, expected toast}. 51 is outside the 1-50 amount range, 7 is
        // outside the 1-6 month term, and 20 with 6 passes both checks and then fails on the
        // missing purpose. The amount 20 is later sent as 200000.
        String[][] cases = {{"51", "6", "融资金额的可贷范围1-50万！"}, {"20", "7", "还款期限的可贷款期限在1~6个月"}, {"20", "6", "请选择您的借款用途！"}};
        for (String[] k : cases) {
            ((TextView) a.findViewById(edit_rzje)).setText(k[0]);
            ((TextView) a.findViewById(edit_dkqx)).setText(k[1]);
            click(a, btn_submit);
            assertEquals(k[2], toast());
        }
        click(a, text_jkyt);
        // Item views in the purpose dialog carry small integer ids; picking id 1 copies its text
        // into the purpose field.
        TextView item = ShadowDialog.getLatestDialog().findViewById(1);
        item.performClick();
        assertEquals(item.getText().toString(), texts(a, text_jkyt));
        TextView phone = a.findViewById(edit_lxdh);
        phone.setText("");
        click(a, btn_submit);
        assertEquals("请填写您的联系电话！", toast());
        phone.setText("139");
        click(a, text_qwdzrq);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2000, 0, 1);
        confirm();
        assertEquals("不能选择以前的时间 0", toast() + " " + orders().size());
        click(a, btn_submit);
        waitFor(a::isFinishing);
        // The order just posted holds the default taxpayer's number, its role, the loan type, the
        // amount converted from the form and the chosen purpose and date.
        JsonObject o = orders().get(0).getAsJsonObject();
        String sent = "";
        for (String n : "nsrsbh sqrjs rzlx rzje jkyt qwdzrq".split(" ")) {
            sent += o.get(n).getAsString() + " ";
        }
        assertEquals("N1 1 保证贷款 200000 购置或更新设备 " + texts(a, text_qwdzrq) + " ", sent);
        // The result screen receives the new order's bh value as spdh.
        assertEquals(o.get("bh").getAsString(), next(TaxLoanApplyResultActivity.class).getStringExtra("spdh"));
    }

    @Test
    public void applyResult() throws Exception {
        // The detail screen is opened first so that the return button can be checked to finish
        // both screens. 1250000 is displayed with thousands separators.
        Activity d = open(TaxLoanDetailActivity.class, "code", "B001");
        Activity a = open(TaxLoanApplyResultActivity.class, "rzje", "1250000", "spdh", "D1");
        assertEquals("D1 1,250,000元", texts(a, text_spdh, text_rzje));
        click(a, btn_query);
        assertEquals("D1", next(TaxLoanOrderDetailActivity.class).getStringExtra("spdh"));
        click(a, btn_return);
        assertTrue(a.isFinishing() && d.isFinishing());
    }

    @Test
    public void myLoans() throws Exception {
        TestSupport.login();
        Activity a = open(TaxLoanMyLoanListActivity.class);
        waitFor(() -> dialog().equals("暂无贷款记录"));
        // Twelve orders are added behind the empty screen. A pull refresh shows 11 items, meaning
        // ten orders plus one footer. After the next page loads there are 13, meaning twelve
        // orders plus the footer. Position 0 holds D12, the last order added.
        for (int n = 1; n <= 12; n++) {
            orders().add(order(n));
        }
        PullToRefreshListView pull = a.findViewById(listview);
        pullDown(pull);
        ListView list = pull.getListView();
        waitFor(() -> list.getCount() == 11);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("E 已申请 200,000元", texts(row, text_enterprise, text_action, text_rzje));
        JsonObject user = server.data("users").getAsJsonArray("users").get(0).getAsJsonObject();
        // Without the token, scrolling to position 9 triggers a page load that is answered with
        // the login prompt. The token is then restored and the list refreshed before the next page
        // is requested again.
        JsonElement token = user.remove("token");
        list.setSelection(9);
        waitFor(() -> "请先登录".equals(toast()));
        user.add("token", token);
        list.setSelection(0);
        waitFor(() -> list.getFirstVisiblePosition() == 0);
        pullDown(pull);
        waitFor(() -> !pull.isRefreshing());
        list.setSelection(9);
        waitFor(() -> list.getCount() == 13);
        list.setSelection(11);
        ViewGroup footer = (ViewGroup) list.getAdapter().getView(12, null, list);
        // The footer's first child turns visible once all twelve orders are loaded.
        waitFor(() -> footer.getChildAt(0).getVisibility() == View.VISIBLE);
        list.performItemClick(row, 0, 0);
        assertEquals("D12", next(TaxLoanOrderDetailActivity.class).getStringExtra("spdh"));
    }

    @Test
    public void orderDetail() throws Exception {
        TestSupport.login();
        JsonObject o = order(1);
        orders().add(o);
        // Two screens show the same order. Cancelling on the first hides its button and marks the
        // backend order as cancelled. Cancelling on the second, which still shows its button, gets
        // a rejection toast. A freshly loaded screen hides the button.
        Activity a = loadedOrder(), b = loadedOrder();
        assertEquals("E 200,000元 6个月 申请时间 2024", texts(a, text_enterprise, text_rzje, text_dkqx, text_sqsj));
        cancel(a);
        waitFor(() -> "取消申请成功!".equals(toast()));
        assertEquals(View.GONE + " 已取消", shown(a, btn_cancel) + " " + o.get("action").getAsString());
        cancel(b);
        waitFor(() -> toast().endsWith("不能取消"));
        assertEquals(View.VISIBLE, shown(b, btn_cancel));
        assertEquals(View.GONE, shown(loadedOrder(), btn_cancel));
    }

    private ActivityController<?> fromDetail(String code, int id, Class<? extends Activity> c) throws Exception {
        Activity d = open(TaxLoanDetailActivity.class, "code", code);
        // The tapped view is only used after the detail has loaded, which the non-empty rate text
        // signals.
        waitFor(() -> !texts(d, text_cknh).isEmpty());
        click(d, id);
        // The activity is built from the exact intent that was started, so its extras reach the
        // new screen.
        return Robolectric.buildActivity(c, next(c)).setup();
    }

    private static void pullDown(PullToRefreshListView pull) {
        // The sign of y picks the action: 0 is DOWN at y 0, a positive value is a MOVE to that y,
        // and a negative value is UP at its absolute value. The 400 px drag is what the tests rely
        // on to start a refresh.
        for (int y : new int[] {0, 60, 400, -400}) { // down, move, move, up
            pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, y == 0 ? MotionEvent.ACTION_DOWN : y > 0 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, 0, Math.abs(y), 0));
        }
    }

    private Activity loadedOrder() throws Exception {
        Activity a = open(TaxLoanOrderDetailActivity.class, "spdh", "D1");
        waitFor(() -> texts(a, text_spdh).equals("D1"));
        return a;
    }

    private void cancel(Activity a) {
        assertEquals(View.VISIBLE, shown(a, btn_cancel));
        click(a, btn_cancel);
        confirm();
    }

    private JsonArray orders() {
        return server.data("loans").getAsJsonArray("orders");
    }

    private static JsonObject order(int n) {
        // Gson's lenient parsing accepts the unquoted keys and values. The owner is the phone of
        // the first backend user, the one the other tests log in as.
        return new Gson().fromJson("{bh:D" + n + ",owner:13800000001,nsrmc:E,rzje:200000,dkqx:6,sqsj:2024,action:已申请}",
                JsonObject.class);
    }

    private static void useTaxpayer(String role) {
        // Only contactRoleDm varies. The apply screen rejects "4" and accepts "1".
        AppContext.getInstance().saveDefaultTaxpayer(new Gson().fromJson(
                "{taxpayerNumber:N1,taxpayerName:云帆,contactRoleDm:'" + role + "'}", DefaultEnterprise.class));
    }

    private Activity open(Class<? extends Activity> c, String... extras) {
        Intent i = new Intent(app, c);
        for (int k = 0; k < extras.length; k++) {
            // Extras must come as name/value pairs: ++k consumes the value, and an odd count
            // throws ArrayIndexOutOfBoundsException.
            i.putExtra(extras[k], extras[++k]);
        }
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private Intent next(Class<?> c) {
        // Consumes the intent. A null intent, meaning nothing was started, makes the next line
        // throw NullPointerException.
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static String dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns "" when no dialog exists or it has been dismissed, so waitFor predicates can
        // call equals or isEmpty without null checks.
        return d != null && d.isShowing() ? "" + shadowOf(d).getMessage() : "";
    }

    private static String texts(Object v, int... ids) {
        // Accepts a row View or an Activity; for an Activity the ids are looked up from its decor
        // view.
        View root = v instanceof View ? (View) v : ((Activity) v).getWindow().getDecorView();
        String s = "";
        for (int id : ids) {
            s += " " + ((TextView) root.findViewById(id)).getText();
        }
        // Drops the leading space. With no ids the string is empty and substring(1) throws.
        return s.substring(1);
    }
}
