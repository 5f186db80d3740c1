/*
 * Stands in for MediaStore in the tests, keeping rows in memory and the bytes in a temp directory
 * created by onCreate. Each public method other than onCreate, openFile and file is synchronized
 * on the provider, because job threads use it alongside the main thread. Only single-item URIs
 * that end in a numeric id are meaningful to query, update and delete.
 */
package com.brisalor.miocc;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

/**
 * A small file-backed MediaStore ("media") for the tests, since Robolectric has none. Every table
 * shares one row numbering; each row's bytes are a file named by its id.
 */
public final class FileMediaStore extends ContentProvider {
    /**
     * A TreeMap from row id to a copy of the inserted values; tests read it directly to check
     * which rows exist.
     */
    public final Map<Long, ContentValues> rows = new TreeMap<>();
    private File dir;

    @Override
    public boolean onCreate() {
        try {
            dir = Files.createTempDirectory("media").toFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    public File file(Uri uri) {
        // The last path segment is the id, so every table maps the same id to the same file.
        return new File(dir, uri.getLastPathSegment());
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        // Starts at size+1 and probes upward. For example, rows {1, 3} try 3, which is taken, then
        // use 4. After deleting 3 from {1, 2, 3}, the id 3 is reused.
        long id = rows.size() + 1;
        while (rows.containsKey(id)) {
            id++;
        }
        // A copy, so later edits to the caller's values do not change the stored row.
        rows.put(id, new ContentValues(values));
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // parseId throws NumberFormatException for a URI that does not end in a number.
        ContentValues row = rows.get(ContentUris.parseId(uri));
        MatrixCursor cursor = new MatrixCursor(new String[] {"_display_name", "_size", "mime_type", "is_pending"});
        if (row != null) {
            // The size comes from the file's current length, not the row; a row with no file yet
            // reports 0.
            cursor.addRow(new Object[] {row.get("_display_name"), file(uri).length(), row.get("mime_type"), row.get("is_pending")});
        }
        return cursor;
    }

    @Override
    public synchronized String getType(Uri uri) {
        ContentValues row = rows.get(ContentUris.parseId(uri));
        return row == null ? null : row.getAsString("mime_type");
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] args) {
        ContentValues row = rows.get(ContentUris.parseId(uri));
        if (row == null) {
            return 0;
        }
        // Merges into the row, for example closeOutput's is_pending 0, and keeps the other
        // columns.
        row.putAll(values);
        return 1;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] args) {
        // The file is removed first; a missing file is ignored, and the count reports only whether
        // a row existed.
        file(uri).delete();
        return rows.remove(ContentUris.parseId(uri)) == null ? 0 : 1;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Opening in "w" mode creates the file, which is how a new row first gets its bytes.
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }
}
