package video.hdvideoplayer.hdmxplayer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import video.hdvideoplayer.hdmxplayer.activity.MainActivity;
import video.hdvideoplayer.hdmxplayer.activity.SplashScreenActivity;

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
        Host.installMediaStore();
        Host.putVideo("Movies", "Holiday.mp4", 754000);
        Host.putVideo("Movies", "Birthday.mp4", 95000);
        Host.putVideo("Camera", "Clip.mp4", 12000);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().visible().get();
        Host.shot(splash, "1-splash");
        Host.until(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        Host.until(() -> main.viewPager.getAdapter() != null);
        View screen = main.getWindow().getDecorView();
        String[] names = {"2-main-videos", "3-main-folders", "4-main-whatsapp"};
        for (int tab = 0; tab < 3; tab++) {
            main.tabLayout.getTabAt(tab).select();
            Host.until(() -> true);
            Host.shot(main, names[tab]);
            System.out.println(names[tab] + ": " + Host.texts(screen));
        }
    }
}
