package video.hdvideoplayer.hdmxplayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import video.hdvideoplayer.hdmxplayer.activity.MainActivity;

/**
 * The start: `mvn -q test -Dtest=AppStart`. Puts three videos in two folders into MediaStore,
 * starts the app from its launcher screen with storage permission granted, and shows each tab of
 * the main screen (screenshots in target/screens/, texts printed).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        MainActivity main = Host.startMain();
        // The interstitial shows itself once loaded; the user closes it.
        android.app.Dialog ad = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        Host.shot(ad.getWindow(), "main-interstitial");
        System.out.println("main-interstitial: " + Host.texts(ad.getWindow().getDecorView()));
        Host.press(ad, android.content.DialogInterface.BUTTON_POSITIVE);
        String[] names = {"main-videos", "main-folders", "main-whatsapp"};
        for (int tab = 0; tab < 3; tab++) {
            main.tabLayout.getTabAt(tab).select();
            Host.shot(main, names[tab]);
            System.out.println(names[tab] + ": " + Host.texts(main.findViewById(R.id.toolbar))
                    + Host.texts(main.tabLayout) + Host.texts(Host.page(main, tab).getView()));
        }
    }
}
