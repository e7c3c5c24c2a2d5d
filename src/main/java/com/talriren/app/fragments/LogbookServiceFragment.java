/*
 * Shows a full-screen dialog that lists the names of the services in the shared
 * Constants.selectedServices list, with one button that closes it. onCreateView inflates the view
 * and wires the OK button. onViewCreated fills the list from that shared state. onStart and
 * onActivityCreated make the window fill the screen and give it a fade animation. Nothing is
 * fetched here, so what it shows depends wholly on what other screens put into
 * Constants.selectedServices before it opens.
 */
package com.talriren.app.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.talriren.app.R;
import com.talriren.app.adapters.SimpleTextAdapter;
import com.talriren.app.models.SubServiceItem;
import com.talriren.app.utils.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class LogbookServiceFragment extends DialogFragment {

    private static final String TAG = LogbookServiceFragment.class.getSimpleName();
    private RecyclerView rvServices;
    private Button btnOk;

    public static LogbookServiceFragment newInstance() {
        return (new LogbookServiceFragment());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.logbook_services_fragment, container, true);
        rvServices = view.findViewById(R.id.rvServices);
        btnOk = view.findViewById(R.id.btnOk);

        // Closing goes through getDialog(), which is only non-null while the fragment is shown as
        // a dialog.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getDialog() is null when the fragment is embedded rather than shown as a dialog, so the
        // fade animation is only set in the dialog case.
        if (getDialog() == null) return;
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogFadeAnimation;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null) return;
        // This runs in onStart because the dialog window exists by then; MATCH_PARENT in both
        // directions makes it cover the whole screen.
        Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With an empty selection no layout manager or adapter is set, so the list area stays
        // blank.
        if (Constants.selectedServices.size() > 0) {
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
            rvServices.setLayoutManager(layoutManager);
            List<String> serviceNames = new ArrayList<>();
            // Streams need API 24 (N), so older devices build the same name list with a plain
            // loop, keeping the same order.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                serviceNames =
                Constants.selectedServices
                        .stream()
                        .map(SubServiceItem::getName)
                        .collect(Collectors.toList());
            } else {
                for (SubServiceItem serviceItem : Constants.selectedServices) {
                    serviceNames.add(serviceItem.getName());
                }
            }
            rvServices.setAdapter(new SimpleTextAdapter(serviceNames));
        }
    }
}
