// Stand-in for the Places API (Play services is absent here): the places found by id.
package com.google.android.gms.location.places;

import java.util.ArrayList;
import java.util.List;

public final class PlaceBuffer {
    private final List<Place> places;

    PlaceBuffer(List<Place> places) {
        this.places = new ArrayList<>(places);
    }

    public void release() {
        places.clear();
    }
}
