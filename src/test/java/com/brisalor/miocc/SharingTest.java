/*
 * Checks sharing from the page: Base64 bytes are saved as an output and sent through a chooser, a
 * saved output can be opened or shared again by its id, and text that is not Base64 stops before
 * anything is saved.
 */
package com.brisalor.miocc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SharingTest extends AppTest {
    /** The intent inside the chooser that the activity started, with read permission. */
    Intent chosen(String action) {
        // Takes the next started activity, which must be a chooser; masking the flags checks the
        // read grant bit whatever other flags are set.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent intent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, intent.getAction());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    @Test
    public void sharedBytesAreSavedAndSentThenOpenedAndSharedAgain() throws Exception {
        // An empty type is passed, yet the send intent is expected to carry text/plain for the
        // note.txt name.
        page(() -> bridge.shareBytes("aGVsbG8gTWlvQ0M=", "note.txt", ""));
        // Only one output exists at this point, so the first key is its id.
        String id = activity.savedOutputs.keySet().iterator().next();
        Uri uri = activity.savedOutputs.get(id).uri;
        assertEquals("hello MioCC", new String(read(uri), "UTF-8"));
        Intent send = chosen(Intent.ACTION_SEND);
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("text/plain", send.getType());

        page(() -> bridge.openSavedOutput(id));
        Intent view = chosen(Intent.ACTION_VIEW);
        assertEquals(uri, view.getData());
        assertEquals("text/plain", view.getType());
        page(() -> bridge.shareSavedOutput(id));
        assertEquals(uri, chosen(Intent.ACTION_SEND).getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void textThatIsNotBase64SavesNothing() throws Exception {
        page(() -> bridge.shareBytes("not base64!", "note.txt", "text/plain"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("SHARE ERROR: "));
        assertTrue(media.rows.isEmpty());
        assertTrue(activity.savedOutputs.isEmpty());
    }
}
