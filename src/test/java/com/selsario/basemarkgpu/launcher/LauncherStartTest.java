/*
 * Checks the EULA gate at launch. A first start shows the EULA dialog over the tests screen.
 * Accepting writes eula.txt in the app's files dir and keeps the app open, so a later start shows
 * no dialog. Declining finishes the activity and writes no file.
 */
package com.selsario.basemarkgpu.launcher;

import static com.selsario.basemarkgpu.launcher.LauncherTestSupport.*;
import static org.junit.Assert.*;

import com.selsario.basemarkgpu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest {

    @Test
    public void firstStartAsksForTheEulaOverTheTestsScreen() {
        LauncherMainActivity activity = startLauncher();
        assertTrue(content(activity) instanceof TestsFragment);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("EulaNotification"));

        clickInDialog(activity, "EulaNotification", R.id.eulaOk);
        assertTrue(new File(activity.getFilesDir(), "eula.txt").exists());
        assertFalse(activity.isFinishing());

        // A second activity in the same test shares the files dir, so the eula.txt written above
        // is found and the dialog is skipped.
        LauncherMainActivity again = startLauncher();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("EulaNotification"));
    }

    @Test
    public void decliningTheEulaClosesTheApp() {
        LauncherMainActivity activity = startLauncher();
        clickInDialog(activity, "EulaNotification", R.id.eulaCancel);
        assertTrue(activity.isFinishing());
        // Declining leaves no eula.txt, so the next start asks again.
        assertFalse(new File(activity.getFilesDir(), "eula.txt").exists());
    }
}
