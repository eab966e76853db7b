/*
 * Checks PixFS, a set of static helpers that resolve the app's external cache and files
 * directories through the current activity. The same helpers then create, write, read, move and
 * delete files there. The @Before hook starts a GameActivity and stores it as the player's current
 * activity, so the path getters have an activity to ask.
 */
package com.galremex.fs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evrivel.ue4.GameActivity;
import com.unity3d.player.UnityPlayer;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PixFSTest {
    private GameActivity activity;

    @Before
    public void startGame() {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        UnityPlayer.currentActivity = activity;
    }

    @Test
    public void fileOperationsInTheAppPaths() {
        String cache = PixFS.getApplicationCachePath();
        assertEquals(activity.getExternalCacheDir().getAbsolutePath(), cache);
        assertEquals(activity.getExternalFilesDir(null).getAbsolutePath(), PixFS.getApplicationFilePath());
        assertTrue(PixFS.getExternalStorageAppFilePath("com.evrivel.ue4").endsWith("/Android/data/com.evrivel.ue4/files"));

        String file = cache + "/logs/a.txt";
        // Without the create-parents flag the missing logs directory makes creation fail. With the
        // flag the file is made, and a second create on an existing file returns false.
        assertFalse(PixFS.createFile(file, false));
        assertTrue(PixFS.createFile(file, true));
        assertFalse(PixFS.createFile(file, true));
        PixFS.writeFile(file, "one", false);
        PixFS.writeFile(file, "two", true);
        // Each write ends with a newline; false replaces the content and true appends to it.
        assertEquals("one\ntwo\n", PixFS.readFile(file));

        assertTrue(PixFS.moveFile(file, cache + "/b.txt"));
        assertFalse(PixFS.exists(file));
        assertNull(PixFS.readFile(file));
        assertEquals("one\ntwo\n", PixFS.readFile(cache + "/b.txt"));
    }

    @Test
    public void deletingADirectoryRemovesItsFilesAtEveryLevelButKeepsTheDirectories() {
        String dir = PixFS.getApplicationFilePath() + "/tree";
        assertTrue(PixFS.createDirectory(dir + "/sub/deep"));
        // createDirectory makes every missing level and returns false when the path already
        // exists.
        assertFalse(PixFS.createDirectory(dir + "/sub/deep"));
        for (String name : new String[]{"/x", "/sub/y", "/sub/deep/z"}) {
            assertTrue(PixFS.createFile(dir + name, false));
        }

        // Deleting a directory path removes files at every depth but leaves the directory tree in
        // place, as the checks below show.
        PixFS.deleteFile(dir);
        assertTrue(new File(dir + "/sub/deep").isDirectory());
        assertEquals(0, new File(dir).listFiles(File::isFile).length);
        assertEquals(0, new File(dir + "/sub").listFiles(File::isFile).length);
        assertEquals(0, new File(dir + "/sub/deep").list().length);
    }
}
