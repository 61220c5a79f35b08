/*
 * Starts the launcher under Robolectric, takes its ListView as the content view's only child, and
 * taps entries one by one. Each tap's intent is read from the activity's shadow. The test checks
 * the OnCauLiet extra for the two study entries and ThiThuActivity's static fields for the random
 * entry and for set 5.
 */
package com.galronor.thilaioto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Each kind of entry opens its screen with its setting. */
    @Test
    public void entriesOpenTheirScreens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity sets the list itself as the content view, so the list is child 0 of
        // android.R.id.content.
        ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // 3 fixed entries plus 18 sets.
        assertEquals(21, list.getCount());

        Intent study = tap(activity, list, 0);
        assertEquals(OnThiActivity.class.getName(), study.getComponent().getClassName());
        // The default of true makes the check fail when the extra is missing, not only when it is
        // true.
        assertFalse(study.getBooleanExtra("OnCauLiet", true));
        // Here the default of false plays the same role for the critical entry.
        assertTrue(tap(activity, list, 1).getBooleanExtra("OnCauLiet", false));

        Intent random = tap(activity, list, 2);
        assertEquals(ThiThuActivity.class.getName(), random.getComponent().getClassName());
        assertFalse(ThiThuActivity.useFixedSet);

        // Position 7 is set 7 - 3 + 1 = 5.
        assertEquals("Đề thi số 5", list.getItemAtPosition(7));
        assertEquals(ThiThuActivity.class.getName(), tap(activity, list, 7).getComponent().getClassName());
        assertTrue(ThiThuActivity.useFixedSet);
        assertEquals(4, ThiThuActivity.fixedSetIndex);
    }

    private static Intent tap(MainActivity activity, ListView list, int position) {
        // performItemClick calls the listener directly. A null view is enough, since onItemClick
        // never reads it.
        list.performItemClick(null, position, position);
        // getNextStartedActivity takes the intent off the shadow's queue, so each tap reads only
        // the start it caused.
        return shadowOf(activity).getNextStartedActivity();
    }
}
