package video.hdvideoplayer.hdmxplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import video.hdvideoplayer.hdmxplayer.activity.MainActivity;
import video.hdvideoplayer.hdmxplayer.activity.WhatsappStatusActivity;

/** Issue 9: the WhatsApp status screen, reached from the Whatsapp tab of the started app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WhatsappTest {

    public WhatsappStatusActivity openStatuses() throws Exception {
        MainActivity main = Host.startMain();
        main.tabLayout.getTabAt(2).select();
        Host.until(() -> true);
        ((ViewGroup) Host.page(main, 2).getView()).getChildAt(0).performClick();
        return (WhatsappStatusActivity) Host.next(main);
    }

    public RecyclerView list(WhatsappStatusActivity screen, int page) {
        Fragment f = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + page);
        return f.getView().findViewById(R.id.recycle);
    }

    @Test
    public void recentListsStatusesAndSaveCopiesOneToSaved() throws Exception {
        File statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        statuses.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(statuses, "status1.mp4"))) {
            out.write(new byte[1024]);
        }
        new File(statuses, "photo.jpg").createNewFile();
        WhatsappStatusActivity screen = openStatuses();
        Host.until(() -> true);
        Host.shot(screen, "whatsapp-recent");
        assertEquals("status1.mp4", Host.texts(list(screen, 0)).get(0));
        assertEquals(3, Host.texts(list(screen, 0)).size());
        Host.touch(list(screen, 0), 0, true);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "HD Video Player/Status/status1.mp4").exists());
        screen.findViewById(R.id.button22).performClick();
        Host.until(() -> true);
        Host.shot(screen, "whatsapp-saved");
        assertEquals("status1.mp4", Host.texts(list(screen, 1)).get(0));
    }

    @Test
    public void noStatusFolderShowsAnEmptyList() throws Exception {
        WhatsappStatusActivity screen = openStatuses();
        Host.until(() -> true);
        assertEquals(Arrays.asList(), Host.texts(list(screen, 0)));
    }
}
