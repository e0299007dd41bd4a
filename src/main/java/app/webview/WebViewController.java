/*
 * Creates and configures the WebView behind BaseWebController and exposes its navigation, history,
 * lifecycle and script calls. webView stays null until createWebView runs, so every method that
 * reaches the view needs that call to come first. Lifecycle, timer, reload and script calls go
 * through runOnMainThread, while URL loading and the client setters call the view directly.
 * History lookups read a copied back-forward list, which does not change when the view navigates
 * afterwards.
 */
package app.webview;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.util.HashMap;

import app.resource.StringUtils;

import web.BaseWebController;
import web.WebViewListener;

public final class WebViewController extends BaseWebController {
    private WebView webView;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public WebViewController(Activity activity, SharedPreferences preferences) {
        super(activity, preferences);
    }

    private WebBackForwardList getHistoryList() {
        // copyBackForwardList returns a snapshot, so each history query takes a fresh copy of the
        // current state.
        return getWebView().copyBackForwardList();
    }

    private void evaluateScript(String script, ValueCallback callback) {
        getWebView().evaluateJavascript(script, callback);
    }

    private void pauseWebView() {
        getWebView().onPause();
    }

    private void resumeWebView() {
        getWebView().onResume();
    }

    private void pauseTimers() {
        getWebView().pauseTimers();
    }

    private void reloadWithCacheMode(int mode) {
        // The cache mode is written into the view's settings, so it stays in force for later loads
        // as well as this reload. reload() sets it back to LOAD_DEFAULT.
        getWebView().getSettings().setCacheMode(mode);
        getWebView().reload();
    }

    private void resumeTimers() {
        getWebView().resumeTimers();
    }

    @Override
    protected void createWebView() {
        WebView wv = new WebView(getActivity());
        webView = wv;
        // The view fills its parent in both directions.
        wv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // This static switch applies to every WebView in the process, not only this one.
        WebView.setWebContentsDebuggingEnabled(false);
        // Whatever is behind shows until the page paints.
        wv.setBackgroundColor(Color.TRANSPARENT);
        wv.setFocusable(true);
        wv.setClickable(true);

        wv.setLongClickable(true);
        wv.setVerticalScrollBarEnabled(false);
        wv.setHorizontalScrollBarEnabled(false);
        wv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        final WebSettings webSettings = wv.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // With wide viewport and overview mode together, the page is laid out at its viewport
        // width and zoomed out to fit the screen.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setTextZoom(100);
        // Scripts in pages loaded from file URLs cannot read other files or other origins.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
    }

    public WebBackForwardList getBackForwardList() {
        return getWebView().copyBackForwardList();
    }

    public WebView getWebView() {
        return webView;
    }

    @Override
    protected boolean canGoBack() {
        return getWebView().canGoBack();
    }

    public void loadUrl(String url, String referer) {
        getWebView().loadUrl(url);
    }

    public void onPause() {
        runOnMainThread(this::pauseWebView);
        dispatchPause();
        finishPause();
    }

    public void onResume() {
        runOnMainThread(this::resumeWebView);
        dispatchResume();
    }

    public void onPauseTimers() {
        runOnMainThread(this::pauseTimers);
    }

    @Override
    public void evaluateJavascript(String jsScript, ValueCallback callback) {
        runOnMainThread(() -> this.evaluateScript(jsScript, callback));
    }

    public void reload() {
        reloadWithCache(WebSettings.LOAD_DEFAULT);
    }

    public void reloadWithCache(int cacheMode) {
        runOnMainThread(() -> this.reloadWithCacheMode(cacheMode));
    }

    public void loadUrlWithReferer(String url, String referer) {
        HashMap<String, String> headers = new HashMap<>();
        // With a null referer, the header map stays empty and the URL loads with no extra headers.
        if (referer != null) {
            headers.put("Referer", referer);
        }
        getWebView().loadUrl(url, headers);
    }

    public void onResumeTimers() {
        runOnMainThread(this::resumeTimers);
    }

    public void setWebViewClient(WebViewClient webViewClient) {
        getWebView().setWebViewClient(webViewClient);
    }

    public void setWebChromeClient(WebChromeClient webChromeClient) {
        getWebView().setWebChromeClient(webChromeClient);
    }

    public void setListener(WebViewListener listener) {
        registerListener(listener);
    }

    @Override
    protected int getCurrentIndex() {
        return getHistoryList().getCurrentIndex();
    }

    @Override
    public String getCurrentUrl() {
        final WebHistoryItem currentItem = getHistoryList().getCurrentItem();
        // An empty history has no current item, so null is returned instead of a URL.
        if (currentItem == null) {
            return null;
        }
        // The history URL goes through StringUtils.stripFragment before it is returned.
        return StringUtils.stripFragment(currentItem.getUrl());
    }

    @Override
    protected String getUrlAt(int index) {
        WebHistoryItem historyItem = getHistoryList().getItemAtIndex(index);
        // An index outside the list gives no item, and null is returned.
        if (historyItem == null) {
            return null;
        }
        return StringUtils.stripFragment(historyItem.getUrl());
    }

    @Override
    protected void goBackOrForward(int steps) {
        // The sign is flipped, so steps of 1 calls goBackOrForward(-1) and moves one entry back,
        // while steps of -2 moves two entries forward.
        getWebView().goBackOrForward(-steps);
    }
}
