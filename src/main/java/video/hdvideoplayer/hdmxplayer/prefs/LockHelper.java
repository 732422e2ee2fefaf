/*
 * Each setter opens its own editor and applies one value, so two setters called together make two
 * background writes to the same file. Strings go through put; the authenticated flag and the
 * colour use their own typed puts.
 */
package video.hdvideoplayer.hdmxplayer.prefs;

import android.content.Context;

/**
 * Writes the settings that AppPreferences reads, through its keys.
 */
public class LockHelper {
    public AppPreferences appPreferences;

    public LockHelper(Context context) {
        appPreferences = new AppPreferences(context);
    }

    /**
     * Writes any string key, not only those of AppPreferences; a null value removes the key, as
     * SharedPreferences does.
     */
    public void put(String key, String value) {
        appPreferences.preferences.edit().putString(key, value).apply();
    }

    public void setAuthenticated(boolean authenticated) {
        appPreferences.preferences.edit().putBoolean(appPreferences.authenticatedKey, authenticated).apply();
    }

    public void setOrientation(String orientation) {
        put(appPreferences.orientationKey, orientation);
    }

    public void setTheme(String theme) {
        put(appPreferences.themeKey, theme);
    }

    public void setColor(int color) {
        // Stored as an int; getThemeColor falls back to the resource colour while this is unset.
        appPreferences.preferences.edit().putInt(appPreferences.colorKey, color).apply();
    }
}
