/*
 * Builds the profile screen. It reads the saved name and picture url from TinyDB and shows the
 * picture through Picasso, or a default drawable when there is none. It then attaches a two-page
 * pager to the tab strip; the pages are child fragments that FragmentPagerAdapter asks getItem for
 * only when the pager first needs them.
 */
package com.talriren.app.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.talriren.app.R;
import com.talriren.app.utils.TinyDB;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The signed-in user's name and picture over two tabs: My cars and Settings.
 */
public class ProfileFragment extends Fragment {
    private CircleImageView ivProfileImage;
    private TextView tvName;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile, container, false);
        ivProfileImage = v.findViewById(R.id.ivProfileImage);
        tvName = v.findViewById(R.id.tvName);
        tabLayout = v.findViewById(R.id.tabs);
        viewPager = v.findViewById(R.id.profileViewpager);

        // Reads the "name" and "profile_image" keys that AppUtils.storeSession writes at sign-in.
        TinyDB tinyDB = new TinyDB(getActivity());
        tvName.setText(tinyDB.getString("name"));
        String image = tinyDB.getString("profile_image");
        // Social sign-in may store the text "null" for a missing picture.
        if (!image.isEmpty() && !image.equals("null")) {
            // The placeholder fills the circle while the download is under way.
            Picasso.get().load(image).placeholder(R.drawable.profile_bg).into(ivProfileImage);
        } else {
            ivProfileImage.setImageResource(R.drawable.profile_bg);
        }

        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than to the activity's.
        viewPager.setAdapter(new ProfilePagerAdapter(getChildFragmentManager()));
        // setupWithViewPager makes one tab per page and takes each tab's text from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        return v;
    }

    private class ProfilePagerAdapter extends FragmentPagerAdapter {

        ProfilePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 maps to the cars page and every other position to settings; getCount
            // limits the positions to 0 and 1.
            if (position == 0) {
                return new MyCarsFragment();
            }
            return new SettingsFragment();
        }

        @Override
        public int getCount() {
            // Must stay in step with getItem and getPageTitle, which each tell apart only two
            // pages.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 0 ? R.string.tab_my_cars : R.string.tab_settings);
        }
    }
}
