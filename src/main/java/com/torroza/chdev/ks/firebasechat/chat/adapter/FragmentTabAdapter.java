/*
 * Backs a ViewPager with fragments added in order through addFragment. Each fragment is paired
 * with a tab title at the same index. Page count, page fragment and page title are all read from
 * these two parallel lists.
 */
package com.torroza.chdev.ks.firebasechat.chat.adapter;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

public class FragmentTabAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public FragmentTabAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Position must be below getCount(); titles always has the same size as fragments.
        return titles.get(position);
    }

    public void addFragment(Fragment fragment, String title) {
        // Both lists grow together here, so index i in fragments always matches index i in titles.
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the same stored instance each time rather than creating a new fragment.
        return fragments.get(position);
    }
}
