package com.brisalor.miocc;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import androidx.activity.ComponentActivity;

/**
 * Base activity of the shell: the native core follows its lifecycle through WryLifecycleObserver,
 * and its content is a RustWebView that loads the app's start URL.
 */
public abstract class WryActivity extends ComponentActivity {
    public static final String START_URL = "https://tauri.localhost/";

    private RustWebView rustWebView;

    public WryActivity() {
        // Added in the constructor so the observer sees ON_CREATE.
        getLifecycle().addObserver(WryLifecycleObserver.INSTANCE);
    }

    /**
     * While true, the back key goes back in the web view.
     */
    public abstract boolean isFeatureEnabled();

    /**
     * Hands the new web view to the subclass before the start URL loads.
     */
    public void onWebViewCreate(WebView webView) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rustWebView = new RustWebView(this, "main");
        rustWebView.setWebViewClient(new RustWebViewClient());
        rustWebView.setWebChromeClient(new RustWebChromeClient(this));
        setContentView(rustWebView);
        // Before the load, because a JavaScript interface takes effect only on the next page load.
        onWebViewCreate(rustWebView);
        rustWebView.loadUrlMainThread(START_URL);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Without canGoBack, the key falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && isFeatureEnabled() && rustWebView.canGoBack()) {
            rustWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
