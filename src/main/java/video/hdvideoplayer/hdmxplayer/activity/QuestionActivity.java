/*
 * Handles the security question in two modes picked by the "question-status" extra. In setup mode
 * the chosen question and typed answer are stored, the lock is marked authenticated and the hidden
 * screen opens. In "recover" mode the spinner is fixed on the stored question and the typed answer
 * is compared with the stored one ignoring case. A match clears the authenticated flag and reopens
 * PatternActivity in "recover" mode so a new pattern can be saved.
 */
package video.hdvideoplayer.hdmxplayer.activity;

import android.support.v7.app.AppCompatActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import video.hdvideoplayer.hdmxplayer.prefs.AppPreferences;
import video.hdvideoplayer.hdmxplayer.prefs.LockHelper;

import app.media.MediaLibrary;

import video.hdvideoplayer.hdmxplayer.R;

public class QuestionActivity extends AppCompatActivity {
 
    public String activityStatus;
    /**
     * These exact strings are stored as the chosen question and matched back by text with
     * getPosition in recovery mode, so changing an entry means an already stored question no
     * longer matches any position.
     */
    public String[] questions = {"What is your father's name?", "What is your mother's name?", "What is your girl friend's name?", "What is your license plate number?", "What is your ID card number?", "What is your favourite star?", "What is your favourite actor?", "What is your favourite athlete?"};
    public String selectedQuestion;
    public Spinner questionSpinner;
    public EditText answerField;
    public Button submitButton;
    public Toolbar toolbar;
    public AppPreferences prefs;
    public LockHelper prefsManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new MediaLibrary(this).applyTheme();
        setContentView(R.layout.activity_question);
        initViews();
        activityStatus = getIntent().getStringExtra("question-status");
        ArrayAdapter arrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_list, questions);
        arrayAdapter.setDropDownViewResource(R.layout.spinner_item);
        questionSpinner.setAdapter(arrayAdapter);
        if (activityStatus.equals("recover")) {
            // The default is the first entry, so with nothing stored the spinner sits at position
            // 0.
            selectedQuestion = prefs.preferences.getString(prefs.questionKey, "What is your father's name?");
            questionSpinner.setSelection(arrayAdapter.getPosition(prefs.preferences.getString(prefs.questionKey, "What is your father's name?")));
            // Disabled so the user answers the stored question rather than picking another.
            questionSpinner.setEnabled(false);
            questionSpinner.setClickable(false);
        }
        questionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onNothingSelected(AdapterView<?> adapterView) {
            }

            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                // Also fires for the initial selection after the adapter is set, so
                // selectedQuestion follows whatever the spinner shows.
                selectedQuestion = adapterView.getItemAtPosition(i).toString();
            }
        });
        submitButton.setOnClickListener(view -> {
            String message="";
            if (!selectedQuestion.isEmpty()) {
                // An empty answer only marks the field with an error and returns, so no toast is
                // shown for it.
                if (answerField.getText().toString().isEmpty()) {
                    answerField.setError("Enter answer");
                    return;
                } else if (!activityStatus.equals("recover")) {
                    prefsManager.setAuthenticated(true);
                    AppPreferences questionPrefs = prefsManager.appPreferences;
                    // The question is written through LockHelper's AppPreferences and the answer
                    // through this screen's own; both use apply, which updates memory at once and
                    // writes to disk in the background.
                    questionPrefs.preferences.edit().putString(questionPrefs.questionKey, selectedQuestion).apply();
                    prefs.preferences.edit().putString(prefs.answerKey, answerField.getText().toString()).apply();
                    Intent intent = new Intent(QuestionActivity.this, HiddenActivity.class);
                    intent.putExtra("video", false);
                    startActivity(intent);
                    finish();
                    return;
                } else if (!answerField.getText().toString().equalsIgnoreCase(prefs.preferences.getString(prefs.answerKey, ""))) {
                    message = "Enter correct answer";
                } else {
                    Intent intent2 = new Intent(QuestionActivity.this, PatternActivity.class);
                    intent2.putExtra("pattern-status", "recover");
                    // The authenticated flag is cleared before the new pattern is drawn, the
                    // reverse of setup, which sets it.
                    prefsManager.setAuthenticated(false);
                    startActivity(intent2);
                    finish();
                    return;
                }
            } else {
                message = "Select question";
            }
            // Reached only for a wrong answer or an empty question; every other branch returns
            // earlier.
            Toast.makeText(QuestionActivity.this, message, Toast.LENGTH_SHORT).show();
        });
    }

    public void initViews() {
        toolbar = (Toolbar) findViewById(R.id.mytoolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.security_question));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        prefsManager = new LockHelper(this);
        prefs = new AppPreferences(this);
        questionSpinner = (Spinner) findViewById(R.id.question);
        answerField = (EditText) findViewById(R.id.answer);
        submitButton = (Button) findViewById(R.id.submit);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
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
