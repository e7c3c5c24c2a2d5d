// Stand-in for the Places API's place picker (Play services is absent here): opens PlacePickerStandInActivity.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;

public final class PlacePicker {
    private PlacePicker() {
    }

    public static Place getPlace(Context context, Intent intent) {
        String json = intent == null ? null : intent.getStringExtra(PlacePickerStandInActivity.EXTRA_PLACE);
        return json == null ? null : PlacePickerStandInActivity.parse(json);
    }

    public static class IntentBuilder {
        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            // Never throws here; Play services throws when it is missing or needs an update.
            return new Intent(activity, PlacePickerStandInActivity.class);
        }
    }
}
