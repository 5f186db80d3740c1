/*
 * Runnable job that either processes a chunked, password-encrypted file or shares base64 data.
 * Kind 0 decrypts a selected file block by block into a new download output; for any mode other
 * than decrypt, it hands the work to MainActivity.runLargeEncrypt. Kind 1 decodes base64 text and
 * passes the bytes to the share bridge. Decryption reports progress through
 * MainActivity.emitLargeProgress, checks mainActivity.cancelledJobId before each line, and
 * discards the partly written output when it fails or is cancelled.
 */
package com.brisalor.miocc;

import android.net.Uri;
import android.util.Base64;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class LargeFileTask implements Runnable {

    /**
     * 0 for the decrypt-or-encrypt job, 1 for sharing; the constructor used decides which.
     */
    public final int kind;
    /**
     * Mode string for kind 0, base64 data for kind 1.
     */
    public final String payload;
    /**
     * A LargeFileRef for kind 0, a MioCCShareBridge for kind 1; it is cast back in run.
     */
    public final Object target;
    /**
     * Job id for kind 0, file name for kind 1.
     */
    public final String tag;
    /**
     * Password for kind 0, MIME type for kind 1.
     */
    public final String extra;
    public final MainActivity activity;

    public LargeFileTask(String base64, MainActivity.MioCCShareBridge mioCCShareBridge, String name, String mimeType, MainActivity mainActivity) {
        this.kind = 1;
        this.payload = base64;
        this.target = mioCCShareBridge;
        this.tag = name;
        this.extra = mimeType;
        this.activity = mainActivity;
    }

    /**
     * The mode "decrypt", in any letter case, selects decryption; any other value selects
     * encryption.
     */
    public LargeFileTask(String mode, MainActivity mainActivity, String jobId, MainActivity.LargeFileRef largeFileRef, String password) {
        this.kind = 0;
        this.payload = mode;
        this.activity = mainActivity;
        this.tag = jobId;
        this.target = largeFileRef;
        this.extra = password;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                String mode = this.payload;
                MainActivity mainActivity = this.activity;
                String jobId = this.tag;
                MainActivity.LargeFileRef largeFileRef = (MainActivity.LargeFileRef) this.target;
                String password = this.extra;
                if (mode.equalsIgnoreCase("decrypt")) {
                    // Holds the output to discard on failure. It stays null until the output
                    // exists, so a failure before then passes null to discardOutput.
                    MainActivity.PendingOutput pendingOutput = null;
                    try {
                        MainActivity.emitLargeProgress(mainActivity, jobId, "running", 0L, largeFileRef.size, "Preparing", null, null, 480);
                        InputStream openInputStream = mainActivity.getContentResolver().openInputStream(largeFileRef.uri);
                        if (openInputStream == null) {
                            throw new IllegalStateException("Cannot open selected file");
                        }
                        Charset charset = Charsets.UTF_8;
                        // The file is read as UTF-8 text lines: a magic line, a HEADER line, BLOCK
                        // lines and an END line.
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(openInputStream, charset), 8192);
                        try {
                            String magicLine = bufferedReader.readLine();
                            if (magicLine == null) {
                                throw new IllegalStateException("Empty file");
                            }
                            // The first line, trimmed of surrounding whitespace, must equal
                            // headerMagic exactly.
                            if (!Intrinsics.areEqual(StringsKt.trim(magicLine).toString(), mainActivity.headerMagic)) {
                                throw new IllegalStateException("Not a MioCC V3 large file");
                            }
                            String headerLine = bufferedReader.readLine();
                            if (headerLine == null) {
                                throw new IllegalStateException("Missing V3 header");
                            }
                            if (!headerLine.startsWith("HEADER:")) {
                                throw new IllegalStateException("Invalid V3 header");
                            }
                            if (headerLine.startsWith("HEADER:")) {
                                // Drops the 7-character HEADER: prefix, leaving the base64 text of
                                // the header.
                                headerLine = headerLine.substring(7);
                                Intrinsics.checkNotNullExpressionValue(headerLine, "substring(...)");
                            }
                            byte[] headerBytes = Base64.decode(headerLine, Base64.NO_WRAP);
                            Intrinsics.checkNotNullExpressionValue(headerBytes, "decode(...)");
                            // The header decodes to a UTF-8 JSON object with name, type, size and
                            // salt.
                            JSONObject header = new JSONObject(new String(headerBytes, charset));
                            // The name goes through sanitizeFileName and defaults to
                            // decrypted_file; type defaults to application/octet-stream, and both
                            // go to resolveMimeType.
                            String name = MainActivity.sanitizeFileName(header.optString("name", "decrypted_file"));
                            String type = header.optString("type", "application/octet-stream");
                            Intrinsics.checkNotNullExpressionValue(type, "optString(...)");
                            String mimeType = MainActivity.resolveMimeType(name, type);
                            // size defaults to -1 when absent, and that value is still used as the
                            // progress total and in every block's cipher string.
                            long size = header.optLong("size", -1L);
                            // salt is required: getString throws JSONException when it is missing,
                            // and that lands in the general error branch.
                            String saltBase64 = header.getString("salt");
                            Intrinsics.checkNotNullExpressionValue(saltBase64, "getString(...)");
                            byte[] salt = Base64.decode(saltBase64, Base64.NO_WRAP);
                            Intrinsics.checkNotNullExpressionValue(salt, "decode(...)");
                            // The key comes from the password and this file's salt, so the same
                            // password gives a different key for a different salt.
                            SecretKeySpec key = mainActivity.deriveKey(password, salt);
                            MainActivity.PendingOutput output = mainActivity.createDownloadOutput(name, mimeType);
                            // Recorded as soon as it exists, so any failure from here on discards
                            // it.
                            pendingOutput = output;
                            // A running SHA-256 over all plaintext, checked later against the END
                            // line's checksum.
                            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
                            long processed = 0;
                            int blockIndex = 0;
                            // Stays null when the file ends without an END line.
                            List<String> endFields = null;
                            while (true) {
                                // Checked before each line is read, so a cancel takes effect
                                // between blocks. InterruptedException routes to the cancelled
                                // branch rather than the error branch.
                                if (Intrinsics.areEqual(mainActivity.cancelledJobId, jobId)) {
                                    throw new InterruptedException("Cancelled");
                                }
                                String line = bufferedReader.readLine();
                                // Input that ends before an END line leaves endFields null.
                                if (line == null) {
                                    break;
                                }
                                if (!line.startsWith("END:")) {
                                    // Any line that is neither BLOCK nor END aborts the job,
                                    // including an empty line.
                                    if (!line.startsWith("BLOCK:")) {
                                        throw new IllegalStateException("Invalid V3 block");
                                    }
                                    // The layout is BLOCK:index:plainLength:iv:ciphertext, so the
                                    // split must give exactly 5 fields. Standard base64 has no
                                    // colon, so any other count means a malformed line.
                                    List<String> fields = StringsKt.split(line, new String[]{":"}, false, 0);
                                    if (fields.size() != 5) {
                                        throw new IllegalStateException("Invalid V3 block layout");
                                    }
                                    // parseInt throws NumberFormatException on non-numeric fields,
                                    // which is handled as an error.
                                    int index = Integer.parseInt(fields.get(1));
                                    int plainLength = Integer.parseInt(fields.get(2));
                                    // Blocks must arrive numbered 0, 1, 2 and so on, with no gaps
                                    // or repeats. For example, a second block carrying index 2
                                    // fails with V3 block order mismatch.
                                    if (index != blockIndex) {
                                        throw new IllegalStateException("V3 block order mismatch");
                                    }
                                    byte[] iv = Base64.decode(fields.get(3), Base64.NO_WRAP);
                                    Intrinsics.checkNotNullExpressionValue(iv, "decode(...)");
                                    byte[] sealed = Base64.decode(fields.get(4), Base64.NO_WRAP);
                                    Intrinsics.checkNotNullExpressionValue(sealed, "decode(...)");
                                    // The cipher string is built from headerMagic, the block
                                    // index, the declared plain length and the header size: block
                                    // 3 of a 200000-byte file with 65536-byte blocks gives
                                    // headerMagic|3|65536|200000. If doFinal throws, the job ends
                                    // through the error branch.
                                    byte[] plain = MainActivity.createGcmCipher(Cipher.DECRYPT_MODE, key, iv, mainActivity.headerMagic + "|" + index + "|" + plainLength + "|" + size).doFinal(sealed);
                                    // The declared length is checked after decryption, so a
                                    // mismatch fails even when decryption itself succeeded.
                                    if (plain.length != plainLength) {
                                        throw new IllegalStateException("V3 block size mismatch");
                                    }
                                    // Each block is written, hashed and counted in file order, so
                                    // processed always equals the bytes written so far.
                                    output.stream.write(plain);
                                    sha256.update(plain);
                                    blockIndex++;
                                    processed += plain.length;
                                    MainActivity.emitLargeProgress(mainActivity, jobId, "running", processed, size, "Opening", name, null, 448);
                                } else {
                                    // The END line is read as END:blockCount:checksum; fields
                                    // after the third are ignored.
                                    endFields = StringsKt.split(line, new String[]{":"}, false, 0);
                                    break;
                                }
                            }
                            if (endFields == null) {
                                throw new IllegalStateException("Missing V3 end");
                            }
                            if (endFields.size() < 3) {
                                throw new IllegalStateException("Invalid V3 end");
                            }
                            // The count must equal the blocks actually read, so a truncated block
                            // list is caught even if every block decrypted. For example, END:4
                            // after three blocks fails.
                            if (Integer.parseInt(endFields.get(1)) != blockIndex) {
                                throw new IllegalStateException("V3 block count mismatch");
                            }
                            byte[] digest = sha256.digest();
                            Intrinsics.checkNotNullExpressionValue(digest, "digest(...)");
                            // The checksum is MainActivity.toBase64 of the SHA-256 over all
                            // plaintext in order, compared as an exact string.
                            if (!MainActivity.toBase64(digest).equals(endFields.get(2))) {
                                throw new IllegalStateException("V3 checksum mismatch");
                            }
                            // The output is registered before it is closed, and the returned id is
                            // reported with the done event.
                            String savedId = mainActivity.registerSavedOutput(output, name, mimeType);
                            mainActivity.closeOutput(output);
                            Uri uri = output.uri;
                            String thumbnail = "";
                            // A thumbnail is tried only when the output has a URI; a null
                            // thumbnail becomes an empty string.
                            if (uri != null) {
                                thumbnail = mainActivity.makeThumbnail(new MainActivity.LargeFileRef(uri, name, mimeType, size));
                                if (thumbnail == null) {
                                    thumbnail = "";
                                }
                            }
                            // The saved output is no longer discarded if the final report fails.
                            pendingOutput = null;
                            mainActivity.notifyLargeFileProgress(jobId, "done", processed, size, "Saved", name, savedId, mimeType, thumbnail);
                        } catch (Throwable th) {
                            // Closes the reader, keeping the original exception if closing also
                            // fails, then rethrows to the outer handlers.
                            CloseableKt.closeFinally(bufferedReader, th);
                            throw th;
                        }
                        bufferedReader.close();
                    } catch (InterruptedException e) {
                        // Cancellation discards the output and reports 0 progress, with the
                        // selected file's size as the total.
                        mainActivity.discardOutput(pendingOutput);
                        MainActivity.emitLargeProgress(mainActivity, jobId, "cancelled", 0L, largeFileRef.size, "Cancelled", null, null, 480);
                    } catch (Exception e2) {
                        mainActivity.discardOutput(pendingOutput);
                        long total = largeFileRef.size;
                        String message = e2.getMessage();
                        // Error events carry the exception message, or Large File error when it
                        // has none.
                        MainActivity.emitLargeProgress(mainActivity, jobId, "error", 0L, total, message == null ? "Large File error" : message, null, null, 480);
                    } finally {
                        // Clears the cancel flag only if it still names this job, so a cancel set
                        // for another job stays in place.
                        if (Intrinsics.areEqual(mainActivity.cancelledJobId, jobId)) {
                            mainActivity.cancelledJobId = null;
                        }
                    }
                } else {
                    // Any mode other than decrypt, e.g. encrypt, runs the encryption path.
                    MainActivity.runLargeEncrypt(mainActivity, jobId, largeFileRef, password);
                }
                return;
            default:
                String base64 = this.payload;
                MainActivity.MioCCShareBridge mioCCShareBridge = (MainActivity.MioCCShareBridge) this.target;
                String name = this.tag;
                String mimeType = this.extra;
                MainActivity mainActivity2 = this.activity;
                try {
                    // A decode or share failure is shown as a long toast rather than thrown.
                    byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
                    Intrinsics.checkNotNull(bytes);
                    mioCCShareBridge.shareBytesFile(bytes, name, mimeType);
                    return;
                } catch (Exception e3) {
                    Toast.makeText(mainActivity2, "SHARE ERROR: " + e3.getMessage(), Toast.LENGTH_LONG).show();
                    return;
                }
        }
    }
}
