/*
 * Checks the drawer menu and back navigation of a launcher whose EULA is accepted. Menu positions
 * 0 to 3 open the tests, results, info and download screens, and position 4 finishes the activity.
 * Back first returns the tests pager to its first page and only then closes the app.
 */
package com.selsario.basemarkgpu.launcher;

import static com.selsario.basemarkgpu.launcher.LauncherTestSupport.*;
import static org.junit.Assert.*;

import com.selsario.basemarkgpu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void eachEntryOpensItsScreenAndExitFinishes() {
        LauncherMainActivity activity = startAccepted();
        openMenu(activity, 1);
        assertTrue(content(activity) instanceof ResultsFragment);
        openMenu(activity, 2);
        assertTrue(content(activity) instanceof InfoFragment);
        openMenu(activity, 3);
        assertTrue(content(activity) instanceof DownloadContentFragment);
        openMenu(activity, 0);
        assertTrue(content(activity) instanceof TestsFragment);
        // After four screens have been opened, one back-stack entry remains, so switching screens
        // does not pile up entries.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(activity.isFinishing());

        openMenu(activity, 4);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backReturnsToTheFirstTestsPageBeforeClosing() {
        LauncherMainActivity activity = startAccepted();
        page(activity, R.id.testsPager, 2, CustomTestFragment.class);

        // Since the pager is on page 2, the first back only moves it to page 0 and leaves the app
        // open.
        activity.onBackPressed();
        idle();
        assertEquals(0, ((TestsFragment) content(activity)).currentPage());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // Already on page 0, back now finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
