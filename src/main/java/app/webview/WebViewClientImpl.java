/*
 * Routes WebView client callbacks to a WebViewCallbacks bridge and hides the view when a page load
 * fails. onPageStarted clears the pageFailed flag, main-frame errors set it, and onPageFinished
 * reads it to decide visibility. Both forms of shouldOverrideUrlLoading and of
 * shouldInterceptRequest end in the string-based handling, and the request-based onReceivedError
 * feeds the older overload.
 */
package app.webview;

import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.resource.Environment;

import web.WebViewCallbacks;

public class WebViewClientImpl extends WebViewClient {
    private boolean pageFailed;
    private WebViewCallbacks bridge;

    public WebViewClientImpl(WebViewCallbacks bridge, WebView webView) {
        this.bridge = bridge;
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        super.onFormResubmission(view, dontResend, resend);
        // After the base handling, the current URL is loaded again, so a resubmission prompt
        // becomes a fresh load of the page.
        view.loadUrl(view.getUrl());
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        Log.d("WebView", "onLoadResource: " + url);
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        Log.d("WebView", "onPageCommitVisible: " + url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // On a failed load, the view is hidden before the bridge sees the finish. On a successful
        // load, the view is shown only after the bridge call.
        if (pageFailed) {
            view.setVisibility(View.GONE);
        }
        bridge.onPageFinished(url);
        if (!pageFailed) {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        bridge.onPageStarted(url);
        // The flag is cleared for each new load, so an error on the previous page does not hide
        // the next one.
        pageFailed = false;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        pageFailed = true;
        bridge.onReceivedError(errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        // Debug builds proceed with the auth request, and every other build cancels it, so the
        // challenge fails there.
        if (Environment.instance.isDebugBuild()) {
            handler.proceed("", "");
        } else {
            handler.cancel();
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        // Errors on subresources are ignored. Only main-frame responses reach the bridge, with
        // their URL, status code and headers.
        if (!request.isForMainFrame()) {
            return;
        }
        bridge.onHttpError(request.getUrl().toString(), errorResponse.getStatusCode(), errorResponse.getResponseHeaders());
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        Log.d("WebView", "onRenderProcessGone: " + detail.toString());
        return super.onRenderProcessGone(view, detail);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Only main-frame errors are passed on, so a failing subresource neither sets pageFailed
        // nor hides the view.
        if (request.isForMainFrame()) {
            onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return shouldInterceptRequest(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return bridge.shouldOverrideUrl(request.getUrl().toString());
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse response = bridge.interceptRequest(url);
        // When the bridge returns null, the base behaviour takes over and WebView loads the URL
        // itself.
        if (response == null) {
            return super.shouldInterceptRequest(view, url);
        }
        return response;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return bridge.shouldOverrideUrl(url);
    }
}
