/*
 * Builds and posts the app's notifications on one channel, which the constructor creates so it
 * exists before any builder uses it. TinyDB keeps a counter under "notification_counter" that
 * every show method increments. showSimpleNotification and showSmallNotification post under that
 * new value, so separate pushes stack instead of replacing each other. The two progress methods
 * post under the id the caller passes, so finishNotificationProgress replaces the notification
 * from showNotificationProgress when given the same id. The FCM service calls
 * showSimpleNotification, whose tap opens DashboardActivity carrying the push_mode.
 */
package com.talriren.app.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.talriren.app.R;
import com.talriren.app.activities.DashboardActivity;
import com.talriren.app.utils.TinyDB;

import org.json.JSONObject;

public class TalrirenNotificationManager {
    /**
     * This is the PendingIntent request code in showSmallNotification, not a notification id;
     * notifications are posted under the TinyDB counter.
     */
    public static final int ID_SMALL_NOTIFICATION = 0;
    private Context mCtx;
    /**
     * Every builder in this class uses this id, and createNotificationChannel registers the
     * channel under the same id.
     */
    private static String CHANNEL_ID = "BOOKING_CHANNEL_TALRIREN";

    public TalrirenNotificationManager(Context mCtx) {
        this.mCtx = mCtx;
        // The channel is created on every construction. Creating a channel again with the same id
        // does not add a second one.
        createNotificationChannel();
    }

    public void showSmallNotification(String title, String message, Intent intent) {

        // The request code is always 0 with FLAG_UPDATE_CURRENT, so a later call replaces the
        // extras of any earlier pending intent whose intent matches by filter.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(mCtx, ID_SMALL_NOTIFICATION, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(mCtx, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(title)
                .setWhen(0)
                .setAutoCancel(true)
                .setContentIntent(resultPendingIntent)
                .setContentTitle(title)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(mCtx.getResources(), R.mipmap.ic_launcher))
                .setContentText(message)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        TinyDB tinyDB = new TinyDB(mCtx);
        // For example, a stored 4 becomes notification id 5, and 5 is written back for the next
        // call.
        int id = tinyDB.getInt("notification_counter");
        id = id + 1;
        tinyDB.putInt("notification_counter", id);
        NotificationManager notificationManager = (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null)
            notificationManager.notify(id, notification);
    }

    private void createNotificationChannel() {
        // Notification channels exist only from Android O (API 26). On older versions the
        // builder's channel id is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Bookings";
            String description = "Account and booking related notifications";
            // From Android O the channel's importance decides how notifications appear. The
            // PRIORITY_HIGH set by other methods only affects earlier versions.
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            NotificationManager notificationManager = mCtx.getSystemService(NotificationManager.class);
            if (notificationManager != null)
                notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * The counter is incremented and logged here, but the notification is posted under the
     * caller's id, so repeated calls with one id update a single notification.
     */
    public void showNotificationProgress(int id, String title, String description) {

        NotificationCompat.Builder notifyCompat = new NotificationCompat.Builder(mCtx, CHANNEL_ID);
        TinyDB tinyDB = new TinyDB(mCtx);
        int nId = tinyDB.getInt("notification_counter");
        nId = nId + 1;
        tinyDB.putInt("notification_counter", nId);
        // Later builder setters overwrite earlier ones, so the title is the title argument and the
        // small icon is notification_icon. setProgress(0, 0, true) shows an indeterminate bar.
        Notification notification = notifyCompat.setSmallIcon(R.mipmap.ic_launcher)
                .setTicker("Talriren")
                .setContentTitle("Talriren")
                .setProgress(0,0, true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setLargeIcon(BitmapFactory.decodeResource(mCtx.getResources(), R.mipmap.ic_launcher))
                .setContentText(description)
                .setContentTitle(title)
                .setSmallIcon(R.drawable.notification_icon)
                .build();
        NotificationManager nm = (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
        Log.d("notification_counter", nId + "");
        if (nm != null)
            nm.notify(id, notification);
    }


    /**
     * setProgress(0, 0, false) removes the bar, and posting under the same id as
     * showNotificationProgress replaces that notification.
     */
    public void finishNotificationProgress(int id, String title, String description) {

        NotificationCompat.Builder notifyCompat = new NotificationCompat.Builder(mCtx, CHANNEL_ID);
        TinyDB tinyDB = new TinyDB(mCtx);
        int nId = tinyDB.getInt("notification_counter");
        nId = nId + 1;
        tinyDB.putInt("notification_counter", nId);
        Notification notification = notifyCompat.setSmallIcon(R.mipmap.ic_launcher)
                .setTicker("Talriren")
                .setContentTitle("Talriren")
                .setProgress(0,0, false)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setLargeIcon(BitmapFactory.decodeResource(mCtx.getResources(), R.mipmap.ic_launcher))
                .setContentText(description)
                .setContentTitle(title)
                .setSmallIcon(R.drawable.notification_icon)
                .build();
        NotificationManager nm = (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
        Log.d("notification_counter", nId + "");
        if (nm != null)
            nm.notify(id, notification);
    }

    public void showSimpleNotification(JSONObject jsonObject) {
        // FLAG_ACTIVITY_NEW_TASK is required because the service passes an application context,
        // not an activity. CLEAR_TOP brings an existing DashboardActivity forward and clears the
        // activities above it.
        Intent intent = new Intent(mCtx, DashboardActivity.class);
        intent.putExtra("push_mode", jsonObject.optInt("push_mode", 0));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code is the push_mode, so FLAG_UPDATE_CURRENT overwrites the extras only of
        // an earlier push with the same push_mode, and each notification delivers its own mode.
        PendingIntent contentIntent = PendingIntent.getActivity(mCtx, jsonObject.optInt("push_mode", 0),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notifyCompat = new NotificationCompat.Builder(mCtx, CHANNEL_ID);
        TinyDB tinyDB = new TinyDB(mCtx);
        // Each push gets a fresh id from this counter, so a new message never replaces one that is
        // already showing.
        int nId = tinyDB.getInt("notification_counter");
        nId = nId + 1;
        tinyDB.putInt("notification_counter", nId);
        // optString returns "" for a missing message or title. Both are set after the fixed
        // "Talriren" title, so they replace it.
        Notification notification = notifyCompat.setSmallIcon(R.mipmap.ic_launcher)
                .setTicker("Talriren")
                .setWhen(0)
                .setContentIntent(contentIntent)
                .setContentTitle("Talriren")
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setLargeIcon(BitmapFactory.decodeResource(mCtx.getResources(), R.mipmap.ic_launcher))
                .setContentText(jsonObject.optString("message"))
                .setContentTitle(jsonObject.optString("title"))
                .setSmallIcon(R.drawable.notification_icon)
                .build();
        NotificationManager nm = (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
        Log.d("notification_counter", nId + "");
        // The notification is posted under the counter value, unlike the progress methods, which
        // use their id argument.
        if (nm != null)
            nm.notify(nId, notification);
    }
}
