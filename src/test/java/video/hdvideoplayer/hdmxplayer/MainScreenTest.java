/*
 * Checks the launch path, a refused storage permission and the drawer's share and settings items.
 * Two tests go through Host.startMain, which seeds three videos, grants storage access and returns
 * the main screen once its pager has an adapter. The refusal test answers the splash screen's
 * permission request itself, so no main screen is built.
 */
package video.hdvideoplayer.hdmxplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;

import app.media.MediaLibrary;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import video.hdvideoplayer.hdmxplayer.activity.MainActivity;
import video.hdvideoplayer.hdmxplayer.activity.SettingsActivity;
import video.hdvideoplayer.hdmxplayer.activity.SplashScreenActivity;

/** The start path, the refused permission and the drawer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

    @Test
    public void startShowsTabsVideosAndFolders() throws Exception {
        MainActivity main = Host.startMain();
        assertFalse(MediaLibrary.progressDialog.isShowing());
        assertEquals(3, main.tabLayout.getTabCount());
        assertEquals("Whatsapp", main.tabLayout.getTabAt(2).getText());
        main.tabLayout.getTabAt(1).select();
        // A condition that is already true makes until idle the looper for one 20 ms step, which
        // lets the tab switch build the folder page.
        Host.until(() -> true);
        // Sizes come from putVideo's 2048 bytes plus 512 per name character: Birthday.mp4 has 12
        // characters, so 8192 bytes or 8 KB. Durations of 95000 ms and 3725000 ms read 01:35 and
        // 1:02:05.
        assertEquals(Arrays.asList("Birthday.mp4", "01:35", "8 KB", "Clip.mp4", "00:12", "6 KB", "Holiday.mp4", "1:02:05", "7.5 KB"),
                Host.texts(((RecyclerView) Host.page(main, 0).getView().findViewById(R.id.recycle))));
        // Movies holds Birthday and Holiday: 8192 + 7680 = 15872 bytes, shown as 15.5 KBs.
        assertEquals(Arrays.asList("Camera", "1 Videos", "6 KBs", "Movies", "2 Videos", "15.5 KBs"),
                Host.texts(((RecyclerView) Host.page(main, 1).getView().findViewById(R.id.recycle))));
    }

    @Test
    public void refusedPermissionClosesWithMessage() {
        // Only the provider is installed, so no videos exist and no permission is granted. The
        // splash screen asks with request code 1, and the test answers that code with both
        // permissions denied.
        Host.installMediaStore();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(1, shadowOf(splash).getLastRequestedPermission().requestCode);
        splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED});
        assertEquals("Please Allow Permission", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void drawerSharesTheStoreLinkAndOpensSettings() throws Exception {
        MainActivity main = Host.startMain();
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_share, 0);
        // getNextStartedActivity removes the intent it returns, so the share chooser is taken here
        // and the later call sees only the settings intent.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=video.hdvideoplayer.hdmxplayer",
                send.getStringExtra(Intent.EXTRA_TEXT));
        nav.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
