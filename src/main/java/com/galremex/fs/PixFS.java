/*
 * Static helpers for file-system work: building paths under external storage's Android/data
 * directory, and creating, deleting, moving, reading and writing files. The app's own external
 * cache and files directories are resolved through the current activity. That activity is fetched
 * by reflection from a static currentActivity field on a class loaded by name, so the two
 * application-path methods depend on that class being present and its field being set. I/O
 * failures are logged or printed and reported as false or null rather than thrown.
 */
package com.galremex.fs;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * FileSystem
 */
public class PixFS {
    private final static String TAG = "PixFS";

    /**
     * Resolved once at class load as <external storage>/Android/data; the per-package helpers
     * append the package name, then cache or files.
     */
    private final static File EXTERNAL_STORAGE_ANDROID_DATA_DIRECTORY =
            new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");

    public static File getExternalStorageAppCacheDirectory(String packageName) {
        return new File(new File(EXTERNAL_STORAGE_ANDROID_DATA_DIRECTORY, packageName), "cache");
    }

    public static File getExternalStorageAppFilesDirectory(String packageName) {
        return new File(new File(EXTERNAL_STORAGE_ANDROID_DATA_DIRECTORY, packageName), "files");
    }

    public static File getExternalStorageAndroidDataDir() {
        return EXTERNAL_STORAGE_ANDROID_DATA_DIRECTORY;
    }

    public static String getExternalStorageAppCachePath(String packageName) {
        return getExternalStorageAppCacheDirectory(packageName).getAbsolutePath();
    }

    public static String getExternalStorageAppFilePath(String packageName) {
        return getExternalStorageAppFilesDirectory(packageName).getAbsolutePath();
    }

    public static String getApplicationCachePath() {
        // Requires getActivity to return an activity and that activity to report an external cache
        // directory.
        return getActivity().getExternalCacheDir().getAbsolutePath();
    }

    public static String getApplicationFilePath() {
        return getActivity().getExternalFilesDir(null).getAbsolutePath();
    }

    public static boolean createDirectory(String filePath) {
        File file = new File(filePath);
        // mkdirs also creates missing parents, and returns false when the directory already exists
        // or cannot be made.
        return file.mkdirs();
    }

    public static boolean createFile(String filePath, boolean force) {
        boolean isFileCreated = false;
        try {
            File file = new File(filePath);

            // Without force, a missing parent makes createNewFile throw IOException, which is
            // logged and yields false.
            if (!file.getParentFile().exists() && force) {
                Log.d(TAG, "creating parent directory...");

                //Create parent dir(s) first if request force creation
                if (file.getParentFile().mkdirs()) {
                    // If mkdirs fails, creating the file is not attempted and false is returned.
                    isFileCreated = file.createNewFile();
                }
            } else {
                isFileCreated = file.createNewFile();
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }

        return isFileCreated;
    }

    private static void deleteFilesRecursion(String filePath) {

        File file = new File(filePath);
        File[] files = file.listFiles();
        // listFiles returns null for a non-directory or an unreadable one, which ends this branch
        // of the recursion.
        if (files == null) {
            return;
        }

        for (int i = 0; i < files.length; i++) {
            File child = files[i];
            if (child.isDirectory()) {
                deleteFilesRecursion(child.getAbsolutePath());
            } else {
                deleteFile(files[i].getAbsolutePath());
            }
        }
    }

    public static void deleteFile(String filePath) {
        File file = new File(filePath);
        // A directory has every file beneath it removed, recursing into subdirectories, while the
        // directories themselves stay. Anything else is deleted directly, and a missing path
        // changes nothing.
        if (file.exists() && file.isDirectory()) {
            deleteFilesRecursion(filePath);
        } else {
            file.delete();
        }
    }

    public static boolean exists(String filePath) {
        boolean fileExists = new File(filePath).exists();

        Log.w(TAG, "The directory [ " + filePath + " ] is exists" + fileExists);

        return fileExists;
    }

    private static Context getActivity() {
        Context context;
        try {
            Class<?> classtype = Class.forName("com.unity3d.player.UnityPlayer");
            // currentActivity is static, so the object passed to get is ignored. Any of the three
            // reflection failures below is printed and gives a null result.
            Activity activity = (Activity) classtype.getDeclaredField("currentActivity").get(classtype);
            context = activity;
        } catch (ClassNotFoundException e) {
            context = null;
            System.out.println(e.getMessage());
        } catch (IllegalAccessException e) {
            context = null;
            System.out.println(e.getMessage());
        } catch (NoSuchFieldException e) {
            context = null;
            System.out.println(e.getMessage());
        }
        return context;
    }

    public static boolean moveFile(String source, String dest) {
        File srcFile = new File(source);
        File dstFile = new File(dest);

        boolean moved = false;

        if (srcFile.exists()) {
            // renameTo reports failure as false; a missing source returns false without an
            // attempt.
            moved = srcFile.renameTo(dstFile);
        }

        return moved;
    }

    public static String readFile(String filePath) {
        File file = new File(filePath);
        StringBuilder bufferRead = null;

        if (file.exists()) {
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                // Every line, including the last, gets a trailing newline, so a file holding lines
                // a and b reads as "a\nb\n". An existing empty file yields an empty string, not
                // null.
                String currentline = reader.readLine();
                bufferRead = new StringBuilder();

                while (currentline != null) {
                    bufferRead.append(currentline + "\n");
                    currentline = reader.readLine();
                }

                Log.d("buffer", "bufferRead: " + bufferRead);

            } catch (IOException e) {
                e.printStackTrace();
                bufferRead = null;
            }
        }

        // Null means the file did not exist or could not be read.
        return bufferRead != null ? bufferRead.toString() : null;
    }

    public static void writeFile(String filePath, String content, boolean needAppend) {
        // needAppend chooses appending over truncating; a line separator is always written after
        // content, and write errors are only printed.
        try (BufferedWriter bufferWriter = new BufferedWriter(new FileWriter(new File(filePath), needAppend))) {
            bufferWriter.write(content);
            bufferWriter.newLine();
            bufferWriter.flush();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
