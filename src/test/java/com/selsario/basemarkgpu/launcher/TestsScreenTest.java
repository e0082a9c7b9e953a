/*
 * Drives each tests-page run the way a user starts it and checks the intent that reaches the
 * engine activity: its class, AssetPath, and extras such as TestType, TextureCompression and the
 * Custom settings. Official runs need the local Power Board server that setUp starts and tearDown
 * stops. After the engine activity, a result is fed back through receiveResult: RESULT_OK leads to
 * ResultsFragment, while RESULT_CANCELED shows the failure dialog and keeps TestsFragment. One
 * test swaps in a GLES20 shadow and recreates the activity to check that the compression dialog
 * survives rotation.
 */
package com.selsario.basemarkgpu.launcher;

import static com.selsario.basemarkgpu.launcher.LauncherTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.opengl.GLES20;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import com.selsario.basemarkgpu.NativeActivityGL;
import com.selsario.basemarkgpu.NativeActivityVK;
import com.selsario.basemarkgpu.R;
import com.selsario.basemarkgpu.devicefeatures.DeviceSupportTest;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/** Each page's run, as a user starts it, up to the intent that starts the engine. */
@RunWith(RobolectricTestRunner.class)
public class TestsScreenTest {
    private HttpServer powerBoard;
    private LauncherMainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Official runs check the Power Board before starting, so the server must be up for them
        // to reach the engine.
        powerBoard = startPowerBoard();
        activity = startAccepted();
    }

    @After
    public void tearDown() {
        powerBoard.stop(0);
    }

    /**
     * Takes the next started activity and asserts that it is the expected engine with AssetPath
     * set to the external files dir. If no activity was started, the intent is null and
     * getComponent fails the test. The intent is returned for per-test extra checks.
     */
    private Intent nextEngineStart(Class<?> engine) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(engine.getName(), intent.getComponent().getClassName());
        assertEquals(activity.getExternalFilesDir(null).getAbsolutePath(), intent.getStringExtra("AssetPath"));
        return intent;
    }

    @Test
    public void officialOffscreenOpenGlSimpleRunsAndShowsResults() throws Exception {
        // Both simple and medium data exist, so the quality dialog offers both; choice 1 selects
        // simple and gives "OfficialSimple".
        placeData(activity, "medium_etc2.bsb", "simple_etc2.bsb");
        clickPageButton(activity, 0, OfficialOffscreenTestFragment.class, R.id.offscreenOpenGLButton);
        chooseInLatestDialog(1);

        Intent run = nextEngineStart(NativeActivityGL.class);
        assertEquals("OfficialSimple", run.getStringExtra("TestType"));
        assertEquals("etc2", run.getStringExtra("TextureCompression"));
        assertEquals("true", run.getStringExtra("ResultUpload"));
        // The engine gets the same folder for reading data and for storing results.
        assertEquals(run.getStringExtra("AssetPath"), run.getStringExtra("StoragePath"));

        // RESULT_OK from the engine makes the launcher switch its content to ResultsFragment.
        shadowOf(activity).receiveResult(run, Activity.RESULT_OK, null);
        idle();
        assertTrue(content(activity) instanceof ResultsFragment);
    }

    @Test
    public void officialNativeVulkanFailureShowsTheError() throws Exception {
        // Only BC7 data is placed, so that is the compression passed to the engine.
        placeData(activity, "medium_bc7.bsb");
        clickPageButton(activity, 1, OfficialNativeTestFragment.class, R.id.officialNativeVulkan);
        chooseInLatestDialog(0);

        Intent run = nextEngineStart(NativeActivityVK.class);
        assertEquals("OfficialNative", run.getStringExtra("TestType"));
        assertEquals("bc7", run.getStringExtra("TextureCompression"));

        // RESULT_CANCELED leads to the benchmark-failed dialog, and the content stays on
        // TestsFragment.
        shadowOf(activity).receiveResult(run, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(activity.getString(R.string.benchmark_failed_error), latestDialogMessage());
        assertTrue(content(activity) instanceof TestsFragment);
    }

    @Test
    public void customRunSendsTheChosenSettings() throws Exception {
        placeData(activity, "medium_bc7.bsb");
        // The custom page opens no dialog; its default settings go straight into the intent.
        clickPageButton(activity, 2, CustomTestFragment.class, R.id.customTestButton);

        Intent run = nextEngineStart(NativeActivityVK.class);
        assertEquals("Custom", run.getStringExtra("TestType"));
        assertEquals("medium", run.getStringExtra("RenderPipeline"));
        assertEquals("bc7", run.getStringExtra("TextureCompression"));
        assertEquals("1", run.getStringExtra("LoopCount"));
        assertEquals("true", run.getStringExtra("SkipZPrepass"));
        // Only the resolution's WxH form is checked, not a particular size.
        assertTrue(run.getStringExtra("RenderResolution").matches("\\d+x\\d+"));

        shadowOf(activity).receiveResult(run, Activity.RESULT_OK, null);
        idle();
        assertTrue(content(activity) instanceof ResultsFragment);
    }

    /**
     * Selects a preset in the spinner and lets its listener apply it before pressing run. It then
     * returns the Vulkan engine intent, so each call consumes one started activity.
     */
    private Intent runCustomPreset(int preset) {
        CustomTestFragment custom = page(activity, R.id.testsPager, 2, CustomTestFragment.class);
        ((Spinner) custom.requireView().findViewById(R.id.presetSpinner)).setSelection(preset);
        // Without idling, the click could run with the previous preset's settings.
        idle();
        clickPageButton(activity, 2, CustomTestFragment.class, R.id.customTestButton);
        return nextEngineStart(NativeActivityVK.class);
    }

    @Test
    public void customPresetsSetQualityResolutionAndZPrepass() throws Exception {
        placeData(activity, "medium_bc7.bsb");
        // Preset 1 gives simple, 1280x720 and skip Z-prepass true; preset 3 gives medium,
        // 1920x1080 and false.
        Intent simple = runCustomPreset(1);
        assertEquals("simple", simple.getStringExtra("RenderPipeline"));
        assertEquals("1280x720", simple.getStringExtra("RenderResolution"));
        assertEquals("true", simple.getStringExtra("SkipZPrepass"));

        Intent mediumDesktop = runCustomPreset(3);
        assertEquals("medium", mediumDesktop.getStringExtra("RenderPipeline"));
        assertEquals("1920x1080", mediumDesktop.getStringExtra("RenderResolution"));
        assertEquals("false", mediumDesktop.getStringExtra("SkipZPrepass"));
    }

    /** A GPU that also decodes ASTC, so an OpenGL run can use ETC2 or ASTC data. */
    @Implements(GLES20.class)
    public static class AstcGpuShadow extends ShadowGLES20 {
        @Implementation
        protected static void glGetIntegerv(int name, int[] values, int offset) {
            // A query for GL_NUM_COMPRESSED_TEXTURE_FORMATS gets 1, and any other name gets
            // 0x93B0, so the formats list holds that single value.
            values[offset] = name == GLES20.GL_NUM_COMPRESSED_TEXTURE_FORMATS ? 1 : 0x93B0;
        }
    }

    @Test
    @Config(shadows = AstcGpuShadow.class)
    public void theCompressionChoiceStartsTheRunAfterARotation() throws Exception {
        // DeviceSupportTest's OpenGL query state is reset before the test so this shadow answers,
        // and again in finally so later tests are not affected even when an assertion fails.
        DeviceSupportTest.forgetOpenGlQuery();
        try {
            // The activity is built here with its own controller, so recreate can stand in for a
            // rotation.
            ActivityController<LauncherMainActivity> controller = Robolectric.buildActivity(LauncherMainActivity.class).setup();
            activity = controller.get();
            // Data for two compressions is placed, so the OpenGL button asks which one to use
            // before the quality choice.
            placeData(activity, "medium_etc2.bsb", "medium_astc.bsb");
            clickPageButton(activity, 0, OfficialOffscreenTestFragment.class, R.id.offscreenOpenGLButton);
            // The dialog opened before recreation must be found again on the recreated page's
            // child fragment manager under the CompressionFormatDialog tag.
            activity = controller.recreate().get();
            idle();

            DialogFragment formats = (DialogFragment) page(activity, R.id.testsPager, 0, OfficialOffscreenTestFragment.class)
                    .getChildFragmentManager().findFragmentByTag("CompressionFormatDialog");
            ((AlertDialog) formats.requireDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // Confirming the format leads to the quality dialog, where choice 0 gives
            // "OfficialMedium".
            chooseInLatestDialog(0);
            assertEquals("OfficialMedium", nextEngineStart(NativeActivityGL.class).getStringExtra("TestType"));
        } finally {
            DeviceSupportTest.forgetOpenGlQuery();
        }
    }

    @Test
    public void experienceRunStartsWithTheChosenQuality() throws Exception {
        // Only simple ETC2 data is placed, and choice 1 maps to "ExperienceSimple".
        placeData(activity, "simple_etc2.bsb");
        clickPageButton(activity, 3, ExperienceModeFragment.class, R.id.experienceOpenGLButton);
        chooseInLatestDialog(1);

        Intent run = nextEngineStart(NativeActivityGL.class);
        assertEquals("ExperienceSimple", run.getStringExtra("TestType"));
        assertEquals("etc2", run.getStringExtra("TextureCompression"));
    }

    @Test
    public void officialRunWithoutDataAsksForTheDownload() {
        // No data is placed in this test, so the Vulkan button leads to the download path instead
        // of an engine start.
        clickPageButton(activity, 0, OfficialOffscreenTestFragment.class, R.id.offscreenVulkanButton);

        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("ContentNotification"));
        assertTrue(content(activity) instanceof DownloadContentFragment);
        // A null next activity shows that no engine intent was sent.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
