/*
 * Runs a full-screen dialog where the user picks services in two steps: first a two-column grid of
 * top-level services from ConstantData.maintenanceServices, then a list of sub-services fetched
 * from the server into the same RecyclerView. Tapping a parent builds the request parameters,
 * makeSubServiceRequest adds the client token and starts the "GetCuisine" call, and
 * onFetchCompleted parses the reply into sub-service items. The picks live in the shared
 * Constants.selectedServices list. Toggling a sub-service edits that list and reports it to the
 * host, and so does Apply. Items already in the list are shown as selected whenever a sub-service
 * list loads.
 */
package com.talriren.app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talriren.app.R;
import com.talriren.app.activities.SearchResultActivity;
import com.talriren.app.adapters.ParentServiceAdapter;
import com.talriren.app.adapters.SubServiceAdapter;
import com.talriren.app.interfaces.OnFetchCompletedListener;
import com.talriren.app.models.ParentServiceModel;
import com.talriren.app.models.SubServiceItem;
import com.talriren.app.utils.AppUtils;
import com.talriren.app.utils.ConstantData;
import com.talriren.app.utils.Constants;
import com.talriren.app.utils.NetworkUtil;
import com.talriren.app.ws.TalrirenMapRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click, parent-item, fetch-result and sub-service-change listener, so
 * every callback of the two-step flow lands on this one instance.
 */
