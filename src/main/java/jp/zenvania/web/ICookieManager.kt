/*
 * Reads the cookie string for a URL; CookieManager implements it.
 */
package jp.zenvania.web

interface ICookieManager {
    fun getCookieString(urlStr: String): String?
}
