/*
 * Drives the settings screen of a started app through Robolectric. Each test opens the screen from
 * the navigation drawer with openSettings, acts on one row, and checks the saved preference, the
 * restyled screens or the activity the row starts. The theme test reads the toolbar colour through
 * toolbarColor before and after the change. Host.shot records the screens along the way, and
 * GraphicsMode NATIVE lets them be drawn.
 */
package video.hdvideoplayer.hdmxplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import video.hdvideoplayer.hdmxplayer.activity.MainActivity;
import video.hdvideoplayer.hdmxplayer.activity.PatternActivity;
import video.hdvideoplayer.hdmxplayer.activity.SettingsActivity;
import video.hdvideoplayer.hdmxplayer.prefs.AppPreferences;
import video.hdvideoplayer.hdmxplayer.prefs.LockHelper;

/** Settings (orientation, theme, change pattern), reached from the drawer of the started app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    /**
     * Fires the drawer's settings item straight on the menu instead of opening the drawer and
     * tapping. The cast assumes the next activity started from main is a SettingsActivity, and it
     * fails with ClassCastException if anything else starts.
     */
    public static SettingsActivity openSettings(MainActivity main) throws Exception {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        return (SettingsActivity) Host.next(main);
    }

    /**
     * Holds only while the toolbar background is a ColorDrawable; any other drawable makes the
     * cast fail.
     */
    public static int toolbarColor(MainActivity main) {
        return ((ColorDrawable) main.findViewById(R.id.toolbar).getBackground()).getColor();
    }

    @Test
    public void orientationChoiceIsSavedAndShownInSettings() throws Exception {
        MainActivity main = Host.startMain();
        SettingsActivity settings = openSettings(main);
        // With nothing chosen yet, the orientation row reads Auto.
        assertEquals("Auto", settings.orientationText.getText().toString());
        settings.screenOrientationRow.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        // Clicks the list entry at position 2 with id 2, the third one. The next assertion shows
        // that this entry is Landscape and that it is stored under the orientation key as that
        // same text.
        items.performItemClick(items.getChildAt(2), 2, 2);
        assertEquals("Landscape", new AppPreferences(settings).preferences.getString("orientation", null));
        // Settings is opened again from main, so the row is checked against the stored value and
        // not only against what the click left on the old screen.
        SettingsActivity again = openSettings(main);
        Host.shot(again, "settings-orientation");
        assertEquals("Landscape", again.orientationText.getText().toString());
    }

    @Test
    public void themeTileRestylesTheMainScreenAndTheSettingsCard() throws Exception {
        MainActivity main = Host.startMain();
        Host.shot(main, "theme-before");
        // Before any choice, the toolbar carries theme_one_color.
        assertEquals(main.getResources().getColor(R.color.theme_one_color), toolbarColor(main));
        SettingsActivity settings = openSettings(main);
        settings.setThemeRow.performClick();
        android.app.Activity themes = Host.next(settings);
        Host.shot(themes, "theme-tiles");
        themes.findViewById(R.id.theme_three).performClick();
        // Picking a tile starts a new MainActivity, which is why the toolbar is then read from
        // restyled and not from main.
        MainActivity restyled = (MainActivity) Host.next(themes);
        Host.shot(restyled, "theme-after");
        int red = main.getResources().getColor(R.color.theme_three_color);
        assertEquals(red, toolbarColor(restyled));
        SettingsActivity reopened = openSettings(restyled);
        Host.shot(reopened, "settings-theme");
        // The settings card of a newly opened settings screen shows theme_three_color too, so the
        // choice outlasts the screens it was made on.
        assertEquals(red, reopened.themeColorCard.getCardBackgroundColor().getDefaultColor());
    }

    @Test
    public void securityRowOpensPatternChangeWhenAPatternIsSet() throws Exception {
        SettingsActivity settings = openSettings(Host.startMain());
        LockHelper helper = new LockHelper(settings);
        // A pattern is stored under the key AppPreferences uses for it before the click, so the
        // row takes its pattern-is-set path.
        helper.put(helper.appPreferences.patternKey, "0125");
        settings.securityQuestionRow.performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(PatternActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("change", intent.getStringExtra("pattern-status"));
    }

    @Test
    public void securityRowWithoutPatternSaysNotSetYet() throws Exception {
        SettingsActivity settings = openSettings(Host.startMain());
        settings.securityQuestionRow.performClick();
        // With no stored pattern, the row only shows a toast; no activity is started, so
        // getNextStartedActivity gives null.
        assertEquals("Pattern not set yet!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(settings).getNextStartedActivity());
    }
}
