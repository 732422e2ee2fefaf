package video.hdvideoplayer.hdmxplayer.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import video.hdvideoplayer.hdmxplayer.R;

/**
 * Reads the app's settings: theme, theme colour, screen orientation, lock pattern and security
 * question. LockHelper writes the same file under the same keys.
 */
public class AppPreferences {
    public static final String FILE = "app_settings";

    public SharedPreferences preferences;
    public String themeKey = "theme";
    public String colorKey = "theme_color";
    public String orientationKey = "orientation";
    public String patternKey = "pattern";
    public String questionKey = "question";
    public String answerKey = "answer";
    public String authenticatedKey = "authenticated";
    public int defaultColor;

    public AppPreferences(Context context) {
        preferences = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
        defaultColor = context.getResources().getColor(R.color.theme_one_color);
    }

    public boolean isPatternSet() {
        return !preferences.getString(patternKey, "").isEmpty();
    }

    public int getThemeColor() {
        return preferences.getInt(colorKey, defaultColor);
    }
}
