/*
 * The settings screen: choices saved at once and shown again, the counter reset, and the
 * way back to the record screen.
 */
package com.my.leo.audiorecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private SharedPreferences saved;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshState();
        // freshState ends any leftover recording thread, reloads the static settings from
        // preferences and empties the recordings folder, so no test sees values another test left
        // behind.
        saved = RuntimeEnvironment.getApplication().getSharedPreferences("set_buff", 0);
    }

    private AudioSettings open() {
        return Robolectric.buildActivity(AudioSettings.class).setup().get();
    }

    private int background(AudioSettings screen, int id) {
        // getCreatedFromResId gives the drawable resource the background was inflated from, so a
        // button's highlight can be compared with R.drawable ids.
        return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void choicesAreSavedAtOnceAndShownAgainAfterARestart() {
        AudioSettings screen = open();
        screen.findViewById(R.id.output_but12).performClick();
        screen.findViewById(R.id.output_but2).performClick();
        screen.findViewById(R.id.chkrename).performClick();
        // The keys are read straight from the preferences file right after the clicks, which shows
        // each click saves at once with no separate save step.
        assertEquals(2, saved.getInt("set_stop_time", -1));
        assertEquals(0, saved.getInt("set_samlerate", -1));
        assertFalse(saved.getBoolean("ask_rename", true));

        // Setting the statics to other values means the reopened screen can only show the saved
        // choices if the record screen's startup reloads them from preferences.
        AudioSettings.set_stop_time = 0;
        AudioSettings.set_samlerate = 1;
        AudioSettings.ask_rename = true;
        Robolectric.buildActivity(RecordMain.class).setup();
        screen = open();
        assertEquals(R.drawable.light_green_but, background(screen, R.id.output_but12));
        assertEquals(R.drawable.light_white_but, background(screen, R.id.output_but1));
        assertEquals(R.drawable.light_green_but, background(screen, R.id.output_but2));
        assertEquals(R.drawable.light_white_but, background(screen, R.id.output_but21));
        assertFalse(((CheckBox) screen.findViewById(R.id.chkrename)).isChecked());
    }

    @Test
    public void resetStartsTheNumbersAgain() throws Exception {
        AudioSettings.file_counter = 7;
        AudioSettings.ask_rename = false;
        // The counter of 7 is written to preferences first, so the reset has a nonzero value to
        // clear.
        AudioSettings.Save_Set_XML(RuntimeEnvironment.getApplication());
        open().findViewById(R.id.msetBut2).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.resetok), ShadowToast.getTextOfLatestToast());
        assertEquals(0, saved.getInt("file_counter", -1));

        RecordMain record = Robolectric.buildActivity(RecordMain.class).setup().get();
        record.findViewById(R.id.mRecordBut).performClick();
        // With the counter back at 0, the next recording is numbered 1.
        assertEquals("AudioRecord_1.wav  recording", ((TextView) record.findViewById(R.id.mytv)).getText().toString());
        record.findViewById(R.id.mStopBut).performClick();
        // Stopping and joining the recording thread keeps it from writing into the next test's
        // fresh state.
        TestSupport.awaitRecordThreads();
    }

    @Test
    public void backButtonAndBackKeyReturnToTheRecordScreen() {
        TestSupport.assertReturnsToRecordScreen(AudioSettings.class, R.id.mSetBack);
    }
}
