/*
 * Gives FragmentHostActivity the messages title and, through newFragment, a MessagesFragment to
 * show.
 */
package com.talriren.app.activities;

import android.support.v4.app.Fragment;

import com.talriren.app.R;
import com.talriren.app.fragments.MessagesFragment;

/**
 * Hosts MessagesFragment, the list of message threads.
 */
public class MessagesActivity extends FragmentHostActivity {

    public MessagesActivity() {
        super(R.string.title_messages);
    }

    @Override
    protected Fragment newFragment() {
        // A new fragment instance is built on each call.
        return new MessagesFragment();
    }
}
