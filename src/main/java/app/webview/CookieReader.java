package app.webview;

import android.webkit.CookieManager;

public final class CookieReader {
    public String getCookie2(String urlStr) {
        // CookieManager returns null when it holds no cookie for this URL.
        String cookie = CookieManager.getInstance().getCookie(urlStr);
        return cookie;
    }
}
