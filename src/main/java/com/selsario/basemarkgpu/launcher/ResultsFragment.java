/*
 * Shows the results screen. A ViewPager is filled by ResultsPagerAdapter with the latest-result
 * and history pages, and a TabLayout linked to it takes its tab titles from that adapter.
 */
package com.selsario.basemarkgpu.launcher;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.selsario.basemarkgpu.R;
import com.google.android.material.tabs.TabLayout;

public class ResultsFragment extends Fragment {
    private View myView;
    private ViewPager resultsViewPager;
    private TabLayout resultsTabLayout;
    private ResultsPagerAdapter mResultsPagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myView  = inflater.inflate(R.layout.results, container, false);
        setViewPager();
        return myView;
    }

    private void setViewPager() {
        resultsViewPager = myView.findViewById(R.id.resultsPager);
        // The child fragment manager is used because the pages are nested inside this fragment, so
        // they are saved and removed along with it.
        mResultsPagerAdapter = new ResultsPagerAdapter(getChildFragmentManager());
        resultsViewPager.setAdapter(mResultsPagerAdapter);
        resultsTabLayout = myView.findViewById(R.id.resultsTabLayout); //Link TabLayout
        // This must come after setAdapter, since the tabs are built from the adapter set just
        // before, its page count and titles.
        resultsTabLayout.setupWithViewPager(resultsViewPager); //attach viewpager to tablayout
    }
}
