package video.hdvideoplayer.hdmxplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.media.MediaLibrary;
import video.hdvideoplayer.hdmxplayer.activity.MainActivity;
import video.hdvideoplayer.hdmxplayer.activity.SettingsActivity;
import video.hdvideoplayer.hdmxplayer.activity.ThemeActivity;
import video.hdvideoplayer.hdmxplayer.prefs.AppPreferences;
import video.hdvideoplayer.hdmxplayer.prefs.LockHelper;

/** Issue 8: Settings, reached from the drawer of the started app, and the themes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    public SettingsActivity openSettings(MainActivity main) throws Exception {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        return (SettingsActivity) Host.next(main);
    }

    @Test
    public void orientationChoiceIsSavedAndShown() throws Exception {
        SettingsActivity settings = openSettings(Host.startMain());
        settings.findViewById(R.id.screen_orientation).performClick();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(2);
        Host.until(() -> true);
        Host.shot(settings, "settings");
        assertEquals("Landscape", ((TextView) settings.findViewById(R.id.so_text)).getText());
        AppPreferences prefs = new AppPreferences(settings);
        assertEquals("Landscape", prefs.preferences.getString(prefs.orientationKey, null));
    }

    @Test
    public void themeTileSavesTheThemeAndReopensTheMainScreen() throws Exception {
        MainActivity main = Host.startMain();
        Host.shot(main, "theme-before");
        SettingsActivity settings = openSettings(main);
        settings.findViewById(R.id.set_theme).performClick();
        ThemeActivity themes = (ThemeActivity) Host.next(settings);
        themes.findViewById(R.id.theme_three).performClick();
        MainActivity again = (MainActivity) Host.next(themes);
        Host.until(() -> again.viewPager.getAdapter() != null);
        Host.shot(again, "theme-after");
        int red = main.getResources().getColor(R.color.theme_three_color);
        assertEquals(red, new AppPreferences(main).getThemeColor());
        assertEquals(main.getResources().getColor(R.color.theme_three_dark), MediaLibrary.getPrimaryColor(again));
    }

    @Test
    public void securityRowChangesThePatternOnlyWhenOneIsSet() throws Exception {
        SettingsActivity settings = openSettings(Host.startMain());
        settings.findViewById(R.id.security_question).performClick();
        assertEquals("Pattern not set yet!", ShadowToast.getTextOfLatestToast());
        LockHelper lock = new LockHelper(settings);
        lock.put(lock.appPreferences.patternKey, "0124");
        settings.findViewById(R.id.security_question).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals("change", intent.getStringExtra("pattern-status"));
    }
}
