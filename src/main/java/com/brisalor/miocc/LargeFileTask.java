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

/**
 * Kind 0 (second constructor) decrypts or encrypts a large file; kind 1 (first constructor)
 * decodes Base64 bytes and hands them to the share bridge.
 */
public final class LargeFileTask implements Runnable {

    public final int kind;
    public final String payload;
    public final Object target;
    public final String tag;
    public final String extra;
    public final MainActivity activity;

    public LargeFileTask(String str, MainActivity.MioCCShareBridge mioCCShareBridge, String str2, String str3, MainActivity mainActivity) {
        this.kind = 1;
        this.payload = str;
        this.target = mioCCShareBridge;
        this.tag = str2;
        this.extra = str3;
        this.activity = mainActivity;
    }

    public LargeFileTask(String str, MainActivity mainActivity, String str2, MainActivity.LargeFileRef largeFileRef, String str3) {
        this.kind = 0;
        this.payload = str;
        this.activity = mainActivity;
        this.tag = str2;
        this.target = largeFileRef;
        this.extra = str3;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                String str = this.payload;
                MainActivity mainActivity = this.activity;
                String str2 = this.tag;
                MainActivity.LargeFileRef largeFileRef = (MainActivity.LargeFileRef) this.target;
                String str3 = this.extra;
                // Any mode other than "decrypt", in any letter case, takes the encrypt path.
                if (str.equalsIgnoreCase("decrypt")) {
                    MainActivity.PendingOutput pendingOutput = null;
                    try {
                        MainActivity.emitLargeProgress(mainActivity, str2, "running", 0L, largeFileRef.size, "Preparing", null, null, 480);
                        InputStream openInputStream = mainActivity.getContentResolver().openInputStream(largeFileRef.uri);
                        if (openInputStream == null) {
                            throw new IllegalStateException("Cannot open selected file");
                        }
                        Charset charset = Charsets.UTF_8;
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(openInputStream, charset), 8192);
                        try {
                            String readLine = bufferedReader.readLine();
                            if (readLine == null) {
                                throw new IllegalStateException("Empty file");
                            }
                            // The first line must match headerMagic; the second must be "HEADER:"
                            // plus Base64 JSON holding name, type, size and salt.
                            if (!Intrinsics.areEqual(StringsKt.trim(readLine).toString(), mainActivity.headerMagic)) {
                                throw new IllegalStateException("Not a MioCC V3 large file");
                            }
                            String readLine2 = bufferedReader.readLine();
                            if (readLine2 == null) {
                                throw new IllegalStateException("Missing V3 header");
                            }
                            if (!readLine2.startsWith("HEADER:")) {
                                throw new IllegalStateException("Invalid V3 header");
                            }
                            if (readLine2.startsWith("HEADER:")) {
                                // 7 is the length of "HEADER:".
                                readLine2 = readLine2.substring(7);
                                Intrinsics.checkNotNullExpressionValue(readLine2, "substring(...)");
                            }
                            byte[] decode = Base64.decode(readLine2, Base64.NO_WRAP);
                            Intrinsics.checkNotNullExpressionValue(decode, "decode(...)");
                            JSONObject jSONObject = new JSONObject(new String(decode, charset));
                            String sanitizeFileName = MainActivity.sanitizeFileName(jSONObject.optString("name", "decrypted_file"));
                            String optString = jSONObject.optString("type", "application/octet-stream");
                            Intrinsics.checkNotNullExpressionValue(optString, "optString(...)");
                            String resolveMimeType = MainActivity.resolveMimeType(sanitizeFileName, optString);
                            // A header without size gives -1, which then flows into progress
                            // totals and into each block's associated string.
                            long optLong = jSONObject.optLong("size", -1L);
                            // getString throws when salt is absent, so a header without salt ends
                            // in the error report.
                            String string = jSONObject.getString("salt");
                            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                            byte[] decode2 = Base64.decode(string, Base64.NO_WRAP);
                            Intrinsics.checkNotNullExpressionValue(decode2, "decode(...)");
                            SecretKeySpec deriveKey = mainActivity.deriveKey(str3, decode2);
                            // From here on any failure must discard this output, which is why it
                            // is also kept in pendingOutput.
                            MainActivity.PendingOutput pendingOutput2 = mainActivity.createDownloadOutput(sanitizeFileName, resolveMimeType);
                            pendingOutput = pendingOutput2;
                            MessageDigest instance = MessageDigest.getInstance("SHA-256");
                            long j = 0;
                            int i2 = 0;
                            // Stays null when the file ends without an END line.
                            List<String> split2 = null;
                            while (true) {
                                // Cancellation is checked before every line, so a cancel takes
                                // effect between blocks, never inside one.
                                if (Intrinsics.areEqual(mainActivity.cancelledJobId, str2)) {
                                    throw new InterruptedException("Cancelled");
                                }
                                String readLine3 = bufferedReader.readLine();
                                if (readLine3 == null) {
                                    break;
                                }
                                if (!readLine3.startsWith("END:")) {
                                    if (!readLine3.startsWith("BLOCK:")) {
                                        throw new IllegalStateException("Invalid V3 block");
                                    }
                                    // A block line must yield exactly five fields: BLOCK, index,
                                    // plain length, the Base64 value passed to the cipher, and the
                                    // Base64 ciphertext.
                                    List<String> split = StringsKt.split(readLine3, new String[]{":"}, false, 0);
                                    if (split.size() != 5) {
                                        throw new IllegalStateException("Invalid V3 block layout");
                                    }
                                    int parseInt = Integer.parseInt(split.get(1));
                                    int parseInt2 = Integer.parseInt(split.get(2));
                                    // Indexes must run 0, 1, 2... with no gaps, so missing,
                                    // repeated or reordered blocks are rejected.
                                    if (parseInt != i2) {
                                        throw new IllegalStateException("V3 block order mismatch");
                                    }
                                    byte[] decode3 = Base64.decode(split.get(3), Base64.NO_WRAP);
                                    Intrinsics.checkNotNullExpressionValue(decode3, "decode(...)");
                                    byte[] decode4 = Base64.decode(split.get(4), Base64.NO_WRAP);
                                    Intrinsics.checkNotNullExpressionValue(decode4, "decode(...)");
                                    // The associated string binds each block to its position,
                                    // length and the file size, e.g. block 2 of 4096 bytes in a
                                    // 10000-byte file ends in "|2|4096|10000".
                                    byte[] doFinal = MainActivity.createGcmCipher(Cipher.DECRYPT_MODE, deriveKey, decode3, mainActivity.headerMagic + "|" + parseInt + "|" + parseInt2 + "|" + optLong).doFinal(decode4);
                                    // Each decrypted block must match the plain length its line
                                    // declares.
                                    if (doFinal.length != parseInt2) {
                                        throw new IllegalStateException("V3 block size mismatch");
                                    }
                                    pendingOutput2.stream.write(doFinal);
                                    // The SHA-256 covers the decrypted bytes in block order, not
                                    // the ciphertext.
                                    instance.update(doFinal);
                                    i2++;
                                    j += doFinal.length;
                                    MainActivity.emitLargeProgress(mainActivity, str2, "running", j, optLong, "Opening", sanitizeFileName, null, 448);
                                } else {
                                    split2 = StringsKt.split(readLine3, new String[]{":"}, false, 0);
                                    break;
                                }
                            }
                            if (split2 == null) {
                                throw new IllegalStateException("Missing V3 end");
                            }
                            // The END line needs at least the count and the checksum, e.g.
                            // "END:3:<Base64 SHA-256>" after blocks 0, 1 and 2.
                            if (split2.size() < 3) {
                                throw new IllegalStateException("Invalid V3 end");
                            }
                            if (Integer.parseInt(split2.get(1)) != i2) {
                                throw new IllegalStateException("V3 block count mismatch");
                            }
                            byte[] digest = instance.digest();
                            Intrinsics.checkNotNullExpressionValue(digest, "digest(...)");
                            if (!MainActivity.toBase64(digest).equals(split2.get(2))) {
                                throw new IllegalStateException("V3 checksum mismatch");
                            }
                            String registerSavedOutput = mainActivity.registerSavedOutput(pendingOutput2, sanitizeFileName, resolveMimeType);
                            mainActivity.closeOutput(pendingOutput2);
                            Uri uri = pendingOutput2.uri;
                            String str5 = "";
                            // A thumbnail is only attempted when the output has a URI; a null
                            // thumbnail is reported as an empty string.
                            if (uri != null) {
                                str5 = mainActivity.makeThumbnail(new MainActivity.LargeFileRef(uri, sanitizeFileName, resolveMimeType, optLong));
                                if (str5 == null) {
                                    str5 = "";
                                }
                            }
                            // The saved output is no longer discarded if the final report fails.
                            pendingOutput = null;
                            mainActivity.notifyLargeFileProgress(str2, "done", j, optLong, "Saved", sanitizeFileName, registerSavedOutput, resolveMimeType, str5);
                        } catch (Throwable th) {
                            CloseableKt.closeFinally(bufferedReader, th);
                            throw th;
                        }
                        bufferedReader.close();
                    } catch (InterruptedException e) {
                        mainActivity.discardOutput(pendingOutput);
                        MainActivity.emitLargeProgress(mainActivity, str2, "cancelled", 0L, largeFileRef.size, "Cancelled", null, null, 480);
                    } catch (Exception e2) {
                        mainActivity.discardOutput(pendingOutput);
                        long j2 = largeFileRef.size;
                        String message = e2.getMessage();
                        MainActivity.emitLargeProgress(mainActivity, str2, "error", 0L, j2, message == null ? "Large File error" : message, null, null, 480);
                    } finally {
                        // Only clears the cancel marker when it still names this job, so a cancel
                        // aimed at another job is kept.
                        if (Intrinsics.areEqual(mainActivity.cancelledJobId, str2)) {
                            mainActivity.cancelledJobId = null;
                        }
                    }
                } else {
                    MainActivity.runLargeEncrypt(mainActivity, str2, largeFileRef, str3);
                }
                return;
            default:
                String str6 = this.payload;
                MainActivity.MioCCShareBridge mioCCShareBridge = (MainActivity.MioCCShareBridge) this.target;
                String str7 = this.tag;
                String str8 = this.extra;
                MainActivity mainActivity2 = this.activity;
                try {
                    // A decode or share failure is shown as a long toast rather than thrown.
                    byte[] decode5 = Base64.decode(str6, Base64.DEFAULT);
                    Intrinsics.checkNotNull(decode5);
                    mioCCShareBridge.shareBytesFile(decode5, str7, str8);
                    return;
                } catch (Exception e3) {
                    Toast.makeText(mainActivity2, "SHARE ERROR: " + e3.getMessage(), Toast.LENGTH_LONG).show();
                    return;
                }
        }
    }
}
