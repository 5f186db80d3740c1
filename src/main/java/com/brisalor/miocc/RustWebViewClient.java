package com.brisalor.miocc;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Retries a main-frame load that was refused with a connect error: it is stopped and loaded again,
 * and the next intercepted request loads it once more through IntentOrUrlTask. A URL that was the
 * last one intercepted is not retried, so a retry that fails again ends there.
 */
public final class RustWebViewClient extends WebViewClient {
    private volatile String lastInterceptedUrl;
    private volatile String pendingUrl;

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Called on a background thread, hence the volatile fields.
        lastInterceptedUrl = request.getUrl().toString();
        String url = pendingUrl;
        if (url != null) {
            pendingUrl = null;
            // Posted because the view must be used on the UI thread.
            view.post(new IntentOrUrlTask(view, url, 1));
        }
        return null;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        String url = request.getUrl().toString();
        // Only main-frame connect errors are retried. A URL that was already intercepted once is
        // not, which ends the retries.
        if (request.isForMainFrame() && error.getErrorCode() == ERROR_CONNECT && !url.equals(lastInterceptedUrl)) {
            view.stopLoading();
            pendingUrl = url;
            view.loadUrl(url);
        }
    }
}
