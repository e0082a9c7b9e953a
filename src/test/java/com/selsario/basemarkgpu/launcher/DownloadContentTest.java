/*
 * Drives the download screen of a launcher whose EULA is accepted, and checks what reaches
 * Robolectric's DownloadManager shadow and what happens on completion. Most tests start the ETC2
 * download through its button and the network warning. Then arrive writes the files itself and
 * broadcasts ACTION_DOWNLOAD_COMPLETE for each request. The outcomes checked are: .valid markers
 * beside files whose digest matches; removal and a failure dialog when a digest differs or a file
 * is missing; cancel emptying the queue; where a single download is saved; and buttons disabled
 * for formats already present.
 */
package com.selsario.basemarkgpu.launcher;

import static com.selsario.basemarkgpu.launcher.LauncherTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;

import com.selsario.basemarkgpu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;

/** Downloads of the ETC2 data through DownloadManager, checked against their .md5 files. */
@RunWith(RobolectricTestRunner.class)
public class DownloadContentTest {
    /**
     * The order matters: arrive writes entries 0 to 3 as medium data, medium digest, simple data
     * and simple digest, and the first test pairs request i with FILES[i].
     */
    private static final String[] FILES = {"medium_etc2.bsb", "medium_etc2.bsb.md5", "simple_etc2.bsb", "simple_etc2.bsb.md5"};
    private LauncherMainActivity activity;
    /**
     * The shadow keeps the enqueued requests, so their count, URIs and destinations can be read
     * without a network.
     */
    private ShadowDownloadManager downloads;

    @Before
    public void setUp() {
        activity = startAccepted();
        downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    private Button button(int id) {
        return content(activity).requireView().findViewById(id);
    }

    /** Download ETC2, past the warning that the default mobile network brings. */
    private void startEtc2Download() {
        // Menu position 3 opens the download screen.
        openMenu(activity, 3);
        button(R.id.downloadETC2).performClick();
        idle();
        // The neutral button of the network warning carries on with the download. The idle that
        // follows lets the requests be enqueued and the progress dialog be shown.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
    }

    private static void write(File file, String text) throws IOException {
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }

    private static String md5(String text) throws Exception {
        // BigInteger(1, ...) reads the digest as positive, and %032x pads it to 32 hex digits, so
        // a digest whose first byte is below 0x10 keeps its leading zero, as the .md5 files do.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes())));
    }

    /**
     * The files arrive, the second one's md5 as given (none when null), and every download reports
     * completion.
     */
    private void arrive(String simpleMd5) throws Exception {
        // The same directory that downloads are saved to, as the last test's destination check
        // shows.
        File dir = activity.getExternalFilesDir(null);
        write(new File(dir, FILES[0]), "medium data");
        write(new File(dir, FILES[1]), md5("medium data"));
        // With null, the simple pair is never written, yet its completions are still broadcast
        // below, which gives the missing-file case.
        if (simpleMd5 != null) {
            write(new File(dir, FILES[2]), "simple data");
            write(new File(dir, FILES[3]), simpleMd5);
        }
        // One completion for each entry of FILES, with ids 0 to 3. The id is a long so that the
        // extra is stored as the long that DownloadManager.EXTRA_DOWNLOAD_ID carries.
        for (long id = 0; id < FILES.length; id++) {
            activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
        idle();
    }

    @Test
    public void matchingFilesAreMarkedValidAndTheButtonReadsDownloaded() throws Exception {
        startEtc2Download();
        // Four requests, one per entry of FILES, the digest files included.
        assertEquals(FILES.length, downloads.getRequestCount());
        for (int i = 0; i < FILES.length; i++) {
            assertEquals("https://cdn.downloads.assets.example/v1.2/" + FILES[i],
                    shadowOf(downloads.getRequest(i)).getUri().toString());
        }

        // Both digests match their data, so every file should be kept and marked.
        arrive(md5("simple data"));
        File dir = activity.getExternalFilesDir(null);
        assertTrue(new File(dir, "medium_etc2.bsb.valid").exists());
        assertTrue(new File(dir, "simple_etc2.bsb.valid").exists());
        assertTrue(new File(dir, "simple_etc2.bsb").exists());
        assertEquals("Downloaded", button(R.id.downloadETC2).getText().toString());
        assertFalse(button(R.id.downloadETC2).isEnabled());
        // Only the button for the downloaded format changes; ASTC stays available.
        assertTrue(button(R.id.downloadASTC).isEnabled());
    }

    @Test
    public void aFileWhoseMd5DiffersIsRemovedAndTheFailureShows() throws Exception {
        startEtc2Download();
        // The simple digest differs from that of the simple data, while the medium digest still
        // matches.
        arrive("0123456789abcdef0123456789abcdef");

        assertFalse(new File(activity.getExternalFilesDir(null), "simple_etc2.bsb").exists());
        assertEquals("Download failed, please try again!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // After the failure the ETC2 button is enabled again, so the user can retry.
        assertTrue(button(R.id.downloadETC2).isEnabled());
    }

    @Test
    public void aFailedDownloadShowsTheFailure() throws Exception {
        startEtc2Download();
        arrive(null);

        // Here even the medium file, whose digest matched, is gone: with the simple pair missing,
        // the download as a whole fails.
        assertFalse(new File(activity.getExternalFilesDir(null), "medium_etc2.bsb").exists());
        assertEquals("Download failed, please try again!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void cancelRemovesTheDownloadsAndClosesTheDialog() {
        startEtc2Download();
        // The progress dialog is found by its fragment tag, and its cancel button is pressed.
        Downloader downloader = (Downloader) activity.getSupportFragmentManager().findFragmentByTag("download_progress");
        downloader.requireView().findViewById(R.id.cancelDownloadButton).performClick();
        idle();

        // Cancelling removes every queued request from the manager and dismisses the dialog.
        assertEquals(0, downloads.getRequestCount());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("download_progress"));
    }

    @Test
    public void downloadBenchmarkFileSavesUnderTheUrlsFileName() {
        String url = "https://cdn.downloads.assets.example/v1.2/extra_astc.bsb";
        // A single download is saved in the external files dir under the URL's last path segment.
        activity.downloadBenchmarkFile(url);

        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals(url, request.getUri().toString());
        // The destination is a file URI inside getExternalFilesDir(null).
        assertEquals(Uri.fromFile(new File(activity.getExternalFilesDir(null), "extra_astc.bsb")), request.getDestination());
    }

    @Test
    public void aFormatAlreadyPresentStartsDisabled() throws IOException {
        // The file is placed before the screen opens, and one quality of a format is enough for
        // that format to read as Downloaded.
        placeData(activity, "medium_astc.bsb");
        openMenu(activity, 3);
        assertFalse(button(R.id.downloadASTC).isEnabled());
        assertEquals("Downloaded", button(R.id.downloadASTC).getText().toString());
        assertTrue(button(R.id.downloadETC2).isEnabled());
    }
}
