/*
 * Reads the cookie string for a URL from the process-wide WebView CookieManager.
 */
package app.webview;

import android.webkit.CookieManager;

public final class CookieReader {
    public String getCookie(String urlStr) {
        return CookieManager.getInstance().getCookie(urlStr);
    }
}
