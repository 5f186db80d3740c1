/*
 * Gives the web page a bridge to Android storage for large files. Calls on MioCCShareBridge look
 * up picked files in largeInputs, start a background thread per encrypt or decrypt job, or post
 * tasks to the UI thread. Job outputs are written as pending Downloads entries, which closeOutput
 * publishes, and are recorded in savedOutputs under a random id. The page later passes that id
 * back to open or share the output. Picks and progress return to the page as CustomEvent scripts
 * run on the UI thread. Cancellation rests on the one shared cancelledJobId, which a running
 * encrypt polls once per block and clears when it ends.
 */
package com.brisalor.miocc;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Size;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URLConnection;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher activity: the shell's web view with the page's MioCCShare bridge, and MioCC's
 * large-file work (V3 encrypt and decrypt of picked files, camera capture, open and share).
 */
public final class MainActivity extends TauriActivity {
	/**
	 * Plain bytes in one V3 block; the last block may be shorter.
	 */
	public static final int LARGE_BLOCK_SIZE = 1024 * 1024;
	/**
	 * PBKDF2 iteration count for deriveKey. The header stores only the salt, not this count, so a
	 * file's key is reproduced only when it is derived with the same count.
	 */
	public static final int KEY_ITERATIONS = 120000;
	/**
	 * Width and height, in pixels, that makeThumbnail asks loadThumbnail for.
	 */
	public static final int THUMBNAIL_SIZE = 160;

	/**
	 * Set by onWebViewCreate; null until the shell hands the view over.
	 */
	public WebView webView;
	/**
	 * Keyed by the id sent to the page in mioccLargeFilePicked. A concurrent map because bridge
	 * calls read it off the main thread.
	 */
	public final Map<String, LargeFileRef> largeInputs = new ConcurrentHashMap<>();
	/**
	 * Filled by registerSavedOutput under a UUID string; openSavedOutput and shareSavedOutput look
	 * ids up here and silently ignore unknown ones.
	 */
	public final Map<String, SavedOutput> savedOutputs = new ConcurrentHashMap<>();
	/**
	 * InputsTest shows that this is the capture output entry sent as the camera's output extra,
	 * and that it is null again once the camera returns.
	 */
	public Uri pendingUri;
	public String captureMode = "";
	public String captureFileName = "";
	/**
	 * Holds one id only, so a second cancelLargeJob replaces the first. Volatile so the job thread
	 * sees the bridge thread's write.
	 */
	public volatile String cancelledJobId;
	/**
	 * First line of each V3 file and the prefix of every block's AAD, so changing it changes both
	 * the file format and authentication.
	 */
	public final String headerMagic = "MIOCC-LARGE-V3";
	public ActivityResultLauncher captureLauncher;
	public ActivityResultLauncher largeFilePicker;

	/**
	 * size is the source length: it is the progress total, and it is written into the header and
	 * into each block's AAD.
	 */
	public static final class LargeFileRef {
		public final Uri uri;
		public final String name;
		public final String mimeType;
		public final long size;

		public LargeFileRef(Uri uri, String name, String mimeType, long size) {
			this.uri = uri;
			this.name = name;
			this.mimeType = mimeType;
			this.size = size;
		}
	}

	/**
	 * The stream stays open until closeOutput publishes the entry or discardOutput deletes it.
	 */
	public static final class PendingOutput {
		public final Uri uri;
		public final OutputStream stream;

		public PendingOutput(Uri uri, OutputStream stream) {
			this.uri = uri;
			this.stream = stream;
		}
	}

	public static final class SavedOutput {
		public final Uri uri;
		public final String mimeType;

