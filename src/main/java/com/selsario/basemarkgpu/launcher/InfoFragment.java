/*
 * Hosts a tabbed pager. onCreateView inflates the layout, and setViewPager then attaches an
 * InfoPagerAdapter and links the tab strip to the pager so that the tabs follow its pages.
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

public class InfoFragment extends Fragment {
    private View myView;
    private TabLayout infoTabLayout;
    private ViewPager infoViewPager;
    private InfoPagerAdapter infoPagerAdapter;

    public InfoFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.info, container, false);

        setViewPager();

        return myView;
    }

    private void setViewPager() {
        infoViewPager = myView.findViewById(R.id.infoPager);
        // Uses the child fragment manager because the pages are nested inside this fragment and
        // share its lifecycle.
        infoPagerAdapter = new InfoPagerAdapter(getChildFragmentManager());
        infoViewPager.setAdapter(infoPagerAdapter);

        infoTabLayout = myView.findViewById(R.id.infoTabLayout);
        // Called after setAdapter so that the tabs can be built from the adapter's pages.
        infoTabLayout.setupWithViewPager(infoViewPager);
    }
}
