/*
 * Checks each way the page gathers inputs, through AppTest's launched activity and FileMediaStore:
 * a multi-select document pick, a cancelled pick, photo and video capture, a cancelled capture,
 * and opening a picked file. Each test makes the bridge call from a page thread, delivers the
 * picker or camera result with Robolectric's receiveResult, and then checks largeInputs, the
 * MediaStore rows and the last event dispatched to the page.
 */
package com.brisalor.miocc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class InputsTest extends AppTest {
    @Test
    public void pickedFilesAreAddedOnceEachAndTheCancelAddsNothing() throws Exception {
        Uri first = addFile("one.txt", "text/plain", new byte[3]);
        Uri second = addFile("two.pdf", "application/pdf", new byte[5]);
        ShadowActivity.IntentForResult request = ask("files");
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.getAction());
        Intent data = new Intent().setData(second);
        // second is both the data Uri and a clip item, so this checks that a Uri listed twice is
        // added once, giving two inputs rather than three.
        data.setClipData(ClipData.newRawUri("", first));
        data.getClipData().addItem(new ClipData.Item(second));
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
        idle();
        assertEquals(2, activity.largeInputs.size());
        // The last event is for second, which confirms that clip items are reported in order.
        JSONObject event = lastEvent();
        MainActivity.LargeFileRef ref = activity.largeInputs.get(event.getString("id"));
        assertEquals(second, ref.uri);
        assertEquals("two.pdf", event.getString("name"));
        assertEquals("application/pdf", event.getString("type"));
        assertEquals(5, event.getLong("size"));

        // A cancelled result is ignored even when it carries a Uri.
        shadowOf(activity).receiveResult(ask("files").intent, Activity.RESULT_CANCELED, new Intent().setData(first));
        idle();
        assertEquals(2, activity.largeInputs.size());
    }

    @Test
    public void photoCaptureAddsTheCameraOutput() throws Exception {
        // The mixed case checks that the mode match ignores case.
        ShadowActivity.IntentForResult request = ask("Photo");
        assertEquals("android.media.action.IMAGE_CAPTURE", request.intent.getAction());
        Uri output = request.intent.getParcelableExtra("output");
        assertEquals(activity.pendingUri, output);
        // The capture's MediaStore row exists before the camera returns, and its Uri is the one
        // passed to the camera.
        assertTrue(media.rows.containsKey(ContentUris.parseId(output)));
        // The camera returns no data; the input comes from pendingUri alone.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        idle();
        JSONObject event = lastEvent();
        assertEquals("image/jpeg", event.getString("type"));
        assertTrue(event.getString("name").matches("MioCC_photo_\\d+\\.jpg"));
        assertEquals(output, activity.largeInputs.get(event.getString("id")).uri);
        assertNull(activity.pendingUri);
    }

    @Test
    public void cancelledCaptureDeletesItsEntryAndVideoIsMp4() throws Exception {
        ShadowActivity.IntentForResult request = ask("photo");
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        idle();
        // Cancelling deletes the row created for the capture, so no empty entry stays in storage.
        assertTrue(media.rows.isEmpty());
        assertNull(activity.pendingUri);
        assertEquals("", activity.captureMode);
        assertTrue(activity.largeInputs.isEmpty());

        request = ask("video");
        assertEquals("android.media.action.VIDEO_CAPTURE", request.intent.getAction());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        idle();
        // With no picked name, the video type is derived from the capture mode.
        assertEquals("video/mp4", lastEvent().getString("type"));
    }

    @Test
    public void openingAPickedFileStartsAViewChooser() throws Exception {
        Uri uri = addFile("one.txt", "text/plain", new byte[3]);
        String id = pick(uri);
        page(() -> bridge.openLargeFile(id));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(uri, view.getData());
        assertEquals("text/plain", view.getType());
        // The view intent must carry the read grant, or the receiving app could not open the
        // content Uri.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
}
