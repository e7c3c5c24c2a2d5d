/*
 * Frameless dialog with close, clear and apply buttons. Apply dismisses the dialog and passes the
 * host a map holding a single "details" entry. Close only dismisses. The host receives the map
 * through OnFilterAppliedListener, which onAttach casts the host to.
 */
package com.talriren.app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.talriren.app.R;

import java.util.HashMap;

public class FilterFragment extends DialogFragment implements View.OnClickListener {
    private Button btnClear, btnApply;
    private ImageButton ibClose;
    private OnFilterAppliedListener onFilterAppliedListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement OnFilterAppliedListener causes a ClassCastException when
        // the fragment attaches.
        onFilterAppliedListener = (OnFilterAppliedListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter, container, false);
        initViews(view);
        ibClose.setOnClickListener(this);
        btnClear.setOnClickListener(this);
        btnApply.setOnClickListener(this);
        return view;
    }

    private void initViews(View view) {
        ibClose = view.findViewById(R.id.ibClose);
        btnClear = view.findViewById(R.id.btnClear);
        btnApply = view.findViewById(R.id.btnApply);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnClear:
                break;
            case R.id.btnApply:
                // The dialog is dismissed before the listener runs, so the host handles the filter
                // after this dialog has started closing.
                getDialog().dismiss();
                HashMap<String, String> params = new HashMap<>();
                // The map always holds exactly this one fixed key and value, whatever the user did
                // in the dialog.
                params.put("details", "Details");
                onFilterAppliedListener.onFilterApplied(params);
                break;
            case R.id.ibClose:
                getDialog().dismiss();
                break;
        }
    }

    public interface OnFilterAppliedListener {
        void onFilterApplied(HashMap<String, String> params);
    }
}
