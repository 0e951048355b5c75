/*
 * Feeds a view pager with fragments and tab titles taken from a list of SearchFrag entries
 * supplied through setValue. Each entry becomes one page, in list order, and the indicator shows
 * no icons.
 */
package com.news.disclosenews.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.news.disclosenews.molde.SearchFrag;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;

public class SearchPagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

    private ArrayList<SearchFrag> infos;

    public SearchPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return infos.get(position).getFragment();
    }

    @Override
    public int getCount() {
        // A list that was never set counts as zero pages.
        return this.infos == null ? 0 : this.infos.size();
    }

    @Override
    public int getIconResId(int index) {
        // Returns 0 for every index, so no tab is given an icon resource.
        return 0;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return infos.get(position).getTitle();
    }

    public void setValue(ArrayList<SearchFrag> infos) {
        this.infos = infos;
    }

}
