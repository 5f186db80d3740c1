/*
 * Receives the result of a WebView script evaluation and passes it to Rust.onEval, together with
 * the owning view's webViewId and the callback id fixed at construction.
 */
package com.brisalor.miocc;

import android.webkit.ValueCallback;

import kotlin.jvm.internal.Intrinsics;

public final class EvalValueCallback implements ValueCallback {

    public final RustWebView webView;
    public final int callbackId;

    public EvalValueCallback(RustWebView webView, int callbackId) {
        this.webView = webView;
        this.callbackId = callbackId;
    }

    @Override
    public final void onReceiveValue(Object obj) {
        String result = (String) obj;
        RustWebView rustWebView = this.webView;
        Intrinsics.checkNotNullParameter(rustWebView, "this$0");
        String viewId = rustWebView.webViewId;
        // A null result throws here, so Rust.onEval is never reached with a null string.
        Intrinsics.checkNotNull(result);
        Rust.onEval(viewId, this.callbackId, result);
    }
}
