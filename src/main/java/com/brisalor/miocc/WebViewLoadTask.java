/*
 * Runnable that loads content into a RustWebView: kind 0 loads value as a URL, and every other
 * kind loads it as an HTML string.
 */
package com.brisalor.miocc;

import kotlin.jvm.internal.Intrinsics;

public final class WebViewLoadTask implements Runnable {

    public final int kind;
    public final RustWebView webView;
    public final String value;

    public WebViewLoadTask(RustWebView webView, String value, int kind) {
        this.kind = kind;
        this.webView = webView;
        this.value = value;
    }

    @Override
    public final void run() {
        String content = this.value;
        RustWebView rustWebView = this.webView;
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(rustWebView, "this$0");
                Intrinsics.checkNotNullParameter(content, "$url");
                rustWebView.loadUrl(content);
                return;
            default:
                Intrinsics.checkNotNullParameter(rustWebView, "this$0");
                Intrinsics.checkNotNullParameter(content, "$html");
                // With a null encoding, loadData treats the data as percent-encoded rather than
                // base64, so a # or % in the HTML may need encoding.
                rustWebView.loadData(content, "text/html", null);
                return;
        }
    }
}
