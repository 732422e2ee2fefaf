/*
 * Shows nine theme choices and restarts the main screen once one is picked. onCreate applies the
 * current theme through MediaLibrary, tints the status bar on Lollipop and later, then binds each
 * choice view to a ThemeClickListener carrying its index 0–8 and one shared LockHelper. The
 * listener stores the choice and calls back into openMainActivity, which applies the theme again
 * and starts MainActivity in place of this screen.
 */
package video.hdvideoplayer.hdmxplayer.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import app.media.MediaLibrary;
import video.hdvideoplayer.hdmxplayer.prefs.LockHelper;

import java.util.HashMap;

import video.hdvideoplayer.hdmxplayer.R;

public final class ThemeActivity extends AppCompatActivity {
    /**
     * Created on first use by findCachedViewById and keyed by view id.
     */
    public HashMap<Integer, View> viewCache;

    // Looks a view up once and keeps it for later calls
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        // A lookup that returns null is stored as null too, so an id with no view is searched
        // again on every call instead of being answered from the map.
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView, so whatever theme it applies is in effect when the layout is
        // inflated.
        new MediaLibrary(this).applyTheme();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(MediaLibrary.getPrimaryColor(this));
        }
        setContentView(R.layout.activity_theme);

        // Setup Action Bar
        setSupportActionBar((Toolbar) findCachedViewById(R.id.mytoolbar));
        getSupportActionBar().setTitle(getString(R.string.theme));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // All nine listeners share this one helper.
        LockHelper helper = new LockHelper(this);

        findCachedViewById(R.id.theme_one).setOnClickListener(new ThemeClickListener(0, this, helper));
        findCachedViewById(R.id.theme_two).setOnClickListener(new ThemeClickListener(1, this, helper));
        findCachedViewById(R.id.theme_three).setOnClickListener(new ThemeClickListener(2, this, helper));
        findCachedViewById(R.id.theme_four).setOnClickListener(new ThemeClickListener(3, this, helper));
        findCachedViewById(R.id.theme_five).setOnClickListener(new ThemeClickListener(4, this, helper));
        findCachedViewById(R.id.theme_six).setOnClickListener(new ThemeClickListener(5, this, helper));
        findCachedViewById(R.id.theme_seven).setOnClickListener(new ThemeClickListener(6, this, helper));
        findCachedViewById(R.id.theme_eight).setOnClickListener(new ThemeClickListener(7, this, helper));
        findCachedViewById(R.id.theme_nine).setOnClickListener(new ThemeClickListener(8, this, helper));
    }

    /**
     * Called by ThemeClickListener only after the new name and color are stored; finish() removes
     * the picker so back does not return to it.
     */
    public final void openMainActivity() {
        new MediaLibrary(this).applyTheme();
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        overridePendingTransition(0, 0);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like back, and the item is still passed to the superclass
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
