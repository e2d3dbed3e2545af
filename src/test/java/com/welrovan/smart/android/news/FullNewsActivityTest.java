/*
 * Checks the notice dialog that FullNewsActivity's static opener shows before starting a page.
 * Each agree click starts the page with the URL as the "news_url" extra. Only an agree with the
 * check box ticked stops later calls from showing a fresh dialog, and those calls then start the
 * page directly.
 */
package com.welrovan.smart.android.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FullNewsActivityTest {

    private static final String GAME = "https://www.gamezop.com/";

    @Test
    public void gameZopNoticeShowsUntilAgreedWithTheBoxTicked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FullNewsActivity.openGameZop(GAME, activity);
        // getLatestAlertDialog returns the dialog most recently shown, so comparing it across
        // calls tells whether a new one appeared.
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(first.isShowing());
        first.findViewById(R.id.btn_agree).performClick();
        assertEquals(GAME, shadowOf(activity).getNextStartedActivity().getStringExtra("news_url"));

        FullNewsActivity.openGameZop(GAME, activity);
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        // Agreeing with the box unticked leaves the notice due, so the second call builds and
        // shows a new dialog.
        assertNotSame(first, second);
        ((CheckBox) second.findViewById(R.id.check)).setChecked(true);
        second.findViewById(R.id.btn_agree).performClick();
        assertFalse(second.isShowing());
        assertEquals(GAME, shadowOf(activity).getNextStartedActivity().getStringExtra("news_url"));

        FullNewsActivity.openGameZop(GAME, activity);
        // The latest dialog is still the second one, so this call showed none, yet the page still
        // started.
        assertSame(second, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(GAME, shadowOf(activity).getNextStartedActivity().getStringExtra("news_url"));
    }
}
