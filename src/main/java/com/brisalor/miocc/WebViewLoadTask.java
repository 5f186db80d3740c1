package com.brisalor.miocc;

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
                int i2 = RustWebView.VIEW_FLAG;
                E1.e_2.e("this$0", rustWebView);
                E1.e_2.e("$url", str);
                rustWebView.loadUrl(str);
                return;
            default:
                int i3 = RustWebView.VIEW_FLAG;
                E1.e_2.e("this$0", rustWebView);
                E1.e_2.e("$html", str);
                // With a null encoding, loadData expects percent-encoding for characters outside
                // safe URL characters, so a raw "#" or "%" can truncate or alter the page.
                rustWebView.loadData(str, "text/html", null);
                return;
        }
    }
}
