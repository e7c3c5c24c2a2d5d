/*
 * Supplies the booking pager's pages: position 0 builds a CurrentBookingFragment and any other
 * position a BookingHistoryFragment. The page count is the tab count given at construction.
 */
package com.talriren.app.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.talriren.app.fragments.BookingHistoryFragment;
import com.talriren.app.fragments.CurrentBookingFragment;

/**
 * Pages of BookingFragment: 0 current bookings, 1 booking history. A new adapter builds new pages.
 */
public class BookingFragmentAdapter extends FragmentStatePagerAdapter {
    private int numOfTabs;

    public BookingFragmentAdapter(FragmentManager fm, int numOfTabs) {
        super(fm);
        this.numOfTabs = numOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new CurrentBookingFragment();
        }
        // Any position past 0 lands here, so with numOfTabs above 2 the extra pages are history
        // pages too.
        return new BookingHistoryFragment();
    }

    @Override
    public int getCount() {
        return numOfTabs;
    }
}
