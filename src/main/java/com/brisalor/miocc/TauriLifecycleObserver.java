/*
 * Lifecycle observer attached by the TauriActivity constructor. On resume, pause and stop it walks
 * every PluginHandle in PluginManager.c and reads each handle's plugin, the same pass
 * TauriActivity makes in its own callbacks.
 */
package com.brisalor.miocc;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import app.tauri.plugin.Plugin;
import app.tauri.plugin.PluginHandle;
import app.tauri.plugin.PluginManager;

public final class TauriLifecycleObserver implements DefaultLifecycleObserver {
    public final void onResume(LifecycleOwner owner) {
        for (PluginHandle pluginHandle : PluginManager.c.values()) {
            Plugin plugin = pluginHandle.a;
        }
    }

    public final void onPause(LifecycleOwner owner) {
        for (PluginHandle pluginHandle : PluginManager.c.values()) {
            Plugin plugin = pluginHandle.a;
        }
    }

    public final void onStop(LifecycleOwner owner) {
        for (PluginHandle pluginHandle : PluginManager.c.values()) {
            Plugin plugin = pluginHandle.a;
        }
    }
}
