package com.brisalor.miocc;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import app.tauri.plugin.PluginManager;

import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Launches the app as Android does, with a file-backed MediaStore, and makes the page's bridge
 * calls as the page makes them: on a thread of their own, then the main thread runs what they post.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    FileMediaStore media;
    ActivityController<MainActivity> controller;
    MainActivity activity;
    MainActivity.MioCCShareBridge bridge;

    @Before
    public void launch() {
        media = Robolectric.setupContentProvider(FileMediaStore.class, "media");
        // Static state outlives a test, so it is cleared before each launch.
        PluginManager.b = null;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Runs the posted start URL load.
        idle();
        bridge = (MainActivity.MioCCShareBridge) shadowOf(activity.webView).getJavascriptInterface("MioCCShare");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void page(Runnable call) throws InterruptedException {
        // Bridge calls arrive off the main thread; after join, idle runs whatever the call posted.
        Thread thread = new Thread(call);
        thread.start();
        thread.join();
        idle();
    }

    Uri addFile(String name, String type, byte[] bytes) throws Exception {
        ContentValues values = new ContentValues();
        values.put("_display_name", name);
        values.put("mime_type", type);
        // The "external" Files URI uses the "media" authority that FileMediaStore serves.
        Uri uri = activity.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
        try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
            out.write(bytes);
        }
        return uri;
    }

    byte[] read(Uri uri) throws Exception {
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    /** The page asks for files in this mode; returns the picker's or the camera's request. */
    ShadowActivity.IntentForResult ask(String mode) throws Exception {
        page(() -> bridge.pickLargeFiles(mode));
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(request);
        return request;
    }

    /** Picks the file with the document picker, as the page asks, and returns the input id. */
    String pick(Uri uri) throws Exception {
        shadowOf(activity).receiveResult(ask("files").intent, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
        return lastEvent().getString("id");
    }

    /** The detail of the last event that the page received. */
    JSONObject lastEvent() throws Exception {
        String script = shadowOf(activity.webView).getLastEvaluatedJavascript();
        // 8 is the length of "detail: ". This depends on the exact text that dispatch builds.
        return new JSONObject(script.substring(script.indexOf("detail: ") + 8, script.lastIndexOf(" }")));
    }

    /** Waits for the job's last event. */
    JSONObject awaitJob(String jobId) throws Exception {
        // 1200 tries of 50 ms allow about 60 seconds.
        for (int i = 0; i < 1200; i++) {
            idle();
            JSONObject event = lastEvent();
            // optString because picked-file events carry no jobId.
            if (event.optString("jobId").equals(jobId) && !event.getString("status").equals("running")) {
                return event;
            }
            Thread.sleep(50);
        }
        fail("job " + jobId + " did not end");
        return null;
    }
}
