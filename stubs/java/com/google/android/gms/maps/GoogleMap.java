// Stand-in for Google Maps (Play services is absent here): keeps the markers and camera and lists
// them as lines of text in its MapFragment's view.
package com.google.android.gms.maps;

import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class GoogleMap {
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera;
    private LinearLayout list;

    GoogleMap() {
    }

    void attach(LinearLayout list) {
        this.list = list;
        render();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition(), options.getTitle());
        markers.add(marker);
        render();
        return marker;
    }

    /**
     * The camera is set at once. Unlike Google Maps, nothing is animated.
     */
    public void animateCamera(CameraUpdate update) {
        camera = update.position;
        render();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Unlike a drawn map, each change rebuilds the whole text list. While no list is attached,
     * markers and camera are only kept and are shown on the next attach.
     */
    private void render() {
        if (list == null) {
            return;
        }
        list.removeAllViews();
        String header = camera == null || camera.target == null ? "Map"
                : "Map centre " + format(camera.target) + String.format(Locale.US, " (zoom %.0f)", camera.zoom);
        addLine(header, 16);
        for (Marker marker : markers) {
            String place = marker.getPosition() == null ? "" : format(marker.getPosition());
            addLine(marker.getTitle() == null ? "Marker " + place : marker.getTitle() + " " + place, 14);
        }
    }

    private void addLine(String text, int sp) {
        TextView line = new TextView(list.getContext());
        line.setText(text);
        line.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                list.getResources().getDisplayMetrics());
        line.setPadding(0, pad, 0, pad);
        list.addView(line);
    }

    private static String format(LatLng latLng) {
        return String.format(Locale.US, "%.5f, %.5f", latLng.latitude, latLng.longitude);
    }
}
