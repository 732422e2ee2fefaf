/*
 * Maps media URLs to files in one cache subdirectory and lists, measures and deletes those files.
 * Each path lookup recreates the directory if it is gone, so callers don't create it themselves.
 */
package briroro;

import android.content.Context;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * The video cache directory: one file a media URL.
 */
public final class CacheUtils {

    public static File getCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "mnet_video");
        dir.mkdirs();
        return dir;
    }

    public static String getCacheFilePath(Context context, String url) {
        String name;
        try {
            // SHA-256 hex keeps the name at 64 characters with no path separators; the fallback
            // uses String.hashCode, which can be negative and give a name such as "-1234".
            name = HashUtils.hash(url);
        } catch (NoSuchAlgorithmException e) {
            name = String.valueOf(url.hashCode());
        }
        return new File(getCacheDir(context), name).getPath();
    }

    public static List<String> getCachedFiles(Context context) {
        List<String> files = new ArrayList<>();
        // listFiles gives null when the directory can't be read, which yields an empty list; only
        // direct entries are listed.
        File[] list = getCacheDir(context).listFiles();
        if (list != null) {
            for (File file : list) {
                files.add(file.getPath());
            }
        }
        return files;
    }

    public static long getCacheSize(Context context) {
        long size = 0;
        for (String file : getCachedFiles(context)) {
            size += new File(file).length();
        }
        return size;
    }

    public static boolean deleteFile(String path) {
        return deleteFile(new File(path));
    }

    /** Deletes the file, or the directory with everything in it. */
    public static boolean deleteFile(File file) {
        // Children go first because File.delete fails on a non-empty directory; for a plain file
        // listFiles is null and only the file itself is deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }
}
