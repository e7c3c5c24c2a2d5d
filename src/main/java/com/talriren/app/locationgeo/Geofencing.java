package com.talriren.app.locationgeo;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.PlaceBuffer;

/**
 * Takes the places saved for geofencing (ReportAccidentActivity hands them over) and releases
 * them; no geofence is registered.
 */
public class Geofencing {

    public Geofencing(Context context, GoogleApiClient client) {
    }

    public void updateGeofencesList(PlaceBuffer places) {
        if (places != null) places.release();
    }
}
