package com.selsario.basemarkgpu.launcher;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.selsario.basemarkgpu.NativeActivityGL;
import com.selsario.basemarkgpu.NativeActivityVK;
import com.selsario.basemarkgpu.R;
import com.selsario.basemarkgpu.devicefeatures.DeviceSupport;

import java.util.Set;

/**
 * Experience mode tab. It picks the API, then the compression format if more than one is
 * available, then the quality, and finally launches the native benchmark activity.
 */
public class ExperienceModeFragment extends Fragment implements CompressionFormatDialog.ChosenCompressionListener
{
    public static final String title = "EXPERIENCE";

    private Button experienceVulkanButton = null;
    private Button experienceOpenGLButton = null;
    private TextView experienceText;
    private View view;
    /**
     * Kept in a field because the compression dialog callback receives only the chosen format, not
     * the API.
     */
    private String chosenApi = "";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A compression dialog recreated with this fragment reports back to it.
        if (savedInstanceState != null)
        {
            chosenApi = savedInstanceState.getString("chosenApi");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString("chosenApi", chosenApi);
    }

    public static ExperienceModeFragment newInstance()
    {
        return new ExperienceModeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.experienced_test, container, false);

        experienceVulkanButton = view.findViewById(R.id.experienceVulkanButton);
        Typeface univia = Typeface.createFromAsset(getActivity().getAssets(), "font/univia_pro_regular.otf");
        experienceVulkanButton.setTypeface(univia);

        // Without Vulkan support, the button is dimmed and gets no listener. The OpenGL button is
        // always active.
        if (!DeviceSupport.getSupportedAPIs().contains("Vulkan"))
        {
            experienceVulkanButton.setAlpha(0.5f);
            experienceVulkanButton.setClickable(false);
        }
        else
        {
            experienceVulkanButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    chosenApi = "Vulkan";
                    startBenchmark(chosenApi);
                }
            });
        }

        experienceOpenGLButton = view.findViewById(R.id.experienceOpenGLButton);
        experienceOpenGLButton.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "font/univia_pro_regular.otf"));
        experienceOpenGLButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                chosenApi = "OpenGL";
                startBenchmark(chosenApi);
            }
        });

        experienceText = view.findViewById(R.id.experience_mode_text);
        experienceText.setMovementMethod(LinkMovementMethod.getInstance());

        return view;
    }

    // Checks if benchmark file exists, if more than one compression format for the chosen api exists,
    // the user will be prompted to choose one. When the compression format is decided the method selectQualityAndStartBenchmark() is called.
    // The callback for the compression dialog is onFinishCompressionDialog().
    private void startBenchmark(String api)
    {
        String externalDataPath = getActivity().getExternalFilesDir(null).getAbsolutePath();
        // An empty set shows ContentNotification. One format skips the format dialog. Several
        // formats let the user choose one.
        Set<String> compressionFormatsSet = UtilityFunctions.getAllExistingAndSupportedFilesByChosenApi(externalDataPath, api);
        if (compressionFormatsSet.isEmpty())
        {
            // no files exists
            ContentNotification contentNotification = new ContentNotification();
            contentNotification.show(getActivity().getSupportFragmentManager(), "ContentNotification");
        }
        else if (compressionFormatsSet.size() == 1)
        {
            // start benchmark since there is only one downloaded file
            String compressionTypeSelected = compressionFormatsSet.iterator().next();
            selectQualityAndStartBenchmark(api, compressionTypeSelected, externalDataPath, "ExperienceMedium");
        }
        else if (compressionFormatsSet.size() > 1)
        {
            // Show dialog to choose between formats
            FragmentManager fm = getChildFragmentManager();
            // This fragment is the listener, so the choice returns through
            // onFinishCompressionDialog.
            CompressionFormatDialog compressionSelectionDialog = CompressionFormatDialog.newInstance(compressionFormatsSet, this);
            compressionSelectionDialog.show(fm, "CompressionFormatDialog");
        }
    }

    // CompressionFormatDialog callback, choose the quality
    @Override
    public void onFinishCompressionDialog(CharSequence chosenCompressionFormat)
    {
        String externalDataPath = getActivity().getExternalFilesDir(null).getAbsolutePath();
        selectQualityAndStartBenchmark(chosenApi, chosenCompressionFormat.toString(), externalDataPath, "ExperienceMedium");
    }

    // Prompts the user to select quality version of the benchmark, fires off runBenchmark when chosen.
    private void selectQualityAndStartBenchmark(String selectedApi, String compression, String externalDataFolderPath, String testType)
    {
        // The index `which` refers to this array, so the order of the labels matters.
        final String[] items = new String[] {"Medium", "Simple"};
        AlertDialog.Builder qualityChooser = new AlertDialog.Builder(getActivity());
        qualityChooser.setTitle("Choose quality");
        qualityChooser.setItems(items, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                String selectedTestType = UtilityFunctions.getEditedTestType(testType, items[which]);
                runBenchmark(selectedApi, compression, externalDataFolderPath, selectedTestType);
            }
        });
        // Not cancelable, so the user must pick a quality before anything runs.
        qualityChooser.setCancelable(false);
        qualityChooser.show();
    }

    // Starts the native activity i.e. the actual benchmark
    // selectedApi is the graphics API, either OpenGL or Vulkan
    // compression is the format used, e.g. ASTC, BC7...
    // externalDataFolderPath is used to get the files
    // testType is the test type edited with the chosen quality
    private void runBenchmark(String selectedApi, String compression, String externalDataFolderPath, String testType)
    {
        // Any value other than "Vulkan" launches the OpenGL activity.
        Class<?> activityType = selectedApi.equals("Vulkan") ? NativeActivityVK.class : NativeActivityGL.class;
        Intent intent = new Intent(getActivity(), activityType);
        // The native activity receives the test type, asset folder and compression through these
        // extra keys.
        intent.putExtra("TestType", testType);
        intent.putExtra("AssetPath", externalDataFolderPath);
        intent.putExtra("TextureCompression", compression);
        startActivity(intent);
    }

}
