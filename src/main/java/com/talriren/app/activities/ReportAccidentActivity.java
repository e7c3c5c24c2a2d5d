/*
 * Runs the screen where a user reports a car accident by choosing one of their cars, a location
 * from a place picker, photos and a verified phone number, and then submitting. onCreate applies
 * the saved layout direction and the phone verification badge, wires the click handlers, asks the
 * server for the client's cars and builds a self-managed API client for location and place data.
 * Both server calls go through TalrirenMapRequest with this activity as the listener, and
 * onFetchCompleted tells the replies apart by request id: the car-list task id or 22 for the
 * report. The chosen car is also kept in static Constants fields; OnItemClick writes them and
 * onResume reads them back into this activity's fields. Submitting checks the fields, encodes the
 * photos on a worker thread, posts them and reports the result through a progress notification
 * while a blocking dialog closes the screen.
 */
package com.talriren.app.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;
import com.gun0912.tedpicker.ImagePickerActivity;
import com.talriren.app.R;
import com.talriren.app.adapters.AccidentCarAdapter;
import com.talriren.app.adapters.SimpleImageAdapter;
import com.talriren.app.fcm.TalrirenNotificationManager;
import com.talriren.app.interfaces.OnFetchCompletedListener;
import com.talriren.app.locationgeo.Geofencing;
import com.talriren.app.locationgeo.provider.PlaceContract.PlaceEntry;
import com.talriren.app.models.Car;
import com.talriren.app.utils.AppUtils;
import com.talriren.app.utils.Constants;
import com.talriren.app.utils.GeneralUtil;
import com.talriren.app.utils.NetworkUtil;
import com.talriren.app.utils.TinyDB;
import com.talriren.app.ws.TalrirenMapRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ReportAccidentActivity extends AppCompatActivity
        implements OnFetchCompletedListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, AccidentCarAdapter.OnItemClickListener {

    /**
     * Logging tag taken from the runtime class, so a subclass would log under its own simple name.
     */
    private final String TAG = getClass().getSimpleName();
    /**
     * Request code for the camera and storage permission request; onRequestPermissionsResult
     * matches on it and, once both are granted, reopens the image picker.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 101;
    /**
     * Request code for ImagePickerActivity; its result replaces image_uris in onActivityResult.
     */
    private final static int INTENT_REQUEST_GET_IMAGES = 13;
    /**
     * The selected car's make, model, year and transmission sit here with engine. OnItemClick sets
     * them and onResume overwrites them from Constants. makeAccidentRequest requires make, model,
     * year and engine to be non-empty, and onFetchCompleted compares them against each listed car.
     */
    private String engine;
    private String model;
    private String year;
    private String transmission;
    Bitmap bitmap;
    Button add;
    String contact;

    /**
     * Base64 strings of the compressed photos, filled on the upload thread. The request sends the
     * list's toString(), so two images go out as one string of the form "[first, second]".
     */
    ArrayList<String> image_base64 = new ArrayList<>();
    private Button report;
    EditText phone;
    EditText car;
    EditText loc;
    EditText comments;
    /**
     * Comment text, read from the comments field when Report is tapped.
     */
    String details;
    /**
     * Request code for the PlacePicker launch, handled in onActivityResult.
     */
    private static final int PLACE_PICKER_REQUEST = 1;
    ImageView ivAddImage;
    /**
     * Read once in onCreate and used only by makeCarsRequest; the upload reads the token again
     * through AppUtils.
     */
    String clientToken;
    LinearLayout ploader;
    NotificationManager notificationManager;
    /**
     * First address line of the geocoded picked place. It is null until a place is picked or when
     * geocoding fails, and makeAccidentRequest refuses to submit while it is null or empty.
     */
    String placeExact = null;
    private String make;
    /**
     * Cars parsed from the GetCarClient reply. onFetchCompleted clears the list on every reply,
     * including the report reply.
     */
    private ArrayList<Car> caritems;
    private static final int NOTIFICATION_ID = 100;
    /**
     * Shared with Geofencing and used by refreshPlacesData; enableAutoManage ties its connection
     * to this activity's lifecycle.
     */
    private GoogleApiClient mClient;
    private Geofencing mGeofencing;
    private static final int PERMISSIONS_REQUEST_FINE_LOCATION = 111;
    /**
     * Paths returned by the image picker; each new pick replaces the whole list rather than adding
     * to it.
     */
    private ArrayList<Uri> image_uris;
    private RecyclerView rvSelectedImages;
    /**
     * Set from the picked place before geocoding runs. Because placeExact can only be non-empty
     * after a pick, a submitted report always carries real coordinates rather than "null,null".
     */
    Double latitude;
    Double longitude;
    private RecyclerView rvCars;
    private ExpandableLayout carsLayout;
    private Button btnVerify;
    private TinyDB tinyDB;
    private ImageView ivVerified;

    /**
     * Returns true only when both permissions are already granted. Otherwise it starts an
     * asynchronous request and returns false, and the answer arrives in onRequestPermissionsResult
     * under REQUEST_ID_MULTIPLE_PERMISSIONS.
     */
    public static boolean checkAndRequestPermissions(Activity context) {
        int storage=ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        int camera= ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);

        List<String> listPermissionsNeeded = new ArrayList<>();
        if (camera != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }
        if (storage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // Only the permissions still missing are requested, so granting one and refusing the other
        // leads to a request for just that one on the next tap.
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(context, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    /**
     * Wraps the base context with Calligraphy so that views inflated by this activity get the
     * library's font handling.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tinyDB = new TinyDB(getApplicationContext());
        // The language stored under "language" defaults to "en". Exactly "ar" gives right-to-left
        // layout and any other value gives left-to-right. This is set before setContentView.
        String lang = tinyDB.getString("language", "en");
        if(lang.equals("ar")) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }


        setContentView(R.layout.activity_accident);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.accident_assisatnce);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        image_uris = new ArrayList<>();
        Window window = getWindow();

        // Clearing translucent status and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is what lets
        // setStatusBarColor take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        ivAddImage = (ImageView) findViewById(R.id.addimage);
        btnVerify = (Button) findViewById(R.id.btnVerify);
        ivVerified = (ImageView) findViewById(R.id.ivVerified);
        ploader = (LinearLayout) findViewById(R.id.pLoader);
        loc = (EditText) findViewById(R.id.acc_location);
        car = (EditText) findViewById(R.id.acc_car);
        add = (Button) findViewById(R.id.car_add);
        rvSelectedImages = (RecyclerView) findViewById(R.id.rvSelectedImages);
        // The car list is collapsed before AddCarActivity opens, so it is closed when the user
        // comes back. Constants.PARAM_REPORT_ACCIDENT is passed as "return_parameter".
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseCarsLayout();
                Intent myIntent = new Intent(ReportAccidentActivity.this, AddCarActivity.class).putExtra("return_parameter", Constants.PARAM_REPORT_ACCIDENT);
                startActivity(myIntent);
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
            }
        });

        rvCars = (RecyclerView) findViewById(R.id.rvCars);
        carsLayout = (ExpandableLayout) findViewById(R.id.carsContainer);

        rvCars.setLayoutManager(new LinearLayoutManager(this));
        rvCars.setHasFixedSize(true);

        phone = (EditText) findViewById(R.id.phone);
        comments = (EditText) findViewById(R.id.coment);

        // The stored phone number and its verification flag drive the badge. onResume repeats this
        // so that a number verified in VerifyPhoneActivity shows as verified on return.
        phone.setText(tinyDB.getString("phone"));
        if(tinyDB.getBoolean("is_verified")) {
            btnVerify.setVisibility(View.GONE);
            ivVerified.setImageResource(R.drawable.verified);
        } else {
            btnVerify.setVisibility(View.VISIBLE);
            ivVerified.setImageResource(R.drawable.not_verified);
        }


        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A trimmed number that is empty or fails GeneralUtil.validatePhone gets an inline
                // error. Otherwise that trimmed number is passed to VerifyPhoneActivity as
                // "phone".
                String mobile = phone.getText().toString().trim();


                if (mobile.isEmpty() || !GeneralUtil.validatePhone(mobile)) {
                    phone.setError("Enter a valid mobile");
                    phone.requestFocus();
                } else {
                    Intent intent = new Intent(ReportAccidentActivity.this, VerifyPhoneActivity.class);
                    intent.putExtra("phone", mobile);
                    startActivity(intent);
                }
            }
        });

        AppUtils util = new AppUtils(getApplicationContext());
        clientToken = util.getToken();
        caritems = new ArrayList<>();

        // onResume sends this request again each time the screen comes to the foreground.
        makeCarsRequest();


        // Without fine-location permission a tap only requests it, and onRequestPermissionsResult
        // opens the picker if it is granted or finishes the activity if it is refused. With
        // permission, the picker opens directly, and any failure to build its intent is only
        // logged.
        loc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActivityCompat.checkSelfPermission(ReportAccidentActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ReportAccidentActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST_FINE_LOCATION);
                } else {
                    try {
                        PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
                        Intent intent = builder.build(ReportAccidentActivity.this);
                        startActivityForResult(intent, PLACE_PICKER_REQUEST);
                    } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                        Log.e(TAG, String.format("GooglePlayServices Not Available [%s]", e.getMessage()));
                    } catch (Exception e) {
                        Log.e(TAG, String.format("PlacePicker Exception: %s", e.getMessage()));
                    }
                }

            }
        });
        // Each tap toggles the list and binds a fresh adapter over the current caritems. When no
        // cars have loaded, the list still expands but no adapter is set.
        car.setOnClickListener(view -> {
            toggleCarsLayout();
            if(caritems.size() > 0) {
                AccidentCarAdapter adapter = new AccidentCarAdapter(caritems, this);
                rvCars.setAdapter(adapter);
            }
        });

        report = (Button) findViewById(R.id.report);

        // Submission needs the stored verified flag and the field's number to match the stored
        // number after trimming. For example, stored "0500000001" and field " 0500000001 " pass,
        // while editing the field to another number shows the toast and the verify button.
        report.setOnClickListener(view -> {
            details = comments.getText().toString();
            contact = phone.getText().toString();

            if(tinyDB.getBoolean("is_verified") && contact.trim().equals(tinyDB.getString("phone").trim())) {
                btnVerify.setVisibility(View.GONE);
                ivVerified.setImageResource(R.drawable.verified);
                makeAccidentRequest();
            } else {
                Toast.makeText(getApplicationContext(), "Please verify your mobile number", Toast.LENGTH_SHORT).show();
                btnVerify.setVisibility(View.VISIBLE);
                ivVerified.setImageResource(R.drawable.not_verified);
            }
        });


        // The picker opens here only if permissions are already held; otherwise it opens from
        // onRequestPermissionsResult after they are granted.
        ivAddImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkAndRequestPermissions(ReportAccidentActivity.this)) {
                    Intent i = new Intent(ReportAccidentActivity.this, ImagePickerActivity.class);
                    startActivityForResult(i, INTENT_REQUEST_GET_IMAGES);
                }
            }
        });


        // The client carries the location and place-data APIs. Through enableAutoManage it
        // connects and disconnects with this activity, and connection failures reach
        // onConnectionFailed. Its connection triggers refreshPlacesData in onConnected.
        mClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .addApi(Places.GEO_DATA_API)
                .enableAutoManage(this, this)
                .build();
        // Geofencing gets the same client that refreshPlacesData uses for its place lookups.
        mGeofencing = new Geofencing(this, mClient);


    }


    /**
     * Checks run in a fixed order: photos, make, model, year, engine, place and phone. The first
     * one that fails shows its toast and returns without sending. For example, with photos chosen
     * but no car, only the select_make message appears. The car and place checks run only once at
     * least one photo is chosen.
     */
    private void makeAccidentRequest() {

        if (image_uris.size() > 0) {
            if (make == null || make.equals("")) {
                Toast.makeText(getApplicationContext(), R.string.select_make, Toast.LENGTH_SHORT).show();
                return;
            } else {

                if (model == null || model.equals("")) {
                    Toast.makeText(getApplicationContext(), R.string.select_model, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    if (year == null || year.equals("")) {
                        Toast.makeText(getApplicationContext(), R.string.select_year, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        if (engine == null || engine.equals("")) {
                            Toast.makeText(getApplicationContext(), R.string.select_engine_capacity, Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            if (placeExact == null || placeExact.equals("")) {
                                Toast.makeText(getApplicationContext(), R.string.please_select_location, Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                if (contact == null || contact.equals("")) {
                                    Toast.makeText(getApplicationContext(), R.string.please_enter_phone, Toast.LENGTH_SHORT).show();
                                    return;
                                }

                            }
                        }

                    }


                }

            }

        } else {
            Toast.makeText(getApplicationContext(), R.string.choose_photos, Toast.LENGTH_SHORT).show();

            return;
        }
        // The loader is hidden again in onFetchCompleted.
        ploader.setVisibility(View.VISIBLE);


        Runnable uploadnow = new Runnable() {
            @Override
            public void run() {
                if (image_uris.size() != 0) {
                    for (int i = 0; i < image_uris.size(); i++) {
                        Log.d("BASE64>>", image_uris.get(i).toString());
                        String imageUri = "file://" + image_uris.get(i);
                        Uri uriImage = Uri.parse(imageUri);

                        try {
                            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uriImage);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        Bitmap reduced = GeneralUtil.compressImage(imageUri, getApplicationContext());
                        image_base64.add(GeneralUtil.bitMapToString(reduced));

                        Log.d("BASE64>>", image_base64.get(i));
                    }
                }
                // The token is read again here rather than taken from clientToken.
                AppUtils util = new AppUtils(getApplicationContext());
                String token = util.getToken();
                HashMap<String, String> params = new HashMap<>();
                params.put("client_token", token);
                params.put("contact_phone", contact);
                // The submitted number is saved as the stored phone before the request is sent.
                tinyDB.putString("phone", contact);
                params.put("location", placeExact);
                // The coordinates go out as "latitude,longitude", for example 24.7 and 46.6 become
                // "24.7,46.6".
                params.put("location_coordinates", latitude + "," + longitude);
                // A vehicle id is sent only when a current car has been set by OnItemClick or by
                // the car-list reply.
                if(Constants.currentCar != null)
                    params.put("client_vehicle_id", Constants.currentCar.getId());
                params.put("accident_details", details);
                params.put("accident_images", image_base64.toString());
                Log.d("Params", params.keySet().toString());

                // Request id 22 routes the server's reply to case 22 of onFetchCompleted. When
                // offline, nothing is sent and notification 100 is finished with the failure text.
                if (NetworkUtil.isNetworkAvailable(ReportAccidentActivity.this, true)) {
                    TalrirenMapRequest request = new TalrirenMapRequest
                            (ReportAccidentActivity.this, params, ReportAccidentActivity.this, Constants.URL + "AddAccidentDetails", 22);
                    request.executeRequest("AddAccidentDetails");
                } else {
                    TalrirenNotificationManager manager = new TalrirenNotificationManager(ReportAccidentActivity.this);
                    manager.finishNotificationProgress(100, "Upload Failed", "Your accident report is failed to upload. Please check your internet connection and try again soon.");
                }

            }
        };
        // Notification id 100 matches every later finishNotificationProgress call, so the same
        // progress notification is updated with the outcome.
        TalrirenNotificationManager manager = new TalrirenNotificationManager(ReportAccidentActivity.this);
        manager.showNotificationProgress(100, "Uploading photos to the server", "Accident Report");
        // A new cached thread pool is created for each submission, and the upload runs there off
        // the main thread.
        Executors.newCachedThreadPool().submit(uploadnow);

        // The dialog appears straight after the upload starts and cannot be cancelled. The outcome
        // is shown through the notification, not here. OK closes the dialog and finishes the
        // activity.
        Dialog dialog = new Dialog(ReportAccidentActivity.this);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.accidentreport_dialog);
        dialog.show();
        Button okay = (Button) dialog.findViewById(R.id.ok);
        okay.setOnClickListener(view -> {
            dialog.dismiss();
            finish();


        });

    }

    /**
     * The current permission state is checked again instead of reading grantResults. A missing
     * camera or storage permission finishes the whole activity. With both granted, the image
     * picker opens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS: {

                if (ContextCompat.checkSelfPermission(ReportAccidentActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), R.string.access_camera, Toast.LENGTH_SHORT).show();

                    finish();
                } else if (ContextCompat.checkSelfPermission(ReportAccidentActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), R.string.access_storage, Toast.LENGTH_SHORT).show();

                    finish();
                } else {
                    Intent i = new Intent(ReportAccidentActivity.this, ImagePickerActivity.class);
                    startActivityForResult(i, INTENT_REQUEST_GET_IMAGES);
                }
            }
            break;
            // A refused location permission also finishes the activity; a granted one opens the
            // place picker as the location field's tap does.
            case PERMISSIONS_REQUEST_FINE_LOCATION: {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), R.string.access_location, Toast.LENGTH_SHORT).show();

                    finish();
                } else {
                    try {
                        PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
                        Intent intent = builder.build(ReportAccidentActivity.this);
                        startActivityForResult(intent, PLACE_PICKER_REQUEST);
                    } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                        Log.e(TAG, String.format("GooglePlayServices Not Available [%s]", e.getMessage()));
                    } catch (Exception e) {
                        Log.e(TAG, String.format("PlacePicker Exception: %s", e.getMessage()));
                    }

                }
            }
        }

    }

    /**
     * Opens or closes the car list based on the layout's current state.
     */
    private void toggleCarsLayout() {
        if(carsLayout.isExpanded())
            collapseCarsLayout();
        else {
            expandCarsLayout();
        }
    }
    /**
     * The toolbar's up arrow closes this screen instead of navigating to a parent activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

    }


    private void expandCarsLayout() {
        carsLayout.expand();
    }
    private void collapseCarsLayout() {
        carsLayout.collapse();
    }

    /**
     * The two request codes are checked independently. A successful image pick replaces image_uris
     * and rebinds the thumbnail strip.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == INTENT_REQUEST_GET_IMAGES && resultCode == Activity.RESULT_OK) {
            image_uris = intent.getParcelableArrayListExtra("image_uris");
            loadImagesToView();
        }

        if (requestCode == PLACE_PICKER_REQUEST
                && resultCode == Activity.RESULT_OK) {

            // With no place returned, only a log entry is written, so latitude, longitude and
            // placeExact keep their earlier values.
            final Place place = PlacePicker.getPlace(this, intent);
            if (place == null) {
                Log.i(TAG, "No place selected");
                return;
            }

            final String placeID = place.getId();
            final String placecomment = String.format("Place: %s", place.getName());

            final String placeRName = String.format("Address: %s", place.getAddress());

            // The coordinates are stored before geocoding, so they are kept even when the address
            // lookup fails.
            LatLng latlng = place.getLatLng();
            latitude = latlng.latitude;
            longitude = latlng.longitude;

            Geocoder geocoder;
            List<Address> addresses;
            geocoder = new Geocoder(this);

            try {
                // Only one geocoder result is asked for, and only its first address line is kept
                // as placeExact. On IOException or no result, placeExact stays null, so no earlier
                // place's address is sent with these coordinates.
                placeExact = null;
                addresses = geocoder.getFromLocation(place.getLatLng().latitude, place.getLatLng().longitude, 1);
                if (addresses.size() > 0) {
                    String address = addresses.get(0).getAddressLine(0);
                    String city = addresses.get(0).getAddressLine(1);
                    String country = addresses.get(0).getAddressLine(2);
                    placeExact = address;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }


            // When geocoding gave nothing, placeExact is null and the location field is cleared.
            // Geofences are refreshed after every successful pick.
            loc.setText(placeExact);
            refreshPlacesData();
        }

    }


    /**
     * The thumbnails show in a horizontal list, and a new adapter is built over the current
     * image_uris each time.
     */
    private void loadImagesToView() {
        RecyclerView.LayoutManager layoutManager;
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,false);

        rvSelectedImages.setLayoutManager(layoutManager);

        SimpleImageAdapter adapter = new SimpleImageAdapter(image_uris);
        rvSelectedImages.setAdapter(adapter);
    }

    /**
     * Geofences are loaded once the API client connects, as well as after each place pick.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        refreshPlacesData();
        Log.i(TAG, "API Client Connection Successful!");
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i(TAG, "API Client Connection Suspended!");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.e(TAG, "API Client Connection Failed!");
    }


    /**
     * Reads the placeID column of every row in the local place provider and looks those ids up
     * through the places API. The returned buffer goes to mGeofencing.updateGeofencesList. A null
     * or empty cursor ends it early, after closing any cursor it has.
     */
    public void refreshPlacesData() {
        Uri uri = PlaceEntry.CONTENT_URI;
        Cursor data = getContentResolver().query(uri, null, null, null, null);

        if (data == null || data.getCount() == 0) {
            if (data != null) data.close();
            return;
        }

        List<String> placeIds = new ArrayList<>();

        while (data.moveToNext()) {

            placeIds.add(data.getString(data.getColumnIndex("placeID")));

        }
        data.close();
        Places.GeoDataApi.getPlaceById(mClient, placeIds.toArray(new String[placeIds.size()]))
                .setResultCallback(new ResultCallback<PlaceBuffer>() {
                    @Override
                    public void onResult(@NonNull PlaceBuffer places) {
                        mGeofencing.updateGeofencesList(places);
                    }
                });
    }

    /**
     * Sends a local broadcast with action "TAG_BROADCAST_RECIEVER" and a "success" extra. It is
     * called only after a successful report upload.
     */
    private void sendBroadcast(boolean result) {
        Log.d("BroadCast", "Sent");

        Intent broadCast = new Intent("TAG_BROADCAST_RECIEVER");
        broadCast.putExtra("success", result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadCast);

    }

    /**
     * Every reply clears caritems and hides the loader before the id is checked, so a report reply
     * also empties the car list.
     */
    @Override
    public void onFetchCompleted(int responseCode, String result, int id) {
        caritems.clear();
        ploader.setVisibility(View.GONE);
        Log.d(TAG, "Result : " + result);
        JSONObject jb = null;

        switch (id) {
            case Constants.TASK_CAR_LIST:
                try {
                    // If parsing fails, jb stays null, and the success branch below then adds no
                    // cars.
                    jb = new JSONObject(result);
                    String msg = jb.getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (result != null) {
                    // responseCode 0 is handled as success and 1 as a server error; other codes do
                    // nothing here.
                    switch (responseCode) {
                        case Constants.SUCCESS:
                            caritems.clear();

                            if (jb != null && jb.has("details")) {
                                try {
                                    // Each element must have all five keys. A missing key throws
                                    // JSONException, which stops the loop, and the cars added
                                    // before it are kept.
                                    JSONArray a = jb.getJSONArray("details");

                                    for (int k = 0; k < a.length(); k++) {
                                        Car c = new Car();
                                        JSONObject b = a.getJSONObject(k);
                                        c.setId(b.getString("client_vehicle_id"));
                                        c.setEngine(b.getString("engine_capacity_liter"));
                                        c.setMake(b.getString("make"));
                                        c.setModel(b.getString("model"));
                                        c.setYear(b.getString("car_production_year"));

                                        caritems.add(c);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                            if(caritems.size() > 0) {
                                // The first car becomes the default vehicle for the report, unless
                                // a listed car is the one shown (picked in OnItemClick or just
                                // added through AddCarActivity).
                                Constants.currentCar = caritems.get(0);
                                for (Car c : caritems) {
                                    if (c.getMake().equals(make) && c.getModel().equals(model)
                                            && c.getYear().equals(year) && c.getEngine().equals(engine)) {
                                        Constants.currentCar = c;
                                        break;
                                    }
                                }
                            }
                            break;
                        case Constants.FAILURE:
                            Toast.makeText(this, R.string.unknown_server_error, Toast.LENGTH_SHORT).show();

                            break;
                    }
                } else {
                    Toast.makeText(this, R.string.unknown_server_error, Toast.LENGTH_SHORT).show();

                }
                break;
            // A success reply whose body contains "Invalid client Token" finishes notification 100
            // as failed. Any other success finishes it as submitted and broadcasts true. A failure
            // code shows a toast and the failure notification.
            case 22:

                try {
                    jb = new JSONObject(result);
                    String msg = jb.getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (result != null) {
                    switch (responseCode) {
                        case Constants.SUCCESS:
                            if (result.contains("Invalid client Token")) {
                                TalrirenNotificationManager manager = new TalrirenNotificationManager(this);
                                manager.finishNotificationProgress(100, "Upload Failed", "Your accident report is failed to upload. Please check your internet connection and try again soon.");
                            } else {
                                TalrirenNotificationManager manager = new TalrirenNotificationManager(this);
                                manager.finishNotificationProgress(100, "Upload Finished", "Your accident report is submitted, You'll receive quotations soon.");
                                sendBroadcast(true);
                            }

                            break;
                        case Constants.FAILURE:
                            Toast.makeText(this, R.string.unknown_server_error, Toast.LENGTH_SHORT).show();
                            TalrirenNotificationManager manager = new TalrirenNotificationManager(this);
                            manager.finishNotificationProgress(100, "Upload Failed", "Your accident report is failed to upload. Please check your internet connection and try again soon.");

                            break;

                    }
                } else {
                    Toast.makeText(this, R.string.unknown_server_error, Toast.LENGTH_SHORT).show();

                }
                break;
        }


    }

    /**
     * Builds a notification on channel "my_channel_01" with id 1. Tapping it opens MainActivity
     * with its parent stack as the back stack, and FLAG_UPDATE_CURRENT refreshes the extras of an
     * existing PendingIntent.
     */
    private void showNotification(String message, String title) {


        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "my_channel_01" )
                .setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setContentTitle(title)
                .setContentText(message);

        Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(notificationIntent);
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(pendingIntent);
        NotificationManager manager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(1, builder.build());
    }

    /**
     * Sends the client token to GetCarClient under the car-list task id. The loader is shown first
     * and is hidden only by onFetchCompleted, so with no network it stays visible.
     */
    private void makeCarsRequest() {
        ploader.setVisibility(View.VISIBLE);
        HashMap<String, String> carMap = new HashMap<>();
        carMap.put("client_token", clientToken);
        Log.d("PARAMS>>", carMap.keySet().toString());

        if (NetworkUtil.isNetworkAvailable(ReportAccidentActivity.this, true)) {
            TalrirenMapRequest carsRequest = new TalrirenMapRequest
                    (ReportAccidentActivity.this, carMap, ReportAccidentActivity.this, Constants.URL + "GetCarClient", Constants.TASK_CAR_LIST);
            carsRequest.executeRequest("GetCarClient");
        }
    }

    /**
     * Copies the tapped car into both this activity's fields and the static Constants fields, so
     * onResume restores the same choice. The car is then marked as the current car and the list is
     * collapsed.
     */
    @Override
    public void OnItemClick(int position) {
        Car car1 = caritems.get(position);

        car.setText(car1.getMake() + " " + car1.getModel());

        Constants.make = make = car1.getMake();
        Constants.model = model = car1.getModel();
        Constants.capacity = engine = car1.getEngine();
        Constants.transmission = transmission = car1.getTransmission();
        Constants.year = year = car1.getYear();

        Constants.currentCar = car1;
        collapseCarsLayout();
    }

    /**
     * Refreshes the verification badge, reloads the car fields from Constants and requests the car
     * list again. The car field shows "make model engine" when Constants.make is non-empty and a
     * hint otherwise; this check needs Constants.make to be non-null.
     */
    @Override
    protected void onResume() {
        super.onResume();

        phone.setText(tinyDB.getString("phone"));
        if(tinyDB.getBoolean("is_verified")) {
            btnVerify.setVisibility(View.GONE);
            ivVerified.setImageResource(R.drawable.verified);
        } else {
            btnVerify.setVisibility(View.VISIBLE);
            ivVerified.setImageResource(R.drawable.not_verified);
        }

        make = "";
        model = "";
        engine = "";
        transmission = "";
        year = "";

        make = Constants.make;
        model = Constants.model;
        engine = Constants.capacity;
        transmission = Constants.transmission;
        year = Constants.year;

        makeCarsRequest();
        if (!Constants.make.equals("")) {


            car.setText(make + " " + model
                    + " " +  engine);
        } else {
            car.setHint("Choose your car");
        }
    }
}
