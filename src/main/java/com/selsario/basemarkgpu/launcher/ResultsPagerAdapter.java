/*
 * Supplies the two results pages, the latest result at position 0 and the history at 1, along with
 * their titles. FragmentStatePagerAdapter calls getItem only for a page that has no saved
 * fragment, so each call builds a new one. Any other position returns null, and getCount keeps
 * those positions from being requested.
 */
package com.selsario.basemarkgpu.launcher;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class ResultsPagerAdapter extends FragmentStatePagerAdapter {
    private static int tabCount = 2;

    public ResultsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0 :
                return LatestResult.newInstance();
            case 1 :
                return ResultsHistory.newInstance();
        }
        return null;
    }

    @Override
    public int getCount() {
        return tabCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch(position) {
            case 0: return LatestResult.title;
            case 1: return ResultsHistory.title;
            default: break;
        }
        return super.getPageTitle(position);
    }
}
