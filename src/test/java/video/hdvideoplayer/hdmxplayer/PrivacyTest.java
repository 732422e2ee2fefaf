package video.hdvideoplayer.hdmxplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.itsxtt.patternlock.PatternLockView;
import com.orm.SugarRecord;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.folder.VideoListFragment;
import app.video.player.model.HiddenVideo;
import video.hdvideoplayer.hdmxplayer.activity.HiddenActivity;
import video.hdvideoplayer.hdmxplayer.activity.MainActivity;
import video.hdvideoplayer.hdmxplayer.activity.PatternActivity;
import video.hdvideoplayer.hdmxplayer.activity.QuestionActivity;
import video.hdvideoplayer.hdmxplayer.activity.VideoPlayActivity;
import video.hdvideoplayer.hdmxplayer.prefs.AppPreferences;
import video.hdvideoplayer.hdmxplayer.prefs.LockHelper;

/** Issue 7: pattern lock, security question and the hidden list, from the drawer's Privacy item. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrivacyTest {

    public MainActivity main;

    /** Draws the dots ids, in order, with a finger. */
    public static void draw(Activity screen, Integer... ids) {
        PatternLockView view = screen.findViewById(R.id.patternLockView);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < ids.length; i++) {
            float x = (ids[i] % 3 + 0.5f) * view.getWidth() / 3, y = (ids[i] / 3 + 0.5f) * view.getHeight() / 3;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == ids.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public Activity privacy() throws Exception {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_privacy, 0);
        return Host.next(main);
    }

    public void setLock(String pattern, String answer) {
        LockHelper lock = new LockHelper(main);
        lock.put(lock.appPreferences.patternKey, pattern);
        lock.put(lock.appPreferences.questionKey, "What is your mother's name?");
        lock.put(lock.appPreferences.answerKey, answer);
    }

    /** Hides the Videos tab's row position through its Hide action. */
    public void hide(int position) throws Exception {
        VideoListFragment videos = (VideoListFragment) Host.page(main, 0);
        Host.touch(videos.getView().findViewById(R.id.recycle), position, true);
        videos.hideImage.performClick();
    }

    public HiddenActivity unlock() throws Exception {
        Activity pattern = privacy();
        draw(pattern, 0, 1, 2, 5);
        return (HiddenActivity) Host.next(pattern);
    }

    @Test
    public void freshPatternIsSavedThenTheQuestionIsAsked() throws Exception {
        main = Host.startMain();
        Activity pattern = privacy();
        Host.shot(pattern, "pattern");
        draw(pattern, 0, 1, 2, 5);
        AppPreferences prefs = new AppPreferences(main);
        assertEquals("0125", prefs.preferences.getString(prefs.patternKey, null));
        Intent next = shadowOf(pattern).getNextStartedActivity();
        assertEquals(QuestionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("set", next.getStringExtra("question-status"));
    }

    @Test
    public void questionIsSavedOrAnEmptyAnswerRefused() throws Exception {
        main = Host.startMain();
        QuestionActivity question = Robolectric.buildActivity(QuestionActivity.class,
                new Intent(main, QuestionActivity.class).putExtra("question-status", "set")).setup().visible().get();
        Host.until(() -> true);
        question.submitButton.performClick();
        assertEquals("Enter answer", question.answerField.getError());
        question.answerField.setText("Rex");
        question.submitButton.performClick();
        AppPreferences prefs = new AppPreferences(main);
        assertEquals("Rex", prefs.preferences.getString(prefs.answerKey, null));
        assertEquals(HiddenActivity.class.getName(), shadowOf(question).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rightPatternUnlocksAndAnotherIsRefused() throws Exception {
        main = Host.startMain();
        setLock("0125", "Rex");
        Activity pattern = privacy();
        draw(pattern, 0, 3, 6);
        assertEquals("Wrong pattern", ShadowToast.getTextOfLatestToast());
        assertTrue(((PatternLockView) pattern.findViewById(R.id.patternLockView)).selected.isEmpty());
        draw(pattern, 0, 1, 2, 5);
        assertTrue(Host.next(pattern) instanceof HiddenActivity);
    }

    @Test
    public void forgottenPatternIsRecoveredWithTheAnswer() throws Exception {
        main = Host.startMain();
        Activity pattern = privacy();
        pattern.findViewById(R.id.forgot_password).performClick();
        assertEquals("Pattern not set yet!", ShadowToast.getTextOfLatestToast());
        setLock("0125", "Rex");
        pattern.findViewById(R.id.forgot_password).performClick();
        QuestionActivity question = (QuestionActivity) Host.next(pattern);
        question.answerField.setText("Fido");
        question.submitButton.performClick();
        assertEquals("Enter correct answer", ShadowToast.getTextOfLatestToast());
        question.answerField.setText("rex");
        question.submitButton.performClick();
        Activity recover = Host.next(question);
        draw(recover, 8, 7, 6);
        AppPreferences prefs = new AppPreferences(main);
        assertEquals("876", prefs.preferences.getString(prefs.patternKey, null));
        assertTrue(Host.next(recover) instanceof HiddenActivity);
    }

    @Test
    public void questionTextIsNoAnswerWhenNoneIsStored() throws Exception {
        main = Host.startMain();
        new LockHelper(main).put(new AppPreferences(main).patternKey, "0125");
        QuestionActivity question = Robolectric.buildActivity(QuestionActivity.class,
                new Intent(main, QuestionActivity.class).putExtra("question-status", "recover")).setup().get();
        question.answerField.setText("What is your father's name?");
        question.submitButton.performClick();
        assertEquals("Enter correct answer", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changeSavesTheNewPatternAndReturns() throws Exception {
        main = Host.startMain();
        setLock("0125", "Rex");
        PatternActivity pattern = Robolectric.buildActivity(PatternActivity.class,
                new Intent(main, PatternActivity.class).putExtra("pattern-status", "change")).setup().visible().get();
        draw(pattern, 2, 4, 6);
        AppPreferences prefs = new AppPreferences(main);
        assertEquals("246", prefs.preferences.getString(prefs.patternKey, null));
        assertTrue(pattern.isFinishing());
    }

    @Test
    public void hiddenVideoIsListedPlayedAndUnhidden() throws Exception {
        main = Host.startMain();
        setLock("0125", "Rex");
        hide(2);
        hide(0);
        HiddenActivity hidden = unlock();
        Host.shot(hidden, "hidden");
        RecyclerView list = hidden.findViewById(R.id.recycle);
        assertEquals(Arrays.asList("Birthday.mp4", "01:35", "8 KB", "Holiday.mp4", "12:34", "7.5 KB"), Host.texts(list));
        Host.touch(list, 1, false);
        assertEquals("Holiday.mp4", PlayerTest.playing((VideoPlayActivity) Host.next(hidden)));

        hidden = unlock();
        list = hidden.findViewById(R.id.recycle);
        Host.touch(list, 0, true);
        hidden.hideButton.performClick();
        Host.until(() -> true);
        assertEquals(1, SugarRecord.count(HiddenVideo.class));
        assertEquals(Arrays.asList("Holiday.mp4", "12:34", "7.5 KB"), Host.texts(list));
    }

    @Test
    public void hiddenVideoIsRenamedKeepingItsExtension() throws Exception {
        main = Host.startMain();
        setLock("0125", "Rex");
        hide(0);
        HiddenActivity hidden = unlock();
        RecyclerView list = hidden.findViewById(R.id.recycle);
        Host.touch(list, 0, true);
        hidden.renameButton.performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.vidname)).setText("Party.mp4");
        ShadowDialog.getLatestDialog().findViewById(R.id.rename).performClick();
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        assertTrue(new File(movies, "Party.mp4").exists());
    }

    @Test
    public void hiddenVideoIsDeleted() throws Exception {
        main = Host.startMain();
        setLock("0125", "Rex");
        hide(0);
        HiddenActivity hidden = unlock();
        Host.touch(hidden.findViewById(R.id.recycle), 0, true);
        hidden.deleteButton.performClick();
        assertEquals("Do you want to Delete File ?", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText());
        Host.press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Videos Deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Movies/Birthday.mp4").exists());
    }

    @Test
    public void emptyHiddenListStillRefreshes() throws Exception {
        main = Host.startMain();
        setLock("0125", "Rex");
        HiddenActivity hidden = unlock();
        hidden.refreshButton.performClick();
        assertEquals(0, hidden.videoAdapter.getItemCount());
    }
}
