package com.talriren.app.locationgeo;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the ids of the places saved for geofencing (ReportAccidentActivity hands them over); no
 * geofence is registered.
 */
public class Geofencing {

    private List<String> placeIds = new ArrayList<>();

    public Geofencing(Context context, GoogleApiClient client) {
    }

    public void updateGeofencesList(PlaceBuffer places) {
        placeIds.clear();
        if (places == null) return;
        for (Place place : places) {
            placeIds.add(place.getId());
        }
        places.release();
    }
}
