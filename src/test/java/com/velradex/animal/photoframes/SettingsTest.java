/*
 * Drives SettingsActivity and SecondActivity under Robolectric, with the chosen frame kept as a
 * 0-based index under SecondActivity.framePosKey in the default SharedPreferences. The first test
 * shares one SettingsActivity and its prefs across opening the frame list, ticking a frame,
 * reopening the list and tapping an other-app entry, so each step depends on the state the step
 * before left. The second test writes indexes straight into the prefs and reads the summary back.
 */
package com.velradex.animal.photoframes;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.velradex.animal.photoframes.activity.SecondActivity;
import com.velradex.animal.photoframes.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings: the frames entry's summary, choosing a frame in SecondActivity's list, and the
 * other-app entries. HomeScreenTest checks that home's Settings button leads here.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static String summary(SettingsActivity settings) {
        // String.valueOf turns a null summary into the text "null", so a missing summary fails an
        // assertEquals with a readable message instead of throwing.
        return String.valueOf(settings.findPreference(SecondActivity.framePosKey).getSummary());
    }

    private static CheckBox frameBox(ListView frames, int position) {
        // getChildAt counts only on-screen rows, so the adapter position is shifted by the first
        // visible one: with row 0 at the top, position 4 is child 4. A row scrolled off screen
        // gives null here and the findViewById call throws.
        return (CheckBox) frames.getChildAt(position - frames.getFirstVisiblePosition())
                .findViewById(R.id.custom_chk);
    }

    @Test
    public void choosingAFrameSavesItAndTheSummaryFollows() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
        assertEquals("Selected frame:Frame 1", summary(settings));

        // Tap the frames entry (row 0): the frame list opens for result 300.
        ListView list = (ListView) settings.findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        ShadowActivity.IntentForResult open = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(SecondActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(300, open.requestCode);

        // Robolectric records the started intent but does not launch it, so the list activity is
        // built from that intent by hand.
        Activity second = Robolectric.buildActivity(SecondActivity.class, open.intent).setup().get();
        ListView frames = (ListView) second.findViewById(R.id.custom_list);
        assertEquals(12, frames.getCount());
        // With no saved index the list ticks row 0, matching the Frame 1 default.
        assertTrue(frameBox(frames, 0).isChecked());
        assertFalse(frameBox(frames, 4).isChecked());

        // Tapping the frame already chosen keeps the list open and saves nothing.
        frameBox(frames, 0).performClick();
        assertFalse(second.isFinishing());
        assertFalse(prefs.contains(SecondActivity.framePosKey));

        // Ticking Frame 5 saves index 4 (what MainActivity reads), closes the list and the
        // summary follows through the preference listener, then on result 300.
        frameBox(frames, 4).performClick();
        // Idling runs anything the click posted to the main thread before the checks below.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.isFinishing());
        assertEquals(4, prefs.getInt(SecondActivity.framePosKey, -1));
        assertEquals("Selected frame:Frame 5", summary(settings));
        // The result carries RESULT_CANCELED and no data, so the summary must already hold Frame 5
        // without relying on anything in the result.
        shadowOf(settings).receiveResult(open.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Selected frame:Frame 5", summary(settings));

        // Reopened, the list ticks the saved frame.
        list.performItemClick(list.getChildAt(0), 0, 0);
        second = Robolectric.buildActivity(SecondActivity.class,
                shadowOf(settings).getNextStartedActivityForResult().intent).setup().get();
        frames = (ListView) second.findViewById(R.id.custom_list);
        assertFalse(frameBox(frames, 0).isChecked());
        assertTrue(frameBox(frames, 4).isChecked());

        // An other-app entry (row 2, after the category) shows its title and opens its store page.
        View app = list.getChildAt(2);
        assertEquals("Romantic Love Photo Frames",
                ((TextView) app.findViewById(android.R.id.title)).getText().toString());
        list.performItemClick(app, 2, 0);
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/details?id="));
    }

    @Test
    public void summaryForIndexesOutsideTheTwelveFramesHasNoName() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);

        // commit writes synchronously, so the summary read right after already reflects it. Index
        // 11 is the last of the twelve and reads Frame 12, while 12 and -1 fall outside 0 to 11
        // and leave the name empty.
        prefs.edit().putInt(SecondActivity.framePosKey, 11).commit();
        assertEquals("Selected frame:Frame 12", summary(settings));
        prefs.edit().putInt(SecondActivity.framePosKey, 12).commit();
        assertEquals("Selected frame:", summary(settings));
        prefs.edit().putInt(SecondActivity.framePosKey, -1).commit();
        assertEquals("Selected frame:", summary(settings));
    }
}
