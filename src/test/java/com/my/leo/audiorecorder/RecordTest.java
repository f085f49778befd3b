/*
 * The record screen, pressed through its buttons on a recorder fed with test samples.
 */
package com.my.leo.audiorecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.Intent;
import android.media.AudioRecord;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Exercises RecordMain end to end under Robolectric: buttons start, pause and stop recording, the
 * foreground service is started and stopped, and the WAV written to the recordings folder is
 * parsed and compared with the bytes that the test source fed. The source returned by
 * TestSupport.freshState supplies the audio, and tests wait until it has fed past a given length
 * before acting. Recorder threads are awaited with awaitRecordThreads, while main-thread timers
 * such as the one-second clock, the name-dialog poll and the toasts are advanced with idle.
 * Settings are saved before the screen opens, so the screen built next sees them.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {
    /**
     * Audio source for the recorder; its level field sets the sample value it feeds, and fed()
     * returns everything fed so far.
     */
    private TestSupport.FeedSource source;
    /**
     * Shadow of the application, used to read the services that were started and stopped.
     */
    private ShadowApplication app;

    @Before
    public void setUp() throws Exception {
        source = TestSupport.freshState();
        app = shadowOf(RuntimeEnvironment.getApplication());
    }

    private RecordMain open() {
        return Robolectric.buildActivity(RecordMain.class).setup().get();
    }

    private void press(RecordMain screen, int id) {
        screen.findViewById(id).performClick();
    }

    private boolean shown(RecordMain screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void assertIdle(RecordMain screen) {
        assertFalse(ForegroundService.isRecording || ForegroundService.isRecordPause);
        assertTrue(shown(screen, R.id.mRecordBut) && shown(screen, R.id.mGoListBut));
        assertFalse(shown(screen, R.id.mPauseBut) || shown(screen, R.id.mStopBut));
        // getShortClassName gives ".ForegroundService" for a class in the app's package, so
        // substring(1) drops the dot; each call consumes one stopped-service entry.
        assertEquals("ForegroundService", app.getNextStoppedService().getComponent().getShortClassName().substring(1));
    }

    private RecordMain record(boolean askName) {
        // ask_rename decides whether stop opens the name dialog (code 4 of MyDialogFragment) or
        // saves under the default name.
        AudioSettings.ask_rename = askName;
        AudioSettings.Save_Set_XML(RuntimeEnvironment.getApplication());
        RecordMain screen = open();
        press(screen, R.id.mRecordBut);
        return screen;
    }

    private void stopAndWait(RecordMain screen) throws Exception {
        press(screen, R.id.mStopBut);
        // Stopping finishes the file on a recorder thread, so the file is read only after that
        // thread has ended.
        TestSupport.awaitRecordThreads();
    }

    @Test
    public void startAsksForBothPermissionsAndSizesTheScreen() {
        RecordMain screen = open();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // Both permissions are expected in one request when no rationale is due.
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                asked.requestedPermissions);
        RelativeLayout wave = screen.findViewById(R.id.playgraphic);
        // The level area is sized to 45% of TFT_Height, truncated to an int after the
        // multiplication.
        assertEquals((int) (RecordMain.TFT_Height * 0.45f), wave.getLayoutParams().height);

        // When a rationale should be shown, opening the screen requests nothing directly; it shows
        // a dialog whose OK then requests both permissions.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        screen = open();
        assertNull(shadowOf(screen).getLastRequestedPermission());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle(0);
        assertEquals(2, shadowOf(screen).getLastRequestedPermission().requestedPermissions.length);
    }

    @Test
    public void recordThenStopWritesTheNextNumberedWav() throws Exception {
        // With AudioRecord_1 already present, the next recording is expected to be numbered 2, and
        // file_counter in the set_buff preferences is stored as 2.
        TestSupport.recording("AudioRecord_1.wav");
        // Setting 2 is expected to give 32000 Hz; the pause test, which leaves the setting alone,
        // expects 16000.
        AudioSettings.set_samlerate = 2;
        RecordMain screen = record(false);

        TextView text = screen.findViewById(R.id.mytv);
        // The status line is the file name, two spaces, then the state word.
        assertEquals("AudioRecord_2.wav  recording", text.getText().toString());
        Intent started = app.getNextStartedService();
        assertEquals("com.audio.my.apis.FOREGROUND", started.getAction());
        // The service is built from the captured intent so that onStartCommand runs and its
        // notification can be read; the title is current_file_name plus the extension.
        ForegroundService service = Robolectric.buildService(ForegroundService.class, started).create()
                .startCommand(0, 1).get();
        Notification shownNote = shadowOf(service).getLastForegroundNotification();
        assertEquals("AudioRecord_2.wav", shownNote.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(2, RuntimeEnvironment.getApplication().getSharedPreferences("set_buff", 0).getInt("file_counter", 0));

        source.awaitMoreThan(0);
        stopAndWait(screen);
        assertIdle(screen);

        TestSupport.Wav wav = new TestSupport.Wav(new File(TestSupport.folder(), "AudioRecord_2.wav"));
        // Worked header for 32000 Hz, mono, 16-bit PCM: byteRate = 32000 × 1 × 2 = 64000,
        // blockAlign = 1 × 2 = 2, and riffSize = 36 + data size because the 44-byte header counts
        // everything after its first 8 bytes.
        assertEquals("RIFF WAVE fmt  data", wav.riff + " " + wav.wave + " " + wav.fmt + " " + wav.dataTag);
        assertEquals(1, wav.format);
        assertEquals(1, wav.channels);
        assertEquals(16, wav.bits);
        assertEquals(32000, wav.rate);
        assertEquals(64000, wav.byteRate);
        assertEquals(2, wav.blockAlign);
        assertEquals(wav.data.length, wav.dataSize);
        assertEquals(36 + wav.data.length, wav.riffSize);
        // The data chunk must equal the fed bytes exactly, with nothing dropped or added.
        assertArrayEquals(source.fed(), wav.data);
    }

    @Test
    public void pauseThenResumeAppendsToTheSameFile() throws Exception {
        RecordMain screen = record(false);
        source.awaitMoreThan(0);
        press(screen, R.id.mPauseBut);
        // Pause ends the recorder thread, and the file then holds the 44-byte header plus every
        // byte fed so far.
        TestSupport.awaitRecordThreads();
        assertTrue(ForegroundService.isRecordPause);
        TextView text = screen.findViewById(R.id.mytv);
        assertEquals("AudioRecord_1.wav  paused", text.getText().toString());
        int firstPart = source.fedLength();
        assertEquals(44 + firstPart, new File(TestSupport.folder(), "AudioRecord_1.wav").length());

        // A different level makes the second part distinguishable from the first, so the final
        // comparison proves that resume appends rather than overwrites.
        source.level = -2000;
        press(screen, R.id.mPauseBut);
        source.awaitMoreThan(firstPart);
        stopAndWait(screen);

        TestSupport.Wav wav = new TestSupport.Wav(new File(TestSupport.folder(), "AudioRecord_1.wav"));
        assertEquals(16000, wav.rate);
        assertArrayEquals(source.fed(), wav.data);
        assertEquals(wav.data.length, wav.dataSize);
        assertEquals(36 + wav.data.length, wav.riffSize);
        // Resume must reuse the same file, leaving exactly one entry in the folder.
        assertEquals(1, TestSupport.folder().list().length);
    }

    private RecordMain stopWithName(String name, boolean paused) throws Exception {
        RecordMain screen = record(true);
        // Waiting past the current length rather than 0 matters when this helper runs several
        // times in one test, since the source keeps its earlier count.
        source.awaitMoreThan(source.fedLength());
        if (paused) {
            press(screen, R.id.mPauseBut);
            TestSupport.awaitRecordThreads();
        }
        press(screen, R.id.mStopBut);
        TestSupport.idle(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText field = (EditText) shadowOf(dialog).getView();
        assertEquals(ForegroundService.current_file_name, field.getText().toString());
        field.setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // OK only sets DialogSaveNameStr and then DialogSaveNameOK, which RecordMain polls;
        // idle(200) gives the poll time to act.
        TestSupport.idle(200);
        return screen;
    }

    @Test
    public void stopWithTheNamePromptSavesUnderTheTypedName() throws Exception {
        stopWithName("meeting", false);
        TestSupport.awaitRecordThreads();
        assertFalse(ForegroundService.isRecording);
        assertTrue(new File(TestSupport.folder(), "meeting.wav").length() > 44);
        assertFalse(new File(TestSupport.folder(), "AudioRecord_1.wav").exists());

        // An empty typed name is expected to save as name_empty.wav.
        stopWithName("", false);
        TestSupport.awaitRecordThreads();
        assertTrue(new File(TestSupport.folder(), "name_empty.wav").exists());

        stopWithName("paused take", true);
        TestSupport.awaitRecordThreads();
        assertTrue(new File(TestSupport.folder(), "paused take.wav").length() > 44);
        // Three recordings, one per stop, with no default-named file left behind.
        assertEquals(3, TestSupport.folder().list().length);
    }

    @Test
    public void aNameThatExistsKeepsRecordingAndLeavesThatFile() throws Exception {
        File existing = TestSupport.recording("old.wav");
        RecordMain screen = stopWithName("old", false);
        // Typing the name of an existing file shows nameexist and leaves recording running instead
        // of saving.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.nameexist), ShadowToast.getTextOfLatestToast());
        assertTrue(ForegroundService.isRecording);

        AudioSettings.ask_rename = false;
        stopAndWait(screen);
        // The existing file keeps its original 100 bytes, and the take is saved under the default
        // name once stop runs without the prompt.
        assertEquals(100, existing.length());
        assertTrue(new File(TestSupport.folder(), "AudioRecord_1.wav").length() > 44);
    }

    @Test
    public void autoStopFollowsTheStopLimit() throws Exception {
        // Each row is {set_stop_time, hour, 1 if auto-stop is expected}. For {1, 2, 1} the clock
        // is set to 01:59:58, three seconds of ticks carry it past 02:00:00, and recording is
        // expected to have stopped on its own.
        int[][] limitHourStops = {{0, 1, 1}, {1, 1, 0}, {1, 2, 1}, {2, 5, 0}};
        for (int[] c : limitHourStops) {
            AudioSettings.set_stop_time = c[0];
            AudioSettings.Save_Set_XML(RuntimeEnvironment.getApplication());
            RecordMain screen = record(false);
            ForegroundService.rtc_hh = c[1] - 1;
            ForegroundService.rtc_mm = 59;
            ForegroundService.rtc_ss = 58;
            TestSupport.idle(3000);
            assertEquals("limit " + c[0] + " at hour " + c[1], c[2] == 0, ForegroundService.isRecording);
            if (c[2] == 0)
                press(screen, R.id.mStopBut);
            TestSupport.awaitRecordThreads();
            // The clock is expected to reset to zero after every stop, whether it came from the
            // limit or from the button.
            assertEquals("00:00:00", ForegroundService.Time_Str);
        }
    }

    /** A recorder that reports no usable buffer size, as one that can't take the settings. */
    @Implements(AudioRecord.class)
    public static class ShadowFailingAudioRecord {
        /**
         * ERROR_BAD_VALUE from the buffer-size query makes AudioRecord.getMinBufferSize fail for
         * any settings.
         */
        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
            return AudioRecord.ERROR_BAD_VALUE;
        }
    }

    /** Records, lets the failed thread end, and expects the toast and the idle screen. */
    private void assertRecordingFailsWith(String toast) throws Exception {
        RecordMain screen = record(false);
        // The failing thread is awaited first, then idle(1000) lets the toast and the return to
        // the idle screen run on the main thread.
        TestSupport.awaitRecordThreads();
        TestSupport.idle(1000);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertIdle(screen);
    }

    @Test
    @Config(shadows = ShadowFailingAudioRecord.class)
    public void aRecorderThatCannotStartReturnsToIdle() throws Exception {
        assertRecordingFailsWith("Sorry, Can not start recording. Please try other sample rate.");
    }

    @Test
    public void aFolderThatCannotBeWrittenReturnsToIdle() throws Exception {
        // Unmounted storage leaves the folder unwritable, which is expected to produce the
        // permission toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertRecordingFailsWith("Sorry, Can not start recording. Please enable the permission.");
    }

    @Test
    public void leavingWhileRecordingKeepsTheServiceAndComingBackShowsTheState() throws Exception {
        AudioSettings.ask_rename = false;
        AudioSettings.Save_Set_XML(RuntimeEnvironment.getApplication());
        ActivityController<RecordMain> first = Robolectric.buildActivity(RecordMain.class).setup();
        press(first.get(), R.id.mRecordBut);
        source.awaitMoreThan(0);
        // Destroying the screen mid-recording shows foreground_service_started and stops no
        // service, so recording carries on.
        first.pause().stop().destroy();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.foreground_service_started),
                ShadowToast.getTextOfLatestToast());
        assertNull(app.getNextStoppedService());
        assertTrue(ForegroundService.isRecording);

        RecordMain again = open();
        // A new screen builds its buttons from the static recording flags, so it shows pause and
        // stop.
        assertTrue(shown(again, R.id.mPauseBut) && shown(again, R.id.mStopBut));
        assertFalse(shown(again, R.id.mRecordBut));
        press(again, R.id.mPauseBut);
        TestSupport.awaitRecordThreads();
        int firstPart = source.fedLength();

        RecordMain third = open();
        TextView text = third.findViewById(R.id.mytv);
        assertEquals("AudioRecord_1.wav  paused", text.getText().toString());
        press(third, R.id.mPauseBut);
        source.awaitMoreThan(firstPart);
        stopAndWait(third);
        TestSupport.Wav wav = new TestSupport.Wav(new File(TestSupport.folder(), "AudioRecord_1.wav"));
        // After pause and resume across three screens, the header sizes must still match the data.
        assertEquals(wav.data.length, wav.dataSize);
        assertEquals(36 + wav.data.length, wav.riffSize);
    }

    @Test
    public void levelViewFollowsTheSamplesAndTheClock() throws Exception {
        RecordMain screen = record(false);
        source.level = 16383;
        source.awaitMoreThan(source.fedLength() + 20000);
        // 16383 × 100 / 32767 in int arithmetic is 49, expected at both ends of the 50-entry array
        // once 20000 more bytes have been fed.
        assertEquals(16383 * 100 / 32767, MyViewVoice.VoiceLevel[0], 0);
        assertEquals(16383 * 100 / 32767, MyViewVoice.VoiceLevel[49], 0);
        source.level = -32767;
        source.awaitMoreThan(source.fedLength() + 20000);
        // Full negative scale, -32767, maps to -100.
        assertEquals(-100, MyViewVoice.VoiceLevel[0], 0);

        TestSupport.idle(2500);
        assertEquals("00:00:03", ForegroundService.Time_Str);
        stopAndWait(screen);
        assertEquals("00:00:00", ForegroundService.Time_Str);
        TestSupport.idle(100);
        // MyViewVoice's redraw task runs every 100 ms and clears Voice_Redrawer when it repaints,
        // so the flag is expected to be false after idle(100).
        assertFalse(MyViewVoice.Voice_Redrawer);
    }

    @Test
    public void listAndSettingsButtonsOpenTheirScreens() {
        RecordMain screen = open();
        press(screen, R.id.mGoListBut);
        // The list button starts SimpleFileM and also finishes the record screen, while the
        // settings button only starts AudioSettings.
        assertEquals(SimpleFileM.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        screen = open();
        press(screen, R.id.mSetBut);
        assertEquals(AudioSettings.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
