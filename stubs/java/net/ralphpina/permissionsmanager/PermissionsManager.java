// Stand-in for net.ralphpina:permissionsmanager (not served): location and calendar permissions on the platform's state, answered as rx 1 Observables; get() needs no init call.
package net.ralphpina.permissionsmanager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import rx.Observable;
import rx.Subscriber;

public class PermissionsManager {

    private static final String[] LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private static final String[] CALENDAR = {
            Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};

    private static PermissionsManager instance;

    private final SparseArray<Subscriber<? super PermissionsResult>> pending = new SparseArray<>();
    private int nextId;

    /** The running application, as the library's own init would hand it over. */
    private static Context context() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static PermissionsManager get() {
        if (instance == null) {
            instance = new PermissionsManager();
        }
        return instance;
    }

    public Observable<PermissionsResult> requestLocationPermission() {
        return request(LOCATION);
    }

    public Observable<PermissionsResult> requestCalendarPermission() {
        return request(CALENDAR);
    }

    public boolean isCalendarGranted() {
        return isGranted(CALENDAR);
    }

    public boolean neverAskForCalendar(Activity activity) {
        if (!hasAsked(CALENDAR)) {
            return false;
        }
        for (String permission : CALENDAR) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return false;
            }
        }
        return true;
    }

    private Observable<PermissionsResult> request(final String[] permissions) {
        return Observable.unsafeCreate(subscriber -> {
            if (isGranted(permissions)) {
                subscriber.onNext(new PermissionsResult(true, hasAsked(permissions)));
                subscriber.onCompleted();
                return;
            }
            int id = nextId++;
            pending.put(id, subscriber);
            Context context = context();
            context.startActivity(PermissionRequestActivity.intent(context, id, permissions));
        });
    }

    void onRequestFinished(int id, String[] permissions) {
        SharedPreferences.Editor editor = prefs().edit();
        for (String permission : permissions) {
            editor.putBoolean(permission, true);
        }
        editor.apply();
        Subscriber<? super PermissionsResult> subscriber = pending.get(id);
        pending.remove(id);
        if (subscriber != null && !subscriber.isUnsubscribed()) {
            subscriber.onNext(new PermissionsResult(isGranted(permissions), true));
            subscriber.onCompleted();
        }
    }

    private boolean isGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private boolean hasAsked(String[] permissions) {
        for (String permission : permissions) {
            if (prefs().getBoolean(permission, false)) {
                return true;
            }
        }
        return false;
    }

    private SharedPreferences prefs() {
        return context().getSharedPreferences("permissionsmanager", Context.MODE_PRIVATE);
    }
}
