/*
 * Base activity that ties the app to static state in the Tauri PluginManager. The constructor
 * attaches a TauriLifecycleObserver. onCreate stores the first created instance in PluginManager
 * and registers three activity-result launchers. The configuration, destroy, new-intent and
 * restart callbacks call the superclass first, then walk every PluginHandle in PluginManager.c and
 * read each handle's plugin.
 */
package com.brisalor.miocc;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.activity.result.contract.ActivityResultContracts;

import app.tauri.plugin.Plugin;
import app.tauri.plugin.PluginHandle;
import app.tauri.plugin.PluginManager;

import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

public abstract class TauriActivity extends WryActivity {
	public TauriActivity() {
		super();
		// Added in the constructor, so the observer receives the lifecycle from its first event.
		getLifecycle().addObserver(new TauriLifecycleObserver());
	}

	public final PluginManager getPluginManager() {
		// Reads a static field, so all instances see the same value.
		return PluginManager.a;
	}

	@Override
	public final boolean isFeatureEnabled() {
		return false;
	}

	public final void onConfigurationChanged(Configuration configuration) {
		Intrinsics.checkNotNullParameter(configuration, "newConfig");
		super.onConfigurationChanged(configuration);
		Iterator it = PluginManager.c.values().iterator();
		while (it.hasNext()) {
			Plugin plugin = ((PluginHandle) it.next()).a;
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the first created instance installs itself and the three results of
		// registerForActivityResult; later instances keep the existing state.
		if (PluginManager.b != null) {
			return;
		}
		PluginManager.b = this;
		// registerForActivityResult is called inside onCreate because it must run before the
		// activity is started, or it throws.
		PluginManager.d = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new K.h(2));
		// The middle result of registerForActivityResult is not stored; it is called for its effect
		// only, and the order of the three calls is kept.
		registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), new K.h(3));
		PluginManager.e = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new K.h(4));
	}

	public final void onDestroy() {
		super.onDestroy();
		Iterator it = PluginManager.c.values().iterator();
		while (it.hasNext()) {
			Plugin plugin = ((PluginHandle) it.next()).a;
			plugin.getClass();
		}
	}

	public final void onNewIntent(Intent intent) {
		Intrinsics.checkNotNullParameter(intent, "intent");
		super.onNewIntent(intent);
		Iterator it = PluginManager.c.values().iterator();
		while (it.hasNext()) {
			Plugin plugin = ((PluginHandle) it.next()).a;
		}
	}

	public final void onRestart() {
		super.onRestart();
		Iterator it = PluginManager.c.values().iterator();
		while (it.hasNext()) {
			Plugin plugin = ((PluginHandle) it.next()).a;
			plugin.getClass();
		}
	}
}
