package com.zalderex.track.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The tabs of a screen: each fragment with the title its tab shows, in the order added.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private static long adapters;
    private final long adapter = ++adapters;

    /**
     * screen names the screen the tabs belong to ("history").
     */
    public ViewPagerAdapter(FragmentManager fragmentManager, String screen) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * The fragment manager finds tabs by this id, so each adapter gets its own: a new query's tabs
     * are not taken for the previous query's.
     */
    @Override
    public long getItemId(int position) {
        return (adapter << 8) + position;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
