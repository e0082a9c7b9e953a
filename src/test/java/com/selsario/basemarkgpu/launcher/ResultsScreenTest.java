/*
 * Exercises the results screen against JSON files written into results/ under the external files
 * dir. Their modification times set which file counts as newest. The latest page shows the newest
 * file's fields and opens its URL, and drops it with an upload-failed dialog when that URL is
 * empty. The history page lists every file newest first and sends a tapped row to the latest page.
 * Leaving the loading screen with a result path shows that result.
 */
package com.selsario.basemarkgpu.launcher;

import static com.selsario.basemarkgpu.launcher.LauncherTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.selsario.basemarkgpu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/** Results as the engine leaves them in the external files dir's results/ folder. */
@RunWith(RobolectricTestRunner.class)
public class ResultsScreenTest {
    private LauncherMainActivity activity;

    @Before
    public void setUp() {
        activity = startAccepted();
    }

    /**
     * Writes one result file with the given score, test type, API and URL, plus fixed FPS values,
     * a 1920x1080 resolution and etc2 compression. The file is returned so a test can later delete
     * it or check that it still exists.
     */
    private File placeResult(String name, String testType, int score, String api, String url, long modified) throws IOException {
        File folder = new File(activity.getExternalFilesDir(null), "results");
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("{\"result\":{\"score\":" + score + ",\"minFPS\":12.5,\"maxFPS\":61,\"averageFPS\":40.126,"
                    + "\"url\":\"" + url + "\"},\"configuration\":{\"testType\":\"" + testType + "\","
                    + "\"renderResolution\":\"1920x1080\",\"textureCompression\":\"etc2\"},"
                    + "\"software\":{\"api\":\"" + api + "\"}}");
        }
        // The screen orders results by this time, so the tests give 1_000_000 and 2_000_000 ms to
        // make the second file the newest.
        file.setLastModified(modified);
        return file;
    }

    /**
     * Reads a label from a page's inflated view, so the page must already have a view; requireView
     * throws if it does not.
     */
    private static String text(Fragment page, int id) {
        return ((TextView) page.requireView().findViewById(id)).getText().toString();
    }

    @Test
    public void latestShowsTheNewestResultAndOpensItsPowerBoardPage() throws IOException {
        placeResult("old.json", "Custom", 1200, "OpenGL ES", "https://powerboard.assets.example/old", 1_000_000L);
        placeResult("new.json", "OfficialNative", 3400, "Vulkan", "https://powerboard.assets.example/new", 2_000_000L);
        // Menu index 1 is the results screen; the files must exist before it opens, because they
        // are read when it is shown.
        openMenu(activity, 1);

        // Page 0 of the results pager is LatestResult; the newer time of 2_000_000 makes new.json
        // the one shown.
        LatestResult latest = page(activity, R.id.resultsPager, 0, LatestResult.class);
        assertEquals("OfficialNative", text(latest, R.id.testTypeTitle));
        // The score is shown with a one-letter prefix set by the test type: "N" for OfficialNative
        // here and "C" for Custom below.
        assertEquals("N 3400", text(latest, R.id.overallScoreValue));
        assertEquals("1920x1080", text(latest, R.id.resolutionValue));
        assertEquals("Vulkan", text(latest, R.id.testApiValue));
        assertEquals("etc2", text(latest, R.id.textureCompressionValue));
        // FPS values are shown with two decimals: 12.5 becomes "12.50", 61 becomes "61.00" and
        // 40.126 rounds to "40.13".
        assertEquals("12.50", text(latest, R.id.minFPSValue));
        assertEquals("61.00", text(latest, R.id.maxFPSValue));
        assertEquals("40.13", text(latest, R.id.averageFPSResult));

        // The button starts an ACTION_VIEW intent carrying the shown result's url field.
        latest.requireView().findViewById(R.id.powerBoardButton).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://powerboard.assets.example/new", browser.getDataString());
    }

    @Test
    public void aNewestResultThatWasNotUploadedIsRemoved() throws IOException {
        placeResult("kept.json", "OfficialMedium", 2000, "OpenGL ES", "https://powerboard.assets.example/kept", 1_000_000L);
        // The newest file has an empty url, which the screen treats as a result that was never
        // uploaded.
        File notUploaded = placeResult("lost.json", "OfficialMedium", 2500, "OpenGL ES", "", 2_000_000L);
        openMenu(activity, 1);

        assertFalse(notUploaded.exists());
        // The dialog is read through ShadowAlertDialog, so it is a framework AlertDialog.
        assertEquals(activity.getString(R.string.upload_failed_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void historyListsNewestFirstAndATapShowsThatResult() throws IOException {
        placeResult("gl.json", "Custom", 1200, "OpenGL ES", "https://powerboard.assets.example/gl", 1_000_000L);
        placeResult("vk.json", "OfficialNative", 3400, "Vulkan", "https://powerboard.assets.example/vk", 2_000_000L);
        openMenu(activity, 1);

        // Page 1 is ResultsHistory; both rows come from the same two files, whatever their names.
        ResultsHistory history = page(activity, R.id.resultsPager, 1, ResultsHistory.class);
        RecyclerView rows = history.requireView().findViewById(R.id.historyRecyclerView);
        assertEquals(2, rows.getAdapter().getItemCount());
        RecyclerView.ViewHolder newest = rows.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder oldest = rows.findViewHolderForAdapterPosition(1);
        assertEquals("N 3400", ((TextView) newest.itemView.findViewById(R.id.historyScore)).getText().toString());
        assertEquals("C 1200", ((TextView) oldest.itemView.findViewById(R.id.historyScore)).getText().toString());
        // The API ball drawable marks the API: red_ball for the Vulkan row and blue_ball for the
        // OpenGL ES row.
        assertEquals(R.drawable.red_ball, shadowOf(newest.itemView.findViewById(R.id.apiBall).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.blue_ball, shadowOf(oldest.itemView.findViewById(R.id.apiBall).getBackground()).getCreatedFromResId());

        // Tapping the older row must replace what page 0 shows with that row's result.
        oldest.itemView.performClick();
        // The tap's queued work has to run before page 0 is read.
        idle();
        LatestResult latest = page(activity, R.id.resultsPager, 0, LatestResult.class);
        assertEquals("C 1200", text(latest, R.id.overallScoreValue));
        assertEquals("OpenGL ES", text(latest, R.id.testApiValue));
    }

    @Test
    public void historyDropsResultsThatAreGone() throws IOException {
        File result = placeResult("gone.json", "Custom", 1200, "OpenGL ES", "https://powerboard.assets.example/gone", 1_000_000L);
        openMenu(activity, 1);
        // The history page is built once while the file still exists, so the empty list later
        // shows a rebuild, not a first load.
        page(activity, R.id.resultsPager, 1, ResultsHistory.class);
        result.delete();
        // Going to menu 0 and back to 1 makes the results screen list the folder again after the
        // delete.
        openMenu(activity, 0);
        openMenu(activity, 1);

        ResultsHistory history = page(activity, R.id.resultsPager, 1, ResultsHistory.class);
        RecyclerView rows = history.requireView().findViewById(R.id.historyRecyclerView);
        assertEquals(0, rows.getAdapter().getItemCount());
    }

    @Test
    public void leavingTheLoadingScreenShowsTheNewResult() throws IOException {
        File result = placeResult("run.json", "Custom", 1200, "OpenGL ES", "https://powerboard.assets.example/run", 1_000_000L);
        // The loading screen is shown and hidden around a run; the path given to hideLoadingScreen
        // decides which result page 0 shows.
        activity.showLoadingScreen();
        idle();
        activity.hideLoadingScreen(result.getPath());
        idle();

        assertEquals("C 1200", text(page(activity, R.id.resultsPager, 0, LatestResult.class), R.id.overallScoreValue));
    }
}
