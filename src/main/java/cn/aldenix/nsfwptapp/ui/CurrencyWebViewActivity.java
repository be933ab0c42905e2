/*
 * Hosts a web page in a WebView under a title bar and bridges it to native features. Intent extras
 * read in onCreate set the URL, title, share icon, header visibility and an optional message id,
 * while CurrencyWebViewClient routes page requests such as scanning, picture upload, real-name and
 * login checks back here. Native results go back to the page by loading javascript: URLs whose
 * string arguments pass through escapeJsString. onActivityResult fans each result out to the scan
 * handler, the upload helper and the file chooser callbacks, and the resumed flag with
 * resumeCallback holds an auth result back until the activity is in the foreground.
 */
package cn.aldenix.nsfwptapp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.aldenix.nsfwptapp.AppContext;
import cn.aldenix.nsfwptapp.R;
import cn.aldenix.nsfwptapp.config.ServerUrls;
import cn.aldenix.nsfwptapp.callback.titlebar.TitleBarCallback;
import cn.aldenix.nsfwptapp.util.AuthManager;
import cn.aldenix.nsfwptapp.util.HttpRequest;
import cn.aldenix.nsfwptapp.util.Logger;
import cn.aldenix.nsfwptapp.util.PermissionHelper;
import cn.aldenix.nsfwptapp.util.RealNamePrefs;
import cn.aldenix.nsfwptapp.util.ShareManager;
import cn.aldenix.nsfwptapp.util.ToastUtils;
import cn.aldenix.nsfwptapp.util.UploadHelper;
import cn.aldenix.nsfwptapp.widget.CustomDialog;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

public class CurrencyWebViewActivity extends BaseActivity implements View.OnClickListener, TitleBarCallback {
    /**
     * Intent extra keys read in onCreate; msgId is read again when sharing and when reporting a
     * browse.
     */
    public static final String WEBVIEW_TITLE = "title";
    public static final String WEBVIEW_URL = "url";
    public static final String WEBVIEW_SHARE = "share";
    public static final String WEBVIEW_HEAD = "head_state";
    public static final String WEBVIEW_MSG_ID = "msgId";
    /**
     * Request code used by CameraPermissionCallback to open the scanner; onActivityResult matches
     * it to forward the scanned text to the page.
     */
    static final int REQUEST_SCAN = 1;

    /**
     * Package-visible so CurrencyWebViewClient can load JavaScript into it and read it directly.
     */
    WebView webView;
    TextView titleView;

    /**
     * Starts from the intent, is replaced whenever the page reports a new title, and is used as
     * both title and text when sharing.
     */
    String pageTitle;
    private String url;

    private View subsidiaryView;
    private FrameLayout webviewLayout;
    PermissionHelper permissionHelper;
    UploadHelper uploadHelper;
    /**
     * Holds one pending action for the next onResume; a later auth result replaces an earlier one
     * that has not run yet.
     */
    private ResumeCallback resumeCallback;

    private boolean shareEnabled = false;
    private boolean headVisible = true;

    // 登录授权的重试次数
    int authRetryCount = 0;

    private CustomDialog dialog = null;

    /** Opens url under title, without share icon, with the header. */
    public static void start(Context ctx, String url, String title) {
        start(ctx, url, title, false, true);
    }

    public static void start(Context ctx, String url, String title, boolean share) {
        start(ctx, url, title, share, true);
    }

