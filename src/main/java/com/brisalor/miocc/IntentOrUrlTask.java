/*
 * Runnable that defers one of two UI actions, chosen by kind: kind 0 opens a file reference
 * through a system chooser, and every other kind loads a URL into a WebView. Owner and payload are
 * untyped and cast inside run, so a caller must pair the kind with matching types or run fails
 * with ClassCastException.
 */
package com.brisalor.miocc;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import kotlin.jvm.internal.Intrinsics;

public final class IntentOrUrlTask implements Runnable {

    public final int kind;
    public final KeyEvent.Callback owner;
    public final Object payload;

    public IntentOrUrlTask(KeyEvent.Callback owner, Object payload, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.owner;
                MainActivity.LargeFileRef ref = (MainActivity.LargeFileRef) this.payload;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                Intrinsics.checkNotNullParameter(ref, "$ref");
                Intent viewIntent = new Intent("android.intent.action.VIEW");
                viewIntent.setDataAndType(ref.uri, ref.mimeType);
                // The read grant lets the app picked in the chooser read the content URI.
                viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mainActivity.startActivity(Intent.createChooser(viewIntent, "Open MioCC file"));
                return;
            default:
                // Every kind other than 0 expects owner to be a WebView and payload a String URL;
                // kind 5, for example, also lands here.
                WebView webView = (WebView) this.owner;
                String url = (String) this.payload;
                Intrinsics.checkNotNullParameter(webView, "$view");
                Intrinsics.checkNotNullParameter(url, "$it");
                webView.loadUrl(url);
                return;
        }
    }
}
