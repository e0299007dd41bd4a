/*
 * Wraps one WebView together with its Window and a SharedPreferences store. The constructor
 * applies a stored hardware-acceleration choice to the window, defaulting to on. setWebView must
 * run before any method that touches the view, since the field stays null until then and that call
 * also applies the view settings. Calls that change the view go through execute, which posts them
 * to the main looper, while getters such as getUrl and canGoBack read the view on the calling
 * thread. JavaScript helpers wrap a function name in a typeof guard so a missing page function is
 * skipped.
 */
package jp.zenvania.web;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.zenvania.R;

import org.jetbrains.annotations.NotNull;

public final class WebViewHelper implements IWebViewHelper {
    @NotNull
    private final String IS_HARDWARE_ACCELERATED_KEY = "isHardwareAccelerated";
    @NotNull
    private WebView webView;
    @NotNull
    private SharedPreferences sp;
    @NotNull
    private Window window;
    @NotNull
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public WebViewHelper(
            @NotNull Window window,
            @NotNull SharedPreferences sp
    ) {
        this.window = window;
        this.sp = sp;
        this.reflectHardwareAcceleration();

    }

    /**
     * Only stores the choice; the window flag is applied by the constructor, so a new value takes
     * effect the next time a helper is built.
     */
    public void updateHardwareAcceleration(boolean isHardwareAccelerated) {
        sp.edit().putBoolean(IS_HARDWARE_ACCELERATED_KEY, isHardwareAccelerated).apply();
    }

    /**
     * Reports the view's actual state, which can differ from the stored preference until the next
     * construction.
     */
    public boolean isHardwareAccelerated() {
        return getWebView().isHardwareAccelerated();
    }

    private void reflectHardwareAcceleration() {
        boolean isHardwareAccelerated = sp.getBoolean(IS_HARDWARE_ACCELERATED_KEY, true);
        reflectHardwareAcceleration(isHardwareAccelerated);
    }

    private void reflectHardwareAcceleration(boolean isHardwareAccelerated) {
    if (isHardwareAccelerated) {
        window.addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    } else {
        window.clearFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }
    }

    public String getUrl(){
        return getWebView().getUrl();
    }

    /**
     * The callback receives the script's result as a JSON string once the posted task has run.
     */
    public void evaluateJavascript(String  script,ValueCallback<String> callback){
        execute(() -> getWebView().evaluateJavascript(script, callback));
    }

    public void pauseTimers(){
        execute(() -> getWebView().pauseTimers());
    }

    public void resumeTimers(){
        execute(() -> getWebView().resumeTimers());
    }

    public void evaluateJSFunc(String func, ValueCallback<String> callback) {
        this.evaluateJSFunc(func, "", callback);
    }

    public void evaluateJSFunc(String func, String arg, ValueCallback<String> callback) {
        // Example: func window.onblur with an empty arg gives if (typeof window.onblur ===
        // 'function') window.onblur(). arg is pasted in as JavaScript source, so a string argument
        // must carry its own quotes, and a null arg would print as null.
        String script = String.format("if (typeof %s === 'function') %s(%s)", func, func, arg);
        this.evaluateJavascript(script, callback);
    }

    /**
     * A null callback means the script's result is discarded.
     */
    public void pauseJS() {
        this.evaluateJSFunc("window.onblur", null);
    }

    public void resumeJS() {
        this.evaluateJSFunc("window.onfocus", null);
    }

    /**
     * Runs on each setWebView, clearing the view's memory and disk cache every time.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebView webView = getWebView();
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        // 開発・デバッグ環境以外ではfalseにして
        // chrome devtoolsなどでのデバッグを不可にする
        WebView.setWebContentsDebuggingEnabled(false);

        // キャッシュの初期化
        webView.clearCache(true);

        WebSettings settings = webView.getSettings();

        // Web上に記述されたJS実行許可
        settings.setJavaScriptEnabled(true);

        // Webページ上の画像を自動的に読み込ませるかどうか
        settings.setLoadsImagesAutomatically(true);

        // ネットワーク上にある画像をブロックするかどうかの設定
        settings.setBlockNetworkImage(false);

        // Enables localStorage and sessionStorage for pages.
        settings.setDomStorageEnabled(true);

        // webストレージ有効化
        settings.setDatabaseEnabled(true);

        // ページ全体のサイズに合わせてWebViewに収める
        settings.setLoadWithOverviewMode(true);

        //  広いビューポートを取得する
        settings.setUseWideViewPort(true);

        // ページのテキスト自体のサイズ変更率
        settings.setTextZoom(100);

        // ファイルURLからのファイルアクセスを許可
        settings.setAllowFileAccessFromFileURLs(true);

        // httpsページ上でのhttpコンテンツ読み込みを許可しない
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        // 過スクロール無効
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /**
     * Must be called before any other view method; swapping in a new view reruns initWebView on it
     * but does not move clients set earlier through setUIClient or setResourceClient.
     */
    public void setWebView(WebView webView) {
        this.webView = webView;
        initWebView();
    }

    @NotNull
    public WebView getWebView() {
        return this.webView;
    }

    public void setUIClient(WebChromeClient client) {
        this.getWebView().setWebChromeClient(client);
    }

    public void setResourceClient(WebViewClient client) {
        this.getWebView().setWebViewClient(client);
    }

    /**
     * Runs directly on the calling thread rather than through execute.
     */
    public void load(String url, String postData) {
        // postDataは使用しない
        this.webView.loadUrl(url);
    }

    public void reload() {
        this.reload(WebSettings.LOAD_DEFAULT);
    }

    /**
     * The cache mode is set at once on the calling thread and stays on the settings for later
     * loads too, while the reload itself is posted.
     */
    public void reload(int cacheMode) {
        this.getWebView().getSettings().setCacheMode(cacheMode);
        execute(() -> this.getWebView().reload());
    }

    /**
     * Both steps go through the same main-looper handler, so the WebView pause runs before
     * window.onblur is called in the page; onResume keeps the same order.
     */
    public void onPause() {
        execute(() -> getWebView().onPause());
        this.pauseJS();
    }

    public void onResume() {
        execute(() -> getWebView().onResume());
        this.resumeJS();
    }

    public boolean canGoBack() {
        return this.getWebView().canGoBack();
    }

    public void goBack() {
        execute(() -> getWebView().goBack());
    }

    /**
     * Always posts, even when already on the main thread, so the runnable runs later and never
     * inside the caller's stack.
     */
    @Override
    public void execute(@NotNull Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static int getLayoutResourceId() {
        return R.layout.activity_webview;
    }
}
