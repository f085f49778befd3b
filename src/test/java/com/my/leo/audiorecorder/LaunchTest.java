/*
 * Starts the app as the launcher does: the activity that answers the manifest's MAIN/LAUNCHER
 * intent is taken to its resumed screen, and the screen and its shown buttons are printed. The
 * README's start command runs this test alone.
 */
package com.my.leo.audiorecorder;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;

/**
 * Resolves the launcher entry from the app's manifest, builds that activity through setup() and
 * checks that it is RecordMain with its Record, List and Settings buttons visible, printing what
 * came up. Storage is marked mounted first, and the test expects the MyAudioFiles folder under
 * external storage to exist once the screen has started.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherOpensTheRecordScreen() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // setPackage limits the query to this app, so launchers of other installed packages are
        // not counted.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        // Exactly one launcher activity is expected; with more, the choice made below would be
        // arbitrary.
        assertEquals(1, found.size());
        Class<? extends Activity> screen =
                Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);

        Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();

        StringBuilder shown = new StringBuilder();
        // A Button is named by its text and any other view by its content description; hidden
        // views are skipped, so the joined string also checks which buttons are visible.
        for (int id : new int[] {R.id.mRecordBut, R.id.mGoListBut, R.id.mSetBut}) {
            View button = activity.findViewById(id);
            if (button.getVisibility() == View.VISIBLE)
                shown.append(shown.length() > 0 ? ", " : "")
                        .append(button instanceof Button ? ((Button) button).getText()
                                : button.getContentDescription());
        }
        System.out.println("Screen up: " + activity.getClass().getName() + " (resumed: "
                + activity.isResumed() + "); buttons shown: " + shown);

        assertEquals(RecordMain.class, activity.getClass());
        assertEquals("Record, List, Settings", shown.toString());
        File folder = new File(Environment.getExternalStorageDirectory(), "MyAudioFiles");
        assertEquals(true, folder.isDirectory());
    }
}
