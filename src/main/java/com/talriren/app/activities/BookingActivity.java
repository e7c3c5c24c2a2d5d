/*
 * Supplies FragmentHostActivity with the bookings title and a new BookingFragment, which the host
 * adds only when the activity is first created.
 */
package com.talriren.app.activities;

import android.support.v4.app.Fragment;

import com.talriren.app.R;
import com.talriren.app.fragments.BookingFragment;

/**
 * Hosts BookingFragment, the current and past bookings.
 */
public class BookingActivity extends FragmentHostActivity {

    public BookingActivity() {
        super(R.string.title_bookings);
    }

    @Override
    protected Fragment newFragment() {
        return new BookingFragment();
    }
}
