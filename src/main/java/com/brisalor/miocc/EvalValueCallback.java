package com.brisalor.miocc;

import android.webkit.ValueCallback;

import kotlin.jvm.internal.Intrinsics;

/**
 * Sends a script result back to Rust, tagged with the view id and callbackId so the reply reaches
 * the request that created it.
 */
public final class EvalValueCallback implements ValueCallback {

    public final RustWebView webView;
    public final int callbackId;

    public EvalValueCallback(RustWebView rustWebView, int i) {
        this.webView = rustWebView;
        this.callbackId = i;
    }

    @Override
    public final void onReceiveValue(Object obj) {
        String str = (String) obj;
        RustWebView rustWebView = this.webView;
        Intrinsics.checkNotNullParameter(rustWebView, "this$0");
        String str2 = rustWebView.webViewId;
        Intrinsics.checkNotNull(str);
        Rust.onEval(str2, this.callbackId, str);
    }
}
