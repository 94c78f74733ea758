package com.pelvavik.phone.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.s;
import android.support.v4.app.w;

import com.pelvavik.phone.fragment.EcPelvavikPlayFileFragment;

import java.util.List;

public class PlayFilePagerAdapter extends w {

    private List<EcPelvavikPlayFileFragment> fragments;
    private List<String> titles;

    public PlayFilePagerAdapter(s fm, List<EcPelvavikPlayFileFragment> fragments,
                                List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment a(int position) {
        return fragments.get(position);
    }

    @Override
    public int b() {
        // The smaller of the two sizes, so every position below it is valid in both lists.
        return Math.min(titles.size(), fragments.size());
    }

    @Override
    public CharSequence c(int position) {
        // The modulo wraps the position onto titles, for example position 4 with 3 titles gives
        // index 1; an empty titles list throws ArithmeticException.
        return titles.get(position % titles.size());
    }

}
