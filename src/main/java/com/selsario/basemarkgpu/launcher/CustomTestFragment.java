/*
 * Builds the custom benchmark settings screen and launches a native rendering activity with the
 * chosen values. onCreateView inflates the layout and sets up the general controls, then the
 * advanced controls when Features.additionalBenchmarkOptions is on, and then the preset spinner,
 * whose listeners attach to controls found in the earlier steps. A named preset writes values into
 * those controls, while a user touch, click or radio change on them switches the preset back to
 * "Custom". Listeners keep loopCount, infiniteTest and shouldUploadResult current. startBenchmark
 * settles the texture compression format, and runBenchmark sends everything as string Intent
 * extras.
 */
package com.selsario.basemarkgpu.launcher;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.selsario.basemarkgpu.NativeActivityGL;
import com.selsario.basemarkgpu.NativeActivityVK;
import com.selsario.basemarkgpu.R;
import com.selsario.basemarkgpu.devicefeatures.DeviceSupport;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class CustomTestFragment extends TestFragmentBase
{
    public static final int RESULT_USER_CANCEL  = 2;

    public static final String title = "CUSTOM";
    private View view;
    private EditText customWorkGroupSizeInput;
    private EditText frameRangeInput;
    private EditText initialFrameInput;
    private EditText loopCountText;
    private RadioButton runAllButton;
    private RadioGroup individualFramesGroup;
    private RadioButton customFrames;
    private RadioButton workGroupSizeAutomaticButton;
    private RadioButton customWorkGroupSizeRadioButton;
    private RadioGroup workGroupSizeGroup;
    private TextView resultUploadHeader;
    private Switch uploadResultToggle;
    private TextView advancedSettingsNotAvailable;
    private LinearLayout advancedSettingsLayout;
    private Switch infiniteLoop;
    private RadioButton commandBufferModeAutomaticButton;
    private TextView commandBufferHeader;
    private RadioGroup commandBufferGroup;
    private Switch blitScreen;
    private Button customTestButton;
    private ArrayAdapter<String> resolutionAdapter;
    private Spinner resolutionSpinner;
    private List<String> apiList;
    private Spinner apiSpinner;
    private ArrayAdapter<String> apiAdapter;
    private ArrayAdapter<String> qualityAdapter;
    private Spinner qualitySpinner;
    private Switch zPrePass;
    private RadioGroup presetGroup;
    private ArrayAdapter<String> presetAdapter;
    private Spinner presetSpinner;
    private ImageButton headerExitButton;

    /**
     * Set only by the infinite loop switch; when true, getLoopCount reports -1 instead of
     * loopCount. It stays false if the advanced controls are never set up.
     */
    private boolean infiniteTest;
    private HashMap<String, String> configuration;
    private View.OnClickListener presetChangedClickListener;
    private View.OnTouchListener presetChangedTouchListener;
    private RadioGroup.OnCheckedChangeListener presetChangedRadioGroupListener;

    /**
     * Entry 0 is overwritten in onCreateView with the display's own size before the adapter is
     * built. The other entries are fixed sizes that loadPreset finds by their exact text.
     */
    private String[] resolutionList = new String[]{"0x0", "1280x720", "1920x1080", "2560x1440", "3840x2160"};
    /**
     * runBenchmark sends the selected entry lowercased as the render pipeline. loadPreset also
     * finds entries here by name, so their spelling must match the preset names.
     */
    private String[] qualityList = new String[]{"Medium", "Simple"};
    /**
     * Position 0, "Custom", is the entry every preset-change listener reselects and the one
     * loadPreset ignores.
     */
    private String[] presetList = new String[]{"Custom", "Simple", "Medium", "Medium Desktop"};

    /**
     * Kept current by the loop count text watcher. It starts at 1, so a run uses one loop when the
     * field is never edited.
     */
    private int loopCount = 1;

    /**
     * Seeded from the feature flag and then tracked by the upload switch; runBenchmark sends it as
     * the ResultUpload extra.
     */
    private boolean shouldUploadResult = Features.uploadResultToPowerBoard;

    public static CustomTestFragment newInstance()
    {
        return new CustomTestFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated root is kept in a field because every initialize method looks up its
        // widgets through it.
        view = inflater.inflate(R.layout.configure_test, container, false);

        // getRealMetrics reports the full display, including system decoration areas, so the first
        // resolution entry is the panel's size rather than the window's size.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        requireActivity().getWindowManager()
                .getDefaultDisplay()
                .getRealMetrics(
                        displayMetrics);

        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;


        // The larger side is written first whatever the current orientation. For example, a
        // portrait 1080x2400 display and its landscape rotation both yield "2400x1080". This must
        // happen before initializeResolutionControl hands the array to its adapter.
        int resolutionHeight = Math.max(width, height);
        int resolutionWidth = Math.min(width, height);
        resolutionList[0] = resolutionHeight + "x" + resolutionWidth;

        // Order matters here. The preset listeners set up last attach to spinners, switches and
        // radio groups that the general and advanced steps find first, and the advanced ones exist
        // only when the flag is on.
        initializeContentView();
        initializeGeneralControls(savedInstanceState);
        if (Features.additionalBenchmarkOptions)
        {
            initializeAdvancedControls(savedInstanceState);
        }

        initializePresetControl();

        return view;
    }

    private void initializeContentView()
    {
        // With the flag off, both views keep the visibility given in the layout.
        advancedSettingsNotAvailable = view.findViewById(R.id.advancedSettingsNotAvailableText);
        advancedSettingsLayout = view.findViewById(R.id.advancedSettingsLayout);
        if (Features.additionalBenchmarkOptions)
        {
            advancedSettingsLayout.setVisibility(View.VISIBLE);
            advancedSettingsNotAvailable.setVisibility(View.GONE);
        }
    }

    private String getSelectedApi()
    {
        // Read at launch time, both when starting directly and after the compression dialog
        // returns.
        return apiSpinner.getSelectedItem().toString();
    }

    private void initializeGeneralControls(Bundle savedInstanceState)
    {
        initializeCustomTestButton();
        initializeResolutionControl();
        initializeGraphicsApiControl();
        initializeQualityControl();
        initializeResultUploadControl();
        initializeZPrePassControl();

        // Restores the API and resolution positions saved under these keys when the fragment is
        // recreated. A null bundle means a fresh screen and leaves the defaults in place.
        restoreCommonControlsInstanceState(savedInstanceState);
    }

    private void initializePresetControl()
    {
        presetSpinner = view.findViewById(R.id.presetSpinner);

        // Both overrides restyle the rows built by the base adapter with the bundled font and a
        // fixed text color. The drop-down rows also get a 16dp left inset; the other spinners
        // repeat the same styling.
        presetAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item,
                presetList)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                View view = super.getView(position, convertView, parent);
                TextView textView = (TextView)view;

                textView.setTypeface(
                        Typeface.createFromAsset(
                                getActivity().getAssets(),
                                "font/univia_pro_regular.otf"));
                textView.setTextColor(Color.parseColor("#4c4c4c"));

                return view;
            }

            @Override
            public View getDropDownView(
                    int position,
                    View convertView,
                    ViewGroup parent)
            {
                View view = super.getDropDownView(position, convertView, parent);

                // 16dp is converted to pixels for this screen's density and truncated, for example
                // 32 px at density 2.0 or 42 px at 2.625. Only the left padding changes; top, end
                // and bottom are kept.
                int dp16 = (int)TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        16F,
                        getResources().getDisplayMetrics());
                view.setPadding(
                        dp16,
                        view.getPaddingTop(),
                        view.getPaddingEnd(),
                        view.getPaddingBottom());
                TextView textView = (TextView)view;
                textView.setTypeface(
                        Typeface.createFromAsset(
                                getActivity().getAssets(),
                                "font/univia_pro_regular.otf"));
                textView.setTextColor(Color.parseColor("#4c4c4c"));
                return view;
            }
        };

        presetAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        presetSpinner.setAdapter(presetAdapter);

        presetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
            {
                // When the spinner reports position 0 ("Custom"), loadPreset does nothing, so
                // choosing Custom keeps whatever the controls currently hold.
                String newPreset = (String)presetSpinner.getItemAtPosition(pos);
                loadPreset(newPreset);
            }

            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        // Installed after the adapter is set, because each listener looks up the position of
        // "Custom" in presetAdapter.
        setPresetRelatedListeners();
    }

    private void setPresetRelatedListeners()
    {
        // Returns false so the touch is not consumed and the spinner still opens its list. The
        // preset flips to Custom as soon as the control is touched, even if the user then keeps
        // the same value.
        presetChangedTouchListener = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                presetSpinner.setSelection(presetAdapter.getPosition("Custom"));
                return false;
            }
        };

        // Click listeners fire only on user clicks, not on setChecked calls. That is why
        // loadPreset can change these switches and buttons without resetting the preset.
        presetChangedClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                presetSpinner.setSelection(presetAdapter.getPosition("Custom"));
            }
        };

        // Unlike the click listeners, a radio group's checked-change listener also fires on
        // programmatic changes. For that reason loadPreset detaches it while setting the command
        // buffer mode.
        presetChangedRadioGroupListener = new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i)
            {
                presetSpinner.setSelection(presetAdapter.getPosition("Custom"));
            }
        };

        // Only user interaction routes back to Custom. The spinners use a touch listener and the
        // z-prepass switch uses a click listener.
        resolutionSpinner.setOnTouchListener(presetChangedTouchListener);
        qualitySpinner.setOnTouchListener(presetChangedTouchListener);
        zPrePass.setOnClickListener(presetChangedClickListener);

        // The advanced widgets are looked up only when the flag is on, so they are wired only
        // then.
        if (Features.additionalBenchmarkOptions)
        {
            commandBufferGroup.setOnCheckedChangeListener(presetChangedRadioGroupListener);
            // Only the custom work group size and custom frames buttons are watched, so picking
            // Automatic or Run all by hand does not reset the preset.
            customWorkGroupSizeRadioButton.setOnClickListener(presetChangedClickListener);
            customFrames.setOnClickListener(presetChangedClickListener);
            blitScreen.setOnClickListener(presetChangedClickListener);
        }
    }


    private void initializeCustomTestButton()
    {
        customTestButton = view.findViewById(R.id.customTestButton);
        customTestButton.setTypeface(
                Typeface.createFromAsset(
                        getActivity().getAssets(),
                        "font/univia_pro_regular.otf"));

        customTestButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Every check and the choice of launch path happen in startBenchmark.
                startBenchmark();
            }
        });
    }

    private void initializeResolutionControl()
    {
        resolutionSpinner = view.findViewById(R.id.resolutionSpinner);
        // Uses the resolution array, so entry 0 must already hold the display size set in
        // onCreateView.
        resolutionAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,
                resolutionList)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                View view = super.getView(position, convertView, parent);
                TextView textView = (TextView)view;

                textView.setTypeface(
                        Typeface.createFromAsset(
                                getActivity().getAssets(),
                                "font/univia_pro_regular.otf"));
                textView.setTextColor(Color.parseColor("#4c4c4c"));

                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent)
            {
                View view = super.getDropDownView(position, convertView, parent);

                int dp16 = (int)TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        16F,
                        getResources().getDisplayMetrics());
                view.setPadding(
                        dp16,
                        view.getPaddingTop(),
                        view.getPaddingEnd(),
                        view.getPaddingBottom());
                TextView textView = (TextView)view;
                textView.setTypeface(
                        Typeface.createFromAsset(
                                getActivity().getAssets(),
                                "font/univia_pro_regular.otf"));
                textView.setTextColor(Color.parseColor("#4c4c4c"));
                return view;
            }
        };
        resolutionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        resolutionSpinner.setAdapter(resolutionAdapter);
    }

    private void initializeGraphicsApiControl()
    {
        apiSpinner = view.findViewById(R.id.apiSpinner);
        // DeviceSupport supplies the API names. The exact string "Vulkan" is what selects the
        // Vulkan activity in runBenchmark and shows the command buffer options.
        apiList = DeviceSupport.getSupportedAPIs();

        apiAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item,
                apiList)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                View view = super.getView(position, convertView, parent);
                TextView textView = (TextView)view;
                textView.setTypeface(
                        Typeface.createFromAsset(
                                getActivity().getAssets(),
                                "font/univia_pro_regular.otf"));
                textView.setTextColor(Color.parseColor("#4c4c4c"));
                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent)
            {
                View view = super.getDropDownView(position, convertView, parent);

                int padding = (int)TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        16F,
                        getResources().getDisplayMetrics());
                view.setPadding(
                        padding,
                        view.getPaddingTop(),
                        view.getPaddingEnd(),
                        view.getPaddingBottom());

                TextView textView = (TextView)view;
                textView.setTypeface(
                        Typeface.createFromAsset(
                                getActivity().getAssets(),
                                "font/univia_pro_regular.otf"));
                textView.setTextColor(Color.parseColor("#4c4c4c"));
                return view;
            }
        };
        apiAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        apiSpinner.setAdapter(apiAdapter);
    }

    private void initializeQualityControl()
    {
        qualitySpinner = view.findViewById(R.id.qualitySpinner);
        // Positions here drive loadPreset: "Medium" is at 0 and "Simple" is at 1.
        qualityAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item,
                qualityList)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                View view = super.getView(position, convertView, parent);
                TextView textView = (TextView)view;

                textView.setTypeface(
                        Typeface.createFromAsset(
                                getActivity().getAssets(),
                                "font/univia_pro_regular.otf"));
                textView.setTextColor(Color.parseColor("#4c4c4c"));

                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent)
            {
                View view = super.getDropDownView(position, convertView, parent);

                int dp16 = (int)TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        16F,
                        getResources().getDisplayMetrics());
                view.setPadding(
                        dp16,
                        view.getPaddingTop(),
                        view.getPaddingEnd(),
                        view.getPaddingBottom());
                TextView textView = (TextView)view;
                textView.setTypeface(
                        Typeface.createFromAsset(
                                getActivity().getAssets(),
                                "font/univia_pro_regular.otf"));
                textView.setTextColor(Color.parseColor("#4c4c4c"));
                return view;
            }
        };
        qualityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        qualitySpinner.setAdapter(qualityAdapter);
    }

    private void initializeResultUploadControl()
    {
        resultUploadHeader = view.findViewById(R.id.resultUploadHeader);
        uploadResultToggle = view.findViewById(R.id.uploadToggle);
        // The switch starts from the field, whose default comes from the feature flag.
        uploadResultToggle.setChecked(shouldUploadResult);
        uploadResultToggle.setTypeface(
                Typeface.createFromAsset(
                        getActivity().getAssets(),
                        "font/univia_pro_regular.otf"));

        // The listener keeps shouldUploadResult in step with the switch; runBenchmark reads only
        // the field.
        uploadResultToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                shouldUploadResult = isChecked;
            }
        });
        // When upload is required, the switch and its header are hidden, so the field keeps its
        // initial value from the feature flag.
        uploadResultToggle.setVisibility(Features.uploadRequired ? View.GONE : View.VISIBLE);
        resultUploadHeader.setVisibility(Features.uploadRequired ? View.GONE : View.VISIBLE);
    }

    private void restoreCommonControlsInstanceState(Bundle savedInstanceState)
    {
        if (savedInstanceState != null)
        {
            apiSpinner.setSelection(savedInstanceState.getInt("apiSpinner"));
            resolutionSpinner.setSelection(savedInstanceState.getInt("resolutionSpinner"));
            uploadResultToggle.setSelected(savedInstanceState.getBoolean("uploadResultCheckBox"));
        }
    }

    private void initializeAdvancedControls(Bundle savedInstanceState)
    {
        // Each step finds its widgets and wires its own listeners before the API spinner listener
        // is added, because that listener needs the command buffer header and group found here.
        initializeInfiniteLoopControl();
        initializeLoopCountControl();
        initializeCommandBufferControl();
        initializeWorkGroupSizeControl();
        initializeIndividualFrameTestControl();
        initializeBlitScreenControl();

        restoreAdvancedControlsInstanceState(savedInstanceState);

        addChangeListenerToGraphicsApiSpinner();
    }

    private void initializeInfiniteLoopControl()
    {
        infiniteLoop = view.findViewById(R.id.infiteTestCheckBox);
        infiniteLoop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // While infinite is on, the loop count field is disabled. Its last parsed value
                // stays in loopCount, but getLoopCount overrides it with -1.
                infiniteTest = isChecked;
                loopCountText.setEnabled(!infiniteTest);
            }
        });
    }

    private void initializeLoopCountControl()
    {
        loopCountText = view.findViewById(R.id.loopCountText);
        loopCountText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Runs on every edit. Any text that Integer.parseInt rejects sets the count to 1,
                // such as an empty field, "abc", or "9999999999", which overflows int. Accepted
                // values such as "0" or "-3" are stored unchanged.
                String userInput = s.toString();
                try
                {
                    loopCount = Integer.parseInt(userInput);
                }
                catch (NumberFormatException e)
                {
                    //failed to parse Integer, fall back to a single loop
                    loopCount = 1;
                }
            }
        });
    }


    private void initializeCommandBufferControl()
    {
        // These widgets are only looked up here; the preset-change listener for the group is
        // attached in setPresetRelatedListeners.
        commandBufferHeader = view.findViewById(R.id.commandBufferHeader);
        commandBufferGroup = view.findViewById(R.id.commandBufferRadioGroup);
        commandBufferModeAutomaticButton = view.findViewById(R.id.commandBufferPrerunsAutomatic);
    }

    private void initializeWorkGroupSizeControl()
    {
        customWorkGroupSizeRadioButton = view.findViewById(R.id.workGroupSizeCustom);
        customWorkGroupSizeInput = view.findViewById(R.id.workGroupSize);

        workGroupSizeAutomaticButton = view.findViewById(R.id.workGroupSizeAutomatic);
        workGroupSizeGroup = view.findViewById(R.id.workGroupSizeRadioGroup);
        workGroupSizeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i)
            {
                // Other IDs are ignored, so with no button checked the input keeps its current
                // enabled state.
                switch (i)
                {
                    case R.id.workGroupSizeAutomatic:
                        customWorkGroupSizeInput.setEnabled(false);
                        break;
                    case R.id.workGroupSizeCustom:
                        customWorkGroupSizeInput.setEnabled(true);
                        break;
                }
            }
        });
    }

    private void initializeIndividualFrameTestControl()
    {
        initialFrameInput = view.findViewById(R.id.initialFrame);
        frameRangeInput = view.findViewById(R.id.frameRange);

        customFrames = view.findViewById(R.id.testIndividualFramesCustom);
        runAllButton = view.findViewById(R.id.testIndividualFramesRunAll);
        individualFramesGroup = view.findViewById(R.id.individualFrameRadioGroup);
        individualFramesGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i)
            {
                // The frame inputs are editable only under the custom choice; customFrameRange
                // later decides whether their text is sent.
                switch (i)
                {
                    case R.id.testIndividualFramesCustom:
                        initialFrameInput.setEnabled(true);
                        frameRangeInput.setEnabled(true);
                        break;
                    case R.id.testIndividualFramesRunAll:
                        initialFrameInput.setEnabled(false);
                        frameRangeInput.setEnabled(false);
                        break;
                }
            }
        });
    }

    private void initializeBlitScreenControl()
    {
        blitScreen = view.findViewById(R.id.screenBlitSwitch);
    }

    private void initializeZPrePassControl()
    {
        zPrePass = view.findViewById(R.id.enableZPrepass);
    }

    private void restoreAdvancedControlsInstanceState(Bundle savedInstanceState)
    {

    }

    private void addChangeListenerToGraphicsApiSpinner()
    {
        // With no Vulkan in the list, the command buffer controls start hidden. Otherwise they
        // stay as laid out until the spinner reports a selection.
        if (!apiList.contains("Vulkan"))
        {
            setCommandBufferControlVisibility(View.GONE);
        }
        apiSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
            {
                // Recomputed on every selection, so switching between APIs shows the command
                // buffer controls only while Vulkan is selected.
                if (!apiSpinner.getSelectedItem().toString().equals("Vulkan"))
                {
                    setCommandBufferControlVisibility(View.GONE);
                }
                else
                {
                    setCommandBufferControlVisibility(View.VISIBLE);
                }
            }

            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });
    }

    private void setCommandBufferControlVisibility(int visibility)
    {
        commandBufferHeader.setVisibility(visibility);
        commandBufferGroup.setVisibility(visibility);
    }

    private void startBenchmark()
    {
        // When upload is required and the connection check fails, an error dialog is shown and
        // nothing is launched.
        if (Features.uploadRequired && !UtilityFunctions.hasConnectionToPowerboard(getActivity()))
        {
            ErrorDialog.newInstance(R.string.no_internet_error).show(getActivity().getSupportFragmentManager(), "ErrorDialog");
        }
        else
        {
            String api = getSelectedApi();
            // getExternalFilesDir(null) gives the app's external files directory. Its path is
            // passed to the activity both as the asset path and as the storage path.
            String assetPath = getActivity().getExternalFilesDir(null).getAbsolutePath();

            // The size of the returned set decides the flow: none shows a content notice, exactly
            // one launches at once, and more than one asks the user. For example, two formats open
            // CompressionFormatDialog with this fragment as the listener, which later calls
            // onFinishCompressionDialog.
            Set<String> compressionFormats = UtilityFunctions.getAllExistingAndSupportedFilesByChosenApi(assetPath, api);

            if (compressionFormats.isEmpty())
            {
                new ContentNotification().show(getActivity().getSupportFragmentManager(), "ContentNotification");
            }
            else if (compressionFormats.size() == 1)
            {
                runBenchmark(api, compressionFormats.iterator().next(), assetPath);
            }
            else if (compressionFormats.size() > 1)
            {
                FragmentManager fm = getChildFragmentManager();
                CompressionFormatDialog compressionFormatDialog = CompressionFormatDialog.newInstance(compressionFormats, this);
                compressionFormatDialog.show(fm, "CompressionFormatDialog");
            }
        }
    }

    @Override
    public void onFinishCompressionDialog(CharSequence compressionFormat)
    {
        // The API and asset path are recomputed rather than carried over from startBenchmark, so
        // the launch uses the spinner's selection at the time the dialog finishes.
        String api = getSelectedApi();
        String assetPath = getActivity().getExternalFilesDir(null).getAbsolutePath();
        runBenchmark(api, compressionFormat.toString(), assetPath);
    }

    private void runBenchmark(String api, String textureCompressionType, String assetPath)
    {
        // Any API string other than exactly "Vulkan" launches the GL activity.
        Class activity = api.equals("Vulkan") ? NativeActivityVK.class : NativeActivityGL.class;
        String resolution = resolutionSpinner.getSelectedItem().toString();

        Intent intent = new Intent(getActivity(), activity);
        intent.putExtra("TestType", "Custom");
        // The quality name is lowercased, so "Medium" is sent as "medium".
        intent.putExtra("RenderPipeline", qualitySpinner.getSelectedItem().toString().toLowerCase());
        intent.putExtra("AssetPath", assetPath);
        intent.putExtra("TextureCompression", textureCompressionType);
        intent.putExtra("ProgressBar", "true");
        intent.putExtra("RenderResolution", resolution);

        // Without the flag, the activity receives none of CommandBufferMode, WorkGroupSize,
        // InitialFrame, FrameRange or BenchmarkMode.
        if (Features.additionalBenchmarkOptions)
        {
            addAdvancedSettings(api, intent);
        }
        // Sent as text: "-1" when infinite looping is on, otherwise the last parsed count.
        intent.putExtra("LoopCount", String.valueOf(getLoopCount()));
        intent.putExtra("ResultUpload", String.valueOf(shouldUploadResult));
        // The value is inverted: a checked z-prepass switch sends "false" for SkipZPrepass.
        String skipZPrePass = zPrePass.isChecked() ? "false" : "true";
        intent.putExtra("SkipZPrepass", skipZPrePass);
        intent.putExtra("StoragePath", assetPath);

        startActivityForResult(intent, 0);
    }

    private void addAdvancedSettings(String api, Intent intent)
    {
        if (api.equals("Vulkan"))
        {
            // An empty mode, which comes from the automatic button or from no checked button,
            // leaves the extra out.
            String commandBufferMode = getCommandBufferMode();
            if (!commandBufferMode.isEmpty())
            {
                intent.putExtra("CommandBufferMode", commandBufferMode);
            }
        }
        // The work group size and frame range extras are sent only when their custom radio buttons
        // are checked.
        if (customWorkgroupSize())
        {
            intent.putExtra("WorkGroupSize", getWorkGroupSize());
        }
        if (customFrameRange())
        {
            intent.putExtra("InitialFrame", getInitialFrame());
            intent.putExtra("FrameRange", getFrameRange());
        }
        // BenchmarkMode mirrors the blit screen switch as "true" or "false".
        intent.putExtra("BenchmarkMode", blitScreen.isChecked() ? "true" : "false");
    }

    private int getLoopCount()
    {
        // For example, loopCount 5 returns -1 with infinite on and 5 with it off.
        int result = loopCount;

        if (infiniteTest)
        {
            result = -1;
        }
        return result;
    }

    private String getCommandBufferMode()
    {
        String selectedCommandBuffer = "";
        // Only the primary and secondary buttons map to a name. Every other ID, including the
        // automatic button and -1 for none checked, yields an empty string.
        switch (commandBufferGroup.getCheckedRadioButtonId())
        {
            case R.id.commandBufferPrerunsPrimary:
                selectedCommandBuffer = "Primary";
                break;
            case R.id.commandBufferPrerunsSecondary:
                selectedCommandBuffer = "Secondary";
                break;
        }
        return selectedCommandBuffer;
    }

    private boolean customWorkgroupSize()
    {
        return customWorkGroupSizeRadioButton.isChecked();
    }

    private String getWorkGroupSize()
    {
        // The field's text is returned as typed, even when it is empty or not a number. The "-1"
        // default is kept only if reading the text throws; getInitialFrame and getFrameRange
        // follow the same rule with their own defaults.
        String result = "-1";
        try
        {
            result = customWorkGroupSizeInput.getText().toString();
        }
        catch (Exception e)
        {

        }
        return result;
    }

    private boolean customFrameRange()
    {
        return customFrames.isChecked();
    }

    private String getInitialFrame()
    {
        String result = "0";
        try
        {
            result = initialFrameInput.getText().toString();
        }
        catch (Exception e)
        {

        }
        return result;
    }

    private String getFrameRange()
    {
        String result = "1";
        try
        {
            result = frameRangeInput.getText().toString();
        }
        catch (Exception e)
        {

        }
        return result;
    }

    /**
     * Named presets begin with the name of a quality entry, which selects the quality by position;
     * "Medium Desktop" selects Medium.
     */
    private void loadPreset(String presetName)
    {
        // Custom leaves every control untouched, so hand-made settings survive the listeners'
        // switch back to Custom.
        if (!presetName.equals("Custom"))
        {
            // The quality is found by stripping " Desktop": "Simple" finds position 1, while
            // "Medium" and "Medium Desktop" both find position 0.
            qualitySpinner.setSelection(qualityAdapter.getPosition(presetName.replace(" Desktop", "")));
            if (Features.additionalBenchmarkOptions)
            {
                // The group's checked-change listener would fire on this programmatic change and
                // reselect Custom, so it is removed around the change and then reinstalled.
                commandBufferGroup.setOnCheckedChangeListener(null);
                commandBufferModeAutomaticButton.setChecked(true);
                commandBufferGroup.setOnCheckedChangeListener(presetChangedRadioGroupListener);
                // These setChecked calls trigger the groups' own enable and disable listeners,
                // which disable the work group size and frame inputs. They do not trigger the
                // click listeners that reset the preset.
                workGroupSizeAutomaticButton.setChecked(true);
                runAllButton.setChecked(true);
                blitScreen.setChecked(true);
                // Focus is cleared before the text is set; the text watcher then parses "1" into
                // loopCount.
                loopCountText.clearFocus();
                loopCountText.setText("1");
            }
            // Simple and Medium differ only in resolution. Medium Desktop uses the same 1920x1080
            // resolution as Medium but turns the z-prepass on.
            if (presetName.equals("Simple"))
            {
                resolutionSpinner.setSelection(resolutionAdapter.getPosition("1280x720"));
                zPrePass.setChecked(false);
            }
            else if (presetName.equals("Medium"))
            {
                resolutionSpinner.setSelection(resolutionAdapter.getPosition("1920x1080"));
                zPrePass.setChecked(false);
            }
            else if (presetName.equals("Medium Desktop"))
            {
                resolutionSpinner.setSelection(resolutionAdapter.getPosition("1920x1080"));
                zPrePass.setChecked(true);
            }
        }
    }
}
