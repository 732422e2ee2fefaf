package briroro;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The SDK's icon files by name: each is copied once from the SDK's assets
 * (net/almenex/android/base/assets/NAME.png on the class path) into the cache directory.
 */
public final class AssetResolver {

    public static AssetResolver instance;

    public static synchronized AssetResolver getInstance() {
        if (instance == null) {
            instance = new AssetResolver();
        }
        return instance;
    }

    /** The icon's file path, or null when there is no such icon. */
    public synchronized String resolvePath(String name) {
        Context context = ContextHolder.getInstance().getContext();
        if (context == null) {
            return null;
        }
        File file = new File(context.getCacheDir(), name + ".png");
        if (file.exists()) {
            return file.getPath();
        }
        InputStream in = AssetResolver.class.getResourceAsStream("/net/almenex/android/base/assets/" + name + ".png");
        if (in == null) {
            return null;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file.getPath();
        } catch (Exception e) {
            DebugLog.logDebug("##AssetResolver##", "icon not copied: " + e);
            return null;
        } finally {
            MnetUtils.closeQuietly(in);
            MnetUtils.closeQuietly(out);
        }
    }
}
