/*
 * Serves media-store image queries from the static PATHS list, returning one MediaStore DATA
 * column with one row per path in list order. Every query argument is ignored, so the list order
 * is the only order the reader sees. Writes are not kept: insert returns null and delete and
 * update return 0.
 */
package com.welrovex.jdxksuper.ideas;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's picture gallery for tests: the media store's images are the files in PATHS (newest
 * first), so PhotoPickerActivity has something to list.
 */
public class GalleryProvider extends ContentProvider {

    /**
     * Tests fill and clear this list themselves; the provider never changes it, and when it is
     * empty a query returns an empty cursor.
     */
    public static final List<String> PATHS = new ArrayList<>();

    @Override
    public boolean onCreate() {
        // Returning true reports that the provider was created, as ContentProvider requires.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The DATA column holds a file path, so each row hands the picker one path.
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        for (String path : PATHS) {
            cursor.addRow(new Object[]{path});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Every uri is reported as an image type, whatever the query.
        return "image/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
