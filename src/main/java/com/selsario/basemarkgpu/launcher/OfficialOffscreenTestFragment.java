/*
 * Builds the official offscreen test page. Two buttons start the OfficialMedium benchmark on
 * Vulkan or OpenGL through the inherited startBenchmark, passing the inherited shouldUploadResult
 * flag. A switch sets that flag and is hidden when Features.uploadRequired is set. The Vulkan
 * button is dimmed and left without a listener when DeviceSupport does not list Vulkan.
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

public class OfficialOffscreenTestFragment extends TestFragmentBase {

    public static final String title = "OFFICIAL OFFSCREEN";

    private View view;
    private Button offscreenVulkanButton = null;
    private Button offscreenOpenGLButton = null;

    public static OfficialOffscreenTestFragment newInstance() {
        OfficialOffscreenTestFragment fragment = new OfficialOffscreenTestFragment();
        return fragment;
    }

    public OfficialOffscreenTestFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view  = inflater.inflate(R.layout.official_offscreen_test, container, false);
        offscreenVulkanButton = view.findViewById(R.id.offscreenVulkanButton);
        offscreenVulkanButton.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"font/univia_pro_regular.otf"));
        // Without Vulkan support the button is half transparent, unclickable and has no listener,
        // so a tap does nothing.
        if(!DeviceSupport.getSupportedAPIs().contains("Vulkan")) {
            offscreenVulkanButton.setAlpha(0.5f);
            offscreenVulkanButton.setClickable(false);
        } else {
            offscreenVulkanButton.setOnClickListener(new Button.OnClickListener() {
                // shouldUploadResult is read when the button is tapped, so it reflects the
                // switch's position at that moment.
                public void onClick(View v) { startBenchmark("Vulkan", "OfficialMedium", shouldUploadResult); }
            });
        }

        offscreenOpenGLButton = view.findViewById(R.id.offscreenOpenGLButton);
        offscreenOpenGLButton.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"font/univia_pro_regular.otf"));
        offscreenOpenGLButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) { startBenchmark("OpenGL", "OfficialMedium", shouldUploadResult); }
        });

        Switch uploadSwitch = view.findViewById(R.id.uploadResultsSwitch);
        uploadSwitch.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"font/univia_pro_regular.otf"));
        // The switch starts from the inherited flag, which TestFragmentBase restores from saved
        // state, so a recreated view shows the last choice.
        uploadSwitch.setChecked(shouldUploadResult);

        uploadSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                shouldUploadResult = isChecked;
            }
        });

        // A hidden switch can no longer change the flag, so runs then use whatever value it
        // already held.
        uploadSwitch.setVisibility(Features.uploadRequired ? View.GONE : View.VISIBLE);
        return view;
    }
}
