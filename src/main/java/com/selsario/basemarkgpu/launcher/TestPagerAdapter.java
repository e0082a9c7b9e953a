/*
 * Supplies the tests screen's pager with four pages: the official offscreen test, the official
 * native test, the custom test and experience mode. It makes each page fragment on request and
 * takes each tab title from that fragment's static title. The position order here is the order the
 * tabs appear in.
 */
package com.selsario.basemarkgpu.launcher;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class TestPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Must match the cases in getItem and getPageTitle.
     */
    private static int tabCount = 4;

    public TestPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0 :
                return OfficialOffscreenTestFragment.newInstance();
            case 1 :
                return OfficialNativeTestFragment.newInstance();
            case 2 :
                return CustomTestFragment.newInstance();
            case 3 :
                return ExperienceModeFragment.newInstance();
        }
        // Positions other than 0 to 3 give null; getCount keeps the pager within those four.
        return null;
    }

    @Override
    public int getCount() {
        return tabCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch(position) {
            case 0: return OfficialOffscreenTestFragment.title;
            case 1: return OfficialNativeTestFragment.title;
            case 2: return CustomTestFragment.title;
            case 3: return ExperienceModeFragment.title;
            default: break;
        }
        // Any other position falls back to the superclass title.
        return super.getPageTitle(position);
    }
}