public class ChooseServiceFragment extends DialogFragment implements View.OnClickListener, ParentServiceAdapter.OnItemClickListener, OnFetchCompletedListener, SubServiceAdapter.OnSubServiceChangedListener {
    private RecyclerView rvServices;
    private ArrayList<ParentServiceModel> services;
    /**
     * This is set only when the host is SearchResultActivity and stays null otherwise, which is
     * why every call through it is guarded.
     */
    private OnServiceSelectedListener onServiceSelectedListener;
    private ImageButton ibClose, ibApply;
    private LinearLayout progressBar;
    /**
     * A new list is built on each successful fetch and replaces the previous one along with its
     * adapter.
     */
    private ArrayList<SubServiceItem> subServices;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The frameless style with a full Holo light theme makes the dialog cover the window
        // instead of showing as a small framed box.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host leaves the listener null, so selections still change
        // Constants.selectedServices but are never reported.
        if (context instanceof SearchResultActivity)
            onServiceSelectedListener = (OnServiceSelectedListener) context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The slide animation is set here because the dialog and its window already exist at this
        // point. requireNonNull throws a NullPointerException if the window is missing.
        Objects.requireNonNull(getDialog().getWindow()).getAttributes().windowAnimations = R.style.DialogSlideAnimation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choose_service, container, false);
        initViews(view);
        ibClose.setOnClickListener(this);
        ibApply.setOnClickListener(this);

        // The view always opens on the parent grid. setUpSubServices swaps the adapter later.
        setUpServices();

        return view;
    }

    private void initViews(View view) {
        ibClose = view.findViewById(R.id.ibClose);
        progressBar = view.findViewById(R.id.pLoader);
        rvServices = view.findViewById(R.id.rvServices);
        ibApply = view.findViewById(R.id.ibApply);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibApply:
                // Apply reports the shared list once more before closing. Close only dismisses,
                // although each toggle has already been reported as it happened.
                if (onServiceSelectedListener != null)
                    onServiceSelectedListener.onServiceSelected(Constants.selectedServices);
                getDialog().dismiss();
                break;
            case R.id.ibClose:
                getDialog().dismiss();
                break;
        }
    }

    private void makeSubServiceRequest(HashMap<String, String> params) {
        // The token is added into the caller's map, so the map passed in is changed.
        params.put("client_token", new AppUtils(getActivity()).getToken());
        Log.d("", params.keySet().toString());

        // Without a network nothing is sent and the loader stays hidden, so the parent grid
        // remains on screen.
        if (NetworkUtil.isNetworkAvailable(getActivity(), true)) {
            progressBar.setVisibility(View.VISIBLE);
            // The reply comes back through onFetchCompleted, tagged with TASK_GET_SUB_SERVICES.
            new TalrirenMapRequest(getActivity(), params, this, Constants.URL + "GetCuisine", Constants.TASK_GET_SUB_SERVICES).executeRequest("GetCuisine");
        }
    }

    @Override
    public void onSubServiceChanged(SubServiceItem subService, boolean isSelected) {
        // The toggle depends only on whether the id is already in the list, not on isSelected.
        // With [A, B], toggling B leaves [A], and toggling C then gives [A, C]. Only the first
        // matching entry is removed.
        boolean isFound = false;
        for (int i = 0; i < Constants.selectedServices.size(); i++) {
            if (subService.getId().equals(Constants.selectedServices.get(i).getId())) {
                Constants.selectedServices.remove(i);
                isFound = true;
                break;
            }
        }

        if (!isFound) Constants.selectedServices.add(subService);

        Log.d("FilterBottomFragment", "" + Constants.selectedServices.size());

        if (onServiceSelectedListener != null)
            onServiceSelectedListener.onServiceSelected(Constants.selectedServices);
    }

    private void setUpServices() {
        // This grid is the first step. OnParentItemClicked maps a tapped position back into the
        // same maintenanceServices list.
        ParentServiceAdapter adapter = new ParentServiceAdapter(ConstantData.maintenanceServices, this, getActivity());
        rvServices.setAdapter(adapter);
        rvServices.setLayoutManager(new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false));
        rvServices.setHasFixedSize(true);
        rvServices.setNestedScrollingEnabled(true);
    }

    private void setUpSubServices(JSONObject response) throws JSONException {
        subServices = new ArrayList<>();
        // A reply without "details" leaves the parent grid in place and the Apply button hidden.
        if (response.has("details")) {
            JSONArray details = response.getJSONArray("details");
            for (int i = 0; i < details.length(); i++) {
                JSONObject detailOjb = details.getJSONObject(i);
                SubServiceItem item = new SubServiceItem();
                item.setName(detailOjb.getString("cuisine_name"));
                item.setId(detailOjb.getString("cuisine_id"));
                // This match ignores case, while onSubServiceChanged compares ids exactly, so "a1"
                // shows as selected against "A1" but toggling it adds a second entry.
                for (SubServiceItem subItem : Constants.selectedServices) {
                    if (subItem.getId().equalsIgnoreCase(item.getId())) {
                        item.setSelected(true);
                        break;
                    }
                }
                subServices.add(item);
            }
            // The adapter is attached only after every item parsed, so a JSONException partway
            // through leaves the parent grid unchanged. Apply becomes visible only here.
            SubServiceAdapter adapter = new SubServiceAdapter(subServices, this);
            rvServices.setAdapter(adapter);
            rvServices.setLayoutManager(new LinearLayoutManager(getActivity()));
            rvServices.setHasFixedSize(true);
            rvServices.setNestedScrollingEnabled(true);
            ibApply.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void OnParentItemClicked(int position) {
        HashMap<String, String> params = new HashMap<>();
        // The parent's index field is sent as the parent id, turned into a string by concatenating
        // it with "".
        params.put("cuisine_parent_id", "" + ConstantData.maintenanceServices.get(position).index);
        makeSubServiceRequest(params);
    }

    @Override
    public void onFetchCompleted(int code, String result, int action) {
        // The fragment may have been detached while the request ran, and the UI calls below need
        // an activity.
        if (getActivity() == null) return;
        // The loader is hidden for every outcome, including a null result.
        progressBar.setVisibility(View.GONE);
        if (result != null) {
            switch (code) {
                case Constants.SUCCESS:
                    try {
                        // Malformed JSON, or an entry missing cuisine_name or cuisine_id, throws
                        // and shows the no_service_found toast.
                        setUpSubServices(new JSONObject(result));
                    } catch (JSONException e) {
                        Toast.makeText(getActivity(), R.string.no_service_found, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    break;
                // Codes other than SUCCESS and FAILURE, when the result is not null, show no
                // message.
                case Constants.FAILURE:
                    Toast.makeText(getActivity(), R.string.unknown_server_error, Toast.LENGTH_SHORT).show();
                    break;
            }
        } else {
            Toast.makeText(getActivity(), R.string.unknown_server_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The host receives Constants.selectedServices itself, so later toggles change the list it was
     * handed.
     */
    public interface OnServiceSelectedListener {
        void onServiceSelected(List<SubServiceItem> services);
    }

}
