/*
 * Handles activity results for MainActivity, branching on the kind given at construction. Kind 0
 * takes documents returned by a picker. It gathers their URIs, looks up the name, size and MIME
 * type of each, and stores each one in activity.largeInputs under a new random UUID before
 * notifying the activity. Any other kind finishes a camera capture. On success it registers the
 * URI in activity.pendingUri the same way, otherwise it deletes that row. In both cases it clears
 * the pending capture fields.
 */
package com.brisalor.miocc;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.UUID;

import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;

public final class ResultCallback implements ActivityResultCallback {
	public final int kind;
	public final MainActivity activity;

	public ResultCallback(MainActivity activity, int kind) {
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public final void onActivityResult(Object obj) {
		Uri data;
		switch (this.kind) {
			case 0: {
				MainActivity activity = this.activity;
				ActivityResult result = (ActivityResult) obj;
				Intrinsics.checkNotNullParameter(result, "result");
				Intent intent = result.getData();
				// Any other result code adds nothing.
				if (result.getResultCode() == Activity.RESULT_OK) {
					// With multiple selection the URIs arrive in ClipData, and a single pick
					// arrives in getData, so both are read.
					ArrayList uris = new ArrayList();
					if (intent != null) {
						ClipData clipData = intent.getClipData();
						if (clipData != null) {
							int itemCount = clipData.getItemCount();
							for (int index = 0; index < itemCount; index++) {
								ClipData.Item item = clipData.getItemAt(index);
								if (item != null) {
									Uri itemUri = item.getUri();
									if (itemUri != null) {
										uris.add(itemUri);
									}
								}
							}
						}
					}
					if (!(intent == null || (data = intent.getData()) == null)) {
						uris.add(data);
					}
					// The LinkedHashSet drops a URI that appears in both places and keeps
					// first-seen order, so each document is registered once. For example, clip [a,
					// b] plus data a gives [a, b].
					Iterator it = CollectionsKt.toList(new LinkedHashSet(uris)).iterator();
					while (it.hasNext()) {
						Uri uri = (Uri) it.next();
						try {
							// Asks for persistent read access; providers that refuse it throw, and
							// the file is still registered without it.
							activity.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
						} catch (Exception ignored) {
						}
						// Used when the provider reports no type.
						String type = activity.getContentResolver().getType(uri);
						if (type == null) {
							type = "application/octet-stream";
						}
						// Stays -1 when the provider gives no row or no size column.
						long size = -1;
						Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
						// Kept when there is no row or no non-null display name.
						String displayName = "android-content";
						if (cursor != null) {
							try {
								if (cursor.moveToFirst()) {
									int nameIndex = cursor.getColumnIndex("_display_name");
									int sizeIndex = cursor.getColumnIndex("_size");
									if (nameIndex >= 0) {
										String string = cursor.getString(nameIndex);
										if (string != null) {
											displayName = string;
										}
									}
									if (sizeIndex >= 0) {
										size = cursor.getLong(sizeIndex);
									}
								}
							} catch (Throwable th) {
								try {
									throw th;
								} finally {
									CloseableKt.closeFinally(cursor, th);
								}
							}
							cursor.close();
						}
						// The unsanitized display name and the provider type are passed here; the
						// sanitized name goes into the ref.
						String resolveMimeType = MainActivity.resolveMimeType(displayName, type);
						MainActivity.LargeFileRef ref = new MainActivity.LargeFileRef(uri, MainActivity.sanitizeFileName(displayName), resolveMimeType, size);
						// Each file gets a fresh UUID key, so picking the same document twice
						// gives two entries.
						String uuid = UUID.randomUUID().toString();
						Intrinsics.checkNotNullExpressionValue(uuid, "toString(...)");
						activity.largeInputs.put(uuid, ref);
						activity.notifyLargeFilePicked(uuid, ref);
					}
				}
				return;
			}
			default: {
				MainActivity activity = this.activity;
				ActivityResult result = (ActivityResult) obj;
				Intrinsics.checkNotNullParameter(result, "result");
				// The URI recorded by MainCommandTask before the camera was launched.
				Uri uri = activity.pendingUri;
				if (result.getResultCode() == Activity.RESULT_OK && uri != null) {
					String name = MainActivity.sanitizeFileName(activity.captureFileName);
					// Any captureMode other than "video" is treated as JPEG.
					String mimeType = Intrinsics.areEqual(activity.captureMode, "video") ? "video/mp4" : "image/jpeg";
					long size = -1;
					// Only the size column is queried, since the name and type come from fields
					// set before the launch.
					Cursor query = activity.getContentResolver().query(uri, new String[]{"_size"}, null, null, null);
					if (query != null) {
						try {
							if (query.moveToFirst()) {
								int columnIndex = query.getColumnIndex("_size");
								if (columnIndex >= 0) {
									size = query.getLong(columnIndex);
								}
							}
						} catch (Throwable th) {
							try {
								throw th;
							} finally {
								CloseableKt.closeFinally(query, th);
							}
						}
						query.close();
					}
					MainActivity.LargeFileRef ref = new MainActivity.LargeFileRef(uri, name, mimeType, size);
					String uuid = UUID.randomUUID().toString();
					Intrinsics.checkNotNullExpressionValue(uuid, "toString(...)");
					activity.largeInputs.put(uuid, ref);
					activity.notifyLargeFilePicked(uuid, ref);
				} else if (uri != null) {
					try {
						activity.getContentResolver().delete(uri, null, null);
					} catch (Exception ignored) {
					}
				}
				// These are reset after every result, so a later capture cannot reuse a stale URI
				// or name.
				activity.pendingUri = null;
				activity.captureMode = "";
				activity.captureFileName = "";
				return;
			}
		}
	}
}
