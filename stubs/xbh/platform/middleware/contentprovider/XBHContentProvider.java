/*
 * Stand-in for the middleware's content provider (authority
 * xbh.platform.middleware.contentprovider.XBHContentProvider), part of the device host. It holds
 * the single userinfo row: it stores what is written, returns it, and notifies the written uri.
 * The start and the tests register it with Robolectric.
 */
package xbh.platform.middleware.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

public class XBHContentProvider extends ContentProvider {

    public static final String AUTHORITY = "xbh.platform.middleware.contentprovider.XBHContentProvider";

    private final Map<String, Object> row = new LinkedHashMap<>();

    @Override
    public boolean onCreate() {
        row.put("source_index", 16);
        row.put("auto_light", "false");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(row.keySet().toArray(new String[0]), 1);
        cursor.addRow(row.values().toArray());
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        for (String key : values.keySet()) {
            row.put(key, values.get(key));
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return 1;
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
    public String getType(Uri uri) {
        return null;
    }
}
