/*
 * Shows, in a dialog that fills the window, a diagnosed problem text and the services already
 * chosen in Constants.selectedServices, with a submit action that leads on to a search.
 * newInstance stores the text in the arguments, and onViewCreated reads it back and fills either
 * the service list or a no-service layout. Submit stores two TinyDB flags. If Constants.currentCar
 * is set, it copies that car's fields into Constants and opens SearchResultActivity, otherwise it
 * opens CarListingActivity. This class extends the framework DialogFragment from android.app, not
 * the support one.
 */
package com.talriren.app.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.talriren.app.R;
import com.talriren.app.activities.CarListingActivity;
import com.talriren.app.activities.SearchResultActivity;
import com.talriren.app.adapters.SubServiceAdapter;
import com.talriren.app.utils.AppUtils;
import com.talriren.app.utils.Constants;
import com.talriren.app.utils.TinyDB;

public class FaultResultFragment extends DialogFragment {

    private static final String TAG = "FaultResultFragment";
    private RecyclerView rvServices;
    private TextView tvProblem;
    private Button btnSubmit;
    private TinyDB tinyDB;

    /**
     * The framework recreates fragments through this empty constructor, so any state must travel
     * in the arguments Bundle.
     */
    public FaultResultFragment() {
    }

    /**
     * For example, newInstance("engine overheating") produces arguments holding {"solution":
     * "engine overheating"}.
     */
    public static FaultResultFragment newInstance(String possibleProblem) {
        FaultResultFragment fragment = new FaultResultFragment();
        Bundle args = new Bundle();
        args.putString("solution", possibleProblem);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, Bundle savedInstanceState) {

        // The title bar is removed here, before the inflated content is placed in the dialog.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.selected_services_dialog, container, true);
        Log.d(TAG, TAG);
        tvProblem = view.findViewById(R.id.tvProblem);
        rvServices = view.findViewById(R.id.rvServices);
        btnSubmit = view.findViewById(R.id.btnSubmit);
        view.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Back presses and outside touches no longer close the dialog, so btnClose and leaving
        // through submit are the ways out.
        setCancelable(false);


        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        //Fragment shall take the available full screen
        Dialog d = getDialog();
        // super.onStart shows the dialog, so the size and white background are applied after
        // showing and cover the whole window.
        d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // solution stays null when no arguments were set, and that null is passed on to
        // capitalizeFirstLetters.
        String solution = null;
        if (getArguments() != null) {
            solution = getArguments().getString("solution");
        }
        tvProblem.setText(AppUtils.capitalizeFirstLetters(solution));
        tinyDB = new TinyDB(getActivity());

        // The layout branch is chosen once from the list size at view creation, and later changes
        // to the list do not switch it.
        if (Constants.selectedServices.size() > 0) {
            view.findViewById(R.id.tvNoServices).setVisibility(View.GONE);
            view.findViewById(R.id.titleLayout).setVisibility(View.VISIBLE);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            rvServices.setLayoutManager(mLayoutManager);
            rvServices.setHasFixedSize(true);
            // This adapter is built without a change listener, so the list is shown here but not
            // edited.
            SubServiceAdapter adapter = new SubServiceAdapter(Constants.selectedServices);
            rvServices.setAdapter(adapter);

            btnSubmit.setOnClickListener(v -> {
                // The size is checked again at click time because the shared list may have been
                // emptied since the view was built.
                if (Constants.selectedServices.size() > 0) {
                    tinyDB.putBoolean("quotationAttrib", true);
                    tinyDB.putBoolean("searchAttrib", false);
                    if (Constants.currentCar != null) {
                        Constants.make = Constants.currentCar.getMake();
                        Constants.model = Constants.currentCar.getModel();
                        Constants.year = Constants.currentCar.getYear();
                        Constants.capacity = Constants.currentCar.getEngine();
                        startActivity(new Intent(getActivity(), SearchResultActivity.class));
                    } else {
                        // Without a current car the user goes to car listing, and Constants.make,
                        // model, year and capacity keep whatever values they had before.
                        startActivity(new Intent(getActivity(), CarListingActivity.class));
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.choose_services, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // With no services, the problem text goes into a separate text view and submit is
            // hidden, leaving close as the only action.
            rvServices.setVisibility(View.GONE);
            view.findViewById(R.id.titleLayout).setVisibility(View.GONE);
            TextView textView = view.findViewById(R.id.tvProblemWithoutService);
            textView.setText(AppUtils.capitalizeFirstLetters(solution));
            view.findViewById(R.id.noServiceLayout).setVisibility(View.VISIBLE);
            btnSubmit.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
