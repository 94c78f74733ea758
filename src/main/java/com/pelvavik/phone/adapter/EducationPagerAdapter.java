package com.pelvavik.phone.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.s;
import android.support.v4.app.w;

import com.pelvavik.phone.fragment.EducationContentFragment_;

import java.util.List;

public class EducationPagerAdapter extends w {

    private List<EducationContentFragment_> fragments;
    private List<String> titles;


    public EducationPagerAdapter(s fm, List<EducationContentFragment_> fragments ,List<String> titles) {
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
        // The count comes from titles alone, so fragments must have at least as many entries as
        // titles.
        return titles.size();
    }

    @Override
    public CharSequence c(int position) {
        // Wraps the position onto titles; an empty titles list throws ArithmeticException.
        return titles.get(position % titles.size());
    }

}
