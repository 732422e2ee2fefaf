/*
 * Shows a toolbar with an up arrow above a container that holds a single VideoListFragment, themed
 * through MediaLibrary before its layout is set.
 */
package video.hdvideoplayer.hdmxplayer.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import app.folder.VideoListFragment;
import app.media.MediaLibrary;

import video.hdvideoplayer.hdmxplayer.R;

/**
 * One folder's videos ("video" = true, "foldername" = the folder's path), with the Videos tab's
 * actions: it hosts VideoListFragment in folder mode.
 */
public class AllVideoActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so that the views inflated next take it.
        new MediaLibrary(this).applyTheme();
        setContentView(R.layout.activity_folder_videos);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Only on a fresh start: after recreation the fragment manager restores the earlier
        // fragment, and adding here as well would put a second list in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new VideoListFragment()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow behaves as the back key.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
