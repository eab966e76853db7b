/*
 * Checks AppStatus, which splits a comma-separated white list of package names taken from a
 * setting and sorts the names into installed and uninstalled. It caches that JSON in shared
 * preferences and can launch listed apps. setUp initialises the ad manager, clears the update
 * interval and resets the once-per-process flag. It also registers a launcher activity for
 * com.example.game.
 */
package com.qq.e.comm.plugin.appstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.managers.setting.SM;
import com.qq.e.comm.util.SharedPreferencedUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AppStatusTest {
    private Application app;
    private SM sm;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        GDTADManager.getInstance().initWith(app, "app");
        sm = GDTADManager.getInstance().getSM();
        sm.set("app_status_update_interval", null);
        newProcess();
        ComponentName main = new ComponentName("com.example.game", "com.example.game.Main");
        // Only this package gets an activity with MAIN and LAUNCHER, so it is the one the later
        // checks count as installed and launchable.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** The scan runs once per process: a fresh process starts with the flag cleared. */
    private static void newProcess() throws Exception {
        Field initialized = AppStatus.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
    }

    @Test
    public void refreshScansTheServerWhiteListAndCachesIt() throws Exception {
        sm.set("app_status_white_list", "com.example.game,,com.example.none");
        AppStatus.refreshWhiteList();

        // The empty entry between the two commas is skipped, so the lists hold only the two real
        // names.
        assertEquals("{\"installed\":[\"com.example.game\"],\"uninstalled\":[\"com.example.none\"]}",
                AppStatus.getCachedStatus().toString());
        assertTrue(AppStatus.launchApp(app, "com.example.game"));
        assertFalse(AppStatus.launchApp(app, "com.example.none"));
    }

    @Test
    public void intervalAllowsOneScanPerProcessAndEmptyConfigClears() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // The last scan is stored as 1000 seconds ago. An interval of 1800 s therefore makes the
        // next call too early, while 500 s makes it due.
        SharedPreferencedUtil.putLong("appStatusUpdateTime", now - 1000);
        sm.set("app_status_update_interval", 0L); // falls back to 1800 s: too early
        AppStatus.updateAppStatus("com.example.game");
        assertEquals(0, AppStatus.getCachedStatus().length());
        sm.set("app_status_update_interval", 500L); // due now, but the early call used up the scan
        AppStatus.updateAppStatus("com.example.game");
        assertEquals(0, AppStatus.getCachedStatus().length());

        newProcess();
        AppStatus.updateAppStatus("com.example.game");
        assertEquals(1, AppStatus.getCachedStatus().getJSONArray("installed").length());
        AppStatus.updateAppStatus(""); // clears even after the scan
        assertEquals(0, AppStatus.getCachedStatus().length());

        newProcess();
        SharedPreferencedUtil.putLong("appStatusUpdateTime", 0);
        SharedPreferencedUtil.putString("appStatusWhiteList", "{broken");
        // A cached value that does not parse as JSON reads back as an empty object instead of
        // throwing.
        assertEquals(0, AppStatus.getCachedStatus().length());
        AppStatus.updateAppStatus(",,"); // nothing to scan: cache cleared
        assertEquals("", SharedPreferencedUtil.getString("appStatusWhiteList", null));
    }

    @Test
    public void withoutQueryAllPackagesOnlyLaunchablePackagesCountAsInstalled() {
        PackageInfo service = new PackageInfo();
        service.packageName = "com.example.service";
        service.applicationInfo = new ApplicationInfo();
        service.applicationInfo.packageName = service.packageName;
        shadowOf(app.getPackageManager()).installPackage(service);

        // Without QUERY_ALL_PACKAGES, an installed package with no launcher activity is not seen.
        // With the permission it counts by name, while a package that is absent still reads false.
        assertFalse(AppStatus.isAppInstalled(app, "com.example.service"));
        shadowOf(app).grantPermissions(Manifest.permission.QUERY_ALL_PACKAGES);
        assertTrue(AppStatus.isAppInstalled(app, "com.example.service"));
        assertFalse(AppStatus.isAppInstalled(app, "com.example.none"));
    }
}
