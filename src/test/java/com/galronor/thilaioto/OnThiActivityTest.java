/*
 * Drives OnThiActivity, the study screen, under Robolectric through intents carrying the OnCauLiet
 * flag, and checks what the views found by id show. Helpers start the screen, click, press dialog
 * buttons, and build touch, swipe and pinch events. After each action they idle the main looper so
 * posted work has run before the asserts; ThiThuActivityTest reuses these helpers. The screen
 * keeps its position and tour flags in the AppConfig.PREFS_NAME preferences, which last across
 * activities within one test. Tests therefore write those keys first to choose the start state, or
 * rely on an earlier activity's saved move.
 */
package com.galronor.thilaioto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galronor.object.AppConfig;
import com.github.amlcurran.showcaseview.ShowcaseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OnThiActivityTest {

    /** The whole bank, its buttons, their ends, the saved position and the home button. */
    @Test
    public void studiesTheWholeBank() {
        // With no saved position, a new screen opens on question 1 of 600.
        OnThiActivity activity = start(false);
        assertEquals("1/600", counter(activity));
        assertEquals("Câu 1", text(activity, R.id.txtCauHoi));
        assertEquals("B", text(activity, R.id.chk2));
        // Question 1 has no fourth choice, so chk4 is hidden but keeps its space (INVISIBLE, not
        // GONE).
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.chk4).getVisibility());
        // Question 1 is neither critical nor illustrated, so the label and the picture are taken
        // out of the layout.
        assertEquals(View.GONE, activity.findViewById(R.id.txtCauHoiLiet).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.imgHinh).getVisibility());

        // Previous on the first question stays at 1; it does not wrap to 600.
        click(activity, R.id.btnCauTruoc);
        assertEquals("1/600", counter(activity));
        click(activity, R.id.btnCauTiep);
        assertEquals("2/600", counter(activity));
        // Question 2 has a picture and four choices, so both views come back.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgHinh).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chk4).getVisibility());

        // A new screen reopens at question 2, the position saved by the move above.
        assertEquals("2/600", counter(start(false)));
        // Saving 600 opens the next screen on the last question. Next must then stay at 600 rather
        // than run past the bank.
        prefs().edit().putInt("cau", 600).commit();
        OnThiActivity last = start(false);
        click(last, R.id.btnCauTiep);
        assertEquals("600/600", counter(last));
        assertEquals("Câu 600", text(last, R.id.txtCauHoi));

        // The first activity is still alive, so its home button can be tested to finish it.
        click(activity, R.id.btnHome);
        assertTrue(activity.isFinishing());
    }

    /** Only the critical questions, always from 1, leaving the saved position alone. */
    @Test
    public void studiesTheCriticalQuestions() {
        // A saved position of 5 must be ignored in critical mode and left unchanged.
        prefs().edit().putInt("cau", 5).commit();
        OnThiActivity activity = start(true);
        assertEquals("Ôn 60 Câu Liệt", text(activity, R.id.txtOnThiTitle));
        assertEquals("1/60", counter(activity));
        // The first critical question is bank question 17.
        assertEquals("Câu 17", text(activity, R.id.txtCauHoi));
        // Sixty taps make 59 moves to the last critical question plus one that must stay put; the
        // critical label shows at every step. The last one is question 17 + 59 = 76.
        for (int i = 0; i < 60; i++) {
            assertEquals(View.VISIBLE, activity.findViewById(R.id.txtCauHoiLiet).getVisibility());
            click(activity, R.id.btnCauTiep);
        }
        assertEquals("60/60", counter(activity));
        assertEquals("Câu 76", text(activity, R.id.txtCauHoi));
        assertEquals(5, prefs().getInt("cau", 0));
    }

    /** The go-to dialog shows a question in range and ignores any other input. */
    @Test
    public void goesToAQuestionByNumber() {
        OnThiActivity activity = start(false);
        // Tapping the counter opens the go-to dialog with its number field.
        AlertDialog dialog = openGoTo(activity);
        EditText input = dialog.findViewById(R.id.xemcau);
        // The hint names the current mode's range: 1-600 here and 1-60 in critical mode.
        assertEquals("Nhập số câu bạn muốn xem 1-600", input.getHint().toString());
        input.setText("37");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("37/600", counter(activity));
        assertEquals("Câu 37", text(activity, R.id.txtCauHoi));

        // Empty, non-numeric, below-range and above-range inputs must each leave the screen on
        // question 37.
        for (String wrong : new String[] {"", "abc", "0", "601"}) {
            dialog = openGoTo(activity);
            ((EditText) dialog.findViewById(R.id.xemcau)).setText(wrong);
            press(dialog, DialogInterface.BUTTON_POSITIVE);
            assertEquals("37/600", counter(activity));
        }

        dialog = openGoTo(activity);
        // Cancel only closes the dialog.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertEquals("Nhập số câu bạn muốn xem 1-60",
                ((EditText) openGoTo(start(true)).findViewById(R.id.xemcau)).getHint().toString());
    }

    /** A pick shows the checked mark; the answer button and a double tap reveal. */
    @Test
    public void revealsTheAnswer() {
        // Marks both tours as seen, so no tour is shown over the screen during the taps and
        // touches below.
        seenTours();
        OnThiActivity activity = start(false);
        RadioButton picked = activity.findViewById(R.id.chk1);
        RadioButton right = activity.findViewById(R.id.chk2);
        picked.performClick();
        assertTrue(picked.isChecked());
        // Picking swaps the radio button's mark for the checked drawable.
        assertMark(activity, R.drawable.checked, picked);

        // Revealing unchecks a wrong pick and shows it red with the wrongcheck mark. It checks the
        // right choice and shows it green with the check mark.
        click(activity, R.id.btnDapAn);
        assertFalse(picked.isChecked());
        assertEquals(Color.RED, picked.getCurrentTextColor());
        assertMark(activity, R.drawable.wrongcheck, picked);
        assertTrue(right.isChecked());
        assertEquals(Color.GREEN, right.getCurrentTextColor());
        assertMark(activity, R.drawable.check, right);

        // After two moves the same radio views show question 3, and white text there shows the
        // reveal was reset by moving.
        click(activity, R.id.btnCauTiep);
        click(activity, R.id.btnCauTiep);
        assertEquals(Color.WHITE, right.getCurrentTextColor());
        // Two taps 100 ms apart at one point form a double tap, which reveals the answer as the
        // answer button does.
        long t = SystemClock.uptimeMillis();
        touch(activity, t, MotionEvent.ACTION_DOWN, 160, 300);
        touch(activity, t + 50, MotionEvent.ACTION_UP, 160, 300);
        touch(activity, t + 150, MotionEvent.ACTION_DOWN, 160, 300);
        touch(activity, t + 200, MotionEvent.ACTION_UP, 160, 300);
        assertEquals(Color.GREEN, right.getCurrentTextColor());
    }

    /** A pinch resizes the text in whole steps within 16 to 36 sp; a swipe moves on. */
    @Test
    public void pinchResizesTextAndSwipeMoves() {
        seenTours();
        OnThiActivity activity = start(false);
        TextView question = activity.findViewById(R.id.txtCauHoi);
        // The spans go 440 to 200 px. The pinch starts at 400, so it scales by 200 / 400 = 0.5,
        // and the size stops at the 16 sp floor.
        pinch(activity, 440, 200);
        assertEquals(16f, question.getTextSize(), 0.01f);
        // Here the spans go 180 to 440 px. The pinch starts at 220, so it scales by 440 / 220 = 2,
        // yet the size only grows from 16 to 22.
        pinch(activity, 180, 440);
        assertEquals(22f, question.getTextSize(), 0.01f);
        // The choices take the question's new size too.
        assertEquals(22f, ((TextView) activity.findViewById(R.id.chk1)).getTextSize(), 0.01f);
        for (int i = 0; i < 3; i++) {
            pinch(activity, 180, 440);
        }
        // Three more spreads end at 36, the ceiling.
        assertEquals(36f, question.getTextSize(), 0.01f);

        // A swipe to the left, from 280 to 40 px, moves on to the next question.
        swipe(activity, 280, 40);
        assertEquals("2/600", counter(activity));
    }

    /** Each mode's tour shows once, until dismissed or until the counter is tapped. */
    @Test
    public void showsEachTourOnce() {
        OnThiActivity activity = start(false);
        // On a first start with no flag saved, the tour is a ShowcaseView added to the content
        // view.
        ShowcaseView tour = tour(activity);
        assertTrue(tour.isShowing());
        long t = SystemClock.uptimeMillis();
        // A tap at (20, 450) dismisses the tour. The two-second idle lets it finish closing before
        // the next start, which must show no tour.
        touch(activity, t, MotionEvent.ACTION_DOWN, 20, 450);
        touch(activity, t + 50, MotionEvent.ACTION_UP, 20, 450);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(tour(start(false)));

        // Critical mode keeps its own flag, so its tour still shows.
        OnThiActivity critical = start(true);
        assertNotNull(tour(critical));
        // Opening the go-to dialog by tapping the counter also marks that tour seen.
        openGoTo(critical);
        assertNull(tour(start(true)));
    }

    /**
     * Sets the flag in the intent, builds the screen through resume, and idles so work posted
     * during start-up has run.
     */
    static OnThiActivity start(boolean critical) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnThiActivity.class)
                .putExtra("OnCauLiet", critical);
        OnThiActivity activity = Robolectric.buildActivity(OnThiActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Uses the same file and mode as the app, so values written here are what the screen reads at
     * its next start.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * One key per mode, ending in that mode's OnCauLiet value.
     */
    private static void seenTours() {
        prefs().edit().putBoolean("tour_caufalse", true).putBoolean("tour_cautrue", true).commit();
    }

    static String counter(Activity activity) {
        // Robolectric's ViewAnimator shadow keeps its own displayed index apart from the one
        // that TextSwitcher.setText reads, so the text last set stands in the real next view.
        TextSwitcher switcher = activity.findViewById(R.id.txtCauSo);
        return ((TextView) switcher.getNextView()).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Idling after the click runs whatever the handler posted.
     */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The dialog button is clicked as a view, so the dialog's own listener and dismissal run.
     */
    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Drawables are compared by constant state, because each getDrawable call makes a new object
     * but drawables from one resource share that state.
     */
    static void assertMark(Activity activity, int drawable, RadioButton button) {
        assertEquals(activity.getDrawable(drawable).getConstantState(),
                button.getButtonDrawable().getConstantState());
    }

    /**
     * Sends a one-finger event to the activity, as the system would, then returns it to the pool
     * with recycle.
     */
    static void touch(Activity activity, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A quick horizontal swipe at y = 300, below the options, from x 'from' to x 'to'. */
    static void swipe(Activity activity, float from, float to) {
        long t = SystemClock.uptimeMillis();
        touch(activity, t, MotionEvent.ACTION_DOWN, from, 300);
        // With the midpoint move and a 100 ms span, a 240 px swipe goes about 2.4 px per ms.
        touch(activity, t + 50, MotionEvent.ACTION_MOVE, (from + to) / 2, 300);
        touch(activity, t + 100, MotionEvent.ACTION_UP, to, 300);
    }

    /**
     * getLatestDialog returns the dialog the counter tap just opened.
     */
    private static AlertDialog openGoTo(OnThiActivity activity) {
        click(activity, R.id.txtCauSo);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Only the content view's direct children are searched, where the tour is added. null means no
     * tour is shown.
     */
    private static ShowcaseView tour(OnThiActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ShowcaseView) {
                return (ShowcaseView) content.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Two fingers 'from' px apart move vertically to 'to' px apart. The detector starts on the
     * first move, 40 px on, so the pinch scales by to / (from +- 40).
     */
    static void pinch(Activity activity, float from, float to) {
        long t = SystemClock.uptimeMillis();
        // Three spans: the start, 40 px toward the target, and the target. For 180 to 440 that
        // gives 180, 220, 440.
        float[][] steps = {{from}, {from + 40 * Math.signum(to - from)}, {to}};
        // The fingers get pointer ids 0 and 1.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        // The first finger goes down alone at the upper end of the starting span, which is centred
        // on y = 235.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 235 - from / 2, 0));
        for (int i = 0; i < steps.length; i++) {
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = at[1].x = 160;
            // Both fingers stay on x = 160, symmetric about y = 235, so only the span between them
            // changes.
            at[0].y = 235 - steps[i][0] / 2;
            at[1].y = 235 + steps[i][0] / 2;
            // The first step adds the second finger at pointer index 1; the later steps move both
            // fingers.
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : MotionEvent.ACTION_MOVE;
            // Events come 10 ms apart after the down. The count of 2 and the ids bind each
            // coordinate to its finger.
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * (i + 1), action, 2, ids, at,
                    0, 0, 1, 1, 0, 0, 0, 0));
        }
        // The cancel ends the gesture, so the next pinch, swipe or tap starts fresh.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_CANCEL, 160, 235, 0));
    }
}
