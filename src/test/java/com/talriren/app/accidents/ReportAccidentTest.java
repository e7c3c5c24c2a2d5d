/*
 * Drives the accident-report screen end to end under Robolectric against the test backend. Each
 * test seeds a client and cars, then steps through the listing, report, phone-verification,
 * add-car and picker activities, building each from the intent the previous screen started. It
 * then reads the filed report back from the backend. The helpers at the end fill one report field
 * each by running a picker activity and passing its result back through receiveResult, so they
 * need a report screen that has finished loading. The geocoder shadow named in the configuration
 * supplies the address text that the location assertions expect.
 */
package com.talriren.app.accidents;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.gms.location.places.ui.PlacePickerStandInActivity;
import com.gun0912.tedpicker.ImagePickerActivity;
import com.talriren.app.R;
import com.talriren.app.TestBackend;
import com.talriren.app.Views;
import com.talriren.app.activities.AccidentListingActivity;
import com.talriren.app.activities.AddCarActivity;
import com.talriren.app.activities.ReportAccidentActivity;
import com.talriren.app.activities.VerifyPhoneActivity;
import com.talriren.app.utils.AppUtils;
import com.talriren.app.utils.Constants;
import com.talriren.app.utils.TinyDB;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static com.talriren.app.accidents.AccidentSteps.notification;
import static com.talriren.app.Views.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AccidentSteps.DeviceGeocoder.class)
public class ReportAccidentTest {
    private Application app;
    /**
     * TinyDB over the test application, used to preset the stored phone and its verified flag
     * before a report screen is built.
     */
    private TinyDB tinyDB;

