/*
 * Connects a page in the WebView to native hooks. The constructor enables JavaScript and DOM
 * storage, registers this object as the client and a Bridge under the name sqt, then starts the
 * load. Page calls arrive on the Bridge, which posts each one to the main-thread handler and so
 * reaches the overridable hook of the same name. By default the hooks do nothing and autoLogin
 * reports false. Load callbacks drive subsidiaryView through loadFailed: onPageStarted clears the
 * flag and shows the overlay, onReceivedError sets it, and onPageFinished hides the overlay only
 * while the flag is clear.
 */
package cn.aldenix.nsfwptapp.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import cn.aldenix.nsfwptapp.ui.CurrencyWebViewActivity;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * The page bridge of a web screen: loads the page and turns the page's calls (window.sqt.xxx(...))
 * into the hooks below, on the main thread. subsidiaryView covers the page while it loads and after
 * a load error.
 */
public class JsWebViewClient extends WebViewClient {
    protected final WebView webView;
    private final View subsidiaryView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by onReceivedError and cleared by onPageStarted. onPageFinished, which also follows a
     * failed load, reads it so the error text stays up.
     */
    private boolean loadFailed = false;

    /** isLoadUrl is not used: links the page follows always load in the same WebView. */
    public JsWebViewClient(WebView webView, View subsidiaryView, String url, boolean isLoadUrl) {
        this.webView = webView;
        this.subsidiaryView = subsidiaryView;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Registering before the loadUrl below lets the first page's start, finish and error
        // callbacks reach this object.
        webView.setWebViewClient(this);
        // The page can call the Bridge's methods only because JavaScript was enabled above.
        webView.addJavascriptInterface(new Bridge(), "sqt");
        if (!TextUtils.isEmpty(url)) {
            // The overlay covers the page area from the moment of the call; onPageStarted shows it
            // again once the load really begins.
            showSubsidiary("加载中…");
            webView.loadUrl(url);
        }
    }

    /**
     * These hooks are empty here. A subclass overrides the ones its screen handles, and the Bridge
     * runs them on the main thread.
     */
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
        // The default starts no login, so retryLogin does nothing unless a subclass overrides
        // this.
        return false;
    }

    public void onTitleChanged(String title) {
    }

    public void checkUserAuth(String url) {
    }

    public void retryLogin() {
        autoLogin();
    }

    /** Tells the page the automatic login failed: autoLoginCallback(false, 'msg'). */
    public void notifyLoginFailed(String msg) {
        // The message is placed between single quotes inside the script, so it is escaped first.
        // loadUrl with a javascript: URL runs the call in the page that is currently loaded.
        webView.loadUrl("javascript:autoLoginCallback(false,'" + CurrencyWebViewActivity.escapeJsString(msg) + "')");
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Cleared at each new load so an error from the previous page does not keep the overlay
        // up.
        loadFailed = false;
        showSubsidiary("加载中…");
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (!loadFailed) {
            subsidiaryView.setVisibility(View.GONE);
        }
        // A page without <title> reports its address as title; that one is not shown.
        String title = view.getTitle();
        if (!TextUtils.isEmpty(title) && !title.equals(url)) {
            onTitleChanged(title);
        }
    }

    /** Main-frame errors only (X5's newer onReceivedError forwards those here). */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // With the flag set, the onPageFinished that follows leaves the overlay showing this text.
        loadFailed = true;
        showSubsidiary("加载失败");
    }

    private void showSubsidiary(String text) {
        // Only a TextView gets the text; any other view is just made visible and keeps its own
        // content.
        if (subsidiaryView instanceof TextView) {
            ((TextView) subsidiaryView).setText(text);
        }
        subsidiaryView.setVisibility(View.VISIBLE);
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
                    // The page gets no return value, so the boolean from the hook is dropped. A
                    // failed login reaches the page only through notifyLoginFailed.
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
