// Stand-in for the Places API's place picker screen (Play services is absent here): takes a place
// name and coordinates, keeps the place for look-ups by id and returns it.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

public class PlacePickerStandInActivity extends Activity {
    public static final int ID_NAME = 1;
    public static final int ID_LATITUDE = 2;
    public static final int ID_LONGITUDE = 3;
    public static final int ID_OK = 4;
    public static final String PREFS = "stand_in_places";
    static final String EXTRA_PLACE = "place";

    private EditText name;
    private EditText latitude;
    private EditText longitude;

    public static Place parse(String json) {
        try {
            JSONObject o = new JSONObject(json);
            return new Place(o.getString("id"), o.getString("name"), o.getString("address"),
                    new LatLng(o.getDouble("latitude"), o.getDouble("longitude")));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(this);
        title.setText("Pick a place");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        root.addView(title);

        int number = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
        name = field(root, ID_NAME, "Place name", InputType.TYPE_CLASS_TEXT);
        latitude = field(root, ID_LATITUDE, "Latitude", number);
        longitude = field(root, ID_LONGITUDE, "Longitude", number);

        Button ok = new Button(this);
        ok.setId(ID_OK);
        ok.setText("OK");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithPlace();
            }
        });
        root.addView(ok);
        setContentView(root);
    }

    private EditText field(LinearLayout root, int id, String hint, int inputType) {
        EditText field = new EditText(this);
        field.setId(id);
        field.setHint(hint);
        field.setInputType(inputType);
        root.addView(field);
        return field;
    }

    private Double read(EditText field, double limit) {
        try {
            double value = Double.parseDouble(field.getText().toString().trim());
            if (Math.abs(value) <= limit) {
                return value;
            }
        } catch (NumberFormatException ignored) {
        }
        field.setError("Enter a number from -" + (int) limit + " to " + (int) limit);
        return null;
    }

    private void finishWithPlace() {
        String placeName = name.getText().toString().trim();
        if (placeName.isEmpty()) {
            name.setError("Enter a place name");
            return;
        }
        Double lat = read(latitude, 90);
        Double lng = read(longitude, 180);
        if (lat == null || lng == null) {
            return;
        }
        String address = "";
        try {
            // The address comes from the platform Geocoder rather than from the Places service.
            // With no geocoder result, a null first address line or an IOException, the place
            // keeps an empty address.
            List<Address> found = new Geocoder(this).getFromLocation(lat, lng, 1);
            if (found != null && !found.isEmpty() && found.get(0).getAddressLine(0) != null) {
                address = found.get(0).getAddressLine(0);
            }
        } catch (IOException ignored) {
        }
        // Ids are random UUIDs, not Google place ids, so the Places API cannot resolve them. The
        // pick is kept in PREFS under that id instead.
        String id = UUID.randomUUID().toString();
        String json;
        try {
            json = new JSONObject().put("id", id).put("name", placeName).put("address", address)
                    .put("latitude", lat).put("longitude", lng).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        getSharedPreferences(PREFS, MODE_PRIVATE).edit().putString(id, json).apply();
        // The place goes back as JSON in the EXTRA_PLACE extra, which parse reads, rather than as
        // Play services' own place data.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_PLACE, json));
        finish();
    }
}
