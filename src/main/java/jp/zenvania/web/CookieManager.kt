/*
 * Returns the WebView cookie store's cookies for a URL, or null if it has none.
 */
package jp.zenvania.web

class CookieManager : ICookieManager {
    override fun getCookieString(urlStr: String): String? {
        return android.webkit.CookieManager.getInstance().getCookie(urlStr)
    }
}
