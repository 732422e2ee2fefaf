/*
 * Reads a drawn lock pattern and acts on it according to the "pattern-status" extra. The pattern
 * becomes a string of cell indices. In "fresh" mode with a saved pattern, that string is compared
 * to the stored one and a match opens the hidden screen. Every other case saves it through
 * LockHelper and then moves on by mode: "fresh" goes to the security question setup, "recover" to
 * the hidden screen, and "change" or anything else just closes. The forgot button sends a user
 * with a saved pattern to the question screen in recovery mode.
 */
package video.hdvideoplayer.hdmxplayer.activity;

import android.support.v7.app.AppCompatActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.Toast;

import com.itsxtt.patternlock.PatternLockView;

import video.hdvideoplayer.hdmxplayer.prefs.AppPreferences;
import video.hdvideoplayer.hdmxplayer.prefs.LockHelper;

import app.media.MediaLibrary;

import java.util.ArrayList;

import video.hdvideoplayer.hdmxplayer.R;

public class PatternActivity extends AppCompatActivity {

    public AppPreferences prefs;
    public LockHelper prefsManager;
    public String patternStatus;
    public Toolbar toolbar;
    public PatternLockView patternLockView;
    public Button forgotPasswordButton;

    /**
     * Concatenates the indices in drawing order, for example [0, 1, 2, 5] gives "0125"; an empty
     * list gives an empty string.
     */
    public String patternToString(ArrayList<Integer> arrayList) {
        String pattern = "";
        for (Integer next : arrayList) {
            pattern = new StringBuilder().append(pattern).append(next.toString()).toString();
        }
        return pattern;
    }

    public void initViews() {
        toolbar = (Toolbar) findViewById(R.id.mytoolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.menu_privacy));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        prefsManager = new LockHelper(this);
        prefs = new AppPreferences(this);
        patternLockView = (PatternLockView) findViewById(R.id.patternLockView);
        forgotPasswordButton = (Button) findViewById(R.id.forgot_password);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new MediaLibrary(this).applyTheme();
        setContentView(R.layout.activity_pattern);
        initViews();
        // A missing extra leaves this null; "fresh".equals then fails, so the pattern is saved and
        // the screen simply closes.
        patternStatus = getIntent().getStringExtra("pattern-status");

        patternLockView.setOnPatternListener(new PatternLockView.OnPatternListener() {
            public void onStarted() {}
            public void onProgress(ArrayList<Integer> arrayList) {}
            public void onComplete(ArrayList<Integer> arrayList) {
                String pattern = patternToString(arrayList);
                // "fresh" with a saved pattern unlocks; a wrong pattern is refused.
                if ("fresh".equals(patternStatus) && prefs.isPatternSet()) {
                    // Comparison is exact on the index string; the empty default applies only when
                    // the key has no stored value.
                    if (!pattern.equals(prefs.preferences.getString(prefs.patternKey, ""))) {
                        Toast.makeText(PatternActivity.this, "Wrong pattern", Toast.LENGTH_SHORT).show();
                        // Returns before finish so the screen stays open for another attempt.
                        return;
                    }
                    startActivity(new Intent(PatternActivity.this, HiddenActivity.class).putExtra("video", false));
                } else {
                    // A first pattern, a recovered one or a change is saved; "change" then returns.
                    prefsManager.put(prefs.patternKey, pattern);
                    if ("fresh".equals(patternStatus))
                        startActivity(new Intent(PatternActivity.this, QuestionActivity.class).putExtra("question-status", "set"));
                    else if ("recover".equals(patternStatus))
                        startActivity(new Intent(PatternActivity.this, HiddenActivity.class).putExtra("video", false));
                }
                finish();
            }
        });

        // Recovery goes ahead only when a pattern exists; otherwise the user stays here with a
        // toast.
        forgotPasswordButton.setOnClickListener(view -> {
            if (prefs.isPatternSet()) {
                Intent intent = new Intent(PatternActivity.this, QuestionActivity.class);
                intent.putExtra("question-status", "recover");
                startActivity(intent);
                return;
            }
            Toast.makeText(PatternActivity.this, "Pattern not set yet!", Toast.LENGTH_SHORT).show();
        });
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar's up arrow behaves like the back key, closing this screen.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onResume() {
        super.onResume();
        new MediaLibrary(this).applyTheme();
    }
}
