/*
 * Maps a URL to one file under the app's ResourceCache directory, named by a hash of the URL plus
 * ".png", and writes that file or checks that it exists. getCachePath creates the directory when
 * it is absent. saveStream, isCached and the cleanup after a failed save all get the path from
 * getCachePath, so all three agree on one file per URL.
 */
package briroro;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;

public final class FileCache {

    public static String getCachePath(final Context context, final String url) {
        final StringBuilder absCachePath = new StringBuilder();
        final File dirCache = new File(MnetUtils.getCacheDirectory(context) + "/ResourceCache");
        if (!dirCache.exists()) {
            mkdirsWithRetry(dirCache);
        }
        absCachePath.append(dirCache.getAbsolutePath());
        absCachePath.append(File.separator);
        absCachePath.append(toHashedFileName(url + ".png"));
        return absCachePath.toString();
    }

    /**
     * Hashes the whole name, suffix included, then reattaches the text after the last dot. With no
     * dot, lastIndexOf gives -1, so the whole name becomes the suffix. Returns an empty string if
     * the hash algorithm is unavailable.
     */
    public static String toHashedFileName(final String fileName) {
        try {
            final String suffix = fileName.substring(fileName.lastIndexOf(".") + 1);
            final String newFileName = HashUtils.hash(fileName);
            return newFileName + "." + suffix;
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    public static void saveStream(final Context context, final InputStream inputStream, final String url) {
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(FileCache.getCachePath(context, url));
            // Copies in 1 KB chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            output.flush();
        } catch (final Exception ex) {
            // the partly written file goes, so isCached does not take it for cached; both streams
            // are closed below
            new File(FileCache.getCachePath(context, url)).delete();
        } finally {
            MnetUtils.closeQuietly(output);
            MnetUtils.closeQuietly((Closeable) inputStream);
        }
    }

    public static boolean isCached(final Context context, final String url) {
        final String cachePath = FileCache.getCachePath(context, url);
        if (new File(cachePath).exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * File.mkdirs also returns false when the directory already exists, which is why getCachePath
     * checks exists first. A failing directory is tried at most five times; after that the failure
     * is only logged and the caller carries on.
     */
    public static void mkdirsWithRetry(final File dir) {
        int retryCount = 0;
        while (!dir.mkdirs()) {
            if (retryCount > 3) {
                DebugLog.logDebug("##FileUtil", "cachedirectory mkdir failed");
                return;
            }
            retryCount++;
        }
    }
}
