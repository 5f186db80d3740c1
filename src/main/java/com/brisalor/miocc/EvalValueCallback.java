package com.brisalor.miocc;

import android.webkit.ValueCallback;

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
        int i = RustWebView.VIEW_FLAG;
        RustWebView rustWebView = this.webView;
        E1.e_2.e("this$0", rustWebView);
        String str2 = rustWebView.webViewId;
        E1.e_2.b(str);
        Rust.onEval(str2, this.callbackId, str);
    }
}
