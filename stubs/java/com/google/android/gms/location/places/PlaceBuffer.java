// Stand-in for the Places API (Play services is absent here): the places found by id.
package com.google.android.gms.location.places;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class PlaceBuffer implements Iterable<Place> {
    private final List<Place> places;

    PlaceBuffer(List<Place> places) {
        this.places = new ArrayList<>(places);
    }

    @Override
    public Iterator<Place> iterator() {
        return places.iterator();
    }

    public void release() {
        places.clear();
    }
}