		public SavedOutput(Uri uri, String mimeType) {
			this.uri = uri;
			this.mimeType = mimeType;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Activity result launchers must be registered before the activity is started, hence
		// onCreate. Callback index 0 handles the picker and index 1 the camera.
		largeFilePicker = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ResultCallback(this, 0));
		captureLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ResultCallback(this, 1));
	}

	@Override
	public void onWebViewCreate(WebView webView) {
		this.webView = webView;
		// Each @JavascriptInterface method of the bridge becomes callable from the page as
		// window.MioCCShare.
		webView.addJavascriptInterface(new MioCCShareBridge(), "MioCCShare");
	}

	/**
	 * Replaces characters that a file name cannot hold; an empty name becomes "file".
	 */
	public static String sanitizeFileName(String name) {
		// Illegal characters are replaced first, then the result is trimmed: "a/b:c.txt " gives
		// "a_b_c.txt". A name of only spaces trims to empty and becomes "file".
		String clean = name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim();
		return clean.isEmpty() ? "file" : clean;
	}

	/**
	 * An empty or octet-stream type takes the one that the name's extension gives.
	 */
	public static String resolveMimeType(String name, String type) {
		// A real type passes through unchanged. If the platform cannot map the name to a type, the
		// result falls back to application/octet-stream.
		if (type != null && !type.isEmpty() && !type.equals("application/octet-stream")) {
			return type;
		}
		String fromName = URLConnection.guessContentTypeFromName(name);
		return fromName != null ? fromName : "application/octet-stream";
	}

	public static String toBase64(byte[] bytes) {
		// NO_WRAP keeps each value on one line, which matters because each HEADER and BLOCK record
		// must fit on a single text line.
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	public static Cipher createGcmCipher(int mode, SecretKeySpec key, byte[] iv, String aad) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		// A 128-bit tag; doFinal appends it, so each sealed block is 16 bytes longer than its
		// plain bytes.
		cipher.init(mode, key, new GCMParameterSpec(128, iv));
		// AAD must be supplied before any data, so it is set right after init.
		cipher.updateAAD(aad.getBytes(Charsets.UTF_8));
		return cipher;
	}

	public SecretKeySpec deriveKey(String password, byte[] salt) throws GeneralSecurityException {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
		// Gives a 256-bit AES key. The same password and salt always give the same key, so the
		// random salt stored in the header is what makes each file's key differ.
		byte[] key = factory.generateSecret(new PBEKeySpec(password.toCharArray(), salt, KEY_ITERATIONS, 256)).getEncoded();
		return new SecretKeySpec(key, "AES");
	}

	/**
	 * Writes the picked file as a MioCC V3 file, the format that LargeFileTask's decrypt path
	 * reads: the magic line, the header, one AES-GCM block line per LARGE_BLOCK_SIZE bytes and the
	 * END line with the SHA-256 of the plain bytes.
	 */
	public static void runLargeEncrypt(MainActivity activity, String jobId, LargeFileRef ref, String password) {
		PendingOutput output = null;
		try {
			// Mask 480 blanks the name and savedId; see emitLargeProgress.
			emitLargeProgress(activity, jobId, "running", 0L, ref.size, "Preparing", null, null, 480);
			String name = ref.name + ".miocc";
			String type = "application/octet-stream";
			// One generator supplies both the salt and every block IV.
			SecureRandom random = new SecureRandom();
			byte[] salt = new byte[16];
			random.nextBytes(salt);
			SecretKeySpec key = activity.deriveKey(password, salt);
			// The header is plain JSON, only Base64-encoded, because the salt it carries is needed
			// before any key can be derived.
			JSONObject header = json("name", ref.name, "type", ref.mimeType, "size", ref.size, "salt", toBase64(salt));
			long done = 0;
			int index = 0;
			try (InputStream in = activity.getContentResolver().openInputStream(ref.uri)) {
				if (in == null) {
					throw new IllegalStateException("Cannot open selected file");
				}
				// The output is created only after the input opens, so a file that cannot be read
				// leaves no Downloads entry behind.
				output = activity.createDownloadOutput(name, type);
				Writer writer = new OutputStreamWriter(output.stream, Charsets.UTF_8);
				writer.write(activity.headerMagic + "\nHEADER:" + toBase64(header.toString().getBytes(Charsets.UTF_8)) + "\n");
				MessageDigest digest = MessageDigest.getInstance("SHA-256");
				byte[] block = new byte[LARGE_BLOCK_SIZE];
				int length;
				// readNBytes fills the whole buffer unless the input ends, so every block but the
				// last holds exactly 1 MiB. For example, 2.5 MiB gives blocks 0 and 1 full, block
				// 2 of 524288 bytes, and then END:3. An empty input writes no blocks and END:0.
				while ((length = in.readNBytes(block, 0, block.length)) > 0) {
					// Checked once per block, so a cancel takes effect before the next 1 MiB is
					// sealed; the partial output is then deleted.
					if (Intrinsics.areEqual(activity.cancelledJobId, jobId)) {
						throw new InterruptedException("Cancelled");
					}
					// A fresh random 12-byte IV per block, since GCM must never reuse an IV under
					// one key.
					byte[] iv = new byte[12];
					random.nextBytes(iv);
					// Binds each block to its position, length and the total size, for example
					// "MIOCC-LARGE-V3|2|524288|2621440". Moving or reshaping a block makes its
					// authentication fail.
					String aad = activity.headerMagic + "|" + index + "|" + length + "|" + ref.size;
					byte[] sealed = createGcmCipher(Cipher.ENCRYPT_MODE, key, iv, aad).doFinal(block, 0, length);
					// The digest runs over the plain bytes in block order, so END certifies the
					// whole reassembled file.
					digest.update(block, 0, length);
					writer.write("BLOCK:" + index + ":" + length + ":" + toBase64(iv) + ":" + toBase64(sealed) + "\n");
					index++;
					done += length;
					emitLargeProgress(activity, jobId, "running", done, ref.size, "Encrypting", name, null, 448);
				}
				writer.write("END:" + index + ":" + toBase64(digest.digest()) + "\n");
				// The writer buffers, and closeOutput closes the underlying stream directly;
				// without this flush the last lines would be lost.
				writer.flush();
			}
			String savedId = activity.registerSavedOutput(output, name, type);
			activity.closeOutput(output);
			// Cleared so that a later failure path will not delete the entry that has just been
			// published.
			output = null;
			// The only event that carries savedId and the type, which the page needs to open or
			// share the result.
			activity.notifyLargeFileProgress(jobId, "done", done, ref.size, "Saved", name, savedId, type, "");
		} catch (InterruptedException e) {
			activity.discardOutput(output);
			emitLargeProgress(activity, jobId, "cancelled", 0L, ref.size, "Cancelled", null, null, 480);
		} catch (Exception e) {
			activity.discardOutput(output);
			String message = e.getMessage();
			emitLargeProgress(activity, jobId, "error", 0L, ref.size, message == null ? "Large File error" : message, null, null, 480);
		} finally {
			// Cleared only while it still names this job, so a cancel aimed at another job stays
			// in place for that job.
			if (Intrinsics.areEqual(activity.cancelledJobId, jobId)) {
				activity.cancelledJobId = null;
			}
		}
	}

	/**
	 * A pending Downloads entry with its stream open; closeOutput publishes it.
	 */
	public PendingOutput createDownloadOutput(String name, String mimeType) throws IOException {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
		values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
		// While IS_PENDING is 1, MediaStore keeps the entry hidden from other apps until
		// closeOutput clears it.
		values.put(MediaStore.MediaColumns.IS_PENDING, 1);
		Uri uri = getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
		if (uri == null) {
			throw new IllegalStateException("Cannot create output file");
		}
		OutputStream stream = getContentResolver().openOutputStream(uri);
		if (stream == null) {
			throw new IllegalStateException("Cannot open output file");
		}
		return new PendingOutput(uri, stream);
	}

	public void closeOutput(PendingOutput output) throws IOException {
		// The stream is closed before the pending flag is cleared, so readers never see a partly
		// written file.
		output.stream.close();
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.IS_PENDING, 0);
		getContentResolver().update(output.uri, values, null, null);
	}

	/**
	 * Closes and deletes an output that is not to be kept; null does nothing.
	 */
	public void discardOutput(PendingOutput output) {
		if (output == null) {
			return;
		}
		try {
			output.stream.close();
		} catch (IOException ignored) {
		}
		// Runs even if close failed, removing both the row and its bytes.
		getContentResolver().delete(output.uri, null, null);
	}

	public String registerSavedOutput(PendingOutput output, String name, String mimeType) {
		String id = UUID.randomUUID().toString();
		savedOutputs.put(id, new SavedOutput(output.uri, mimeType));
		return id;
	}

	/**
	 * A small JPEG data URL of an image output, or null for anything else.
	 */
	public String makeThumbnail(LargeFileRef ref) {
		// Non-image types return null without touching storage.
		if (!ref.mimeType.startsWith("image/")) {
			return null;
		}
		try {
			// Any failure, including a type that claims to be an image but cannot be decoded,
			// falls through to the null return.
			Bitmap thumbnail = getContentResolver().loadThumbnail(ref.uri, new Size(THUMBNAIL_SIZE, THUMBNAIL_SIZE), null);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			thumbnail.compress(Bitmap.CompressFormat.JPEG, 80, out);
			return "data:image/jpeg;base64," + toBase64(out.toByteArray());
		} catch (Exception e) {
			return null;
		}
	}

	public void notifyLargeFilePicked(String id, LargeFileRef ref) {
		JSONObject detail = json("id", id, "name", ref.name, "type", ref.mimeType, "size", ref.size);
		// The dispatch script goes to MainCommandTask on the UI thread; AppTest.lastEvent reads it
		// back as the web view's last evaluated script.
		runOnUiThread(new MainCommandTask(this, dispatch("mioccLargeFilePicked", detail)));
	}

	public void notifyLargeFileProgress(String jobId, String status, long done, long total, String message, String name, String savedId, String type, String thumbnail) {
		// The count is sent under the key "processed". Passing null for a value removes that key
		// from the JSON, so a null name or savedId is absent from the event rather than null.
		JSONObject detail = json("jobId", jobId, "status", status, "processed", done, "total", total, "message", message,
				"name", name, "savedId", savedId, "type", type, "thumbnail", thumbnail);
		runOnUiThread(new MainCommandTask(this, dispatch("mioccLargeFileProgress", detail)));
	}

	/**
	 * notifyLargeFileProgress with Kotlin's default arguments: mask bits 32, 64, 128 and 256 give
	 * the empty default for name, savedId, type and thumbnail; this form passes no type or
	 * thumbnail, so those two always take it.
	 */
	public static void emitLargeProgress(MainActivity activity, String jobId, String status, long done, long total, String message, String name, String savedId, int mask) {
		// Example: 480 = 32+64+128+256 blanks the name and savedId, while 448 = 64+128+256 keeps
		// the name and blanks only savedId, as the per-block encrypt progress does.
		activity.notifyLargeFileProgress(jobId, status, done, total, message, (mask & 32) != 0 ? "" : name, (mask & 64) != 0 ? "" : savedId, "", "");
	}

	private static JSONObject json(Object... keysAndValues) {
		JSONObject object = new JSONObject();
		try {
			// Arguments go in key, value pairs. An odd count throws
			// ArrayIndexOutOfBoundsException, and a key that is not a String throws
			// ClassCastException.
			for (int i = 0; i < keysAndValues.length; i += 2) {
				object.put((String) keysAndValues[i], keysAndValues[i + 1]);
			}
		} catch (JSONException e) {
			// For example, a NaN number is rejected by JSONObject; the error is rethrown unchecked
			// so that callers need no try.
			throw new IllegalArgumentException(e);
		}
		return object;
	}

	private static String dispatch(String eventName, JSONObject detail) {
		// The JSON text is embedded as a JavaScript object literal. The event name sits between
		// single quotes, so it must not contain one.
		return "window.dispatchEvent(new CustomEvent('" + eventName + "', { detail: " + detail + " }));";
	}

	/**
	 * The page's bridge, window.MioCCShare. Its calls arrive on the web view's bridge thread.
	 */
	public final class MioCCShareBridge {
		/**
		 * "photo" or "video" opens the camera; any other mode opens the document picker.
		 */
		@JavascriptInterface
		public void pickLargeFiles(String mode) {
			// InputsTest shows that "Photo" also opens the camera, so the mode match ignores case.
			runOnUiThread(new MainCommandTask(mode, MainActivity.this));
		}

		@JavascriptInterface
		public void openLargeFile(String inputId) {
			LargeFileRef ref = largeInputs.get(inputId);
			// An unknown id does nothing and sends no event to the page.
			if (ref != null) {
				runOnUiThread(new IntentOrUrlTask(MainActivity.this, ref, 0));
			}
		}

		/**
		 * Mode "decrypt" decrypts a MioCC V3 file; any other mode encrypts. The job reports through
		 * mioccLargeFileProgress events.
		 */
		@JavascriptInterface
		public void startLargeJob(String jobId, String inputId, String mode, String password) {
			LargeFileRef ref = largeInputs.get(inputId);
			if (ref == null) {
				// The total is 0 because there is no file to measure; mask 480 blanks the name and
				// savedId.
				emitLargeProgress(MainActivity.this, jobId, "error", 0L, 0L, "Unknown large file", null, null, 480);
				return;
			}
			// A new plain thread per job. Several jobs can run at once, but they share the one
			// cancelledJobId.
			new Thread(new LargeFileTask(mode, MainActivity.this, jobId, ref, password)).start();
		}

		@JavascriptInterface
		public void cancelLargeJob(String jobId) {
			cancelledJobId = jobId;
		}

		@JavascriptInterface
		public void shareBytes(String base64, String name, String mimeType) {
			runOnUiThread(new LargeFileTask(base64, this, name, mimeType, MainActivity.this));
		}

		@JavascriptInterface
		public void openSavedOutput(String savedId) {
			// Kind 0 opens the output and kind 1 shares it; both go through ViewOrShareTask on the
			// UI thread.
			showSavedOutput(savedId, 0);
		}

		@JavascriptInterface
		public void shareSavedOutput(String savedId) {
			showSavedOutput(savedId, 1);
		}

		private void showSavedOutput(String savedId, int kind) {
			SavedOutput output = savedOutputs.get(savedId);
			if (output != null) {
				runOnUiThread(new ViewOrShareTask(MainActivity.this, output, kind));
			}
		}

		/**
		 * Saves the bytes as a Downloads output and shares it.
		 */
		public void shareBytesFile(byte[] bytes, String name, String mimeType) throws IOException {
			String fileName = sanitizeFileName(name);
			String type = resolveMimeType(fileName, mimeType);
			PendingOutput output = createDownloadOutput(fileName, type);
			try {
				output.stream.write(bytes);
			} catch (IOException e) {
				// A failed write deletes the half-written entry before the error propagates, so
				// nothing is registered.
				discardOutput(output);
				throw e;
			}
			// Registered before closeOutput publishes the entry, then shared under the new id.
			String savedId = registerSavedOutput(output, fileName, type);
			closeOutput(output);
			showSavedOutput(savedId, 1);
		}
	}
}
