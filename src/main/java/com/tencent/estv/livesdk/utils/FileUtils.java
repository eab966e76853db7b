/*
 * File helpers for the plugin side: streaming copies, zip extraction, text reads and SHA-256
 * hashing. The stream helpers close the streams they are given or open. The boolean methods log
 * errors and return false, while the zip and read helpers throw IOException for the caller to
 * handle.
 */
package com.tencent.estv.livesdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtils {

    private static final String TAG = "livesdk_FileUtils";

    /**
     * Writes the stream to the file (creating its folder) and closes the stream. False on error.
     */
    public static boolean writeFileFromIS(File file, InputStream is, boolean append) {
        OutputStream os = null;
        try {
            // A file with no parent directory gives a null here, and the resulting exception is
            // caught like any other write failure.
            file.getParentFile().mkdirs();
            os = new FileOutputStream(file, append);
            copy(is, os);
            return true;
        } catch (Exception e) {
            L.e(TAG, "writeFileFromIS error : " + e.getMessage());
            return false;
        } finally {
            // The input stream is closed here even on success, so callers must not reuse it.
            closeIO(is, os);
        }
    }

    public static boolean copyFile(File src, File dest) {
        try {
            // writeFileFromIS closes the stream opened here; a missing src throws from the
            // FileInputStream constructor and yields false.
            return writeFileFromIS(dest, new FileInputStream(src), false);
        } catch (Exception e) {
            L.e(TAG, "copyFile error : " + e.getMessage());
            return false;
        }
    }

    public static boolean byteArray2File(byte[] bytes, File file) {
        OutputStream os = null;
        try {
            file.getParentFile().mkdirs();
            // Always overwrites; unlike writeFileFromIS there is no append mode.
            os = new FileOutputStream(file);
            os.write(bytes);
            return true;
        } catch (Exception e) {
            L.e(TAG, "byteArray2File error : " + e.getMessage());
            return false;
        } finally {
            closeIO(os);
        }
    }

    /**
     * Extracts one entry of the zip into destDir under its own name. Throws when the zip or the
     * entry is missing.
     */
    public static void copyFileFormZip(File zip, String entryName, File destDir) throws IOException {
        // try-with-resources closes the zip even when the entry is missing or the write fails.
        try (ZipFile zipFile = new ZipFile(zip)) {
            ZipEntry entry = zipFile.getEntry(entryName);
            if (entry == null) {
                throw new IOException(entryName + " not in " + zip);
            }
            // The entry name becomes the relative path under destDir, so an entry inside a folder
            // lands in that sub-folder, which writeFileFromIS creates.
            if (!writeFileFromIS(new File(destDir, entryName), zipFile.getInputStream(entry), false)) {
                throw new IOException("extract " + entryName + " failed");
            }
        }
    }

    public static String readFile2String(File file, String charset) throws IOException {
        try (InputStream is = new FileInputStream(file)) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            copy(is, os);
            // The whole file is read into memory before decoding, so multi-byte characters are
            // never split across buffers.
            return os.toString(charset);
        }
    }

    /**
     * Reads the whole stream as UTF-8 and closes it.
     */
    public static String readInputStream2String(InputStream is) throws IOException {
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            copy(is, os);
            return os.toString("UTF-8");
        } finally {
            closeIO(is);
        }
    }

    /**
     * SHA-256 of the file as lower-case hex, or "" when it cannot be read.
     */
    public static String getFileHash256ToString(File file) {
        try (InputStream is = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[8192];
            int len;
            // Hashes in 8 KB chunks, so the file never has to fit in memory.
            while ((len = is.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x keeps leading zeros, so every byte gives two characters and the result is
                // 64 characters long; byte 0x0a gives 0a, not a.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            L.e(TAG, "getFileHash256ToString error : " + e.getMessage());
            return "";
        }
    }

    public static void closeIO(Closeable... closeables) {
        for (Closeable c : closeables) {
            if (c != null) {
                try {
                    // A failed close is ignored so that the remaining streams still get closed.
                    c.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    /**
     * Leaves both streams open; closing them is the caller's job.
     */
    private static void copy(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = is.read(buffer)) != -1) {
            os.write(buffer, 0, len);
        }
    }
}
