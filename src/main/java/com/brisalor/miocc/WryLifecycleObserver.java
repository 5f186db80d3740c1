package com.brisalor.miocc;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Forwards each lifecycle callback to exactly one native Rust entry point, except onCreate, which
 * calls create before wryCreate.
 */
public final class WryLifecycleObserver implements DefaultLifecycleObserver {
    public static final WryLifecycleObserver INSTANCE = new WryLifecycleObserver();

    public final void onResume(LifecycleOwner owner) {
        Rust.resume();
    }

    /**
     * create runs before wryCreate, so the wry setup follows general native setup.
     */
    public final void onCreate(LifecycleOwner owner) {
        Rust.create();
        Rust.wryCreate();
    }

    public final void onPause(LifecycleOwner owner) {
        Rust.pause();
    }

    public final void onStart(LifecycleOwner owner) {
        Rust.start();
    }

    public final void onStop(LifecycleOwner owner) {
        Rust.stop();
    }
}
