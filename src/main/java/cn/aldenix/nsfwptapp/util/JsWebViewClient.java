package cn.aldenix.nsfwptapp.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * The page bridge of a web screen. It enables JavaScript, installs itself as the WebView's client,
 * exposes {@link #JS_NAME} to the page and loads the page. The page's calls (window.sqt.xxx(...))
 * arrive on a WebView thread and are posted to the main thread, where they reach the hooks below;
 * subclasses override the hooks they support.
 * <p>
 * subsidiaryView (a "loading / failed" view over the page) shows while a page loads and after a
 * load error, and hides once a page finished loading without error.
 */
public class JsWebViewClient extends WebViewClient {
    /** The name the page reaches the bridge under: window.sqt. */
    public static final String JS_NAME = "sqt";

    protected final WebView webView;
    private final View subsidiaryView;
    /** True: every link the page follows is loaded here; false: the WebView follows it itself. */
    private final boolean isLoadUrl;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean loadFailed = false;

    public JsWebViewClient(WebView webView, View subsidiaryView, String url, boolean isLoadUrl) {
        this.webView = webView;
        this.subsidiaryView = subsidiaryView;
        this.isLoadUrl = isLoadUrl;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(this);
        webView.addJavascriptInterface(new Bridge(), JS_NAME);
        if (!TextUtils.isEmpty(url)) {
            showSubsidiary("加载中…");
            webView.loadUrl(url);
        }
    }

    // ---- hooks (main thread) ----

    public void requestScan(int requestCode) {
    }

    public void onExternalLaunch(int requestCode) {
    }

    public void showHeader() {
    }

    public void choosePicture(String requestId, boolean supportMulti, boolean supportCamera) {
    }

    public void onReady() {
    }

    public void checkRealName() {
    }

    /** Logs in again; returns whether a login was started. */
    public boolean autoLogin() {
        return false;
    }

    public void onTitleChanged(String title) {
    }

    public void checkUserAuth(String url) {
    }

    /** Another login attempt after a failed one. */
    public void retryLogin() {
        autoLogin();
    }

    /** Tells the page the automatic login failed: autoLoginCallback(false, 'msg'). */
    public void notifyLoginFailed(String msg) {
        webView.loadUrl("javascript:autoLoginCallback(false,'" + escapeJs(msg) + "')");
    }

    // ---- WebViewClient ----

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (isLoadUrl) {
            view.loadUrl(url);
            return true;
        }
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        loadFailed = false;
        showSubsidiary("加载中…");
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (!loadFailed && subsidiaryView != null) {
            subsidiaryView.setVisibility(View.GONE);
        }
        // A page without <title> reports its address as title; that one is not shown.
        String title = view.getTitle();
        if (!TextUtils.isEmpty(title) && !title.equals(url) && !title.equals(view.getUrl())) {
            onTitleChanged(title);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        loadFailed = true;
        showSubsidiary("加载失败");
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (request == null || request.isForMainFrame()) {
            loadFailed = true;
            showSubsidiary("加载失败");
        }
    }

    private void showSubsidiary(String text) {
        if (subsidiaryView == null)
            return;
        if (subsidiaryView instanceof TextView) {
            ((TextView) subsidiaryView).setText(text);
        }
        subsidiaryView.setVisibility(View.VISIBLE);
    }

    /** Escapes a value for a single- or double-quoted JavaScript string; null becomes "null". */
    public static String escapeJs(String value) {
        if (value == null)
            return "null";
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == '\'' || c == '"') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == '%' || c == '<' || c == '>' || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** The object the page sees as window.sqt; each call runs its hook on the main thread. */
    public class Bridge {
        @JavascriptInterface
        public void requestScan(final int requestCode) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    JsWebViewClient.this.requestScan(requestCode);
                }
            });
        }

        @JavascriptInterface
        public void onExternalLaunch(final int requestCode) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    JsWebViewClient.this.onExternalLaunch(requestCode);
                }
            });
        }

        @JavascriptInterface
        public void showHeader() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    JsWebViewClient.this.showHeader();
                }
            });
        }

        @JavascriptInterface
        public void choosePicture(final String requestId, final boolean supportMulti, final boolean supportCamera) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    JsWebViewClient.this.choosePicture(requestId, supportMulti, supportCamera);
                }
            });
        }

        @JavascriptInterface
        public void onReady() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    JsWebViewClient.this.onReady();
                }
            });
        }

        @JavascriptInterface
        public void checkRealName() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    JsWebViewClient.this.checkRealName();
                }
            });
        }

        @JavascriptInterface
        public void autoLogin() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    JsWebViewClient.this.autoLogin();
                }
            });
        }

        @JavascriptInterface
        public void checkUserAuth(final String url) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    JsWebViewClient.this.checkUserAuth(url);
                }
            });
        }
    }
}
