/*
 * Shows the settings screen with three rows: screen orientation, theme and security question. The
 * orientation label is read from preferences with "Auto" as the default, and the dialog writes a
 * new choice through LockHelper while updating the label. The theme row opens ThemeActivity, and
 * the security row opens PatternActivity in "change" mode only when a pattern is already saved.
 * The theme swatch is colored from preferences in initViews and again on each resume, so it shows
 * a color picked in the theme screen once the user returns.
 */
package video.hdvideoplayer.hdmxplayer.activity;

import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import video.hdvideoplayer.hdmxplayer.prefs.AppPreferences;
import video.hdvideoplayer.hdmxplayer.prefs.LockHelper;

import app.media.MediaLibrary;

import video.hdvideoplayer.hdmxplayer.R;

public class SettingsActivity extends AppCompatActivity {

    public TextView orientationText;
    public Toolbar toolbar;
    public CardView themeColorCard;
    public RelativeLayout screenOrientationRow;
    public RelativeLayout securityQuestionRow;
    public RelativeLayout setThemeRow;
    public LockHelper prefsManager;
    public AppPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new MediaLibrary(this).applyTheme();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later the status bar takes the primary color, set before the layout
            // is inflated.
            getWindow().setStatusBarColor(MediaLibrary.getPrimaryColor(this));
        }
        setContentView(R.layout.activity_settings);
        // initViews must run before setSupportActionBar, because it is what assigns the toolbar
        // field.
        initViews();
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.menu_settings));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        orientationText.setText(prefs.preferences.getString(prefs.orientationKey, "Auto"));
        screenOrientationRow.setOnClickListener(view -> showOrientationDialog());
        setThemeRow.setOnClickListener(view -> startActivity(new Intent(SettingsActivity.this, ThemeActivity.class)));
        securityQuestionRow.setOnClickListener(view -> {
            if (prefs.isPatternSet()) {
                Intent intent = new Intent(SettingsActivity.this, PatternActivity.class);
                // In "change" mode PatternActivity saves whatever is drawn and closes, returning
                // here.
                intent.putExtra("pattern-status", "change");
                startActivity(intent);
                return;
            }
            Toast.makeText(SettingsActivity.this, "Pattern not set yet!", Toast.LENGTH_SHORT).show();
        });
    }

    public void showOrientationDialog() {
        // The same strings serve as dialog items, label text and stored value, so the label
        // matches the "Auto" default read in onCreate.
        final String[] orientations = {"Auto", "Portrait", "Landscape"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Screen Orientation");
        // Tapping an item closes the dialog and passes its index, for example 1 for "Portrait".
        DialogInterface.OnClickListener listener = (dialogInterface, i) -> {
            String orientation = orientations[i];
            // i always indexes orientations, so the default branch is never reached.
            switch (orientation) {
                case "Auto":
                    orientationText.setText("Auto");
                    prefsManager.setOrientation("Auto");
                    break;
                case "Portrait":
                    orientationText.setText("Portrait");
                    prefsManager.setOrientation("Portrait");
                    break;
                case "Landscape":
                    orientationText.setText("Landscape");
                    prefsManager.setOrientation("Landscape");
                    break;
                default:
                    break;
            }
        };
        builder.setItems(orientations, listener);
        builder.show();
    }

    public void initViews() {
        screenOrientationRow = (RelativeLayout) findViewById(R.id.screen_orientation);
        orientationText = (TextView) findViewById(R.id.so_text);
        securityQuestionRow = (RelativeLayout) findViewById(R.id.security_question);
        setThemeRow = (RelativeLayout) findViewById(R.id.set_theme);
        themeColorCard = (CardView) findViewById(R.id.theme_color);
        toolbar = (Toolbar) findViewById(R.id.mytoolbar);
        prefsManager = new LockHelper(this);
        prefs = new AppPreferences(this);
        // Colors the swatch once the views are found; onResume repeats this after ThemeActivity
        // closes.
        themeColorCard.setCardBackgroundColor(prefs.getThemeColor());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            // The toolbar's up arrow closes this screen the same way the back key does.
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onResume() {
        super.onResume();
        new MediaLibrary(this).applyTheme();
        themeColorCard.setCardBackgroundColor(prefs.getThemeColor());
    }
}
