package com.talriren.app.activities;

import android.support.v4.app.Fragment;

import com.talriren.app.R;
import com.talriren.app.fragments.ProfileFragment;

/**
 * Hosts ProfileFragment, the signed-in user's name and picture over the My cars and Settings tabs.
 */
public class MyAccountActivity extends FragmentHostActivity {

    public MyAccountActivity() {
        super(R.string.title_my_account);
    }

    @Override
    protected Fragment newFragment() {
        return new ProfileFragment();
    }
}
