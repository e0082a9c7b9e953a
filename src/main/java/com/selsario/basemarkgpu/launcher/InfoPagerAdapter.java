/*
 * Supplies the info screen's pager with three pages, About, hardware info and FAQ, making each
 * page fragment when asked and taking its tab title from that fragment's static title.
 */
package com.selsario.basemarkgpu.launcher;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class InfoPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Must match the cases in getItem and getPageTitle.
     */
    private static int tabCount = 3;

    public InfoPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0 :
                return AboutFragment.newInstance();
            case 1 :
                return HardwareInfoFragment.newInstance();
            case 2 :
                return FrequentlyAskedQuestions.newInstance();
        }
        // Positions other than 0 to 2 give null; getCount keeps the pager to those three.
        return null;
    }

    @Override
    public int getCount() {
        return tabCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch(position) {
            case 0: return AboutFragment.title;
            case 1: return HardwareInfoFragment.title;
            case 2: return FrequentlyAskedQuestions.title;
            default: break;
        }
        // Any other position falls back to the superclass title.
        return super.getPageTitle(position);
    }
}
