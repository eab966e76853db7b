/*
 * Lifecycle observer that clears the static isEnterToBox flag when any activity of the app
 * resumes. init registers one instance with the Application at most once per process, guarded by a
 * class-wide lock.
 */
package com.tencent.estv.livesdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.tencent.estv.livesdk.utils.L;

/**
 * Watches the game's activities. isEnterToBox is set when the box is launched; when a game
 * activity comes back to the front the player has left the box, so the flag is cleared.
 */
public class ForegroundCheck implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "livesdk_ForegroundCheck";

    /**
     * volatile, so a write made on another thread is seen by onActivityResumed on the main thread.
     */
    public static volatile boolean isEnterToBox = false;

    /**
     * Static, so the once-only check spans every ForegroundCheck instance.
     */
    private static boolean sRegistered;

    /**
     * Registers once per process; later calls do nothing.
     */
    public void init(Application application) {
        synchronized (ForegroundCheck.class) {
            // The flag is claimed under the lock, so two racing calls cannot both register.
            if (sRegistered) return;
            sRegistered = true;
        }
        // Registration happens outside the lock; only the first caller reaches it.
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Any resumed activity clears the flag, not one particular screen.
        if (isEnterToBox) {
            L.d(TAG, "back to game from box: " + activity);
            isEnterToBox = false;
        }
    }

    /**
     * The remaining lifecycle events are not needed and do nothing.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
