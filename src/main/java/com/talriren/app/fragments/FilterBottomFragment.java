/*
 * Bottom-sheet dialog that shows how many services are selected and turns the shared
 * Constants.selectedServices list into request parameters for the host. setupDialog inflates the
 * content, attaches a callback that pushes a collapsed sheet back to expanded and dismisses on
 * hidden, and wires the buttons. Apply sends the comma-joined service ids plus the car fields when
 * a car is set. Continue sends the same data but requires a car, opening AddCarActivity when none
 * is set.
 */
package com.talriren.app.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talriren.app.R;
import com.talriren.app.activities.AddCarActivity;
import com.talriren.app.interfaces.OnFetchCompletedListener;
import com.talriren.app.models.Car;
import com.talriren.app.models.SubServiceItem;
import com.talriren.app.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FilterBottomFragment extends BottomSheetDialogFragment implements View.OnClickListener, OnFetchCompletedListener, ChooseCarFragment.OnCurrentCarSetListener {
    private LinearLayout progressBar;
    private ImageButton btnApply;
    private OnServicesUpdatedListener onServicesUpdatedListener;
    private Button btnContinue;
    /**
     * This is taken from the sheet container's layout params in setupDialog and cast inside the
     * callback to change the sheet state.
     */
    private CoordinatorLayout.Behavior behavior;
    private TextView tvCart;
    private Button btnAddMore;

    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            switch (newState) {
                case BottomSheetBehavior.STATE_DRAGGING:
                    break;
                case BottomSheetBehavior.STATE_SETTLING:
                    break;
                case BottomSheetBehavior.STATE_EXPANDED:
                    break;
                // Re-expanding on collapse stops the sheet from resting half open, so dragging
                // down either springs back or reaches hidden, which dismisses.
                case BottomSheetBehavior.STATE_COLLAPSED:
                    ((BottomSheetBehavior) behavior).setState(BottomSheetBehavior.STATE_EXPANDED);
                    break;
                case BottomSheetBehavior.STATE_HIDDEN:
                    dismiss();
                    break;
                default:
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };

    public static FilterBottomFragment getInstance() {
        return new FilterBottomFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement OnServicesUpdatedListener makes this cast throw a
        // ClassCastException when the fragment attaches.
        onServicesUpdatedListener = (OnServicesUpdatedListener) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.fragment_bottom_filter, null);
        dialog.setContentView(contentView);
        // The content's parent is the bottom-sheet container inside a CoordinatorLayout, so its
        // layout params carry the sheet behavior. The callback is attached only when that behavior
        // is a BottomSheetBehavior.
        behavior = ((CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams()).getBehavior();
        if (behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
            final Point point = new Point();
            getDialog().getWindow().getWindowManager().getDefaultDisplay().getSize(point);
        }
        initViews(contentView);
        btnApply.setOnClickListener(this);
        btnAddMore.setOnClickListener(this);
        btnContinue.setOnClickListener(this);
        tvCart.setOnClickListener(this);
    }

    private void initViews(View view) {
        progressBar = view.findViewById(R.id.pLoader);
        btnApply = view.findViewById(R.id.ibApply);
        btnContinue = view.findViewById(R.id.btnContinue);
        btnAddMore = view.findViewById(R.id.btnAddMore);
        tvCart = view.findViewById(R.id.tvCart);
        // The count is written once, when the views are built, so it shows the list size at the
        // moment the sheet opened.
        updateCart();
    }

    private void updateCart() {
        tvCart.setText(String.valueOf(Constants.selectedServices.size()));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The car's fields are sent only when a current car is set, as the search itself does.
            case R.id.ibApply:
                HashMap<String, String> params = new HashMap<>();
                List<String> serviceIds = new ArrayList<>();
                for (SubServiceItem item : Constants.selectedServices) {
                    serviceIds.add(item.getId());
                }
                // For example, ids "12" and "7" become "12,7", and an empty selection sends an
                // empty string.
                String ids = TextUtils.join(",", serviceIds);
                params.put("service_ids", ids);
                if (Constants.currentCar != null) {
                    params.put("make", Constants.currentCar.getMake());
                    params.put("model", Constants.currentCar.getModel());
                    params.put("year", Constants.currentCar.getYear());
                    params.put("engine_capacity_liter", Constants.currentCar.getEngine());
                }
                // The host is notified before the dialog is dismissed, and the listener field is
                // assumed non-null because onAttach set it.
                onServicesUpdatedListener.onServicesUpdated(params);
                getDialog().dismiss();
                break;
            case R.id.btnContinue:
                // With no car, Continue opens the add-car screen and leaves the sheet open. With a
                // car, it sends the same parameters Apply would.
                if (Constants.currentCar == null) {
                    Intent intent = new Intent(getActivity(), AddCarActivity.class);
                    intent.putExtra("add_car", true);
                    startActivity(intent);
                } else {
                    HashMap<String, String> params1 = new HashMap<>();
                    List<String> serviceIds1 = new ArrayList<>();
                    for (SubServiceItem item : Constants.selectedServices) {
                        serviceIds1.add(item.getId());
                    }
                    String ids1 = TextUtils.join(",", serviceIds1);
                    params1.put("service_ids", ids1);
                    params1.put("make", Constants.currentCar.getMake());
                    params1.put("model", Constants.currentCar.getModel());
                    params1.put("year", Constants.currentCar.getYear());
                    params1.put("engine_capacity_liter", Constants.currentCar.getEngine());
                    onServicesUpdatedListener.onServicesUpdated(params1);
                    getDialog().dismiss();
                }
        }
    }

    @Override
    public void onFetchCompleted(int code, String result, int action) {
        // Only the loader is hidden, and the result and code are not read.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onCurrentCarSet(Car car) {
    }

    /**
     * Hosts must implement both methods, and the clicks here call only onServicesUpdated.
     */
    public interface OnServicesUpdatedListener {
        void onServiceUpdated();

        void onServicesUpdated(HashMap<String, String> params);
    }
}
