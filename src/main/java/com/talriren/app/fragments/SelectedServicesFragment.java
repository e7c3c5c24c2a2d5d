/*
 * Shows the services held in the shared Constants.selectedServices list as a full-screen dialog,
 * with Close, Clear and Apply actions. Clear and Apply dismiss the dialog and then notify the host
 * activity through FilterBottomFragment.OnServicesUpdatedListener, while Close only dismisses. The
 * list is used directly, so clearing it here also empties it for every other reader.
 */
package com.talriren.app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.talriren.app.R;
import com.talriren.app.adapters.SubServiceAdapter;
import com.talriren.app.utils.Constants;

public class SelectedServicesFragment extends DialogFragment implements View.OnClickListener {
    private RecyclerView rvServices;
    private ImageButton ibClose;
    private Button btnClear, btnApply;
    private FilterBottomFragment.OnServicesUpdatedListener onServicesUpdatedListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is built; STYLE_NO_FRAME with a
        // Holo Light theme gives an undecorated dialog.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnServicesUpdatedListener, or this cast throws
        // ClassCastException on attach.
        onServicesUpdatedListener = (FilterBottomFragment.OnServicesUpdatedListener) context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the slide animation style on the dialog window's attributes.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogSlideAnimation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_selected_services, container, false);
        initViews(v);
        ibClose.setOnClickListener(this);
        btnClear.setOnClickListener(this);
        btnApply.setOnClickListener(this);
        rvServices.setAdapter(new SubServiceAdapter(Constants.selectedServices));
        rvServices.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvServices.setHasFixedSize(true);
        rvServices.setNestedScrollingEnabled(true);
        return v;
    }

    private void initViews(View v) {
        ibClose = v.findViewById(R.id.ibClose);
        btnClear = v.findViewById(R.id.btnClear);
        btnApply = v.findViewById(R.id.btnApply);
        rvServices = v.findViewById(R.id.rvServices);
        // Visibility is decided once, when the view is built: an empty list hides the list and the
        // Clear/Apply container and shows the empty message instead, and later changes to the list
        // do not re-run this.
        if (Constants.selectedServices.size() > 0) {
            rvServices.setVisibility(View.VISIBLE);
            v.findViewById(R.id.noContent).setVisibility(View.GONE);
            v.findViewById(R.id.actionContainer).setVisibility(View.VISIBLE);
        } else {
            rvServices.setVisibility(View.GONE);
            v.findViewById(R.id.noContent).setVisibility(View.VISIBLE);
            v.findViewById(R.id.actionContainer).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibClose:
                getDialog().dismiss();
                break;
            case R.id.btnClear:
                // The shared list is cleared before the listener is called, so the listener sees
                // an empty selection.
                Constants.selectedServices.clear();
                getDialog().dismiss();
                onServicesUpdatedListener.onServiceUpdated();
                break;
            case R.id.btnApply:
                // Apply leaves the list as it is and only asks the host to refresh.
                getDialog().dismiss();
                onServicesUpdatedListener.onServiceUpdated();
                break;
        }
    }
}
