/*
 * Builds the official native test page. Two buttons start the OfficialNative benchmark on OpenGL
 * or Vulkan through the inherited startBenchmark. A switch sets the inherited shouldUploadResult
 * flag, which each click passes along. The switch is hidden when Features.uploadRequired is set.
 * The Vulkan button is dimmed and given no listener when DeviceSupport does not list Vulkan.
 */
package com.selsario.basemarkgpu.launcher;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.selsario.basemarkgpu.R;
import com.selsario.basemarkgpu.devicefeatures.DeviceSupport;

public class OfficialNativeTestFragment extends TestFragmentBase {

    public static final String title = "OFFICIAL NATIVE";

    private View view;
    private Button nativeVulkanButton = null;
    private Button nativeOpenGLButton = null;

    public static OfficialNativeTestFragment newInstance() {
        OfficialNativeTestFragment fragment = new OfficialNativeTestFragment();
        return fragment;
    }

    public OfficialNativeTestFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view  = inflater.inflate(R.layout.official_native_test, container, false);
        nativeVulkanButton = view.findViewById(R.id.officialNativeVulkan);
        nativeVulkanButton.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"font/univia_pro_regular.otf"));
        nativeOpenGLButton = view.findViewById(R.id.officialNativeOpenGL);
        nativeOpenGLButton.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"font/univia_pro_regular.otf"));

        Switch uploadSwitch = view.findViewById(R.id.uploadResultsSwitch);
        uploadSwitch.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"font/univia_pro_regular.otf"));
        // The switch starts from the inherited flag, which TestFragmentBase restores from saved
        // state, so a recreated view shows the last choice.
        uploadSwitch.setChecked(shouldUploadResult);

        nativeOpenGLButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // The flag is read at click time, so the switch's latest position is what gets
                // sent.
                startBenchmark("OpenGL", "OfficialNative", shouldUploadResult);
            }
        });

        uploadSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                shouldUploadResult = isChecked;
            }
        });

        // When upload is required the switch is hidden, and shouldUploadResult keeps whatever
        // value it already had because nothing can change it.
        uploadSwitch.setVisibility(Features.uploadRequired ? View.GONE : View.VISIBLE);

        // Without Vulkan support the button is half transparent and unclickable, and since no
        // listener is attached, a tap starts nothing.
        if(!DeviceSupport.getSupportedAPIs().contains("Vulkan")) {
            nativeVulkanButton.setAlpha(0.5f);
            nativeVulkanButton.setClickable(false);
        } else {
            nativeVulkanButton.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    startBenchmark("Vulkan", "OfficialNative", shouldUploadResult);
                }
            });
        }

        return view;
    }
}
