// Stand-in for the Places API (Play services is absent here): looks places up by id among those
// picked in PlacePickerStandInActivity.
package com.google.android.gms.location.places;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.location.places.ui.PlacePickerStandInActivity;

import java.util.ArrayList;
import java.util.List;

public final class GeoDataApi {
    GeoDataApi() {
    }

    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        SharedPreferences prefs = client.getContext()
                .getSharedPreferences(PlacePickerStandInActivity.PREFS, Context.MODE_PRIVATE);
        List<Place> found = new ArrayList<>();
        for (String id : placeIds) {
            // Only ids stored by the picker are found; others are skipped, not looked up online.
            String json = prefs.getString(id, null);
            if (json != null) {
                found.add(PlacePickerStandInActivity.parse(json));
            }
        }
        return new PendingResult<>(new PlaceBuffer(found));
    }
}
