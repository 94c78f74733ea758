/*
 * Feeds education content fragments to a ViewPager, one page per title, with each page's tab title
 * taken from the titles list.
 */
package com.pelvavik.phone.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelvavik.phone.fragment.EducationContentFragment_;

import java.util.List;

public class EducationPagerAdapter extends FragmentPagerAdapter {

    private List<EducationContentFragment_> fragments;
    private List<String> titles;


    public EducationPagerAdapter(FragmentManager fm, List<EducationContentFragment_> fragments ,List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The page count comes from titles, so fragments needs at least as many entries as titles,
        // or getItem throws for the last pages.
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions stay below the title count, so the modulo returns them unchanged: with 3
        // titles, position 2 gives titles.get(2).
        return titles.get(position % titles.size());
    }

}
