package com.brisalor.miocc;

import android.content.Context;
import android.webkit.WebView;

/**
 * The shell's web view. Loads reach it on the main thread through WebViewLoadTask; script results
 * go back to the native core through EvalValueCallback.
 */
public final class RustWebView extends WebView {
    public final String webViewId;

    public RustWebView(Context context, String id) {
        super(context);
        this.webViewId = id;
        // Needed for the bridge and for the events that dispatch sends.
        getSettings().setJavaScriptEnabled(true);
    }

    public final void loadUrlMainThread(String url) {
        // post runs on the view's thread, so callers may be on any thread.
        post(new WebViewLoadTask(this, url, 0));
    }

    public final void loadHTMLMainThread(String html) {
        post(new WebViewLoadTask(this, html, 1));
    }

    /**
     * Runs a script for the core; its result reaches Rust.onEval with this view's id and callbackId.
     */
    public final void evalScript(int callbackId, String script) {
        // evaluateJavascript must be called on the UI thread.
        evaluateJavascript(script, new EvalValueCallback(this, callbackId));
    }
}
