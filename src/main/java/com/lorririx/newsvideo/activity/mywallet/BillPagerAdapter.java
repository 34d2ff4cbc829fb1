/*
 * Pages a fixed set of bill fragments with matching tab titles: position i returns the i-th
 * fragment and the i-th title. The page count comes from the fragment list alone, so the title
 * list must be at least as long.
 */
package com.lorririx.newsvideo.activity.mywallet;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lorririx.newsvideo.common.base.BaseFragment;

import java.util.List;

public final class BillPagerAdapter extends FragmentPagerAdapter {
    private List<BaseFragment> fragments;
    private List<String> titles;
    private Context context;

    public BillPagerAdapter(FragmentManager fm, Context context, List<BaseFragment> fragments, List<String> titles) {
        super(fm);
        this.context = context;
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
