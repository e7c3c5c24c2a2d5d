// Stand-in for Google Maps (Play services is absent here): a marker icon (the listing map draws none).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
