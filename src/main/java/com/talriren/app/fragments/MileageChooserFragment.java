/*
 * Asks the user for the current and previous mileage readings and, once they pass validation,
 * starts the logbook service flow. The readings and a logbook flag go into shared static fields on
 * Constants, and two flags go into TinyDB storage. The next screen then depends on login state:
 * search results when a current car is set, the car list when it is not, or the login screen in
 * logbook mode for a signed-out user. The dialog fills the width, wraps its height and fades in.
 */
package com.talriren.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talriren.app.R;
import com.talriren.app.activities.CarListingActivity;
import com.talriren.app.activities.LoginActivity;
import com.talriren.app.activities.SearchResultActivity;
import com.talriren.app.utils.Constants;
import com.talriren.app.utils.GeneralUtil;
import com.talriren.app.utils.TinyDB;

import java.util.Objects;

public class MileageChooserFragment extends DialogFragment {

    private Button btnGetQuotes;
    private Activity activity;
    private TinyDB tinyDB;
    private EditText currentMileage, lastMileage;


    /**
     * The title is stored under the key title in the arguments bundle, which the framework keeps
     * across fragment recreation.
     */
    public static MileageChooserFragment newInstance(String title) {
        MileageChooserFragment mileageChooserFragment = new MileageChooserFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        mileageChooserFragment.setArguments(args);
        return mileageChooserFragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set in onStart because the dialog window exists by then, giving full width and a height
        // that fits the content.
        Objects.requireNonNull(getDialog().getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mileage_chooser, container);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getDialog() == null) return;
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogFadeAnimation;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        currentMileage = view.findViewById(R.id.btnCurrentMileage);
        lastMileage = view.findViewById(R.id.btnLastMileage);
        btnGetQuotes = view.findViewById(R.id.btnGetQuotation);
        // requireNonNull fails at once if the fragment is not attached; the activity is then
        // reused for toasts, transitions and TinyDB.
        activity = Objects.requireNonNull(getActivity());
        tinyDB = new TinyDB(activity);
        btnGetQuotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String currentMileageValue = currentMileage.getText().toString();
                String lastValue = lastMileage.getText().toString();
                boolean is_loggedIn = tinyDB.getBoolean("isLoggedIn");
                // The checks run in order and stop at the first failure: the current reading must
                // be present, then the previous reading, then the current must be strictly
                // greater. For example, 12000 against 11500 passes, while 11500 against 11500
                // shows the must-be-higher toast.
                if (GeneralUtil.isEmptyString(currentMileageValue)) {
                    Toast.makeText(activity,
                            R.string.please_give_mileage,
                            Toast.LENGTH_SHORT)
                            .show();
                } else if (GeneralUtil.isEmptyString(lastValue)) {
                    Toast.makeText(activity,
                            R.string.please_give_previous_mileage,
                            Toast.LENGTH_SHORT)
                            .show();
                } else if (Integer.parseInt(currentMileageValue) <= Integer.parseInt(lastValue)) {
                    Toast.makeText(activity,
                            R.string.current_must_be_higher,
                            Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // Only reached when all checks pass, so the shared mileage fields always hold
                    // a current value greater than the previous one.
                    Constants.currentMileage = currentMileageValue;
                    Constants.previousMileage = lastValue;
                    Constants.IS_LOGBOOK = true;
                    tinyDB.putBoolean("quotationAttrib", true);
                    tinyDB.putBoolean("searchAttrib", true);
                    // Marks the logbook service in the shared parent_ids list alongside the other
                    // stored search state.
                    Constants.parent_ids.add(String.valueOf(Constants.LOG_BOOK));
                    if (is_loggedIn) {
                        if (Constants.currentCar != null) {
                            // Copies the current car's make, model, year, body type and engine
                            // into the shared search fields before opening search results.
                            Constants.make = Constants.currentCar.getMake();
                            Constants.model = Constants.currentCar.getModel();
                            Constants.year = Constants.currentCar.getYear();
                            Constants.body = Constants.currentCar.getBodyType();
                            Constants.capacity = Constants.currentCar.getEngine();
                            startActivity(new Intent(activity, SearchResultActivity.class));
                            activity.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                        } else {
                            startActivity(new Intent(activity, CarListingActivity.class));
                            activity.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);

                        }
                    } else {
                        // Signed-out users are sent to login with the logbook mode extra, after
                        // the mileage values and flags above have already been stored.
                        startActivity(new Intent(activity, LoginActivity.class).putExtra("login_attribute", Constants.MODE_LOG_BOOK));
                        activity.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);

                    }
                    // The dialog closes only on the success path; after a validation toast it
                    // stays open with the values the user typed.
                    dismiss();
                }
            }
        });


    }
}
