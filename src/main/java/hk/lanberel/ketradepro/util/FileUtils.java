/*
 * Gives the external storage root path and checks whether a path names an existing regular file.
 */
package hk.lanberel.ketradepro.util;

import android.os.Environment;

import java.io.File;

/**
 * File helpers for downloads kept on external storage.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Absolute path of the external storage root, without a trailing slash.
     */
    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * True when path names an existing regular file; a null path gives false.
     */
    public static boolean fileExists(String path) {
        if (path == null) return false;
        File file = new File(path);
        // isFile makes a directory at the path give false, as does a path that does not exist.
        return file.exists() && file.isFile();
    }
}
