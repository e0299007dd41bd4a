/*
 * Adapts WebViewClient callbacks to an IWebViewResourceClient, converting request objects to URL
 * strings. This way the client sees one form for page starts, errors, URL overrides, request
 * interception and finished loads. A flag set by a forwarded error and cleared at the next page
 * start decides whether onPageFinished hides or shows the WebView.
 */
package jp.zenvania.web;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewResourceClient extends WebViewClient {
    private IWebViewResourceClient client;
    /**
     * True from a forwarded error until the next onPageStarted.
     */
    private boolean isShownErrorPage;

    public WebViewResourceClient(IWebViewResourceClient client, WebView webview) {
        this.client = client;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        isShownErrorPage = false;
        client.onPageStarted(url);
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
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        Log.d("WebView", "onRenderProcessGone: " + detail.toString());
        return super.onRenderProcessGone(view, detail);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        isShownErrorPage = true;
        client.onReceivedError(errorCode, description, failingUrl);
    }


    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
        // Only main-frame failures are forwarded, so errors in images or scripts neither notify
        // the client nor hide the page.
        if (req.isForMainFrame()) {
            onReceivedError(
                    view,
                    rerr.getErrorCode(),
                    rerr.getDescription().toString(),
                    req.getUrl().toString());
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView v, String url) {
        return client.urlLoading(url);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView v, WebResourceRequest request) {
        return client.urlLoading(request.getUrl().toString());
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

        // A null from the client falls back to the default handling, which lets WebView fetch the
        // URL itself; this callback runs off the main thread.
        WebResourceResponse response = client.interceptRequest(url);
        if (response == null) {
            return super.shouldInterceptRequest(view, url);
        }
        return response;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // The request's method and headers are dropped; only the URL reaches the client.
        return shouldInterceptRequest(view, request.getUrl().toString());
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onPageFinished(WebView v, String url) {

        // Hiding before and showing after the client callback means the client runs while an error
        // page is already hidden, and a good page becomes visible only after the client has
        // handled it.
        if (isShownErrorPage) {
            v.setVisibility(View.GONE);
        }

        client.onLoadFinished(url);

        if (!isShownErrorPage) {
            v.setVisibility(View.VISIBLE);
        }
    }
}