    /**
     * Packs the arguments as extras; a context that is not an activity has no task to start into,
     * so FLAG_ACTIVITY_NEW_TASK is added for it.
     */
    public static void start(Context ctx, String url, String title, boolean share, boolean head) {
        Intent intent = new Intent(ctx, CurrencyWebViewActivity.class)
                .putExtra(WEBVIEW_URL, url)
                .putExtra(WEBVIEW_TITLE, title)
                .putExtra(WEBVIEW_SHARE, share)
                .putExtra(WEBVIEW_HEAD, head);
        if (!(ctx instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /** The intent of a pushed message's page; msgId is counted as one browse when it opens. */
    public static Intent getIntent(Activity activity, String url, String title, boolean share, String msgId) {
        // Unlike start, sets no head extra, so onCreate falls back to showing the header.
        return new Intent(activity, CurrencyWebViewActivity.class)
                .putExtra(WEBVIEW_URL, url)
                .putExtra(WEBVIEW_TITLE, title)
                .putExtra(WEBVIEW_SHARE, share)
                .putExtra(WEBVIEW_MSG_ID, msgId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // 设置资源
        setContentView(R.layout.activity_currency_webview);
        pageTitle = getIntent().getStringExtra(WEBVIEW_TITLE);
        url = getIntent().getStringExtra(WEBVIEW_URL);
        shareEnabled = getIntent().getBooleanExtra(WEBVIEW_SHARE, false);
        headVisible = getIntent().getBooleanExtra(WEBVIEW_HEAD, true);
        // Applied before the URL check below, which can still hide the header.
        findViewById(R.id.headView).setVisibility(headVisible ? View.VISIBLE : View.GONE);
        // Missing title or URL fall back to fixed defaults, so url is non-null for
        // hideHeadOnNavBarHidden and the web client.
        if (TextUtils.isEmpty(pageTitle))
            pageTitle = "税企通";
        if (TextUtils.isEmpty(url))
            url = "www.taxportal.example";
        hideHeadOnNavBarHidden();

        // Helpers are created before the web view is set up so requests the page makes through
        // CurrencyWebViewClient find them in place.
        permissionHelper = new PermissionHelper(this);
        uploadHelper = new UploadHelper(this);
        initTitleBar(this);
        initWebView();

        String msgId = getIntent().getStringExtra(WEBVIEW_MSG_ID);
        // Only message pages built with getIntent carry msgId; each onCreate with one reports a
        // single browse.
        if (!TextUtils.isEmpty(msgId)) {
            submitMsgId();
        }
    }

    /**
     * Hides the header when the part of url from the first question mark on contains
     * navigationBarHidden. The test is a plain substring match, so any value, false included,
     * hides it: for a/b?navigationBarHidden=1, param is ?navigationBarHidden=1 and the header
     * goes. Exceptions are swallowed and leave the header as onCreate set it.
     */
    private void hideHeadOnNavBarHidden() {
        try {
            if (url.contains("?")) {
                String param = url.substring(url.indexOf("?"), url.length());
                if (param.contains("navigationBarHidden")) {
                    findViewById(R.id.headView).setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds the WebView in code and adds it to the webview container at full size, then attaches
     * the page client and a chrome client that handles file uploads.
     */
    private void initWebView() {
        // WebView Instance
        subsidiaryView = findViewById(R.id.subsidiaryLayout);
        webView = new WebView(this);
        ViewGroup web = (ViewGroup) findViewById(R.id.webview);
        web.addView(webView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        webviewLayout = (FrameLayout) findViewById(R.id.webviewLayout);

        Logger.debug("URL:" + url);
        // Given the web view, the subsidiary view and url with isLoadUrl false; the instance is
        // not stored here, so any wiring it does happens in its constructor.
        new CurrencyWebViewClient(this, webView, subsidiaryView, url, false);
        // Every file-chooser entry point stores its callback and opens the same chooser: the three
        // openFileChooser forms fill fileCallback with a single Uri, and onShowFileChooser fills
        // fileCallbacks with an array.
        webView.setWebChromeClient(new WebChromeClient() {
            // 扩展浏览器上传文件
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                fileCallback = uploadMsg;
                launchFileChooser();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                fileCallback = uploadMsg;
                launchFileChooser();
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                fileCallback = uploadMsg;
                launchFileChooser();
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                fileCallbacks = callback;
                launchFileChooser();
                // Returning true takes over the request, so the stored callback is answered later
                // by deliverFileResult.
                return true;
            }

        });
    }

    /**
     * At most one pending callback of each kind is kept; a new request replaces one not yet
     * answered.
     */
    private ValueCallback<Uri> fileCallback = null;
    private ValueCallback<Uri[]> fileCallbacks = null;
    /**
     * Request codes that deliverFileResult switches on.
     */
    private final int chooserRequestCode = 10101;
    private final int captureRequestCode = 10102;

    /**
     * Marks the launch as external before leaving, then opens a system chooser for any openable
     * content; if the chooser cannot start, only a toast is shown.
     */
    private void launchFileChooser() {
        try {
            setExternalLaunch(true);
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            startActivityForResult(Intent.createChooser(intent, "选择文件"), chooserRequestCode);
        } catch (Exception e) {
            ToastUtils.show(this, "选择文件失败");
        }
    }

    /**
     * Answers the pending file callback and then clears it, so each callback receives one value.
     * A cancelled result answers either callback with null.
     */
    private void deliverFileResult(int req, int ret, Intent data) {
        if (ret == RESULT_OK) {
            switch (req) {
                // Both callback forms receive the chosen Uri, or null when no intent came back;
                // the array form gets it as a one-element array.
                case chooserRequestCode: {
                    // 文件选择
                    if (null != fileCallback) {
                        Uri result = data == null ? null : data.getData();
                        fileCallback.onReceiveValue(result);
                        fileCallback = null;
                    }
                    if (null != fileCallbacks) {
                        Uri result = data == null ? null : data.getData();
                        fileCallbacks.onReceiveValue(new Uri[]{
                                result
                        });
                        fileCallbacks = null;
                    }
                    break;
                }
                // A capture result carries a file path in the path extra, and a Uri is built only
                // when that file exists.
                case captureRequestCode: {
                    if (null == data) {
                        fileCallback.onReceiveValue(null);
                        fileCallback = null;
                        break;
                    }
                    String localPath = data.getStringExtra("path");
                    File uriFile = new File(localPath);
                    if (uriFile.exists()) {
                        if (null != fileCallback) {
                            fileCallback.onReceiveValue(Uri.fromFile(uriFile));
                            fileCallback = null;
                        }
                        if (null != fileCallbacks) {
                            fileCallbacks.onReceiveValue(new Uri[]{
                                    Uri.fromFile(uriFile)
                            });
                            fileCallbacks = null;
                        }
                    } else {
                        fileCallback.onReceiveValue(null);
                        fileCallback = null;
                    }
                    break;
                }

            }
        } else if (ret == RESULT_CANCELED) {
            if (null != fileCallback) {
                fileCallback.onReceiveValue(null);
                fileCallback = null;
            }
            if (null != fileCallbacks) {
                fileCallbacks.onReceiveValue(null);
                fileCallbacks = null;
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the web view's history; the activity handles back itself only
        // when there is no earlier page.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack(); //goBack()表示返回WebView的上一页面
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // goback closes the activity; the share icon shares the current url with pageTitle as both
        // title and text, plus msgId when one was passed, then marks an external launch.
        switch (v.getId()) {
            case R.id.goback:
                finish();
                break;
            case R.id.head_imgright:
                String msgId = getIntent().getStringExtra(WEBVIEW_MSG_ID);
                ShareManager.getInstance().share(this, url, pageTitle, pageTitle, msgId);
                setExternalLaunch(1);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null)
            webView.onResume();

        // Runs the held-back action once and clears it; exceptions are swallowed so a failing
        // callback cannot stop the rest of onResume.
        try {
            if (resumeCallback != null) {
                resumeCallback.onResumeAvailable(this);
                resumeCallback = null;
            }
        } catch (Exception e) {
        }
        // Set after the pending action ran, so auth results arriving from now on go straight to
        // the page.
        resumed = true;

        // On return from real-name input, which checkRealName opens after storing step 1: once the
        // stored step is above 1 and the user is verified, the page is told true and the step is
        // reset to 0.
        try {
            RealNamePrefs helper = RealNamePrefs.getInstance();
            if (helper.getAuthStep(this) > 1 && AppContext.getInstance().getUserAuthStatus()) {
                webView.loadUrl("javascript:sqtisrealname(" + true + ")");
                helper.setAuthStep(this, 0);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The web view is taken out of its container before being destroyed, then requests issued
        // with this activity, such as the browse report from submitMsgId, are cancelled.
        if (webView != null) {
            ((ViewGroup) findViewById(R.id.webview)).removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
        HttpRequest.cancel(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null)
            webView.onPause();
        // Cleared so auth results arriving while paused are queued in resumeCallback instead of
        // loaded into a page in the background.
        resumed = false;
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode,
                                    final Intent intent) {
        // Results without an intent, such as a cancelled chooser, only answer a pending file
        // callback; the scan and upload handlers only ever see a non-null intent.
        if (intent == null) {
            deliverFileResult(requestCode, resultCode, null);
            return;
        }

        // The scanner returns its text in the scanResult extra; this branch does not return, so
        // the result also goes on to the upload and file handlers.
        if (requestCode == REQUEST_SCAN) {
            Bundle bundle = intent.getExtras();
            if (bundle == null)
                return;
            String scanResult = bundle.getString("scanResult");
            // 扫码内容放进 JS 字符串前先转义
            webView.loadUrl("javascript:sqtScanResult('" + escapeJsString(scanResult) + "')");
        }

        // Every result with an intent, a scan included, is also handed to uploadHelper with its
        // codes; its callbacks report back to the page per requestId.
        uploadHelper.onActivityResult(requestCode, resultCode, intent, new UploadHelper.UploadCallback() {
            @Override
            public void onSuccess(String requestId, String picUrl, File file) {
                String imgBase64Data = null;
                try {
                    // The picture is inlined as a data URI; if reading fails the value stays null
                    // and escapeJsString turns it into the text null inside the quotes.
                    imgBase64Data = "data:img/gif;base64," + encodeBase64File(file);
                } catch (Exception e) {
                    Logger.error("uploadImg error");
                }
                String javascript = "javascript:uploadPicCallback('" + escapeJsString(requestId) + "','"
                        + escapeJsString(imgBase64Data) + "','" + escapeJsString(picUrl) + "')";
                webView.loadUrl(javascript);
            }

            @Override
            public void onProgress(String requestId, int percent) {

                webView.loadUrl("javascript:uploadPicProgressCallback('" + escapeJsString(requestId) + "'," + percent + ")");
            }

            @Override
            public void onFinish(String requestId) {
                // Completion is reported as 100 percent through the same progress function used
                // for progress updates.
                webView.loadUrl("javascript:uploadPicProgressCallback('" + escapeJsString(requestId) + "',100)");
            }
        });

        // Runs last, so a pending file-chooser callback is answered even when the result also went
        // through the scan or upload handlers.
        deliverFileResult(requestCode, resultCode, intent);
    }

    // 将文件转换成Base64编码的字符串
    public String encodeBase64File(File file) throws Exception {
        FileInputStream inputFile = new FileInputStream(file);
        byte[] buffer = new byte[(int) file.length()];
        inputFile.read(buffer);
        inputFile.close();
        return Base64.encodeToString(buffer, Base64.DEFAULT);
    }


    /**
     * Sends msgId to the browse-count URL with no callback, so the outcome is not checked.
     */
    private void submitMsgId() {
        Map<String, String> params = new HashMap<>();
        params.put(WEBVIEW_MSG_ID, getIntent().getStringExtra(WEBVIEW_MSG_ID));
        HttpRequest.request(this, ServerUrls.getInstance().browseNumberUrl(), params, null);
    }

    @Override
    public void setLeft(View viewLeft) {
        viewLeft.setOnClickListener(this);
    }

    @Override
    public void setRight1(View viewRight1) {
        // The second right-hand button is always hidden on this screen.
        viewRight1.setVisibility(View.GONE);
    }

    @Override
    public void setRight(View viewRight) {
        // The share icon and its listener are set only when sharing was requested; otherwise the
        // right view keeps its layout state.
        if (shareEnabled) {
            ((ImageView) viewRight).setImageResource(R.drawable.icon_share);
            viewRight.setOnClickListener(this);
        }

    }

    @Override
    public void setTitle(TextView textView) {
        // Kept so onTitleChanged can replace the text later.
        titleView = textView;
        titleView.setText(pageTitle);
    }

    /**
     * Work that must wait for the activity to be in the foreground; onResume runs it once and
     * drops it.
     */
    public static interface ResumeCallback {
        void onResumeAvailable(CurrencyWebViewActivity activity);
    }

    /**
     * Submits the real-name data and answers the page with authCallback('Y','') on success or
     * authCallback('N', escaped error) on failure. When the activity is paused the call is stored
     * in resumeCallback and replayed by the next onResume, and only the latest result is kept.
     */
    public void userAuthResult(String nsr, String idCard) {
        AuthManager.getInstance().submitAuth(this, nsr, idCard, new AuthManager.AuthStateCallbacks() {
            @Override
            public void onStart() {
                CurrencyWebViewActivity.this.showLoading();
            }

            @Override
            public void onFinish() {
                CurrencyWebViewActivity.this.dismissLoading();
            }

            @Override
            public void onSuccess() {
                if (resumed)
                    webView.loadUrl("javascript:authCallback(" + "'Y','')");
                else {
                    resumeCallback = new ResumeCallback() {
                        @Override
                        public void onResumeAvailable(CurrencyWebViewActivity activity) {
                            webView.loadUrl("javascript:authCallback(" + "'Y','')");
                        }
                    };
                }
            }

            @Override
            public void onFail(final String errorString) {
                if (resumed) {
                    webView.loadUrl("javascript:authCallback(" + "'N','" + escapeJsString(errorString) + "')");
                } else {
                    resumeCallback = new ResumeCallback() {
                        @Override
                        public void onResumeAvailable(CurrencyWebViewActivity activity) {
                            webView.loadUrl("javascript:authCallback(" + "'N','" + escapeJsString(errorString) + "')");
                        }
                    };
                }
            }
        });
    }

    /**
     * True between onResume and onPause; it starts false, so a result arriving before the first
     * onResume is queued.
     */
    private boolean resumed = false;

    /**
     * Passes the page a single-quoted JSON string; success true with errString x gives
     * sqtOpenWXPayResult('{"status":true,"errInfo":"x"}'). Nothing is sent when the web view is
     * gone.
     */
    public void onPayResponse(boolean success, String errString) {
        if (webView != null) {
            String params = "'{\"status\":" + success + ",\"errInfo\":" + "\"" + escapeJsString(errString) + "\"}'";
            webView.loadUrl("javascript:sqtOpenWXPayResult(" + params + ")");
        }
    }

    public static String escapeJsString(String value) {
        if (value == null)
            return "null";
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == '\'' || c == '"') {
                sb.append('\\').append(c);
            } else if (c == '\n') {
                sb.append("\\n");
            } else if (c == '\r') {
                sb.append("\\r");
            } else if (c < 0x20 || c == '%' || c == '<' || c == '>' || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
