/*
 * Exercises the pattern lock, the security question and the hidden-video list reached from the
 * drawer's Privacy item. Stored lock values are read back through AppPreferences and written
 * directly with LockHelper, so a test can begin with a pattern, question or answer already set.
 * draw turns dot ids into touch events, and hideAndUnlock chains hiding rows, storing pattern
 * 0125, drawing it and opening the hidden list. Each screen is built only when a test passes the
 * screen that started it to Host.next.
 */
package video.hdvideoplayer.hdmxplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.orm.SugarRecord;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.video.player.model.HiddenVideo;
import app.video.player.model.HiddenVideoMarker;
import video.hdvideoplayer.hdmxplayer.activity.HiddenActivity;
import video.hdvideoplayer.hdmxplayer.activity.MainActivity;
import video.hdvideoplayer.hdmxplayer.activity.PatternActivity;
import video.hdvideoplayer.hdmxplayer.activity.QuestionActivity;
import video.hdvideoplayer.hdmxplayer.activity.SettingsActivity;
import video.hdvideoplayer.hdmxplayer.activity.VideoPlayActivity;
import video.hdvideoplayer.hdmxplayer.prefs.AppPreferences;
import video.hdvideoplayer.hdmxplayer.prefs.LockHelper;

/** Private videos, reached from the drawer's Privacy item of the started app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrivacyTest {

    /** A finger drawing through the dots ids on the pattern screen. */
    public static void draw(PatternActivity screen, int... ids) {
        View view = screen.patternLockView;
        long t = SystemClock.uptimeMillis();
        float x = 0, y = 0;
        for (int i = 0; i < ids.length; i++) {
            // Column is id % 3 and row is id / 3, aimed at the cell centre: id 5 on a 300 by 300
            // view lands at x = 2.5 * 100 = 250, y = 1.5 * 100 = 150.
            x = (ids[i] % 3 + 0.5f) * view.getWidth() / 3f;
            y = (ids[i] / 3 + 0.5f) * view.getHeight() / 3f;
            // The first dot starts the gesture with ACTION_DOWN, and each later dot extends it
            // with ACTION_MOVE.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // Lifting at the last dot's point ends the pattern; with no ids, x and y stay 0 and only
        // the up event is sent.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        // Idling lets the screen's reaction (a toast, a saved value or a started activity) happen
        // before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static PatternActivity privacy(MainActivity main) throws Exception {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_privacy, 0);
        // performIdentifierAction runs the drawer item's handler directly, and Host.next then
        // builds the pattern screen that handler asked for.
        return (PatternActivity) Host.next(main);
    }

    /** Hides the videos at positions of the Videos tab, then unlocks with pattern "0125". */
    public static HiddenActivity hideAndUnlock(MainActivity main, int... positions) throws Exception {
        View page = Host.page(main, 0).getView();
        for (int position : positions) {
            // Only the first position is long-pressed, which starts selection; later ones are taps
            // that add to it. A later position equal to the first would be held too.
            Host.touch(page.findViewById(R.id.recycle), position, positions[0] == position);
        }
        page.findViewById(R.id.imgHide).performClick();
        // The pattern is stored before the privacy screen opens, so the screen checks 0125 instead
        // of saving a first pattern.
        new LockHelper(main).put("pattern", "0125");
        PatternActivity pattern = privacy(main);
        draw(pattern, 0, 1, 2, 5);
        return (HiddenActivity) Host.next(pattern);
    }

    public static String stored(String key) {
        // Reads the value straight from the app's preferences; the result is null when nothing is
        // stored under the key.
        return new AppPreferences(RuntimeEnvironment.getApplication()).preferences.getString(key, null);
    }

    @Test
    public void firstPatternIsSavedThenTheQuestionIsAsked() throws Exception {
        PatternActivity pattern = privacy(Host.startMain());
        Host.shot(pattern, "pattern");
        // With no pattern stored, the drawn dots are saved as the string of their ids in drawing
        // order.
        draw(pattern, 0, 1, 2, 5, 8);
        assertEquals("01258", stored("pattern"));
        QuestionActivity question = (QuestionActivity) Host.next(pattern);
        assertTrue(question.questionSpinner.isEnabled());
    }

    @Test
    public void questionAndAnswerAreSavedThenTheHiddenListOpens() throws Exception {
        PatternActivity pattern = privacy(Host.startMain());
        draw(pattern, 4, 5);
        QuestionActivity question = (QuestionActivity) Host.next(pattern);
        // One looper step delivers the spinner's selection before the answer is typed.
        question.questionSpinner.setSelection(2);
        Host.until(() -> true);
        question.answerField.setText("Rex");
        Host.shot(question, "question");
        question.submitButton.performClick();
        // The saved question is the spinner's entry at the chosen position.
        assertEquals(question.questions[2], stored("question"));
        assertEquals("Rex", stored("answer"));
        HiddenActivity hidden = (HiddenActivity) Host.next(question);
        assertEquals(View.VISIBLE, hidden.noVideoLayout.getVisibility());
        hidden.refreshButton.performClick();
    }

    @Test
    public void samePatternUnlocksAnotherIsRefused() throws Exception {
        MainActivity main = Host.startMain();
        new LockHelper(main).put("pattern", "0125");
        PatternActivity pattern = privacy(main);
        // 012 differs from the stored 0125, so the screen shows a toast, clears the drawn dots and
        // stays open.
        draw(pattern, 0, 1, 2);
        assertEquals("Wrong pattern", ShadowToast.getTextOfLatestToast());
        assertTrue(pattern.patternLockView.selected.isEmpty());
        assertFalse(pattern.isFinishing());
        draw(pattern, 0, 1, 2, 5);
        assertEquals(HiddenActivity.class.getName(), shadowOf(pattern).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgotPatternIsRecoveredByTheAnswer() throws Exception {
        MainActivity main = Host.startMain();
        PatternActivity pattern = privacy(main);
        // With no pattern stored, the forgot button only shows a toast.
        pattern.forgotPasswordButton.performClick();
        assertEquals("Pattern not set yet!", ShadowToast.getTextOfLatestToast());
        LockHelper lock = new LockHelper(main);
        lock.put("pattern", "0125");
        lock.put("question", "What is your mother's name?");
        lock.put("answer", "Mary");
        pattern.forgotPasswordButton.performClick();
        QuestionActivity question = (QuestionActivity) Host.next(pattern);
        assertEquals("What is your mother's name?", question.questionSpinner.getSelectedItem());
        // This answer differs from Mary only in letter case and is still accepted.
        question.answerField.setText("mARY");
        question.submitButton.performClick();
        PatternActivity recover = (PatternActivity) Host.next(question);
        // The screen reached after the answer saves a new pattern, replacing 0125 with 246, and
        // then opens the hidden list.
        draw(recover, 2, 4, 6);
        assertEquals("246", stored("pattern"));
        assertTrue(Host.next(recover) instanceof HiddenActivity);
    }

    @Test
    public void wrongOrEmptyAnswerIsRefused() throws Exception {
        // The screen is built directly with the recover extra and with no answer stored, outside
        // the started app.
        QuestionActivity question = Robolectric.buildActivity(QuestionActivity.class,
                new Intent().putExtra("question-status", "recover")).setup().visible().get();
        question.submitButton.performClick();
        // An empty answer sets an error on the field rather than showing a toast.
        assertEquals("Enter answer", question.answerField.getError().toString());
        // With no answer stored, typing the question itself is just as wrong.
        question.answerField.setText("What is your father's name?");
        question.submitButton.performClick();
        assertEquals("Enter correct answer", ShadowToast.getTextOfLatestToast());
        new LockHelper(question).put("answer", "Mary");
        question.answerField.setText("Maria");
        question.submitButton.performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(question).getNextStartedActivity());
    }

    @Test
    public void changeFromSettingsSavesTheNewPatternAndReturns() throws Exception {
        MainActivity main = Host.startMain();
        new LockHelper(main).put("pattern", "0125");
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        SettingsActivity settings = (SettingsActivity) Host.next(main);
        settings.securityQuestionRow.performClick();
        PatternActivity change = (PatternActivity) Host.next(settings);
        draw(change, 8, 4, 0);
        assertEquals("840", stored("pattern"));
        // In change mode the new pattern overwrites the old one, and the screen finishes without
        // starting anything.
        assertTrue(change.isFinishing());
        assertNull(shadowOf(change).getNextStartedActivity());
    }

    @Test
    public void hiddenListSearchesAndPlaysTheTappedVideo() throws Exception {
        // All three rows are hidden, so the hidden list shows them in the Videos tab's name order
        // with the same times and sizes.
        HiddenActivity hidden = hideAndUnlock(Host.startMain(), 0, 1, 2);
        Host.shot(hidden, "hidden");
        assertEquals(Arrays.asList("Birthday.mp4", "01:35", "8 KB", "Clip.mp4", "00:12", "6 KB", "Holiday.mp4", "1:02:05", "7.5 KB"),
                Host.texts(hidden.recyclerView));
        hidden.searchView.setIconified(false);
        hidden.searchView.setQuery("day", true);
        // Filtering on day keeps Birthday and Holiday, and the adapter's list holds only the
        // matches, so row 1 is Holiday.
        Host.until(() -> hidden.videoAdapter.videos.size() == 2);
        // Selection follows the filtered list too: a long press selects, a tap lets go.
        Host.touch(hidden.recyclerView, 1, true);
        assertEquals("Holiday.mp4", new File(hidden.selectedVideos.get(0).path).getName());
        Host.touch(hidden.recyclerView, 1, false);
        // With nothing selected, the second tap plays the row.
        Host.touch(hidden.recyclerView, 1, false);
        assertEquals("Holiday.mp4", PlayerTest.playing((VideoPlayActivity) Host.next(hidden)));
    }

    @Test
    public void unhideBringsTheVideoBack() throws Exception {
        MainActivity main = Host.startMain();
        HiddenActivity hidden = hideAndUnlock(main, 1);
        // Row 1 of the Videos tab, Clip.mp4, is the only hidden video; its id is kept so its
        // marker can be found after unhiding.
        String id = hidden.videos.get(0).id;
        Host.touch(hidden.recyclerView, 0, true);
        hidden.unhideButton.performClick();
        // Unhiding leaves one marker row for the video and removes every HiddenVideo row.
        assertEquals(1, SugarRecord.find(HiddenVideoMarker.class, "videoid = ?", id).size());
        assertEquals(0, SugarRecord.count(HiddenVideo.class));
        assertEquals(View.VISIBLE, hidden.noVideoLayout.getVisibility());
        main.tabLayout.getTabAt(1).select();
        Host.until(() -> true);
        assertEquals(Arrays.asList("Camera", "1 Videos", "6 KBs", "Movies", "2 Videos", "15.5 KBs"),
                Host.texts(((RecyclerView) Host.page(main, 1).getView().findViewById(R.id.recycle))));
    }

    @Test
    public void renameAndDeleteHiddenVideos() throws Exception {
        // Hides Clip.mp4 and Holiday.mp4; at first, row 0 of the hidden list is Clip.mp4.
        HiddenActivity hidden = hideAndUnlock(Host.startMain(), 1, 2);
        Host.touch(hidden.recyclerView, 0, true);
        Host.shot(hidden, "hidden-selected");
        hidden.renameButton.performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.vidname)).setText("Trip.mp4");
        ShadowDialog.getLatestDialog().findViewById(R.id.rename).performClick();
        File camera = new File(Environment.getExternalStorageDirectory(), "Camera");
        // Renaming changes the file on disk, so Camera now holds only Trip.mp4.
        assertEquals(Arrays.asList("Trip.mp4"), Arrays.asList(camera.list()));
        Host.touch(hidden.recyclerView, 1, true);
        hidden.deleteButton.performClick();
        // The confirm dialog is taken from the screen's own field, and its positive button runs
        // the delete.
        AlertDialog dialog = hidden.confirmDialog.dialog;
        assertEquals("Do you want to Delete File ?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // One looper step lets the delete finish before the toast and the file are checked.
        Host.until(() -> true);
        assertEquals("Videos Deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Movies/Holiday.mp4").exists());
        Host.shot(hidden, "hidden-after-delete");
        assertFalse(Host.texts(hidden.recyclerView).contains("Holiday.mp4"));
    }
}
