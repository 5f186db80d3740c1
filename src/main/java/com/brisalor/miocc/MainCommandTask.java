/*
 * Runs one of two deferred commands against a MainActivity, chosen by the kind set in the
 * constructor. Kind 0 evaluates a JavaScript string in the activity's WebView. Any other kind
 * starts a camera capture or the document picker. For a capture it inserts an empty MediaStore row
 * and records the target URI, mode and file name on the activity before launching through
 * captureLauncher. The capture branch of ResultCallback later reads those fields back and clears
 * them; the picker goes through largeFilePicker instead.
 */
package com.brisalor.miocc;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.webkit.WebView;

import androidx.activity.result.ActivityResultLauncher;

import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

public final class MainCommandTask implements Runnable {
	public final String argument;
	public final MainActivity activity;
	/**
	 * 0 selects the script path. The (String, MainActivity) constructor sets 1, which falls to the
	 * default branch, so the constructor's argument order decides the behaviour.
	 */
	public final int kind;

	/**
	 * The mode is matched without regard to case, so "Photo" and "PHOTO" both take the photo
	 * branch.
	 */
	public MainCommandTask(String mode, MainActivity activity) {
		this.kind = 1;
		this.argument = mode;
		this.activity = activity;
	}

	@Override
	public final void run() {
		String fileName;
		Uri captureUri;
		switch (this.kind) {
			case 0: {
				MainActivity activity = this.activity;
				String script = this.argument;
				Intrinsics.checkNotNullParameter(activity, "this$0");
				Intrinsics.checkNotNullParameter(script, "$script");
				WebView webView = activity.webView;
				// With no WebView the script is dropped without any error.
				if (webView != null) {
					webView.evaluateJavascript(script, null);
					return;
				}
				return;
			}
			default: {
				MainActivity activity = this.activity;
				String mode = this.argument;
				// Locale.ROOT keeps the lowercasing independent of the device locale, so comparing
				// against "photo" and "video" gives the same result on every device.
				String lowerCase = mode.toLowerCase(Locale.ROOT);
				Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
				// Any other mode, including an empty string, opens the document picker instead.
				if (lowerCase.equals("photo") || lowerCase.equals("video")) {
					boolean isVideo = lowerCase.equals("video");
					String prefix = isVideo ? "MioCC_video_" : "MioCC_photo_";
					String extension = isVideo ? ".mp4" : ".jpg";
					String mimeType = isVideo ? "video/mp4" : "image/jpeg";
					ContentValues contentValues = new ContentValues();
					// The display name is the prefix, then the current millisecond count, then the
					// extension.
					contentValues.put("_display_name", prefix + System.currentTimeMillis() + extension);
					contentValues.put("mime_type", mimeType);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						contentValues.put("is_pending", 0);
					}
					if (isVideo) {
						// insert can return null when no row is created; that case throws below.
						captureUri = activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
					} else {
						captureUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
					}
					if (captureUri != null) {
						// These three fields hand off to the capture result callback, which reads
						// them and then resets them.
						activity.pendingUri = captureUri;
						activity.captureMode = lowerCase;
						if (lowerCase.equals("video")) {
							fileName = "MioCC_video_" + System.currentTimeMillis() + ".mp4";
						} else {
							fileName = "MioCC_photo_" + System.currentTimeMillis() + ".jpg";
						}
						activity.captureFileName = fileName;
						Intent intent = new Intent(lowerCase.equals("video") ? "android.media.action.VIDEO_CAPTURE" : "android.media.action.IMAGE_CAPTURE");
						// The "output" extra makes the camera app write into the inserted
						// MediaStore row.
						intent.putExtra("output", captureUri);
						// Write and read grants on the output URI let the camera app fill it.
						intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						ActivityResultLauncher launcher = activity.captureLauncher;
						if (launcher != null) {
							launcher.launch(intent);
							return;
						} else {
							// Reaching this means the launcher was never registered; the exception call does
							// not return normally here.
							Intrinsics.throwUninitializedPropertyAccessException("captureLauncher");
							throw null;
						}
					} else {
						throw new IllegalStateException("Cannot create capture target");
					}
				} else {
					Intent intent2 = new Intent("android.intent.action.OPEN_DOCUMENT");
					intent2.addCategory("android.intent.category.OPENABLE");
					// Any MIME type is accepted, and several documents may be chosen at once.
					intent2.setType("*/*");
					intent2.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
					intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					// A persistable grant, which the result handler then takes.
					intent2.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
					ActivityResultLauncher launcher = activity.largeFilePicker;
					if (launcher != null) {
						launcher.launch(intent2);
						return;
					} else {
						Intrinsics.throwUninitializedPropertyAccessException("largeFilePicker");
						throw null;
					}
				}
			}
		}
	}

	/**
	 * Script task: kind 0, so run evaluates the script in the WebView.
	 */
	public MainCommandTask(MainActivity activity, String script) {
		this.kind = 0;
		this.activity = activity;
		this.argument = script;
	}
}
