/*
 * Serves request zip files from the app's cache directory through a read-only content provider.
 * openFile and query pass every Uri through resolveRequestFile, so only a name shaped like
 * request- plus 36 hex digits or dashes plus .zip, directly under the root path of the package's
 * .requests authority, maps to a file. insert, delete and update all throw.
 */
package com.ray.oneuisoftfelt;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

public class RequestProvider extends ContentProvider {
    @Override public final boolean onCreate() { return true; }

    public final File resolveRequestFile(final Uri uri) throws FileNotFoundException {
        final String name = uri.getLastPathSegment();
        // The name must match the pattern, the path must be exactly "/" plus that name, and the
        // authority must match; a valid name under "/sub/" fails the path test even though its
        // last segment matches. A null authority throws NullPointerException here.
        final boolean valid = name != null && name.matches("request-[a-f0-9-]{36}\\.zip") && ("/" + name).equals(uri.getPath()) && uri.getAuthority().equals(getContext().getPackageName() + ".requests");
        if (!valid) throw new FileNotFoundException();
        return new File(getContext().getCacheDir(), name);
    }

    @Override public final ParcelFileDescriptor openFile(final Uri uri, final String mode) throws FileNotFoundException {
        // Only the exact mode string "r" passes; "rw" or "w" fail before any file is touched.
        if (!"r".equals(mode)) throw new FileNotFoundException("Read only");
        return ParcelFileDescriptor.open(resolveRequestFile(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override public final Cursor query(final Uri uri, final String[] columns, final String selection, final String[] args, final String sort) {
        try {
            final File file = resolveRequestFile(uri);
            // A null projection defaults to the display name and size columns.
            final String[] projection = columns == null ? new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE} : columns;
            final MatrixCursor cursor = new MatrixCursor(projection);
            final Object[] row = new Object[projection.length];
            for (int index = 0; index < projection.length; index++) {
                // Every file is reported under the same fixed display name; unknown columns get
                // null, and file.length() is 0 for a file that does not exist.
                row[index] = OpenableColumns.DISPLAY_NAME.equals(projection[index]) ? "SoftFelt-icon-request.zip" : OpenableColumns.SIZE.equals(projection[index]) ? Long.valueOf(file.length()) : null;
            }
            cursor.addRow(row);
            return cursor;
        } catch (Exception ignored) { return null; }
    }

    /**
     * Returns the zip type for any Uri without checking it.
     */
    @Override public final String getType(final Uri uri) { return "application/zip"; }
    @Override public final Uri insert(final Uri uri, final ContentValues values) { throw new UnsupportedOperationException(); }
    @Override public final int delete(final Uri uri, final String selection, final String[] args) { throw new UnsupportedOperationException(); }
    @Override public final int update(final Uri uri, final ContentValues values, final String selection, final String[] args) { throw new UnsupportedOperationException(); }
}
