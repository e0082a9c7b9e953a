/*
 * Shared base for the test pages. startBenchmark checks the Powerboard connection when upload is
 * required and finds which texture compression formats have assets for the chosen API. It then
 * asks for a quality, directly or after CompressionFormatDialog, and launches the native GL or
 * Vulkan activity for a result. When that activity returns, the host LauncherMainActivity shows
 * the results on success; any other outcome shows an error dialog.
 */
package com.selsario.basemarkgpu.launcher;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.selsario.basemarkgpu.NativeActivityGL;
import com.selsario.basemarkgpu.NativeActivityVK;
import com.selsario.basemarkgpu.R;

import java.util.Set;

public class TestFragmentBase extends Fragment implements CompressionFormatDialog.ChosenCompressionListener {
    /**
     * These three keep the request while the compression dialog is open, because its callback
     * receives only the chosen format. They are saved, as the dialog may outlive this instance.
     */
    private String chosenApi = "";
    private String chosenTestType = "";
    /**
     * A copy of the upload choice taken when a run is requested, kept apart from the switch flag
     * below.
     */
    private boolean uploadResult;
    /**
     * The switch state that subclasses read and write, starting from
     * Features.uploadResultToPowerBoard.
     */
    protected boolean shouldUploadResult = Features.uploadResultToPowerBoard;

    @Override
    public void onActivityResult(int requestCode, int result, Intent data) {
        super.onActivityResult(requestCode, result, data);
        // Any result other than RESULT_OK, such as the default RESULT_CANCELED, shows the failure
        // dialog. The request code is not checked, and the host must be LauncherMainActivity for
        // the cast to succeed.
        if (result == Activity.RESULT_OK)
            ((LauncherMainActivity)getActivity()).showResults();
        else {
            ErrorDialog.newInstance(R.string.benchmark_failed_error).show(
                    requireActivity().getSupportFragmentManager(),"ErrorDialog");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restore the upload switch state saved before the benchmark run
        if (savedInstanceState != null) {
            shouldUploadResult = savedInstanceState.getBoolean("shouldUploadResult");
            chosenApi = savedInstanceState.getString("chosenApi");
            chosenTestType = savedInstanceState.getString("chosenTestType");
            uploadResult = savedInstanceState.getBoolean("uploadResult");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("shouldUploadResult",shouldUploadResult);
        outState.putString("chosenApi", chosenApi);
        outState.putString("chosenTestType", chosenTestType);
        outState.putBoolean("uploadResult", uploadResult);
    }

    /*
     * Starts the benchmark after checking that the assets for the selected api exist in the
     * assets folder.
     */
    protected void startBenchmark(String api, String testType, boolean uploadResult) {
        // Stored before any check, so onFinishCompressionDialog can resume with them after the
        // dialog, even across recreation.
        this.chosenApi = api;
        this.chosenTestType = testType;
        this.uploadResult = uploadResult;

        // Make sure there is internet connection to Powerboard, don't start benchmark if this is not
        // the case
        if(Features.uploadRequired && !UtilityFunctions.hasConnectionToPowerboard(getActivity())) {
            ErrorDialog.newInstance(R.string.no_internet_error).show(getActivity().getSupportFragmentManager(),"ErrorDialog");
            return;
        }

        String assetPath = getActivity().getExternalFilesDir(null).getAbsolutePath();
        // Returns the compression formats whose asset files exist under the external files
        // directory and that the device supports for this API; the size of the set chooses the
        // branch below.
        Set<String> validCompressionFormats = UtilityFunctions.getAllExistingAndSupportedFilesByChosenApi(assetPath, api);

        if (validCompressionFormats.isEmpty()) { // No files -> No benchmark
            // changeContentFrame(3) switches the host's content frame; the host must be
            // LauncherMainActivity or the cast fails.
            new ContentNotification().show(getActivity().getSupportFragmentManager(), "ContentNotification");
            ((LauncherMainActivity) getActivity()).changeContentFrame(3);
        } else if (validCompressionFormats.size() == 1) { // One file -> Start benchmark
            String compression = validCompressionFormats.iterator().next();
            selectQualityAndStartBenchmark(api, compression, assetPath, testType, uploadResult);
        } else if (validCompressionFormats.size() > 1) { // Several files -> Launch CompressionDialog
            FragmentManager manager = getChildFragmentManager();
            CompressionFormatDialog.newInstance(validCompressionFormats, this).show(manager, "CompressionFormatDialog");
        }
    }

    @Override
    public void onFinishCompressionDialog(CharSequence compression) {
        String assetPath = getActivity().getExternalFilesDir(null).getAbsolutePath();
        selectQualityAndStartBenchmark(chosenApi, compression.toString(), assetPath, chosenTestType, uploadResult);
    }

    private void selectQualityAndStartBenchmark(String chosenApi, String compression, String path, String testType, boolean uploadResult) {
        // The choice is turned into a test type by getEditedTestType with the pipeline name; for
        // example, which 1 passes Simple. Cancelling or the Cancel button ends the request without
        // launching anything.
        final String[] graphicsPipelines = {"Medium", "Simple"};
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.quality_dialog_title)
                .setItems(graphicsPipelines, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String testTypeEdit = UtilityFunctions.getEditedTestType(testType, graphicsPipelines[which]);
                        runBenchmark(chosenApi, compression, path, testTypeEdit, uploadResult);
                    }
                }).setCancelable(true).setNegativeButton(R.string.cancel, null).show();
    }

    private void runBenchmark(String api, String compression, String path, String testType, boolean uploadResult) {
        // Any API string other than Vulkan, including OpenGL, launches the GL activity.
        Class<?> activity = api.equals("Vulkan") ? NativeActivityVK.class : NativeActivityGL.class;

        Intent startNative = new Intent(getActivity(), activity);
        startNative.putExtra("TestType", testType);
        startNative.putExtra("AssetPath", path);
        startNative.putExtra("TextureCompression", compression);
        // ProgressBar is passed as the string true, and AssetPath and StoragePath both receive the
        // external files directory.
        startNative.putExtra("ProgressBar","true");
        startNative.putExtra("ResultUpload", String.valueOf(uploadResult)); // Sent as a string
        startNative.putExtra("StoragePath", path);
        // Starting the activity from the fragment sends its result back to this fragment's
        // onActivityResult.
        startActivityForResult(startNative, 0);
    }
}
