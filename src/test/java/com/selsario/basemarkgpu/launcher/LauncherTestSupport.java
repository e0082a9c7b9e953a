package com.selsario.basemarkgpu.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.selsario.basemarkgpu.R;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;

import powerboard.PowerBoardStub;

/** Drives the launcher as a user does: through the EULA dialog, the menu and the pages. */
final class LauncherTestSupport {
    private LauncherTestSupport() { }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the Power Board stand-in on a free port and points the launcher at it. */
    static HttpServer startPowerBoard() throws IOException {
        HttpServer server = PowerBoardStub.start(0);
        System.setProperty("powerboard.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        return server;
    }

    static LauncherMainActivity startLauncher() {
        LauncherMainActivity activity = Robolectric.buildActivity(LauncherMainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** A first start, with the EULA accepted through its dialog. */
    static LauncherMainActivity startAccepted() {
        LauncherMainActivity activity = startLauncher();
        clickInDialog(activity, "EulaNotification", R.id.eulaOk);
        return activity;
    }

    static void clickInDialog(LauncherMainActivity activity, String tag, int buttonId) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        dialog.requireView().findViewById(buttonId).performClick();
        idle();
    }

    /** Picks an entry of the drawer menu. */
    static void openMenu(LauncherMainActivity activity, int position) {
        shadowOf((ListView) activity.findViewById(R.id.menu_items)).performItemClick(position);
        idle();
    }

    static Fragment content(LauncherMainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
    }

    /** Selects a tab of the shown pager screen and returns its page. */
    static <T extends Fragment> T page(LauncherMainActivity activity, int pagerId, int position, Class<T> type) {
        Fragment screen = content(activity);
        ((ViewPager) screen.requireView().findViewById(pagerId)).setCurrentItem(position, false);
        idle();
        for (Fragment fragment : screen.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    static void clickPageButton(LauncherMainActivity activity, int position, Class<? extends Fragment> type, int buttonId) {
        page(activity, R.id.testsPager, position, type).requireView().findViewById(buttonId).performClick();
        idle();
    }

    /** Picks an entry of the list dialog shown last, e.g. the quality. */
    static void chooseInLatestDialog(int which) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        shadowOf(list).performItemClick(which);
        idle();
    }

    /** The message of the dialog shown last. */
    static CharSequence latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return shadowOf((android.app.AlertDialog) dialog).getMessage();
    }

    /** Places benchmark data in the external files dir as a download leaves it. */
    static void placeData(LauncherMainActivity activity, String... names) throws IOException {
        for (String name : names) {
            new File(activity.getExternalFilesDir(null), name).createNewFile();
        }
    }
}
