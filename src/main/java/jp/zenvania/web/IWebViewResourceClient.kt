/*
 * Receives a WebView's loading events: URL overrides, intercepted requests, page start and finish,
 * and load errors.
 */
package jp.zenvania.web

import android.webkit.WebResourceResponse

/**
 * WebViewのクライアントのListener
 */
interface IWebViewResourceClient {
    fun urlLoading(url: String): Boolean
    fun interceptRequest(urlStr: String): WebResourceResponse?
    fun onPageStarted(urlStr: String)
    fun onLoadFinished(urlStr: String)
    fun onReceivedError(errorCode: Int, description: String, failingUrlStr: String)
}
