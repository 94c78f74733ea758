/*
 * Feeds play-file fragments to a ViewPager, one page for each position that has both a fragment
 * and a title.
 */
package com.pelvavik.phone.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelvavik.phone.fragment.EcPelvavikPlayFileFragment;

import java.util.List;

public class PlayFilePagerAdapter extends FragmentPagerAdapter {

    private List<EcPelvavikPlayFileFragment> fragments;
    private List<String> titles;

    public PlayFilePagerAdapter(FragmentManager fm, List<EcPelvavikPlayFileFragment> fragments,
                                List<String> titles) {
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
        // Taking the smaller size lets either list be longer without getItem or getPageTitle going
        // out of range: 3 titles and 2 fragments give 2 pages.
        return Math.min(titles.size(), fragments.size());
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions stay below the count, so the modulo never wraps; an empty titles list gives a
        // count of zero, so this is never reached in that case.
        return titles.get(position % titles.size());
    }

}
