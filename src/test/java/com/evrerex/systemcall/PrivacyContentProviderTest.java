/*
 * Robolectric tests for the privacy getters and the content provider behind them, both reached
 * through a GameActivity set up the way the app starts it. The first test checks the empty
 * fallback when the platform refuses, that a value read from the platform is written to the store,
 * and which values are cached. The second drives query, insert, update and delete through a
 * ContentResolver on the provider's URI.
 */
package com.evrerex.systemcall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.evrivel.ue4.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivacyContentProviderTest {
    /**
     * The authority the provider answers on; every resolver call below goes through it.
     */
    private static final Uri URI = Uri.parse("content://com.tencent.gnyx");

    @Test
    public void gettersAnswerFromTheProviderAndStorePlatformValues() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        ContentResolver resolver = activity.getContentResolver();

        TelephonyManager telephony = activity.getSystemService(TelephonyManager.class);
        // Without the phone-state permission the platform refuses, and the getter answers empty.
        shadowOf(telephony).setReadPhoneStatePermission(false);
        assertEquals("", PrivacyUtils.getImei(telephony));
        shadowOf(telephony).setReadPhoneStatePermission(true);
        shadowOf(telephony).setImei("861234567890123");
        assertEquals("861234567890123", PrivacyUtils.getImei(telephony));
        // getImei wrote the value it read into the provider's store.
        assertEquals("861234567890123", PrivacyContentProvider.queryStoredValue(activity, "imei", null));
        assertEquals(Build.MODEL, PrivacyUtils.getModel());

        // The placeholder is not cached, so a value stored later is found.
        assertEquals("02:00:00:00:00:00", PrivacyUtils.getMacAddress(null));
        // A value written to the store is what the getter returns on its next call.
        PrivacyContentProvider.writeStoredValue(activity, "macAddress", "aa:bb:cc:dd:ee:ff");
        assertEquals("aa:bb:cc:dd:ee:ff", PrivacyUtils.getMacAddress(null));

        // Android answers System's "android_id" from Secure; Robolectric keeps System's own value.
        AndroidIdUtils.androidId = "";
        Settings.System.putString(resolver, "android_id", "a1b2c3");
        assertEquals("a1b2c3", AndroidIdUtils.getSettingString(resolver, "android_id"));
        AndroidIdUtils.androidId = "";
        Settings.System.putString(resolver, "android_id", "changed");
        // It still returns the first value after the field was cleared and the setting changed, so
        // the value persists beyond androidId.
        assertEquals("a1b2c3", AndroidIdUtils.getSettingString(resolver, "android_id"));
        // An unset key answers with an empty string.
        assertEquals("", AndroidIdUtils.getSettingString(resolver, "bluetooth_name"));
    }

    /**
     * Reads the first row's columns as strings. A cursor with no rows would throw on getString.
     */
    private static String[] row(Cursor cursor) {
        String[] values = new String[cursor.getColumnCount()];
        cursor.moveToFirst();
        for (int i = 0; i < values.length; i++) {
            values[i] = cursor.getString(i);
        }
        return values;
    }

    @Test
    public void queryInsertUpdateDeleteFollowProjectionAndUriRules() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        ContentResolver resolver = activity.getContentResolver();

        ContentValues values = new ContentValues();
        values.put("a", "1");
        values.put("b", "2");
        // insert stores every value and returns null instead of a row URI.
        assertNull(resolver.insert(URI, values));
        // The projection lists keys, and each column holds that key's value in projection order,
        // with null for the unknown key c.
        assertArrayEquals(new String[]{"2", null, "1"}, row(resolver.query(URI, new String[]{"b", "c", "a"}, null, null, null)));

        // Without a projection the key comes from the URI, and a missing value gives no row.
        assertArrayEquals(new String[]{"1"}, row(resolver.query(URI.buildUpon().appendQueryParameter("key", "a").build(), null, null, null, null)));
        assertEquals(0, resolver.query(URI.buildUpon().appendQueryParameter("key", "z").build(), null, null, null, null).getCount());

        // Without values, update reads key and value from the URI; a missing value deletes.
        assertEquals(0, resolver.update(URI.buildUpon().appendQueryParameter("key", "c").appendQueryParameter("value", "3").build(), null, null, null));
        assertEquals("3", PrivacyContentProvider.queryStoredValue(activity, "c", null));
        resolver.update(URI.buildUpon().appendQueryParameter("key", "c").build(), null, null, null);
        // A key with no value deletes c, so the default comes back.
        assertEquals("none", PrivacyContentProvider.queryStoredValue(activity, "c", "none"));

        values = new ContentValues();
        values.putNull("b");
        // A null in the values deletes that key.
        resolver.update(URI, values, null, null);
        assertEquals("none", PrivacyContentProvider.queryStoredValue(activity, "b", "none"));

        // delete takes the selection as the key, else the URI's key.
        assertEquals(1, resolver.delete(URI, "a", null));
        assertEquals("none", PrivacyContentProvider.queryStoredValue(activity, "a", "none"));
        // The result counts whether a key was given: q was never stored yet still gives 1, and
        // with no key at all the result is 0.
        assertEquals(1, resolver.delete(URI.buildUpon().appendQueryParameter("key", "q").build(), null, null));
        assertEquals(0, resolver.delete(URI, null, null));
    }
}
