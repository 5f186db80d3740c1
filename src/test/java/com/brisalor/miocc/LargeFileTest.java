/*
 * Drives the large-file jobs end to end: each test adds a file, picks it to get an input id,
 * starts an encrypt or decrypt job through the bridge, waits for its final JSON, and reads any
 * saved output back through its URI. A decrypt takes the saved encrypted output as its input.
 */
package com.brisalor.miocc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode gives real bitmap encoding and decoding, which the thumbnail test needs to
 * build a PNG and measure the returned JPEG.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LargeFileTest extends AppTest {
    /**
     * Starts the job from the page side and blocks until the job with this id reports its final
     * JSON.
     */
    JSONObject run(String jobId, String inputId, String mode, String password) throws Exception {
        page(() -> bridge.startLargeJob(jobId, inputId, mode, password));
        return awaitJob(jobId);
    }

    /**
     * Maps a finished job's savedId to the URI the activity recorded for that output.
     */
    Uri saved(JSONObject done) {
        return activity.savedOutputs.get(done.optString("savedId")).uri;
    }

    @Test
    public void encryptedFileDecryptsToTheSameBytes() throws Exception {
        // Two full blocks plus 1000 bytes, so the container must end with block 2 of length 1000
        // and an END line counting 3 blocks; the fixed seed keeps the bytes the same each run.
        byte[] plain = new byte[MainActivity.LARGE_BLOCK_SIZE * 2 + 1000];
        new Random(7).nextBytes(plain);
        String input = pick(addFile("notes.bin", "application/octet-stream", plain));

        JSONObject encrypted = run("e1", input, "encrypt", "secret");
        assertEquals("done", encrypted.getString("status"));
        assertEquals("notes.bin.miocc", encrypted.getString("name"));
        assertEquals(plain.length, encrypted.getLong("processed"));
        String text = new String(read(saved(encrypted)), "UTF-8");
        assertTrue(text.startsWith(activity.headerMagic + "\nHEADER:"));
        assertTrue(text.contains("\nBLOCK:2:1000:"));
        assertTrue(text.contains("\nEND:3:"));

        JSONObject decrypted = run("d1", pick(saved(encrypted)), "decrypt", "secret");
        assertEquals("done", decrypted.getString("status"));
        assertEquals("notes.bin", decrypted.getString("name"));
        assertArrayEquals(plain, read(saved(decrypted)));
        assertEquals("", decrypted.getString("thumbnail"));
    }

    @Test
    public void decryptedImageCarriesAThumbnail() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 400 by 300 PNG, so the thumbnail's width must come out below 400.
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        JSONObject encrypted = run("e1", pick(addFile("photo.png", "image/png", png.toByteArray())), "encrypt", "pw");
        assertEquals("", encrypted.getString("thumbnail"));
        JSONObject decrypted = run("d1", pick(saved(encrypted)), "decrypt", "pw");
        assertEquals("image/png", decrypted.getString("type"));
        String thumbnail = decrypted.getString("thumbnail");
        assertTrue(thumbnail.startsWith("data:image/jpeg;base64,"));
        // The data URL prefix is 23 characters, so the substring is the Base64 JPEG body.
        byte[] jpeg = Base64.decode(thumbnail.substring(23), 0);
        assertTrue(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth() < 400);
    }

    @Test
    public void failedJobsReportAndLeaveNoOutput() throws Exception {
        String input = pick(addFile("a.txt", "text/plain", "hello".getBytes("UTF-8")));
        JSONObject notV3 = run("d0", input, "decrypt", "pw");
        assertEquals("error", notV3.getString("status"));
        assertEquals("Not a MioCC V3 large file", notV3.getString("message"));

        JSONObject encrypted = run("e1", input, "encrypt", "right");
        // Row count after one good encrypt; the failed and cancelled jobs below must leave it
        // unchanged.
        int rows = media.rows.size();
        JSONObject wrong = run("d1", pick(saved(encrypted)), "decrypt", "wrong");
        assertEquals("error", wrong.getString("status"));
        assertEquals(rows, media.rows.size());

        // Cancelling e2 before it starts makes that run end as cancelled, and the activity's
        // pending cancel id is cleared afterwards.
        page(() -> bridge.cancelLargeJob("e2"));
        JSONObject cancelled = run("e2", input, "encrypt", "pw");
        assertEquals("cancelled", cancelled.getString("status"));
        assertEquals(rows, media.rows.size());
        assertNull(activity.cancelledJobId);

        JSONObject unknown = run("e3", "no-such-input", "encrypt", "pw");
        assertEquals("error", unknown.getString("status"));
    }
}
