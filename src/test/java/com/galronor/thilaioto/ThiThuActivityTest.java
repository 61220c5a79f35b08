/*
 * Drives ThiThuActivity, the mock exam. Each test picks the set through the static useFixedSet and
 * fixedSetIndex fields, as the launcher does, then answers set 1 from its table of right choices
 * and reads the result dialog. Helpers for clicks, counters and swipes come from
 * OnThiActivityTest. Time is moved on by idling the main looper for set spans, which runs the
 * countdown. The tests cover moving through questions, the clock, scoring against the pass count
 * and critical questions, review, leaving with back, and the banner ad.
 */
package com.galronor.thilaioto;

import static com.galronor.thilaioto.OnThiActivityTest.click;
import static com.galronor.thilaioto.OnThiActivityTest.counter;
import static com.galronor.thilaioto.OnThiActivityTest.press;
import static com.galronor.thilaioto.OnThiActivityTest.text;
import static com.galronor.thilaioto.OnThiActivityTest.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ThiThuActivityTest {
    /** The right choice of each question of set 1, in its order; ids 19, 37, 55, 73 are critical. */
    private static final String SET1_ANSWERS = "21322121321311111223212223312132222";

    /** A chosen set, its questions, and picks kept while moving; a random set spans all 18. */
    @Test
    public void takesAMockExam() {
        ThiThuActivity activity = exam(3);
        assertEquals("Đề thi số 3", text(activity, R.id.txtdethi));
        assertEquals("1/35", counter(activity));
        assertEquals("Câu 3", text(activity, R.id.txtCauHoi));
        RadioButton first = activity.findViewById(R.id.chk1);
        // A pick on question 1 must not show on question 2, where the same radio views appear
        // unchecked. It must come back after moving back.
        first.performClick();
        click(activity, R.id.btnCauTiep);
        assertEquals("2/35", counter(activity));
        assertEquals("Câu 21", text(activity, R.id.txtCauHoi));
        assertFalse(first.isChecked());
        // A swipe to the right, from 40 to 280 px, goes back, the mirror of the study screen's
        // left swipe.
        swipe(activity, 40, 280);
        assertEquals("1/35", counter(activity));
        assertTrue(first.isChecked());

        // The statics keep set 3 from above until cleared here, so each start below draws a random
        // set.
        ThiThuActivity.useFixedSet = false;
        int highest = 0;
        // If every set could come up, twenty draws would all stay at 7 or below with odds of
        // (7/18)^20, about 6e-9.
        for (int i = 0; i < 20; i++) {
            ThiThuActivity random = Robolectric.buildActivity(ThiThuActivity.class).setup().get();
            String title = text(random, R.id.txtdethi);
            // The set number is the title's last word.
            highest = Math.max(highest, Integer.parseInt(title.substring(title.lastIndexOf(' ') + 1)));
            random.finish();
        }
        assertTrue(highest > 7 && highest <= 18);
    }

    /** The clock counts down as mm:ss, turns red under 3 minutes and hands in at 00:00. */
    @Test
    public void clockHandsInAtZero() {
        ThiThuActivity activity = exam(1);
        TextView timer = activity.findViewById(R.id.txtTimer);
        // Start-up may take a moment, so both 22:xx and 21:xx are accepted.
        assertTrue(timer.getText().toString().matches("2[12]:[0-5][0-9]"));
        // Taking 18 min 54.5 s from 22:00 leaves 3 min 5.5 s, shown as 03:05 and still above the
        // red mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(18).plusMillis(54500));
        assertEquals("03:05", timer.getText().toString());
        assertNotEquals(Color.RED, timer.getCurrentTextColor());
        // Ten more seconds leave 2 min 55.5 s, under 3 minutes, so the clock turns red.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("02:55", timer.getText().toString());
        assertEquals(Color.RED, timer.getCurrentTextColor());
        // Another 3 minutes run past zero. The exam then hands itself in and fails, since nothing
        // was answered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertEquals("00:00", timer.getText().toString());
        assertEquals("Kết quả : KHÔNG ĐẠT", resultText(ShadowDialog.getLatestDialog()));
    }

    /** The pass count, a wrong or unanswered critical question, counts and button colours. */
    @Test
    public void handsInAndScores() {
        // Only questions 6 to 8 are wrong, and none of them is critical, so 32 right is exactly
        // the pass count.
        Dialog result = handIn(exam(1), "11111000" + "1".repeat(27), R.id.btnBack);
        assertEquals("Kết quả : ĐẠT", resultText(result));
        assertEquals(Color.GREEN, ((TextView) result.findViewById(R.id.txtkq)).getCurrentTextColor());
        assertEquals("Đúng : 32 câu", ((TextView) result.findViewById(R.id.txtdung)).getText().toString());
        assertEquals("Sai : 3 câu", ((TextView) result.findViewById(R.id.txtsai)).getText().toString());
        // Each numbered button is coloured by its question: 5 right is green, 6 wrong is red.
        assertBackground(result, R.id.btn5, R.drawable.shape_green);
        assertBackground(result, R.id.btn6, R.drawable.shape_red);

        // One more wrong, question 9, leaves 31 right, one under the pass count. This time the
        // answer button hands in.
        result = handIn(exam(1), "11111000" + "0" + "1".repeat(26), R.id.btnDapAn);
        assertEquals("Kết quả : KHÔNG ĐẠT", resultText(result));
        assertEquals(Color.RED, ((TextView) result.findViewById(R.id.txtkq)).getCurrentTextColor());

        // Only question 2, the critical id 19, is wrong. 34 right still fails, and the wrong count
        // notes the critical one.
        result = handIn(exam(1), "10" + "1".repeat(33), R.id.btnBack);
        assertEquals("Kết quả : KHÔNG ĐẠT", resultText(result));
        assertEquals("Sai : 1 câu, có 1 câu liệt", ((TextView) result.findViewById(R.id.txtsai)).getText().toString());
        assertBackground(result, R.id.btn2, R.drawable.shape_red);

        // '-' leaves question 2 unanswered; a skipped critical question fails the exam too.
        result = handIn(exam(1), "1-" + "1".repeat(33), R.id.btnBack);
        assertEquals("Kết quả : KHÔNG ĐẠT", resultText(result));
    }

    /** A numbered button reviews its question; the close buttons go back, then end the exam. */
    @Test
    public void reviewsAQuestion() {
        ThiThuActivity activity = exam(1);
        Dialog result = handIn(activity, "10" + "1".repeat(33), R.id.btnBack);
        // Button 2 opens a preview of question 2, id 19, with its critical label shown.
        result.findViewById(R.id.btn2).performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.txtCauHoiLietPrev).getVisibility());
        assertEquals("Câu 19", ((TextView) preview.findViewById(R.id.txtCauHoi)).getText().toString());
        // handIn picked 2 for question 2 because its right choice is 1. The preview shows that
        // pick red and unchecked, and the right choice green and checked.
        RadioButton picked = preview.findViewById(R.id.chk2);
        RadioButton right = preview.findViewById(R.id.chk1);
        assertEquals(Color.RED, picked.getCurrentTextColor());
        assertFalse(picked.isChecked());
        OnThiActivityTest.assertMark(activity, R.drawable.wrongcheck, picked);
        assertEquals(Color.GREEN, right.getCurrentTextColor());
        assertTrue(right.isChecked());

        // Closing the preview leaves the result showing; closing the result then finishes the
        // exam.
        preview.findViewById(R.id.btnClose).performClick();
        assertFalse(preview.isShowing());
        assertTrue(result.isShowing());
        result.findViewById(R.id.btnClose).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Back asks first; no stays, yes ends the exam without a result. */
    @Test
    public void backAsksBeforeLeaving() {
        ThiThuActivity activity = exam(1);
        // Back opens a confirm dialog instead of leaving.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.dlgExitMsg),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        // No dialog that has the result's txtkq view was ever shown.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(shown -> shown.findViewById(R.id.txtkq) != null));
    }

    /** Each screen's banner container holds an ad view as wide as the screen. */
    @Test
    public void bannerFillsTheContainer() {
        assertBanner(exam(1), R.id.thithu_ad_view_container);
        // Both screens must add exactly one AdView, laid out at the full screen width.
        assertBanner(OnThiActivityTest.start(false), R.id.ad_view_container);
    }

    /**
     * The set number is 1-based and the static index 0-based, and both are set before the build,
     * as MainActivity does.
     */
    private static ThiThuActivity exam(int set) {
        ThiThuActivity.useFixedSet = true;
        ThiThuActivity.fixedSetIndex = set - 1;
        ThiThuActivity activity = Robolectric.buildActivity(ThiThuActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Answers set 1: '1' picks the right choice, '0' a wrong one, anything else nothing; then
     * hands in with the given button and confirms.
     */
    private static Dialog handIn(ThiThuActivity activity, String picks, int button) {
        for (int i = 0; i < picks.length(); i++) {
            // The right choice's digit for question i.
            int right = SET1_ANSWERS.charAt(i) - '0';
            // A wrong pick is 2 when the right one is 1, and 1 otherwise, so it never equals the
            // right choice.
            int choice = picks.charAt(i) == '1' ? right : right == 1 ? 2 : 1;
            // Any other character picks nothing but still moves on.
            if (picks.charAt(i) == '1' || picks.charAt(i) == '0') {
                activity.findViewById(new int[] {R.id.chk1, R.id.chk2, R.id.chk3, R.id.chk4}[choice - 1]).performClick();
            }
            click(activity, R.id.btnCauTiep);
        }
        // The hand-in button asks for confirmation. After the positive press, the latest dialog is
        // the result.
        click(activity, button);
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        return ShadowDialog.getLatestDialog();
    }

    private static String resultText(Dialog result) {
        return ((TextView) result.findViewById(R.id.txtkq)).getText().toString();
    }

    private static void assertBackground(Dialog result, int button, int drawable) {
        // Drawables are compared by constant state, as in OnThiActivityTest.assertMark.
        assertEquals(result.getContext().getDrawable(drawable).getConstantState(),
                result.findViewById(button).getBackground().getConstantState());
    }

    private static void assertBanner(Activity activity, int container) {
        FrameLayout frame = activity.findViewById(container);
        assertEquals(1, frame.getChildCount());
        assertTrue(frame.getChildAt(0) instanceof AdView);
        // widthPixels is in pixels, so the ad view must be laid out across the whole screen.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, frame.getChildAt(0).getWidth());
    }
}
