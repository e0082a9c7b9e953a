/*
 * Hosts the test pages in a ViewPager filled by TestPagerAdapter and linked to a TabLayout, and
 * lets the host read or reset the current page. currentPage and scrollToFirstPage use mViewPager,
 * which is set only in onCreateView, so they must not be called before the view is created.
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

public class TestsFragment extends Fragment {

    private ViewPager mViewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view  = inflater.inflate(R.layout.tests, container, false);
        setViewPager(view);
        return view;
    }

    public int currentPage() {
        return mViewPager.getCurrentItem();
    }

    public void scrollToFirstPage() {
        // true animates the move instead of jumping straight to the first page.
        this.mViewPager.setCurrentItem(0, true);
    }

    private void setViewPager(View view) {
        mViewPager = view.findViewById(R.id.testsPager);
        TestPagerAdapter mTestPagerAdapter = new TestPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mTestPagerAdapter);
        TabLayout tabLayout = view.findViewById(R.id.testsTabLayout); //Link TabLayout
        tabLayout.setupWithViewPager(mViewPager); //attach viewpager to tablayout
    }
}
