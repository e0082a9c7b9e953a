/*
 * Shows the stored results list. It lists the files in the results folder under the app's external
 * files directory, hands them to ResultHistoryAdapter, and forwards a tapped file name to the host
 * activity. The host must implement ResultHistoryCallback, which onAttach checks, so mCallback is
 * set before any row can be tapped.
 */
package com.selsario.basemarkgpu.launcher;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selsario.basemarkgpu.R;

import java.io.File;

public class ResultsHistory extends Fragment implements ResultHistoryAdapter.OnResultHistorySelected {
    private View view;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    ResultHistoryCallback mCallback;

    public static final String title = "HISTORY";

    public static ResultsHistory newInstance() {
        ResultsHistory fragment = new ResultsHistory();
        return fragment;
    }

    public ResultsHistory() { }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host of the wrong type fails here, when the fragment is attached, with a message
            // naming it, rather than at the first tap.
            mCallback = (ResultHistoryCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ResultHistoryCallback");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view  = inflater.inflate(R.layout.history_result_layout, container, false);

        mRecyclerView = view.findViewById(R.id.historyRecyclerView);
        // Fixed size tells the RecyclerView that its own size does not depend on its contents, so
        // changes to the contents do not trigger a relayout of it.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        String resultsFolder = getActivity().getExternalFilesDir(null).getAbsolutePath() + "/results";
        // listFiles gives null when the folder does not exist or cannot be read; the adapter
        // treats that the same as an empty folder.
        File[] historyFiles = new File(resultsFolder).listFiles();
        // The fragment passes itself as the adapter's listener, and onResultHistorySelected relays
        // the name to the activity.
        mAdapter = new ResultHistoryAdapter(getActivity(), historyFiles, this);
        mRecyclerView.setAdapter(mAdapter);

        return view;
    }

    @Override
    public void onResultHistorySelected(String filename) {
        mCallback.changeSelectedResult(filename);
    }

    public interface ResultHistoryCallback{
        void changeSelectedResult(String filename);
    }
}
