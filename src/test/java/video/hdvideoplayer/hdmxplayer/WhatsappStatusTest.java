/*
 * Checks the status screen reached from the third tab of MainActivity. Its RECENT page lists the
 * videos in WhatsApp/Media/.Statuses, a touch copies one into Video Player/Status, and the SAVED
 * page shows the copy and plays it. list finds each page's fragment by the tag
 * FragmentPagerAdapter gives it, so a page can be read only once the pager has created it. A
 * second test starts the screen directly on an empty folder and expects both lists to be empty.
 */
package video.hdvideoplayer.hdmxplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import video.hdvideoplayer.hdmxplayer.activity.MainActivity;
import video.hdvideoplayer.hdmxplayer.activity.VideoPlayActivity;
import video.hdvideoplayer.hdmxplayer.activity.WhatsappStatusActivity;

/** The Whatsapp tab leads to the status screen, RECENT (WhatsApp's statuses) and SAVED. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WhatsappStatusTest {

    /**
     * Builds the android:switcher tag from the pager id and the page index. If that page has not
     * been created, the lookup gives null and getView throws.
     */
    public static RecyclerView list(WhatsappStatusActivity whatsapp, int page) {
        Fragment fragment = whatsapp.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + page);
        return fragment.getView().findViewById(R.id.recycle);
    }

    @Test
    public void recentListsStatusVideosAndSaveCopiesOneIntoSaved() throws Exception {
        File statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        statuses.mkdirs();
        // Two videos and one image, each 4096 zero bytes. RECENT must show only the two .mp4
        // files, so photo.jpg checks that other files are left out.
        for (String name : new String[]{"friend.mp4", "family.mp4", "photo.jpg"}) {
            try (FileOutputStream out = new FileOutputStream(new File(statuses, name))) {
                out.write(new byte[4096]);
            }
        }
        MainActivity main = Host.startMain();
        main.tabLayout.getTabAt(2).select();
        Host.until(() -> true);
        ((ViewGroup) Host.page(main, 2).getView()).getChildAt(0).performClick();
        WhatsappStatusActivity whatsapp = (WhatsappStatusActivity) Host.next(main);
        RecyclerView recent = list(whatsapp, 0);
        Host.shot(whatsapp, "whatsapp-recent");
        List<String> shown = Host.texts(recent);
        assertEquals(2, recent.getAdapter().getItemCount());
        assertTrue(shown.containsAll(Arrays.asList("friend.mp4", "family.mp4")));
        // The test does not fix the display order, so the first shown name is recorded and
        // followed through the save.
        String saved = shown.get(0);

        // Touching a RECENT row with the flag true must write a file of the same name under Video
        // Player/Status.
        Host.touch(recent, 0, true);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Video Player/Status/" + saved).isFile());
        whatsapp.findViewById(R.id.button22).performClick();
        // button22 moves the pager to SAVED; one second of looper time lets that move finish
        // before the current item is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, whatsapp.viewPager.getCurrentItem());
        RecyclerView savedList = list(whatsapp, 1);
        Host.shot(whatsapp, "whatsapp-saved");
        assertEquals(saved, Host.texts(savedList).get(0));
        assertEquals(1, savedList.getAdapter().getItemCount());

        Host.touch(savedList, 0, false);
        assertEquals(saved, PlayerTest.playing((VideoPlayActivity) Host.next(whatsapp)));
        // Back finishes the status screen and starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP,
        // both checked below on the started intent.
        whatsapp.onBackPressed();
        Intent back = shadowOf(whatsapp).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(whatsapp.isFinishing() && (back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void emptyStatusFolderShowsEmptyLists() {
        new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses").mkdirs();
        // Built on its own, without MainActivity, and made visible so that page 0's list exists at
        // once.
        WhatsappStatusActivity whatsapp = Robolectric.buildActivity(WhatsappStatusActivity.class).setup().visible().get();
        assertEquals(0, list(whatsapp, 0).getAdapter().getItemCount());
        whatsapp.viewPager.setCurrentItem(1);
        assertEquals(Collections.emptyList(), Host.texts(list(whatsapp, 1)));
    }
}
