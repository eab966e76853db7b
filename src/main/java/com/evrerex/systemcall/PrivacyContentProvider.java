/*
 * Keeps string key/value pairs in an in-memory synchronized map and exposes them through the
 * ContentProvider interface. Static helpers let callers read or write a single key through the
 * content resolver. Insert and update put each key with its value, or remove the key when the
 * value is null. Reads build a one-row cursor whose columns are the requested keys. Nothing is
 * persisted, so values last only as long as this provider instance.
 */
package com.evrerex.systemcall;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PrivacyContentProvider extends ContentProvider {

    private static Uri contentUri = Uri.parse("content://com.tencent.gnyx");
    private Map<String, String> store = Collections.synchronizedMap(new HashMap<>());

    /**
     * Passes name as the only projection column, so query returns that column with one row. A
     * missing key, an empty stored string or a null cursor all fall back to defaultValue.
     */
    public static String queryStoredValue(Context context, String name, String defaultValue) {
        Cursor cursor = queryProvider(context, name);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                String value = cursor.getString(0);
                if (!TextUtils.isEmpty(value)) {
                    defaultValue = value;
                }
            }
            cursor.close();
        }
        return defaultValue;
    }
    public static Uri writeStoredValue(Context context, String key, String value){
        ContentValues values=new ContentValues(1);
        values.put(key, value);
        return context.getContentResolver().insert(contentUri,values);
    }
    public static Cursor queryProvider(Context context, String... keys) {
        return context.getContentResolver().query(contentUri, keys, null, null, null);
    }

    // 通过args 组合成一个cursor
    protected Cursor buildCursor(String[] keys, String[] values) {
        // Exactly one row is added, so values must hold one entry per key or addRow rejects it.
        MatrixCursor cursor = new MatrixCursor(keys, 1);
        cursor.addRow(values);
        return cursor;
    }

    protected Cursor buildSingleCursor(String key, String value) {
        MatrixCursor cursor = new MatrixCursor(new String[]{key}, 1);
        // An absent or empty value leaves a column but no rows, so moveToNext on this cursor
        // returns false.
        if (!TextUtils.isEmpty(value)) {
            cursor.addRow(new Object[]{value});
        }
        return cursor;
    }

    protected String lookup(String key, String defaultValue) {
        return this.store.containsKey(key) ? this.store.get(key) : defaultValue;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Without an explicit selection, fall back to the "key" query parameter
        if (selection == null)
            selection=uri.getQueryParameter("key");
        // Returns 1 whenever a key was given, whether or not it was present in the store.
        if (!TextUtils.isEmpty(selection)) {
            this.store.remove(selection);
            return 1;
        }
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Log.d("providertest","insert in "+this.toString() +" data: "+this.store.toString());
        // Insert is routed through update, so it shares the put-or-remove rules and returns null
        // instead of a row URI.
        this.update(uri,values,null,null);
        Log.d("providertest","insert after "+this.toString() +" data: "+this.store.toString());
        return null;
    }

    @Override
    public boolean onCreate() {
        Log.e("providertest", "provider create " + this.toString());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Log.d("providertest","query in "+this.toString() +" data: "+this.store.toString());
        // With a projection, each named key becomes a column holding its looked-up value, and
        // missing keys come back as null. For example, projection {imei} with nothing stored
        // yields one row holding null.
        int n = projection == null ? 0 : projection.length;
        if (n > 0) {
            String[] values = new String[n];
            for (int i = 0; i < n; ++i) {
                values[i] = lookup(projection[i], null);
            }
            return buildCursor(projection, values);
        }
        // Without a projection the key comes from the URI's key query parameter; if that is
        // absent, the cursor has one column and no rows.
        String key = uri.getQueryParameter("key");
        String value = !TextUtils.isEmpty(key) ? lookup(key, null) : null;
        return buildSingleCursor(key, value);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // ContentValues take precedence; the key and value query parameters are read only when no
        // values are given.
        if ((values != null)&&(values.size()>0)) {
            Iterator<Map.Entry<String, Object>> iterator = values.valueSet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                String key = entry.getKey();
                Object value = entry.getValue();
                if (TextUtils.isEmpty(key)) continue;
                if (value != null) {
                    // Every value must be a String, or this cast throws ClassCastException.
                    this.store.put(key,(String)value);
                    continue;
                }
                this.store.remove(key);
            }
        }else {
            String key = uri.getQueryParameter("key");
            String value = uri.getQueryParameter("value");
            if (!TextUtils.isEmpty(key)) {
                if (value != null) {
                    this.store.put(key,value);
                } else {
                    this.store.remove(key);
                }
            }
        }

        return 0;
    }
}
