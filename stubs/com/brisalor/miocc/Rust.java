// Plain stand-in for the app's native core: each entry point writes one log line and does
// nothing else.
package com.brisalor.miocc;

import android.util.Log;

public final class Rust {
    private static final String TAG = "Rust";

    private Rust() {}

    public static void create() {
        Log.i(TAG, "create");
    }

    public static void wryCreate() {
        Log.i(TAG, "wryCreate");
    }

    public static void start() {
        Log.i(TAG, "start");
    }

    public static void resume() {
        Log.i(TAG, "resume");
    }

    public static void pause() {
        Log.i(TAG, "pause");
    }

    public static void stop() {
        Log.i(TAG, "stop");
    }

    public static void onEval(String viewId, int callbackId, String result) {
        Log.i(TAG, "onEval " + viewId + " " + callbackId + " " + result);
    }
}
