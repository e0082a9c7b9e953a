/*
 * Fills the hardware info screen once, when its view is created. Model and OS come from a JSON
 * string, while the CPU, GPU and RAM lists come from HardwareInfo, and each value is written into
 * its own TextView. Model and OS fall back to a not-available string when the JSON can't be parsed
 * or lacks the key. An empty list leaves its text view as the layout defines it.
 */
package com.selsario.basemarkgpu.launcher;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selsario.basemarkgpu.HardwareInfo;
import com.selsario.basemarkgpu.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HardwareInfoFragment extends Fragment {
    public static final String title = "Hardware Info";
    private View myView;


    public static HardwareInfoFragment newInstance() {
        return new HardwareInfoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored before the update calls, since each of them looks up its TextView through myView.
        myView = inflater.inflate(R.layout.hardware_info, container, false);

        updateDeviceInformationFields();

        return myView;
    }

    // Fill in all hardware info fields.
    private void updateDeviceInformationFields() {
        updateGeneralFields();
        updateCPUField();
        updateGPUField();
        updateRAMField();
    }

    private void updateGeneralFields() {
        // Fetched once and then parsed separately for each field that needs it.
        String generalInfoString = HardwareInfo.getGeneralDeviceInformation(getActivity());
        updateModelField(generalInfoString);
        updateOSField(generalInfoString);
    }

    private void updateModelField(String generalInfoJSONString) {
        String deviceModel = getFieldFromGeneralInfoJson(generalInfoJSONString,"model");
        ((TextView)myView.findViewById(R.id.modelInfoText)).setText(deviceModel);
    }

    private void updateOSField(String generalInfoJSONString) {
        String os = getFieldFromGeneralInfoJson(generalInfoJSONString,"os");
        ((TextView)myView.findViewById(R.id.osInfoText)).setText(os);
    }

    /**
     * Starts from the not-available resource string and replaces it only if both parsing and
     * getString succeed, so a missing "os" key shows that fallback instead of failing.
     */
    private String getFieldFromGeneralInfoJson(String generalInfoJSONString,String field) {
        String value= getString(R.string.value_not_available);
        try {
            JSONObject generalInfoJSON = new JSONObject(generalInfoJSONString);
            value = generalInfoJSON.getString(field);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }


    private void updateCPUField() {
        ArrayList<String> cpuList = HardwareInfo.getCPUNames();
        setListToTextField(myView.findViewById(R.id.cpuInfoText), cpuList);
    }

    private void updateGPUField() {
        ArrayList<String> gpuList = HardwareInfo.getGPUNames();
        setListToTextField(myView.findViewById(R.id.gpuInfoText), gpuList);
    }

    private void updateRAMField() {
        ArrayList<String> ramList = HardwareInfo.getRAMModules(getActivity());
        setListToTextField(myView.findViewById(R.id.ramInfoText), ramList);
    }

    /**
     * Joins the entries with newlines and adds none after the last one, so ["A","B"] shows A, then
     * a line break, then B. An empty list returns early and keeps the text from the layout.
     */
    private void setListToTextField(TextView textField, ArrayList<String> list) {
        if (list.isEmpty()) {
            return;
        }
        // Cleared first because append adds to whatever text the view already holds.
        textField.setText("");
        for (int i=0;i<list.size();i++) {
            textField.append(list.get(i));
            if (i<list.size()-1) {
                textField.append("\n");
            }
        }
    }
}
