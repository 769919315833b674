/*
 * Hosts the tab bar and pager of the main screen: onCreateView reads the "FAVORITE" argument,
 * attaches a TabsPagerAdapter built on the child fragment manager, and links the TabLayout to the
 * pager. The adapter creates each tab's fragment and passes favoriteOnly on to it in a "FAVORITE"
 * argument, and it also decides how many tabs there are and their titles.
 */
package com.draritro.appshortcutscreator;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MainTabsFragment extends Fragment {

    TabsPagerAdapter pagerAdapter;
    boolean favoriteOnly = false;


    public MainTabsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.defaultlayout, container, false);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        if (getArguments() != null) {
            favoriteOnly = getArguments().getBoolean("FAVORITE", false);
        }
        ViewPager mViewPager = (ViewPager) view.findViewById(R.id.pager);
        // The adapter uses this fragment's child fragment manager, so the tab fragments go with
        // it and a new home or favourites screen builds its own tabs.
        pagerAdapter = new TabsPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(mViewPager);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public class TabsPagerAdapter extends FragmentPagerAdapter {

        public TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            Bundle args = new Bundle();
            // Every tab fragment receives the same favoriteOnly value under "FAVORITE", which each
            // of them reads in onCreateView.
            args.putBoolean("FAVORITE", favoriteOnly);
            switch (position) {
                case 0:
                    fragment = new AppGridFragment();
                    fragment.setArguments(args);
                    return fragment;
                case 1:
                    fragment = new AppListFragment();
                    fragment.setArguments(args);
                    return fragment;

                case 2:


                    // With favoriteOnly the third tab shows saved shortcuts in a grid; otherwise
                    // it shows ActivityListFragment.
                    if (favoriteOnly) {
                        fragment = new ShortcutGridFragment();
                    } else {
                        fragment = new ActivityListFragment();
                    }
                    fragment.setArguments(args);
                    return fragment;

                default:
                    break;
            }
            // Positions past 2 get no fragment.
            return null;
        }

        @Override
        public int getCount() {
            // On Android O and later only the first two tabs exist, so position 2 is never
            // requested there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                return 2;
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    String tabTitle0 = getString(R.string.txt_installedapps);
                    // Titles longer than 15 characters are cut to their first 13; a 20-character
                    // title shows 13 characters, while one of 14 or 15 stays whole.
                    if (tabTitle0.length() > 15)
                        tabTitle0 = tabTitle0.substring(0, 13);
                    return tabTitle0;
                case 1:
                    String tabTitle1 = getString(R.string.txt_allActivities);
                    if (tabTitle1.length() > 15)
                        tabTitle1 = tabTitle1.substring(0, 13);
                    return tabTitle1;
                case 2:
                    // The third title is a fixed English string rather than a resource.
                    return "Shortcuts";
            }
            return "";
        }
    }

}
