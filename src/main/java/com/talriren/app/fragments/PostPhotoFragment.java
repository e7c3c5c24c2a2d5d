package com.talriren.app.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talriren.app.R;

/**
 * Shows the post photo layout
 */

public class PostPhotoFragment extends Fragment {
    /**
     * The framework recreates fragments through this no-argument constructor on restore, so any
     * state must come through arguments.
     */
    public PostPhotoFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_post_photo, container, false);
    }

}
