package com.talriren.app.locationgeo.provider;

import android.net.Uri;

/**
 * Contract of the saved-places provider read by ReportAccidentActivity (column "placeID").
 */
public class PlaceContract {

    public static final class PlaceEntry {
        public static final Uri CONTENT_URI = Uri.parse("content://com.talriren.app/places");
    }
}
