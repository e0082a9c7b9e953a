/*
 * Lists stored result files in a RecyclerView, newest first. Each row shows the file's
 * modification time, a score read from its JSON and a coloured ball for its graphics API. The
 * constructor sorts the listing into the static historyFiles list. On a click, the static
 * ViewHolder reads that list and reports the tapped file's name to the static callback. Because
 * both are static, building a new adapter replaces the list and the callback seen by every
 * existing holder.
 */
package com.selsario.basemarkgpu.launcher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selsario.basemarkgpu.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private static OnResultHistorySelected mCallback;
    private static ArrayList<File> historyFiles;
    private Button deleteButton;

    public ResultHistoryAdapter(Context activityContext, File[] folderContent, OnResultHistorySelected callback) {
        // A null listing (folder missing) or an empty one leaves the list empty.
        historyFiles = new ArrayList<>();
        if(folderContent != null && folderContent.length > 0) {
            historyFiles.addAll(Arrays.asList(folderContent));
            // Newest first
            Collections.sort(historyFiles, new Comparator<File>() {
                public int compare(File f1, File f2) {
                    // Comparing f2 with f1 sorts by modification time in descending order; for
                    // example, times 300, 100 and 200 come out as 300, 200, 100. Long.compare
                    // avoids the overflow that a subtraction cast to int could give.
                    return Long.compare(f2.lastModified(), f1.lastModified());
                }
            });
        }
        mContext = activityContext;
        mCallback = callback;
    }

    @Override
    public ResultHistoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View resultView = LayoutInflater.from(mContext).inflate(R.layout.history_result, parent, false);
        ResultHistoryAdapter.ViewHolder holder = new ResultHistoryAdapter.ViewHolder(resultView, viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        TextView dateTextView = viewHolder.itemView.findViewById(R.id.historyDate);
        long date = historyFiles.get(position).lastModified();
        // The file's modification time is shown, not a time stored in its JSON, formatted with the
        // device's default locale and time zone.
        dateTextView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(date)));

        // Each bind reads and parses the whole file again; nothing is cached between binds.
        HashMap<String, String> fileInformation = extractScoreInformation(historyFiles.get(position));

        String resultScore = fileInformation.get("score");
        TextView textView = viewHolder.itemView.findViewById(R.id.historyScore);
        textView.setText(resultScore);

        ImageView apiLogo = viewHolder.itemView.findViewById(R.id.apiBall);
        String api = fileInformation.get("api");

        // api is empty when the JSON lacked it or failed to parse. Neither branch then matches,
        // and the ball keeps its layout background, or in a recycled row the previous row's
        // colour.
        if(api.contains("OpenGL")) {
            apiLogo.setBackgroundResource(R.drawable.blue_ball);
        } else if(api.contains("Vulkan")) {
            apiLogo.setBackgroundResource(R.drawable.red_ball);
        }
    }

    @Override
    public int getItemCount() {
        if(historyFiles != null) {
            return historyFiles.size();
        } else {
            return 0;
        }
    }

    /**
     * Returns a map with the keys score and api, defaulting to No Score and an empty string. The
     * root must hold result, configuration and software objects, or the outer catch keeps both
     * defaults. Custom tests get a C prefix and OfficialNative tests an N prefix: testType
     * OfficialNative with score 1234 gives N 1234. Other types show the bare score.
     */
    private HashMap<String, String> extractScoreInformation(File resultFile) {
        String resultScore = "No Score";
        String api = "";
        if(resultFile != null) {
            String json = UtilityFunctions.readJSONFile(resultFile);
            try {
                JSONObject root = new JSONObject(json);
                JSONObject result = root.getJSONObject("result");
                JSONObject configuration = root.getJSONObject("configuration");
                JSONObject software = root.getJSONObject("software");
                // A missing testType or score keeps No Score and skips the api lookup. A missing
                // api after a valid score keeps the prefixed score with an empty api.
                try {
                    String testType = configuration.getString("testType");
                    String score = result.getString("score");
                    if(testType.equals("Custom")) { // Add tags to history result depending on test type
                        resultScore = "C " + score;
                    } else if(testType.equals("OfficialNative")) {
                        resultScore = "N " + score;
                    } else {
                        resultScore = score;
                    }
                    // Get graphics API
                    api = software.getString("api");
                } catch(JSONException e) {
                    e.printStackTrace();
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        HashMap<String, String> fileInformation = new HashMap<String, String>();
        fileInformation.put("score", resultScore);
        fileInformation.put("api", api);
        return fileInformation;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mResultDate;
        public TextView mResultScore;

        public ViewHolder(View v, int viewType) {
            super(v);
            mResultDate = v.findViewById(R.id.historyDate);
            mResultScore = v.findViewById(R.id.historyScore);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition indexes the static sorted list, so it matches the order shown;
            // only the file name, not its path, reaches the callback.
            String selected = historyFiles.get(getLayoutPosition()).getName();
            mCallback.onResultHistorySelected(selected);
        }
    }

    /**
     * Implemented by the fragment that owns the list; it receives the bare file name of a tapped
     * row.
     */
    public interface OnResultHistorySelected{
        void onResultHistorySelected(String filename);
    }
}
