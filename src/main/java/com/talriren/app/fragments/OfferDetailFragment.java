/*
 * Shows a frameless, slide-in dialog listing sub-services and passes the user's choice back to the
 * hosting search screen. setUpSubServices turns a server reply into SubServiceItem rows, marking
 * each one whose id is in the shared Constants.selectedServices list, then reveals the apply
 * button. Apply passes Constants.selectedServices itself to the OnServiceSelectedListener, so the
 * selection lives in that shared list; close only dismisses. The listener is set only when the
 * host is a SearchResultActivity, which the cast then requires to implement the interface.
 */
package com.talriren.app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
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
import com.talriren.app.adapters.SubServiceAdapter;
import com.talriren.app.interfaces.OnFetchCompletedListener;
import com.talriren.app.models.SubServiceItem;
import com.talriren.app.utils.AppUtils;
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
 * Handles the part of offer details and controls the appearance of selected services
 */

public class OfferDetailFragment extends DialogFragment implements
        View.OnClickListener, OnFetchCompletedListener {

    private ImageButton ibClose, ibApply;
    private RecyclerView rvServices;
    private ArrayList<SubServiceItem> subServices;
    private LinearLayout progressBar;

    /**
     * Stays null when the host is any other activity, in which case an apply click only dismisses
     * the dialog.
     */
    private OnServiceSelectedListener onServiceSelectedListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no frame and the light Holo theme, the dialog draws only the fragment's own layout.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SearchResultActivity)
            onServiceSelectedListener = (OnServiceSelectedListener) context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The slide animation is set on the window attributes here, after the dialog has been
        // created.
        Objects.requireNonNull(getDialog().getWindow()).getAttributes().windowAnimations = R.style.DialogSlideAnimation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_offer_details, container, false);
        initViews(v);
        ibClose.setOnClickListener(this);
        ibApply.setOnClickListener(this);
        return v;
    }

    private void initViews(View view){
        ibClose = view.findViewById(R.id.ibClose);
        progressBar = view.findViewById(R.id.pLoader);
        rvServices = view.findViewById(R.id.rvServices);
        ibApply = view.findViewById(R.id.ibApply);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId){
            case R.id.ibClose:
                getDialog().dismiss();
                break;
            case R.id.ibApply:
                if (onServiceSelectedListener != null) {
                    onServiceSelectedListener.onServiceSelected(Constants.selectedServices);
                }
                getDialog().dismiss();
                break;
        }
    }

    /**
     * Adds the client token to the caller's map in place, then asks the GetCuisine endpoint for
     * the list when the network is available. The reply returns through onFetchCompleted tagged
     * TASK_GET_SUB_SERVICES.
     */
    private void makeSubServiceRequest(HashMap<String, String> params) {
        params.put("client_token", new AppUtils(getActivity()).getToken());
        Log.d("", params.keySet().toString());
        if (NetworkUtil.isNetworkAvailable(getActivity(), true)) {
            progressBar.setVisibility(View.VISIBLE);
            new TalrirenMapRequest(getActivity(), params, this, Constants.URL + "GetCuisine", Constants.TASK_GET_SUB_SERVICES).
                    executeRequest("GetCuisine");

        }
    }

    private void setUpSubServices(JSONObject jsonObject) throws JSONException {
        subServices = new ArrayList<>();
        // Without a details key nothing is bound, and the apply button stays as it was inflated.
        if (jsonObject.has("details")) {
            JSONArray jsonArray = jsonObject.getJSONArray("details");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);

                SubServiceItem item = new SubServiceItem();
                item.setName(object.getString("cuisine_name"));
                item.setId(object.getString("cuisine_id"));
                // Ids are compared ignoring case, so a saved id of AB12 marks a fetched ab12 as
                // selected; the loop stops at the first match.
                for (SubServiceItem item1 : Constants.selectedServices) {
                    if (item1.getId().equalsIgnoreCase(item.getId())) {
                        item.setSelected(true);
                        break;
                    }
                }

                subServices.add(item);
            }
            // Each call binds a fresh adapter over a new list, replacing any rows shown earlier.
            rvServices.setAdapter(new SubServiceAdapter(subServices, null));
            rvServices.setLayoutManager(new LinearLayoutManager(getActivity()));
            rvServices.setHasFixedSize(true);
            rvServices.setNestedScrollingEnabled(true);
            // The apply button appears only after a list has been bound from a reply with details.
            ibApply.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onFetchCompleted(int responseType, String response, int requestId) {
        // Replies that arrive after the fragment has detached are dropped before any view is
        // touched.
        if (getActivity() == null) return;
        progressBar.setVisibility(View.GONE);

        if (response != null) {

            switch (responseType) {
                case Constants.SUCCESS:
                    try {
                        setUpSubServices(new JSONObject(response));
                    } catch (JSONException e) {
                        // Any parse error, including a details element without cuisine_name or
                        // cuisine_id, is reported to the user as no service found.
                        Toast.makeText(getActivity(), R.string.no_service_found, Toast.LENGTH_SHORT).show();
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

    public interface OnServiceSelectedListener {
        void onServiceSelected(List<SubServiceItem> selectedSubServices);
    }
}
