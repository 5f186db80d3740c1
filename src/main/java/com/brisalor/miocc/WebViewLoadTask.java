package com.brisalor.miocc;

import kotlin.jvm.internal.Intrinsics;

/**
 * Kind 0 loads value as a URL; any other kind loads it as inline HTML.
 */
public final class WebViewLoadTask implements Runnable {

    public final int kind;
    public final RustWebView webView;
    public final String value;

    public WebViewLoadTask(RustWebView rustWebView, String str, int i) {
        this.kind = i;
        this.webView = rustWebView;
        this.value = str;
    }

    @Override
    public final void run() {
        int i = this.kind;
        String str = this.value;
        RustWebView rustWebView = this.webView;
        switch (i) {
            case 0:
                Intrinsics.checkNotNullParameter(rustWebView, "this$0");
                Intrinsics.checkNotNullParameter(str, "$url");
                rustWebView.loadUrl(str);
                return;
            default:
                Intrinsics.checkNotNullParameter(rustWebView, "this$0");
                Intrinsics.checkNotNullParameter(str, "$html");
                // With a null encoding, loadData expects percent-encoding for characters outside
                // safe URL characters, so a raw "#" or "%" can truncate or alter the page.
                rustWebView.loadData(str, "text/html", null);
                return;
        }
    }
}
