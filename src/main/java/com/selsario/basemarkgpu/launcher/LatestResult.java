/*
 * Shows one saved benchmark result. It reads the path chosen by the hosting LauncherMainActivity,
 * parses that JSON file, and fills in the score, FPS, resolution, texture compression, API and
 * test type. It also enables a button that opens the result's web URL. The display refreshes both
 * when the view is created and whenever the fragment becomes visible, since the chosen path can
 * change while the fragment stays alive. Each group of fields is filled inside its own try, so a
 * missing key leaves only that group unchanged.
 */
package com.selsario.basemarkgpu.launcher;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selsario.basemarkgpu.R;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class LatestResult extends Fragment implements View.OnClickListener {
    public static final String title = "LATEST RESULT";
    private View view;
    private UniviaProRegularTextView scoreValue, resolutionValue, graphicsApi, minFPSValue, maxFPSValue, averageFPSValue, testTypeTitle, textureCompressionValue;
    private Button powerBoardButton = null;
    /**
     * An empty value means there is no link, and onClick does nothing until setPowerBoardUrl
     * stores a non-empty one.
     */
    private String currentResultPowerboardUrl = "";
    private TextView resultInfoText;

    public LatestResult() {

    }

    public static LatestResult newInstance() { return new LatestResult(); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.latest_result,container, false);
        powerBoardButton = view.findViewById(R.id.powerBoardButton);
        resultInfoText = view.findViewById(R.id.resultInfoText);
        // The button's font is loaded from the app assets each time the view is created.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "font/univia_pro_regular.otf");
        powerBoardButton.setTypeface(typeface);
        powerBoardButton.setOnClickListener(this);
        displaySelectedResult();
        return view;
    }

    /**
     * Pagers call this when the page becomes the current one, so reloading here picks up a result
     * that was selected on another tab.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            displaySelectedResult();
        }
    }

    private void displaySelectedResult() {
        // getActivity is null while the fragment is detached; the cast assumes the host is
        // LauncherMainActivity.
        if (getActivity() != null) {
            String result = ((LauncherMainActivity)getActivity()).getResultToShow();
            // The path is null until a result has been found or chosen, in which case nothing is
            // shown.
            if (result != null) {
                showResultFile(new File(result));
            }
        }
    }

    @Override
    public void onClick(View click) {
        if (!currentResultPowerboardUrl.isEmpty()) {
            // Open browser with the result Url
            Uri uri = Uri.parse(currentResultPowerboardUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    public void showResultFile(File resultFile) {
        // Does nothing before onCreateView, which reads the result again itself once the view
        // exists.
        if (view != null) {
            String content = UtilityFunctions.readJSONFile(resultFile);
            try {
                JSONObject object = new JSONObject(content);
                JSONObject result = object.getJSONObject("result");
                JSONObject configuration = object.getJSONObject("configuration");
                // These three lookups sit in the outer try, so if any top-level section is
                // missing, no field is updated at all.
                JSONObject software = object.getJSONObject("software");

                // Stays empty when configuration has no testType, so the score is then shown
                // without a prefix.
                String testType = "";
                try {
                    testType = getTestType(configuration);
                    setConfigurationValues(configuration, testType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    setScoreValue(testType, result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    setFpsValues(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    setPowerBoardUrl(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    setSoftwareValues(software);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private String getTestType(JSONObject configuration) throws JSONException {
        return configuration.getString("testType");
    }

    private void setConfigurationValues(JSONObject configuration, String testType) throws JSONException {
        String resolution = configuration.getString("renderResolution");
        resolutionValue = view.findViewById(R.id.resolutionValue);
        resolutionValue.setText(resolution);

        testTypeTitle = view.findViewById(R.id.testTypeTitle);
        testTypeTitle.setText(testType);

        String textureCompression = configuration.getString("textureCompression");
        textureCompressionValue = view.findViewById(R.id.textureCompressionValue);
        textureCompressionValue.setText(textureCompression);
    }

    private void setScoreValue(String testType, JSONObject result) throws JSONException {
        String score = result.getString("score");
        String scorePrefix = "";

        // Custom gets "C " and OfficialNative gets "N "; any other type gets no prefix. For
        // example, a score of 1234 from a Custom run shows as "C 1234".
        if (testType.equals("Custom")) {
            scorePrefix = "C ";
        } else if (testType.equals("OfficialNative")) {
            scorePrefix = "N ";
        }

        score = scorePrefix.concat(score);

        scoreValue = view.findViewById(R.id.overallScoreValue);
        scoreValue.setText(score);
    }

    private void setFpsValues(JSONObject result) throws JSONException {
        // Formats to two decimals using the default locale, so 59.876 shows as 59.88, and some
        // locales use a comma as the separator.
        String minFPS = String.format("%.2f", result.getDouble("minFPS"));
        minFPSValue = view.findViewById(R.id.minFPSValue);
        minFPSValue.setText(minFPS);

        String maxFPS =  String.format("%.2f", result.getDouble("maxFPS"));
        maxFPSValue = view.findViewById(R.id.maxFPSValue);
        maxFPSValue.setText(maxFPS);

        String averageFPS = String.format("%.2f", result.getDouble("averageFPS"));
        averageFPSValue = view.findViewById(R.id.averageFPSResult);
        averageFPSValue.setText(averageFPS);
    }

    private void setPowerBoardUrl(JSONObject result) throws JSONException {
        // Cleared first, so that if "url" is missing and getString throws, the previous result's
        // link is gone and clicks do nothing; the button's enabled state is then left as it was.
        currentResultPowerboardUrl = "";
        currentResultPowerboardUrl = result.getString("url");

        // An empty url disables the button and shows the info text in its place; a non-empty url
        // does the reverse.
        if (currentResultPowerboardUrl.isEmpty()) {
            powerBoardButton.setEnabled(false);
            resultInfoText.setVisibility(View.VISIBLE);
        } else {
            powerBoardButton.setEnabled(true);
            resultInfoText.setVisibility(View.GONE);
        }
    }

    private void setSoftwareValues(JSONObject software) throws JSONException {
        graphicsApi = view.findViewById(R.id.testApiValue);
        String graphicsApiName = software.getString("api");
        graphicsApi.setText(graphicsApiName);
    }
}
