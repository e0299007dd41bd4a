/*
 * A WebChromeClient that logs each JavaScript console message, with its source line and file,
 * under the JSError tag.
 */
package jp.zenvania.web

import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebView

class WebViewUIClient(val webView: WebView) : WebChromeClient() {
    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        Log.d("JSError", consoleMessage.message() + " -- From line "
                + consoleMessage.lineNumber() + " of "
                + consoleMessage.sourceId())
        // Returning the superclass result keeps WebChromeClient's default handling of the message.
        return super.onConsoleMessage(consoleMessage)
    }
}
