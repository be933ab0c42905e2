/*
 * Exercises CurrencyWebViewActivity under Robolectric against a local BackendServer that is
 * started before each test and stopped after it. Each test opens the screen from an Intent, then
 * drives it through the JavaScript bridge object registered as "sqt" or through the activity's
 * callbacks. It checks the results as the javascript: URL the WebView loaded last, as started
 * activities, or as toasts, dialogs and server-side data. Work posted to the main looper runs only
 * when a test idles the looper or steps it. All helpers act on the shared fields screen and a,
 * which each call to open replaces.
 */
package cn.aldenix.nsfwptapp.ui;

import android.app.Application;
import android.content.*;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.*;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.file.Files;
import java.util.*;

import cn.aldenix.nsfwptapp.*;
import cn.aldenix.nsfwptapp.config.ServerUrls;
import cn.aldenix.nsfwptapp.server.BackendServer;
import cn.aldenix.nsfwptapp.util.JsWebViewClient;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static cn.aldenix.nsfwptapp.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppContext ac = AppContext.getInstance();
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
    /**
     * A new server is started for every test; autoLogin stops it partway through to force a
     * request failure.
     */
    private BackendServer server;
    /**
     * Replaced by every open call, so the helpers always act on the screen opened most recently.
     */
    private ActivityController<CurrencyWebViewActivity> screen;
    private CurrencyWebViewActivity a;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * setup() runs the activity through create, start and resume, so the page load has already
     * been requested when this returns.
     */
    private void open(Intent intent) {
        screen = Robolectric.buildActivity(CurrencyWebViewActivity.class, intent).setup();
        a = screen.get();
    }

    private void openTestPage() {
        open(new Intent(app, CurrencyWebViewActivity.class).putExtra("url", ServerUrls.serverUrl + "/views/webtest.html"));
    }

    private WebView wv() {
        return (WebView) a.webView.getView();
    }

    /**
     * Returns the object the activity registered under the JavaScript name sqt, so tests call the
     * same methods page script would.
     */
    private JsWebViewClient.Bridge sqt() {
        return (JsWebViewClient.Bridge) shadowOf(wv()).getJavascriptInterface("sqt");
    }

    /**
     * The screen answers the page by loading javascript: URLs into the WebView. Idling first lets
     * any posted load run, so the URL returned is the latest answer.
     */
    private String js() {
        looper.idle();
        return last();
    }

    /**
     * Does not idle the looper, so uploadPicture can compare the URL before and after running a
     * single task.
     */
    private String last() {
        return shadowOf(wv()).getLastLoadedUrl();
    }

    /**
     * Drains the started-activity queue and discards entries for other screens. It returns null
     * once the queue is empty, which scan relies on to show that no capture screen was started.
     */
    private Intent next(Class<?> screenClass) {
        Intent i;
        do i = shadowOf(app).getNextStartedActivity();
        while (i != null && !new ComponentName(app, screenClass).equals(i.getComponent()));
        return i;
    }

    /**
     * Idles first because the bridge posts its request. Returns the Intent of the latest activity
     * started for a result.
     */
    private Intent nextForResult() {
        looper.idle();
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    private String title() {
        return a.titleView.getText().toString();
    }

    private int header() {
        return a.findViewById(R.id.headView).getVisibility();
    }

    /**
     * Sends a full down/up pair. Returns true when the screen finishes, and false when back only
     * moved the WebView back through its history.
     */
    private boolean back() {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return a.isFinishing();
    }

    private boolean loading() {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    @Test
    public void openPage() throws Exception {
        // The feature entry on the About screen starts the web screen, and next() picks that
        // Intent out of the queue.
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        about.findViewById(R.id.about_layout_features).performClick();
        open(next(CurrencyWebViewActivity.class));
        assertEquals("功能介绍", title());
        assertEquals(View.GONE, header());
        a.findViewById(R.id.head_imgright).performClick();
        // The share button starts a chooser. The actual send Intent is the chooser's EXTRA_INTENT,
        // and its text is the title, a newline, then a URL.
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("功能介绍\nhttps://www.company.example/"));

        String page = ServerUrls.serverUrl + "/views/webtest.html";
        // Opening with the id m7 makes the server count one browse for that id. The count arrives
        // asynchronously, so the test polls with waitFor.
        open(CurrencyWebViewActivity.getIntent(about, page, "消息", true, "m7"));
        assertEquals(View.VISIBLE, header());
        View share = a.findViewById(R.id.head_imgright);
        assertEquals(((View) share.getParent()).getWidth(), share.getRight());
        ShadowWebView w = shadowOf(wv());
        assertEquals(page, w.getLastLoadedUrl());
        JsonObject browse = server.data("web").getAsJsonObject("browse");
        waitFor(() -> browse.has("m7"));
        assertEquals(1, browse.get("m7").getAsInt());
        // With one history entry the header shows the title passed in the Intent; once a second
        // entry is pushed, it shows that entry's text instead.
        w.pushEntryToHistory(page);
        w.getWebViewClient().onPageFinished(wv(), page);
        assertEquals("消息", title());
        w.pushEntryToHistory("网页测试");
        w.getWebViewClient().onPageFinished(wv(), page + "2");
        assertEquals("网页测试", title());
        // While there is history, back moves the WebView to page and the screen stays open; the
        // next back finishes it.
        assertFalse(back());
        assertEquals(page, wv().getUrl());
        assertTrue(back());

        // The query flag hides the header until the page calls showHeader. That call is posted to
        // the main looper, hence the idle.
        open(new Intent(app, CurrencyWebViewActivity.class).putExtra("url", page + "?navigationBarHidden=1"));
        assertEquals(View.GONE, header());
        sqt().showHeader();
        looper.idle();
        assertEquals(View.VISIBLE, header());
    }

    /**
     * Native graphics mode makes the Bitmap pixels and the PNG written below real, so
     * CaptureActivity has an actual image to decode.
     */
    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scan() throws Exception {
        openTestPage();
        sqt().requestScan(1);
        looper.idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        // Denying the camera permission shows a toast and starts no capture screen.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("调用相机权限被拒绝"));
        assertNull(next(CaptureActivity.class));

        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        sqt().requestScan(7);
        Intent scan = nextForResult();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // CaptureActivity launches the camera with an EXTRA_OUTPUT file Uri, and the test writes
        // the QR image to that path itself.
        Intent camera = shadowOf(capture).getNextStartedActivity();
        BitMatrix code = new QRCodeWriter().encode("it's <1>", BarcodeFormat.QR_CODE, 200, 200);
        int[] pixels = new int[200 * 200];
        // Pixels are filled row by row: index i maps to x = i % 200 and y = i / 200. For example,
        // i = 401 is x 1, y 2.
        for (int i = 0; i < pixels.length; i++)
            pixels[i] = code.get(i % 200, i / 200) ? Color.BLACK : Color.WHITE;
        FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Bitmap.createBitmap(pixels, 200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Results are relayed by hand: the camera result goes to the capture screen, then the
        // capture screen's code and Intent go to the web screen.
        shadowOf(capture).receiveResult(camera, RESULT_OK, null);
        shadowOf(a).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals("javascript:sqtScanResult('it\\'s \\u003c1\\u003e')", js());
    }

    @Test
    public void uploadPicture() throws Exception {
        openTestPage();
        sqt().choosePicture("p1", false, true);
        Intent pick = nextForResult();
        File picture = new File(app.getCacheDir(), "picked.png");
        byte[] bytes = new byte[20000];
        Files.write(picture.toPath(), bytes);
        shadowOf(a).receiveResult(pick, RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        List<String> calls = new ArrayList<>(); // task by task, to see each call
        // Runs one main-looper task at a time so each progress URL is recorded before the next one
        // replaces it. The 1 ms sleep gives background upload work time to run, and the loop fails
        // after 10 seconds.
        for (long end = System.currentTimeMillis() + 10000; calls.size() < 3; Thread.sleep(1)) {
            assertTrue(System.currentTimeMillis() < end);
            String before = last();
            if (!looper.isIdle())
                looper.runOneTask();
            if (!before.equals(last()))
                calls.add(last());
        }
        assertEquals("javascript:uploadPicProgressCallback('p1',40)", calls.get(0));
        assertEquals("javascript:uploadPicProgressCallback('p1',81)", calls.get(1));
        // The final call carries three quoted arguments separated by ','. Splitting yields the id,
        // a base64 data URL, and the URL of the stored file.
        String[] args = calls.get(2).split("','");
        assertEquals("javascript:uploadPicCallback('p1", args[0]);
        assertTrue(args[1].startsWith("data:img/gif;base64,AAAA"));
        // With its host replaced by the bucket name, the returned URL becomes a path under
        // java.io.tmpdir/upyun. The bytes stored there must equal the picked file's bytes.
        String key = args[2].replace("http://example-bucket.example", "example-bucket").replace("')", "");
        assertArrayEquals(bytes, Files.readAllBytes(new File(System.getProperty("java.io.tmpdir"), "upyun/" + key).toPath()));
    }

    @Test
    public void fileInput() {
        openTestPage();
        // A one-slot array lets the lambda store the value the chooser callback receives.
        Uri[][] got = new Uri[1][];
        shadowOf(wv()).getWebChromeClient().onShowFileChooser(wv(), v -> got[0] = v, null);
        Uri file = Uri.fromFile(new File(app.getCacheDir(), "a.pdf"));
        // A picked file reaches the callback as a one-element array; a cancelled pick delivers
        // null instead.
        shadowOf(a).receiveResult(nextForResult(), RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, got[0]);
        shadowOf(wv()).getWebChromeClient().onShowFileChooser(wv(), v -> got[0] = v, null);
        shadowOf(a).receiveResult(nextForResult(), RESULT_CANCELED, null);
        assertNull(got[0]);
    }

    @Test
    public void checkRealName() throws Exception {
        openTestPage();
        // When logged out, the check opens the login screen and shows a toast instead of answering
        // the page.
        sqt().checkRealName();
        looper.idle();
        assertNotNull(next(LoginActivity.class));
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());

        TestSupport.login();
        sqt().checkRealName();
        // Logged in but not verified, the page receives false and the verification entry screen is
        // started.
        assertEquals("javascript:sqtisrealname(false)", js());
        RealNameAuthInputActivity entry = Robolectric.buildActivity(RealNameAuthInputActivity.class,
                next(RealNameAuthInputActivity.class)).setup().get();
        ((EditText) entry.findViewById(R.id.edit_name)).setText("张三");
        ((EditText) entry.findViewById(R.id.edit_idcard)).setText("110101199003076632");
        entry.findViewById(R.id.btn_submit).performClick();
        waitFor(entry::isFinishing);
        // Resuming re-sends the status, so after the form is submitted the page now receives true.
        screen.pause().resume();
        assertEquals("javascript:sqtisrealname(true)", js());
        wv().loadUrl("about:blank");
        // Once the WebView has left the test page, resuming sends nothing, and the last URL stays
        // about:blank.
        screen.pause().resume();
        assertEquals("about:blank", js());
        sqt().checkRealName();
        assertEquals("javascript:sqtisrealname(true)", js());
    }

    @Test
    public void autoLogin() throws Exception {
        TestSupport.login();
        openTestPage();
        // Clearing the nickname lets waitFor detect the profile that autoLogin fetches again.
        ac.removeProperty("user.nickname");
        sqt().autoLogin();
        waitFor(() -> "小税".equals(ac.getProperty("user.nickname")));

        // A token the server rejects produces a toast, and a false callback carrying the same
        // message.
        ac.setProperty("user.token", "stale");
        sqt().autoLogin();
        String rejected = "登录已失效，请重新登录";
        waitFor(() -> rejected.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("javascript:autoLoginCallback(false,'" + rejected + "')", js());

        // With the server stopped, the request cannot connect, so the page receives the failure
        // toast's text.
        server.stop();
        sqt().autoLogin();
        waitFor(() -> "授权失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("javascript:autoLoginCallback(false,'授权失败')", js());
        assertEquals(4, a.authRetryCount);
    }

    @Test
    public void checkUserAuth() throws Exception {
        TestSupport.login();
        openTestPage();
        // Without stored verification details, no loading dialog appears.
        sqt().checkUserAuth("u");
        looper.idle();
        assertFalse(loading());

        ac.setProperty("user_auth_name", "张三");
        ac.setProperty("user_auth_idcard", "110101199003076632");
        ac.saveUserAuthStatus(true);
        sqt().checkUserAuth("u");
        // With a name, ID number and saved status in place, one posted task shows a loading
        // dialog, which closes when the request finishes.
        looper.runOneTask();
        assertTrue(loading());
        waitFor(() -> !loading());
    }

    @Test
    public void userAuthResult() throws Exception {
        TestSupport.login();
        openTestPage();
        String yes = "javascript:authCallback('Y','')", no = "javascript:authCallback('N','身份证号码格式不正确')";
        // A valid ID number gives Y with an empty message. The second number differs only in its
        // last character and is rejected with an error message.
        a.userAuthResult("李四", "440305198512250027");
        waitFor(() -> yes.equals(js()));
        a.userAuthResult("李四", "44030519851225002X");
        waitFor(() -> no.equals(js()));

        // While paused, the result is saved but not sent, so the page still shows the last
        // rejection; resume delivers the pending Y.
        screen.pause();
        a.userAuthResult("张三", "110101199003076632");
        waitFor(() -> "张三".equals(ac.getProperty("user_auth_name")) && !loading());
        assertEquals(no, js());
        screen.resume();
        assertEquals(yes, js());
    }

    @Test
    public void payResult() {
        openTestPage();
        // The result reaches the page as a JSON object with status and errInfo, passed as a
        // single-quoted JS string argument.
        a.onPayResponse(false, "用户取消");
        assertEquals("javascript:sqtOpenWXPayResult('{\"status\":false,\"errInfo\":\"用户取消\"}')", js());
    }
}
