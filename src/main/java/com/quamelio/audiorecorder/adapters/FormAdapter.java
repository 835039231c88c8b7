/*
 * Feeds the registration ViewPager one fresh ViewPagerFragment per page. Each fragment learns
 * which of the six pages it shows only from the "position" argument set in getItem.
 */
package com.quamelio.audiorecorder.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quamelio.audiorecorder.fragments.ViewPagerFragment;

/**
 * The six registration pages: age, gender, education, district, referral code and phone.
 */
public class FormAdapter extends FragmentPagerAdapter {
    private static final int PAGES = 6;

    public FormAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Positions run from 0 to PAGES - 1, so 0 to 5. Changing PAGES changes how many positions the
     * fragment is asked to render.
     */
    @Override
    public Fragment getItem(int position) {
        ViewPagerFragment fragment = new ViewPagerFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return PAGES;
    }
}
