/*
 * Checks that launching the activity calls the Rust entry points in lifecycle order, installs a
 * RustWebView as the content view with the MioCC share interface and the start URL, and fills the
 * plugin manager's activity and launcher fields, then walks the rest of the lifecycle.
 */
package com.brisalor.miocc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.ViewGroup;

import app.tauri.plugin.PluginHandle;
import app.tauri.plugin.PluginManager;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class LaunchTest extends AppTest {
    /**
     * Messages logged under the Rust tag, one per Rust entry point called, in call order.
     */
    static List<String> rustLog() {
        return ShadowLog.getLogsForTag("Rust").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void launchJoinsTheShellAndFollowsTheLifecycle() {
        assertEquals(List.of("create", "wryCreate", "start", "resume"), rustLog());
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(activity.webView, content.getChildAt(0));
        assertTrue(activity.webView instanceof RustWebView);
        assertNotNull(shadowOf(activity.webView).getJavascriptInterface("MioCCShare"));
        System.out.println("Web view loaded: " + shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals(WryActivity.START_URL, shadowOf(activity.webView).getLastLoadedUrl());
        assertSame(activity, PluginManager.b);
        assertNotNull(PluginManager.d);
        assertNotNull(PluginManager.e);

        // Replaces the handle map with one that counts each values() call, to tell how many
        // lifecycle callbacks walk the registered plugins; nine are expected over the steps below.
        int[] walks = {0};
        PluginManager.c = new LinkedHashMap<>() {
            @Override
            public Collection<PluginHandle> values() {
                walks[0]++;
                return super.values();
            }
        };
        controller.pause().stop();
        controller.restart().resume();
        controller.newIntent(new Intent());
        controller.configurationChange(new Configuration());
        controller.pause().stop().destroy();
        // Restart adds start and resume, while the new intent, configuration change and destroy
        // add no Rust line.
        assertEquals(List.of("create", "wryCreate", "start", "resume", "pause", "stop", "start", "resume", "pause", "stop"), rustLog());
        assertEquals(9, walks[0]);
    }
}
