/*
 * The file list on recordings that the test makes: listing, selection, play, delete,
 * delete all, rename, share, the options menu, the way back and the ad banner.
 */
package com.my.leo.audiorecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Drives the recordings list screen SimpleFileM under Robolectric against a folder that setUp
 * fills with two recordings. Each test builds a fresh screen after RecordMain has been set up, so
 * the list is read from the folder as it stands at that moment. A selection is made by clicking
 * the list row whose index is looked up in SimpleFileM.paths, and the static fields that the
 * screen and its dialogs share (paths, Cur_FileName) are read directly in the assertions. Dialog
 * steps click a button, run pending main-thread work, take the newest AlertDialog and press one of
 * its buttons, again idling before the result is checked.
 */
@RunWith(RobolectricTestRunner.class)
public class FileListTest {
    /**
     * Made by TestSupport.recording in setUp; the size test expects the first one to show as 100B.
     */
    private File first, second;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshState();
        first = TestSupport.recording("AudioRecord_1.wav");
        second = TestSupport.recording("AudioRecord_2.wav");
        // The record screen sets the folder that the list shows, and its list button opens it.
        Robolectric.buildActivity(RecordMain.class).setup();
    }

    /**
     * setup() takes the activity through create, start and resume, so the adapter is filled from
     * the folder's current contents.
     */
    private SimpleFileM open() {
        return Robolectric.buildActivity(SimpleFileM.class).setup().get();
    }

    private SimpleFileM openWithSecondSelected() {
        SimpleFileM screen = open();
        // The row is found by its index in paths rather than by a fixed position, because the
        // adapter's order is not fixed by this test; the click makes second the selection that
        // play, delete, rename and share act on.
        shadowOf((ListView) screen.findViewById(R.id.filelist)).performItemClick(SimpleFileM.paths.indexOf(second.getPath()));
        return screen;
    }

    /**
     * Reads the name text of every adapter row and sorts the result, so comparisons do not depend
     * on the list's own order; an empty adapter gives an empty list, which the delete tests
     * compare with List.of().
     */
    private List<String> names(SimpleFileM screen) {
        ListView list = screen.findViewById(R.id.filelist);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(row(list, i, R.id.text));
        Collections.sort(names);
        return names;
    }

    private String row(ListView list, int position, int id) {
        // A null convertView makes the adapter build a fresh row, so the text reflects only this
        // position.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The click opens a DialogFragment, which is shown through a fragment transaction on the main
     * thread; idle(0) runs that work so getLatestAlertDialog returns this dialog and not an
     * earlier one.
     */
    private AlertDialog dialog(SimpleFileM screen, int button) {
        screen.findViewById(button).performClick();
        TestSupport.idle(0);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void press(AlertDialog dialog, int which) {
        // The OK or Cancel click can post further work such as a refreshed list or a toast, so the
        // main thread is idled before the caller checks anything.
        dialog.getButton(which).performClick();
        TestSupport.idle(0);
    }

    @Test
    public void listsTheWavFilesOfAnyCaseWithSizeAndDateAndHighlightsTheTappedRow() throws IOException {
        // 1572864 bytes is 1.5 MB in units of 1024 and is expected below as 1MB, so the size is
        // cut down to whole units rather than rounded; 2048 bytes is exactly 2KB.
        Files.write(new File(TestSupport.folder(), "big.WAV").toPath(), new byte[1572864]);
        Files.write(new File(TestSupport.folder(), "mid.wav").toPath(), new byte[2048]);
        // note.mp3 must not be listed, while the folder takes.wav is listed because its name
        // matches even though it is not a file.
        Files.write(new File(TestSupport.folder(), "note.mp3").toPath(), new byte[10]);
        File folder = new File(TestSupport.folder(), "takes.wav");
        folder.mkdir();
        SimpleFileM screen = open();
        ListView list = screen.findViewById(R.id.filelist);
        // The expected names include big.WAV, so the extension match ignores case.
        assertEquals(List.of("AudioRecord_1.wav", "AudioRecord_2.wav", "big.WAV", "mid.wav", "takes.wav"), names(screen));

        // Positions come from paths because names() sorts and so loses the adapter's order.
        int big = SimpleFileM.paths.indexOf(new File(TestSupport.folder(), "big.WAV").getPath());
        int mid = SimpleFileM.paths.indexOf(new File(TestSupport.folder(), "mid.wav").getPath());
        int small = SimpleFileM.paths.indexOf(first.getPath());
        assertEquals("1MB", row(list, big, R.id.text1));
        assertEquals("2KB", row(list, mid, R.id.text1));
        assertEquals("100B", row(list, small, R.id.text1));
        // Only the shape of the date is checked (two digits, two digits, four digits, a 12-hour
        // time with AM or PM), since the file time depends on when the test ran.
        assertTrue(row(list, small, R.id.text2).matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d [AP]M"));
        // The row first built for big is handed back as convertView for the folder's position, so
        // the check below proves the adapter empties the size and date on reuse instead of leaving
        // big's values in place.
        View reused = list.getAdapter().getView(SimpleFileM.paths.indexOf(folder.getPath()), list.getAdapter().getView(big, null, list), list);
        // Both texts concatenated equal the empty string only if the size and the date are both
        // empty.
        assertEquals("", ((TextView) reused.findViewById(R.id.text1)).getText() + "" + ((TextView) reused.findViewById(R.id.text2)).getText());

        // Selecting a row sets Cur_FileName to the file name without its extension, and only the
        // selected row is drawn with a yellow background.
        shadowOf(list).performItemClick(mid);
        assertEquals("mid", SimpleFileM.Cur_FileName);
        View picked = list.getAdapter().getView(mid, null, list);
        View other = list.getAdapter().getView(big, null, list);
        assertEquals(Color.YELLOW, ((ColorDrawable) picked.findViewById(R.id.sqviewlayout).getBackground()).getColor());
        assertFalse(((ColorDrawable) other.findViewById(R.id.sqviewlayout).getBackground()).getColor() == Color.YELLOW);
    }

    @Test
    public void playPlaysTheSelectedRecordingAndLeavingReleasesIt() {
        // Robolectric's MediaPlayer needs media info registered for a data source before prepare
        // succeeds; here the clip lasts 1000 ms and prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(second.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        SimpleFileM screen = openWithSecondSelected();
        screen.findViewById(R.id.mPlay1).performClick();
        // The play button only starts PlayAudio; the intent it sent is reused below to build that
        // activity.
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(PlayAudio.class.getName(), play.getComponent().getClassName());

        final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        // The listener must be set before PlayAudio is built, because its onCreate creates the
        // player, and the listener is how the test gets hold of that player's shadow.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ActivityController<PlayAudio> playing = Robolectric.buildActivity(PlayAudio.class, play).setup();
        ShadowMediaPlayer player = players.get(0);
        assertEquals(DataSource.toDataSource(second.getPath()), player.getDataSource());
        // STARTED follows from onCreate calling setDataSource, prepare and start in that order.
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        ViewGroup content = playing.get().findViewById(android.R.id.content);
        // PlayAudio's content view is a single TextView holding the file name.
        assertEquals("AudioRecord_2.wav", ((TextView) content.getChildAt(0)).getText().toString());
        // Only destroy reaches onDestroy, where release moves the player to END.
        playing.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    @Test
    public void deleteAsksFirstAndTheMenuDeletesAtOnce() {
        SimpleFileM screen = openWithSecondSelected();
        // Cancel only closes the dialog, so the file must still be there.
        press(dialog(screen, R.id.mDelete1), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(second.exists());
        // OK runs the delete for code 3, and the list is expected to drop the row without
        // reopening the screen.
        press(dialog(screen, R.id.mDelete1), AlertDialog.BUTTON_POSITIVE);
        assertFalse(second.exists());
        assertEquals(List.of("AudioRecord_1.wav"), names(screen));

        // onCreatePanelMenu fills the menu; the item with id 0 is titled Delete and deletes at
        // once with no dialog, here removing first, the only recording left.
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreatePanelMenu(0, menu);
        assertEquals("Delete", menu.getItem(0).getTitle());
        screen.onOptionsItemSelected(new RoboMenuItem(0));
        assertFalse(first.exists());
        assertEquals(List.of(), names(screen));

        // With the folder empty, the delete button is expected to show the norecord toast.
        screen.findViewById(R.id.mDelete1).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.norecord), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteAllAsksFirstThenEmptiesTheFolder() {
        SimpleFileM screen = open();
        // OK on the delete-all dialog (code 0) is expected to leave no entries at all in the
        // folder.
        press(dialog(screen, R.id.mDelall1), AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, TestSupport.folder().list().length);
        assertEquals(List.of(), names(screen));
    }

    private AlertDialog renameTo(SimpleFileM screen, String name) {
        AlertDialog dialog = dialog(screen, R.id.mRename1);
        // The dialog's custom view is the EditText that MyDialogFragment attaches with setView for
        // the rename code, prefilled with Cur_FileName.
        EditText field = (EditText) shadowOf(dialog).getView();
        assertEquals(SimpleFileM.Cur_FileName, field.getText().toString());
        field.setText(name);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        return dialog;
    }

    @Test
    public void renameRenamesTheSelectedAndRefusesEmptyOrTakenNames() {
        SimpleFileM screen = openWithSecondSelected();
        // The typed name gets the .wav extension added, and the old file is gone.
        renameTo(screen, "interview");
        assertFalse(second.exists());
        assertEquals(List.of("AudioRecord_1.wav", "interview.wav"), names(screen));

        // An empty name is refused with this literal toast text, not a string resource.
        renameTo(screen, "");
        assertEquals("name type wrong!", ShadowToast.getTextOfLatestToast());
        // A name already used by another recording is refused with the nameexist toast, and the
        // list is left as it was.
        renameTo(screen, "AudioRecord_1");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.nameexist), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("AudioRecord_1.wav", "interview.wav"), names(screen));
    }

    @Test
    public void shareSendsAContentUriOfTheSelectedRecording() {
        SimpleFileM screen = openWithSecondSelected();
        screen.findViewById(R.id.mShare1).performClick();
        // The share button starts a chooser that wraps the real ACTION_SEND intent as its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        // The read grant is needed because the stream is a content URI, which the receiving app
        // could not open without it.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // A content URI under the app's provider authority, ending in the file name, is expected
        // instead of a file path.
        assertEquals("content", stream.getScheme());
        assertEquals("com.my.leo.audiorecorder.provider", stream.getAuthority());
        assertEquals("AudioRecord_2.wav", stream.getLastPathSegment());
    }

    @Test
    public void theMenuOpensDeleteAllAndRename() {
        SimpleFileM screen = open();
        // The menu item with id 1 opens the Delete all dialog and the one with id 2 opens Rename;
        // titles are compared with the English strings.
        screen.onOptionsItemSelected(new RoboMenuItem(1));
        TestSupport.idle(0);
        assertEquals("Delete all", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        screen.onOptionsItemSelected(new RoboMenuItem(2));
        TestSupport.idle(0);
        assertEquals("Rename", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void exitAndTheBackKeyReturnToTheRecordScreen() {
        TestSupport.assertReturnsToRecordScreen(SimpleFileM.class, R.id.mExit1);
    }

    @Test
    public void eachResumeAsksTheBannerToLoad() {
        // The banner's text serves as the mark of a load request: it is cleared, and after pause
        // and resume it must have been set again.
        ActivityController<SimpleFileM> screen = Robolectric.buildActivity(SimpleFileM.class).setup();
        AdView banner = screen.get().findViewById(R.id.adView);
        assertFalse(banner.getText().toString().isEmpty());
        banner.setText("");
        screen.pause().resume();
        assertFalse(banner.getText().toString().isEmpty());
    }
}