    @Before
    public void setUp() {
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        tinyDB = new TinyDB(app);
        // Camera, storage and fine-location permissions are granted before any activity starts, so
        // the photo and place flows run without asking for them.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void reportFromTheListUploadsPhotoShownCarPlaceAndVerifiedPhone() throws Exception {
        // The returned token is the one every backend call below uses to add cars and read
        // reports.
        String token = AccidentSteps.client();
        TestBackend.addCar(token, "Toyota", "Corolla", "2016", "1.6", "Sedan");
        TestBackend.addCar(token, "Nissan", "Altima", "2018", "2.5", "Sedan");
        ActivityController<AccidentListingActivity> list = Robolectric.buildActivity(AccidentListingActivity.class).setup();
        // The listing is used only once it shows its empty state, which also shows the new client
        // has no reports yet.
        TestBackend.waitFor(() -> list.get().findViewById(R.id.noContent).getVisibility() == View.VISIBLE);
        list.get().findViewById(R.id.addaccident).performClick();
        Intent toReport = shadowOf(list.get()).getNextStartedActivity();
        // The listing is paused while the report screen runs and resumed at the end, so that it
        // reloads and shows the new report.
        list.pause();

        ActivityController<ReportAccidentActivity> controller = Robolectric.buildActivity(ReportAccidentActivity.class, toReport).setup();
        ReportAccidentActivity report = controller.get();
        loaded(report);
        pickPhoto(report);
        // One item in the selected-images list confirms the picker's result reached the report
        // screen.
        assertEquals(1, ((RecyclerView) report.findViewById(R.id.rvSelectedImages)).getAdapter().getItemCount());
        pickCar(report, "Nissan");
        assertEquals("Nissan Altima", text(report, R.id.acc_car));

        ((EditText) report.findViewById(R.id.phone)).setText("0501234567");
        report.findViewById(R.id.btnVerify).performClick();
        Intent toVerify = shadowOf(report).getNextStartedActivity();
        // The report screen is paused while VerifyPhoneActivity runs; resuming it afterwards makes
        // it reread the stored phone, which then shows in international form with Verify hidden.
        controller.pause();
        ActivityController<VerifyPhoneActivity> verify = Robolectric.buildActivity(VerifyPhoneActivity.class, toVerify).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) verify.get().findViewById(R.id.etCode)).setText(AccidentSteps.smsCode());
        verify.get().findViewById(R.id.btnVerify).performClick();
        TestBackend.waitFor(() -> verify.get().isFinishing());
        controller.resume();
        loaded(report);
        assertEquals("+971501234567", text(report, R.id.phone));
        assertEquals(View.GONE, report.findViewById(R.id.btnVerify).getVisibility());

        pickPlace(report);
        // The address text comes from the geocoder shadow, not from the place name typed in
        // pickPlace, while the stored coordinates stay as typed, "25.2,55.27".
        assertEquals("Street at 25.20, 55.27, Dubai", text(report, R.id.acc_location));
        ((EditText) report.findViewById(R.id.coment)).setText("Hit from behind at the lights");
        report.findViewById(R.id.report).performClick();
        // The upload notification is already up right after Report is tapped, before the
        // confirmation dialog is dismissed.
        assertEquals("Uploading photos to the server: Accident Report", notification(100));
        Dialog sent = ShadowDialog.getLatestDialog();
        sent.findViewById(R.id.ok).performClick();
        assertTrue(report.isFinishing());
        list.resume();

        // The upload goes on after the report screen has finished; its notification must read
        // "Upload Finished" before the list and backend are checked.
        TestBackend.waitFor(() -> notification(100).startsWith("Upload Finished"));
        RecyclerView rows = list.get().findViewById(R.id.accident_recycler);
        TestBackend.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        JSONArray reports = TestBackend.post("api/GetAccidentList", "client_token", token).getJSONArray("details");
        // The first id from the list endpoint is used to fetch the full record, whose fields must
        // match every value entered on the screen.
        JSONObject filed = AccidentSteps.details(token, reports.getJSONObject(0).getString("id"));
        assertEquals("Nissan Altima", filed.getString("make") + " " + filed.getString("model"));
        assertEquals("+971501234567", filed.getString("contact_phone"));
        assertEquals("Street at 25.20, 55.27, Dubai", filed.getString("location"));
        assertEquals("25.2,55.27", filed.getString("location_coordinates"));
        assertEquals("Hit from behind at the lights", filed.getString("accident_details"));
        assertEquals(1, filed.getJSONArray("accident_images").length());
    }

    @Test
    public void reportRefusesEachMissingItemWithItsMessageInOrder() throws Exception {
        // Only the account is seeded, so every item the form checks starts out missing.
        AccidentSteps.client();
        tinyDB.putString("phone", "+971501234567");
        tinyDB.putBoolean("is_verified", false);
        ActivityController<ReportAccidentActivity> controller = Robolectric.buildActivity(ReportAccidentActivity.class).setup();
        ReportAccidentActivity report = controller.get();
        loaded(report);
        // A stored number marked unverified is refused first, before any other field is checked.
        assertRefused(report, "Please verify your mobile number");
        tinyDB.putBoolean("is_verified", true);
        ((EditText) report.findViewById(R.id.phone)).setText("+971509999999");
        // With the flag set but a different number typed into the field, the form still asks for
        // verification.
        assertRefused(report, "Please verify your mobile number");

        // After the stored number is emptied and the screen is paused and resumed, the next
        // refusal is about photos; the missing phone is reported only last.
        tinyDB.putString("phone", "");
        controller.pause().resume();
        assertRefused(report, app.getString(R.string.choose_photos));
        pickPhoto(report);
        assertRefused(report, app.getString(R.string.select_make));
        // Constants.make and the fields after it are static; each pause and resume makes the
        // screen pick up the new value, so the next refusal names the following field.
        Constants.make = "Toyota";
        controller.pause().resume();
        assertRefused(report, app.getString(R.string.select_model));
        Constants.model = "Corolla";
        controller.pause().resume();
        assertRefused(report, app.getString(R.string.select_year));
        Constants.year = "2016";
        controller.pause().resume();
        assertRefused(report, app.getString(R.string.select_engine_capacity));
        Constants.capacity = "1.6";
        controller.pause().resume();
        assertRefused(report, app.getString(R.string.please_select_location));
        pickPlace(report);
        assertRefused(report, app.getString(R.string.please_enter_phone));
        // An empty notification text shows that no refused tap started an upload.
        assertEquals("", notification(100));
    }

    @Test
    public void aCarAddedThroughAddCarIsTheCarReported() throws Exception {
        String token = AccidentSteps.client();
        TestBackend.addCar(token, "Toyota", "Corolla", "2016", "1.6", "Sedan");
        tinyDB.putString("phone", "+971501234567");
        tinyDB.putBoolean("is_verified", true);
        ActivityController<ReportAccidentActivity> controller = Robolectric.buildActivity(ReportAccidentActivity.class).setup();
        ReportAccidentActivity report = controller.get();
        loaded(report);
        report.findViewById(R.id.car_add).performClick();
        Intent toAddCar = shadowOf(report).getNextStartedActivity();
        // The add-car screen must be started with return_parameter 2.
        assertEquals(2, toAddCar.getIntExtra("return_parameter", 0));
        controller.pause();

        AddCarActivity addCar = Robolectric.buildActivity(AddCarActivity.class, toAddCar).setup().get();
        // Each choose call waits for that field's list to arrive from the backend before picking.
        choose(addCar, R.id.btnMake, "Nissan");
        choose(addCar, R.id.btnModel, "Altima");
        choose(addCar, R.id.btnYear, "2018");
        choose(addCar, R.id.btnEngine, "2.5");
        addCar.findViewById(R.id.getquote).performClick();
        TestBackend.waitFor(addCar::isFinishing);
        controller.resume();
        loaded(report);
        // The car added here replaces the seeded Toyota as the reported car and is shown with its
        // engine size, while the filed record carries its year.
        assertEquals("Nissan Altima 2.5", text(report, R.id.acc_car));

        pickPhoto(report);
        pickPlace(report);
        report.findViewById(R.id.report).performClick();
        TestBackend.waitFor(() -> notification(100).startsWith("Upload Finished"));
        String id = TestBackend.post("api/GetAccidentList", "client_token", token).getJSONArray("details")
                .getJSONObject(0).getString("id");
        JSONObject filed = AccidentSteps.details(token, id);
        assertEquals("Nissan Altima 2018", filed.getString("make") + " " + filed.getString("model") + " " + filed.getString("year"));
    }

    @Test
    public void uploadRefusedForTheSessionEndsInUploadFailedAndNoReport() throws Exception {
        String token = AccidentSteps.client();
        TestBackend.addCar(token, "Toyota", "Corolla", "2016", "1.6", "Sedan");
        tinyDB.putString("phone", "+971501234567");
        tinyDB.putBoolean("is_verified", true);
        ReportAccidentActivity report = Robolectric.buildActivity(ReportAccidentActivity.class).setup().get();
        loaded(report);
        pickPhoto(report);
        pickCar(report, "Toyota");
        pickPlace(report);
        // The session token is replaced only after the screen has loaded, so the form fills
        // normally and only the upload is refused.
        new AppUtils(app).setToken("expired-session");
        report.findViewById(R.id.report).performClick();

        TestBackend.waitFor(() -> notification(100).startsWith("Upload Failed"));
        // No report is filed under the real token, so the refused upload left nothing behind.
        assertEquals(0, TestBackend.post("api/GetAccidentList", "client_token", token).getJSONArray("details").length());
    }

    /**
     * Waits for the loader to hide, then drains the main looper, so views set by posted callbacks
     * hold their final values before they are read.
     */
    private static void loaded(Activity report) {
        TestBackend.waitFor(() -> report.findViewById(R.id.pLoader).getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertRefused(Activity report, String message) {
        // Clearing earlier toasts makes a click that shows no toast fail the assertion instead of
        // matching a stale message.
        ShadowToast.reset();
        report.findViewById(R.id.report).performClick();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    /** Puts a photo in the pictures folder and picks it in the photo picker. */
    private static void pickPhoto(Activity report) throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // A 64 by 48 JPEG is written at quality 90 so the picker has an image to list; repeated
        // calls overwrite the same crash.jpg.
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "crash.jpg"))) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        report.findViewById(R.id.addimage).performClick();
        ShadowActivity.IntentForResult toPicker = shadowOf(report).getNextStartedActivityForResult();
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, toPicker.intent).setup().get();
        View root = picker.findViewById(android.R.id.content);
        // The first row of the picker's list is checked, and the first Button that Views.find
        // returns under its content view confirms the choice.
        Views.find(root, ListView.class).setItemChecked(0, true);
        Views.find(root, Button.class).performClick();
        // The picker's result code and intent go back to the report screen as the answer to the
        // request it started, the route a real picker result takes.
        shadowOf(report).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * Starts the place picker from the location field, enters the name and the coordinates 25.2
     * and 55.27, confirms, and returns the result to the report screen.
     */
    private static void pickPlace(Activity report) {
        report.findViewById(R.id.acc_location).performClick();
        ShadowActivity.IntentForResult toPicker = shadowOf(report).getNextStartedActivityForResult();
        PlacePickerStandInActivity picker = Robolectric.buildActivity(PlacePickerStandInActivity.class, toPicker.intent).setup().get();
        ((EditText) picker.findViewById(PlacePickerStandInActivity.ID_NAME)).setText("Crossing");
        ((EditText) picker.findViewById(PlacePickerStandInActivity.ID_LATITUDE)).setText("25.2");
        ((EditText) picker.findViewById(PlacePickerStandInActivity.ID_LONGITUDE)).setText("55.27");
        picker.findViewById(PlacePickerStandInActivity.ID_OK).performClick();
        shadowOf(report).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * Opens the car list and clicks the first row whose texts begin with the given make; throws
     * AssertionError if no row does.
     */
    private static void pickCar(Activity report, String make) {
        report.findViewById(R.id.acc_car).performClick();
        for (View row : Views.rows(report.findViewById(R.id.rvCars))) {
            // Requiring '|' right after the make stops a longer first text that only begins with
            // the make from matching.
            if (Views.allTexts(row).startsWith(make + "|")) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no car " + make);
    }

    /** Opens the choice behind the field of AddCarActivity once its list has come, and picks the item. */
    private static void choose(Activity addCar, int field, String item) {
        // The click is repeated inside waitFor until a dialog other than the previous latest one
        // appears, since the field opens no list until its data has come from the backend.
        TestBackend.waitFor(() -> {
            Dialog before = ShadowDialog.getLatestDialog();
            addCar.findViewById(field).performClick();
            return ShadowDialog.getLatestDialog() != before;
        });
        ListView choices = Views.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        ListAdapter adapter = choices.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built through the adapter instead of being read from the list's
            // children, so items not laid out on screen can still be matched.
            View row = adapter.getView(i, null, choices);
            if (Views.allTexts(row).contains(item + "|")) {
                // performItemClick passes the row, position and id to the list's item listener, as
                // a real tap would.
                choices.performItemClick(row, i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no choice " + item);
    }
}
