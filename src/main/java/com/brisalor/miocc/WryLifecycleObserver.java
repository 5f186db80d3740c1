package com.brisalor.miocc;

import androidx.lifecycle.u_2;

/**
 * Forwards each lifecycle callback to exactly one native Rust entry point, except b, which calls
 * create before wryCreate.
 */
public final class WryLifecycleObserver implements androidx.lifecycle.f_2 {
    public static final WryLifecycleObserver INSTANCE = new WryLifecycleObserver();

    public final void a(u_2 owner) {
        Rust.resume();
    }

    /**
     * create runs before wryCreate, so the wry setup follows general native setup.
     */
    public final void b(u_2 owner) {
        Rust.create();
        Rust.wryCreate();
    }

    public final void d(u_2 owner) {
        Rust.pause();
    }

    public final void e(u_2 owner) {
        Rust.start();
    }

    public final void f(u_2 owner) {
        Rust.stop();
    }
}
