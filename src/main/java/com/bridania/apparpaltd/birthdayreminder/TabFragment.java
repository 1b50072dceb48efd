/*
 * Hosts the home screen's three tabs in a ViewPager tied to a TabLayout. The pager adapter creates
 * the Upcoming, All and Add New fragments by position. instantiateItem stores the live Upcoming
 * and All instances in fields, including ones the child fragment manager restores, so callers
 * reach the fragments actually on screen. The addNewItemFlag argument picks the opening tab.
 * Activity results and permission answers that reach this parent are handed to every child.
 */
package com.bridania.apparpaltd.birthdayreminder;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The home screen's tabs: Upcoming, All and Add New. TabFragment() opens on Upcoming and
 * TabFragment(0) on the add form. The two list fields hold the live children that search filters.
 */
public class TabFragment extends Fragment {

    /**
     * Set only in instantiateItem, so each stays null until its page has been created.
     */
    UpcomingEventsFragment upcomingEventsFragment;
    ViewAllEventsFragment viewAllEventsFragment;

    private static final String[] TITLES = {"Upcoming", "All", "Add New"};

    public TabFragment() {
    }

    /**
     * The flag travels in the arguments, which are kept when the fragment is re-created, so the
     * choice of opening tab is not lost.
     */
    public TabFragment(int addNewItemFlag) {
        Bundle args = new Bundle();
        args.putInt("AddNewItemFlag", addNewItemFlag);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab, container, false);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);

        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // getItem runs only when the child fragment manager holds no fragment for a page;
                // otherwise the existing one is reused.
                if (position == 0) {
                    return new UpcomingEventsFragment();
                } else if (position == 1) {
                    return new ViewAllEventsFragment();
                }
                return new AddNewItemFragment();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // super returns either a new page from getItem or one the child fragment manager
                // already holds, so capturing it here covers both cases.
                Object fragment = super.instantiateItem(container, position);
                if (fragment instanceof UpcomingEventsFragment) {
                    upcomingEventsFragment = (UpcomingEventsFragment) fragment;
                } else if (fragment instanceof ViewAllEventsFragment) {
                    viewAllEventsFragment = (ViewAllEventsFragment) fragment;
                }
                return fragment;
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        // All three pages stay alive, so search reaches both lists from any tab.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);
        // A missing flag defaults to 1, so only an explicit 0 moves the pager to the third page,
        // index 2.
        if (getArguments() != null && getArguments().getInt("AddNewItemFlag", 1) == 0) {
            viewPager.setCurrentItem(2);
        }
        return view;
    }

    /**
     * AddNewItemFragment starts the contact picker and asks for the contacts permission through
     * this parent, so both answers are handed on to the children.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every child gets every answer, so each child has to check the request code itself.
        for (Fragment child : getChildFragmentManager().getFragments()) {
            child.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (Fragment child : getChildFragmentManager().getFragments()) {
            child.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
