/*
 * Shows the booking screen as two tabs, current bookings and booking history, in a ViewPager. The
 * bookings are held in the static lists booking_current and booking_history, which
 * BookingHistoryFragment reads. Each onResume and each "TAG_BROADCAST_RECIEVER" broadcast clears
 * both lists and calls makeBookingRequest, which posts the client token to GetUserBookings. The
 * reply arrives in onFetchCompleted, which splits rows by status, sorts both lists and gives the
 * pager a new adapter built from the refilled data.
 */
package com.talriren.app.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talriren.app.R;
import com.talriren.app.adapters.BookingFragmentAdapter;
import com.talriren.app.interfaces.OnFetchCompletedListener;
import com.talriren.app.models.BookingModel;
import com.talriren.app.utils.AppUtils;
import com.talriren.app.utils.Constants;
import com.talriren.app.utils.NetworkUtil;
import com.talriren.app.ws.TalrirenMapRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingFragment extends Fragment implements OnFetchCompletedListener {
    private final String TAG = this.getClass().getSimpleName();
    /**
     * These lists are static and so shared by every instance and by the tab fragments. They are
     * empty between each clear and the arrival of the server reply.
     */
    public static List<BookingModel> booking_history = new ArrayList<>();
    public static List<BookingModel> booking_current = new ArrayList<>();
    private LinearLayout progressBar;
    private String clientToken;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private BookingFragmentAdapter adapter;


/**
 * One receiver object is kept per fragment, because unregisterReceiver in onDestroyView must
 * receive the same instance that was registered.
 */
private BroadcastReceiver bookingsUpdateReciever = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Registered only while the view exists (onCreateView to onDestroyView), so the fragment
        // is attached to its activity here.
        Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("BroadCast", "Recieved");
                // The lists are emptied before the request, so anything that reads them before the
                // reply sees no bookings.
                booking_current.clear();
                booking_history.clear();
                makeBookingRequest();
            }
        });
    }
};

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_booking, container, false);
        booking_current.clear();
        booking_history.clear();
        // Listens for the action the FCM service broadcasts when push_mode is not 1, 2 or 3, until
        // onDestroyView.
        LocalBroadcastManager.getInstance(Objects.requireNonNull(getActivity())).registerReceiver(bookingsUpdateReciever,
                new IntentFilter("TAG_BROADCAST_RECIEVER"));
        progressBar = view.findViewById(R.id.pLoader);
        // The client token is read once per view creation and sent with every booking request from
        // this view.
        clientToken = new AppUtils(getActivity()).getToken();
        tabLayout = view.findViewById(R.id.tabs);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.current_booking));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.booking_history));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        viewPager = view.findViewById(R.id.bookingViewpager);

        adapter = new BookingFragmentAdapter
                (getChildFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // This listener and the tab listener below keep the selected tab and the visible page in
        // step, whichever one the user moves.
        viewPager.addOnPageChangeListener(new TabLayout
                .TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This matches the registration in onCreateView. requireNonNull throws
        // NullPointerException if the fragment is no longer attached to an activity.
        LocalBroadcastManager.getInstance(Objects.requireNonNull(getActivity())).unregisterReceiver(bookingsUpdateReciever);
    }

    @Override
    public void onResume() {
        super.onResume();
        booking_current.clear();
        booking_history.clear();
        // Bookings are fetched again on every resume, including when the user returns to this
        // screen.
        makeBookingRequest();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public void onPause() {
        super.onPause();
        // Every CurrentBookingFragment child is removed when the screen pauses. commit() schedules
        // the removal instead of running it immediately.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof CurrentBookingFragment) {
                getChildFragmentManager().beginTransaction().remove(fragment).commit();
            }
        }
    }

    private void makeBookingRequest() {
        // The loader is hidden in onFetchCompleted, or at once when offline and no request is made.
        progressBar.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<>();
        params.put("client_token", clientToken);
        Log.d("PARAMS>>", params.toString());
        if (NetworkUtil.isNetworkAvailable(getActivity(), true))
            new TalrirenMapRequest(getActivity(), params, this, Constants.URL + "GetUserBookings", 15).executeRequest("GetUserBookings");
        else
            progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onFetchCompleted(int statusCode, String response, int flag) {
        // The loader is hidden first, so it goes away for every outcome, including a null
        // response.
        progressBar.setVisibility(View.GONE);
        if (response != null) {
            switch (statusCode) {
                case Constants.SUCCESS:
                    String msg = "";
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getString throws JSONException when "msg" is absent. The catch then
                        // shows a toast with the empty message.
                        msg = jsonObject.getString("msg");
                        if (jsonObject.has("details")) {


                            // Clearing again here means a second overlapping reply, for example
                            // one from a resume plus one from a broadcast, replaces the lists
                            // instead of appending duplicates.
                            booking_history.clear();
                            booking_current.clear();
                            JSONArray jsonArray = jsonObject.getJSONArray("details");

                            for (int i = 0; i < jsonArray.length(); i++) {

                                BookingModel bookingModel = new BookingModel();
                                JSONObject row = jsonArray.getJSONObject(i);
                                String strDate = row.getString("appointment_date");
                                AppUtils.getDefaultDate(strDate);
                                Calendar.getInstance().getTime();

                                bookingModel.setBooking_id(row.getString("booking_id"));
                                bookingModel.setMerchant_id(row.getString("merchant_id"));
                                bookingModel.setDate_booking(row.getString("appointment_date"));
                                bookingModel.setMerchant_name(row.getString("merchant_name"));
                                bookingModel.setEmail(row.getString("email"));
                                bookingModel.setMobile(row.getString("mobile"));
                                bookingModel.setBooking_notes(row.getString("booking_notes"));
                                bookingModel.setServices(row.getString("services"));
                                bookingModel.setStatus(row.getString("status"));
                                bookingModel.setDate_created(row.getString("date_created"));
                                // Only date_modified uses optString, so a missing value becomes
                                // "". A missing key read with getString throws and drops the whole
                                // list, leaving the lists partly filled.
                                bookingModel.setLastUpdated(AppUtils.getDefaultDate(row.optString("date_modified")));

                                // "finished" is compared case-insensitively and "rejected"
                                // exactly. For example, "Finished" goes to history, while
                                // "Rejected" goes to current.
                                if (bookingModel.getStatus().equalsIgnoreCase("finished") || row.getString("status").equals("rejected")) {
                                    booking_history.add(bookingModel);
                                } else
                                    booking_current.add(bookingModel);
                            }
                            // The order comes from BookingModel's own compareTo.
                            Collections.sort(booking_current);//Current
                            Collections.sort(booking_history);//Old
                            // A new adapter is built instead of reusing the old one, so the pager
                            // creates its tab pages again from the refilled lists.
                            if (getActivity() != null)
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter = new BookingFragmentAdapter(getChildFragmentManager(),
                                                tabLayout.getTabCount());
                                        viewPager.setAdapter(adapter);
                                    }
                                });

                            // When this runs on the UI thread, runOnUiThread has already run the
                            // Runnable, so this call reaches the new adapter; on another thread it
                            // reaches the old one.
                            adapter.notifyDataSetChanged();
                        } else {
                            if (getActivity() != null)
                                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    break;
                // Status codes other than SUCCESS and FAILURE show nothing.
                case Constants.FAILURE:
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), R.string.unknown_server_error, Toast.LENGTH_SHORT).show();
                    break;

            }
        } else {
            if (getActivity() != null)
                Toast.makeText(getActivity(), R.string.unknown_server_error, Toast.LENGTH_SHORT).show();
        }
    }

}
