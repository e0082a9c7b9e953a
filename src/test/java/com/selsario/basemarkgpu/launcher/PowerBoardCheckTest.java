/*
 * Checks that an official OpenGL run on the second tests page goes on to its quality choice only
 * while the Power Board server answers and a network is active. Otherwise it stops at the
 * no-internet dialog. Each test gets a fresh local server, an activity past the acceptance step
 * and placed medium ETC2 data, so a failed connection check is the only thing that can stop the
 * run; tearDown stops the server.
 */
package com.selsario.basemarkgpu.launcher;

import static com.selsario.basemarkgpu.launcher.LauncherTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import androidx.appcompat.app.AlertDialog;

import com.selsario.basemarkgpu.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Official runs start only when the Power Board answers, since their results must be uploaded. */
@RunWith(RobolectricTestRunner.class)
public class PowerBoardCheckTest {
    private HttpServer powerBoard;
    private LauncherMainActivity activity;

    @Before
    public void setUp() throws Exception {
        powerBoard = startPowerBoard();
        activity = startAccepted();
        // Placing data first means the download prompt cannot be what ends the run, so the outcome
        // depends on the connection alone.
        placeData(activity, "medium_etc2.bsb");
    }

    @After
    public void tearDown() {
        powerBoard.stop(0);
    }

    /**
     * Page index 1 of the tests pager holds OfficialNativeTestFragment.
     */
    private void startOfficialOpenGlRun() {
        clickPageButton(activity, 1, OfficialNativeTestFragment.class, R.id.officialNativeOpenGL);
    }

    @Test
    public void anAnsweringPowerBoardLetsTheRunReachTheQualityDialog() {
        startOfficialOpenGlRun();
        // A first list item of "Medium", matching the placed medium data, shows that the dialog
        // reached is the quality choice and not an error.
        AlertDialog quality = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Medium", quality.getListView().getAdapter().getItem(0));
    }

    @Test
    public void aStoppedPowerBoardStopsTheRun() {
        // The server is stopped before the click, so the launcher's check meets no listener.
        powerBoard.stop(0);
        startOfficialOpenGlRun();
        assertEquals(activity.getString(R.string.no_internet_error), latestDialogMessage());
        // No ContentNotification fragment either, so the run stopped at the check and did not go
        // on to the content prompt.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ContentNotification"));
    }

    @Test
    public void noActiveNetworkStopsTheRun() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The server is still running here, so this case shows that having no active network alone
        // is enough to block the run.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        startOfficialOpenGlRun();
        assertEquals(activity.getString(R.string.no_internet_error), latestDialogMessage());
    }
}
