package com.brisalor.miocc;

import androidx.lifecycle.u_2;

import app.tauri.plugin.Plugin;
import app.tauri.plugin.PluginHandle;
import app.tauri.plugin.PluginManager;

import java.util.Collection;

/**
 * Walks every registered plugin handle on three lifecycle callbacks without calling anything on
 * the plugins.
 */
public final class TauriLifecycleObserver implements androidx.lifecycle.f_2 {
    public final void a(u_2 owner) {
        for (PluginHandle pluginHandle : (Collection<PluginHandle>) PluginManager.c.values()) {
            Plugin plugin = pluginHandle.a;
        }
    }

    public final void d(u_2 owner) {
        for (PluginHandle pluginHandle : (Collection<PluginHandle>) PluginManager.c.values()) {
            Plugin plugin = pluginHandle.a;
        }
    }

    public final void f(u_2 owner) {
        for (PluginHandle pluginHandle : (Collection<PluginHandle>) PluginManager.c.values()) {
            Plugin plugin = pluginHandle.a;
        }
    }
}
