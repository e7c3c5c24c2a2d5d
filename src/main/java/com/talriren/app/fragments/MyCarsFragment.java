/*
 * Shows the signed-in user's saved cars in a single-column list and keeps it in step with the
 * server. makeCarsRequest posts the client token, read once in onCreateView, to the GetCarClient
 * endpoint. onFetchCompleted parses the reply into the caritems list and binds a new adapter. The
 * list is fetched in onCreateView, on every onResume, and whenever the adapter reports a change
 * through onCarUpdated. Layout direction is right-to-left when the stored language is ar, and
 * left-to-right otherwise.
 */
package com.talriren.app.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talriren.app.R;
import com.talriren.app.adapters.MyCarsAdapter;
import com.talriren.app.interfaces.OnFetchCompletedListener;
import com.talriren.app.models.Car;
import com.talriren.app.utils.AppUtils;
import com.talriren.app.utils.Constants;
import com.talriren.app.utils.NetworkUtil;
import com.talriren.app.utils.TinyDB;
import com.talriren.app.views.itemdecaration.GridSpacingItemDecoration;
import com.talriren.app.ws.TalrirenMapRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * controls the my cars section listing the user's car items
 */

public class MyCarsFragment extends Fragment implements
        OnFetchCompletedListener, MyCarsAdapter.CarUpdatedListener {
    RecyclerView recyclerView;
    MyCarsAdapter servicelistAdapter;
    /**
     * This one list is reused across fetches and cleared at the start of each successful response,
     * so rows are replaced rather than appended; the adapter is given this same list.
     */
    List<Car> caritems = new ArrayList<>();
    private LinearLayout noContent;
    String clientToken;
    LinearLayout progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v;

        // Defaults to en when no language is stored, so only an explicit ar setting switches the
        // layout to right-to-left.
        if (new TinyDB(getActivity()).getString("language", "en").equals("ar")) {
            getActivity().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            getActivity().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        v = inflater.inflate(R.layout.mycars, container, false);
        noContent = v.findViewById(R.id.noContent);
        recyclerView = v.findViewById(R.id.cardList);
        progressBar = v.findViewById(R.id.pLoader);
        // A grid with one span behaves as a plain vertical list.
        GridLayoutManager layoutManager = new GridLayoutManager(
                getActivity(), 1);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, 10, true));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // Read only once here, so every later refresh, including those from onResume and
        // onCarUpdated, sends this same token.
        clientToken = new AppUtils(getActivity()).getToken();
        makeCarsRequest();
        return v;
    }

    private void makeCarsRequest() {
        // The loader is shown before the network check and hidden again straight away when
        // offline, so it never stays visible without a request in flight.
        progressBar.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("client_token", clientToken);
        Log.d("PARAMS>>", params.toString());
        if (NetworkUtil.isNetworkAvailable(getActivity(), true)) {
            // The fragment receives the result through onFetchCompleted, which handles it without
            // checking the request id.
            new TalrirenMapRequest(getActivity(), params, this, Constants.URL + "GetCarClient", 15).
                    executeRequest("GetCarClient");
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFetchCompleted(int responseType, String response, int requestId) {
        // Results that arrive after the fragment has detached are dropped before any view is
        // touched.
        if (getActivity() == null) return;
        progressBar.setVisibility(View.GONE);
        if (response != null) {
            switch (responseType) {
                case Constants.SUCCESS:
                    caritems.clear();
                    JSONObject jsonObject;
                    String msg = "";
                    try {
                        jsonObject = new JSONObject(response);
                        // msg is required, so a reply without it goes to the JSONException branch;
                        // a reply with msg but no details shows that text as a toast and binds no
                        // new adapter.
                        msg = jsonObject.getString("msg");
                        if (jsonObject.has("details")) {
                            JSONArray array = jsonObject.optJSONArray("details");
                            for (int i = 0; i < array.length(); i++) {
                                Car item = new Car();
                                JSONObject object = array.optJSONObject(i);
                                item.setId(object.optString("client_vehicle_id"));
                                item.setEngine(object.optString("engine_capacity_liter"));
                                item.setMake(object.optString("make"));
                                item.setModel(object.optString("model"));
                                item.setBodyType(object.optString("car_body"));
                                item.setYear(object.optString("year"));
                                caritems.add(item);
                            }

                            // An empty details array shows the no-content view while still binding
                            // an adapter with no rows.
                            if (caritems.size() <= 0) {
                                noContent.setVisibility(View.VISIBLE);
                            } else {
                                noContent.setVisibility(View.GONE);
                            }

                            servicelistAdapter = new MyCarsAdapter(getActivity(), caritems, this);
                            recyclerView.setAdapter(servicelistAdapter);
                        } else {
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    break;
                case Constants.FAILURE:
                    Toast.makeText(getActivity(), R.string.unknown_server_error, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }

        } else {
            Toast.makeText(getActivity(), R.string.unknown_server_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume () {
        super.onResume();
        makeCarsRequest();
    }

    @Override
    public void onCarUpdated() {
        // Called by the adapter after a car is changed, so the list is fetched again rather than
        // edited in place.
        makeCarsRequest();
    }
}
