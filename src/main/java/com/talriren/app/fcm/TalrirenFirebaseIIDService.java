/*
 * Handles Firebase Cloud Messaging callbacks for the app. A refreshed registration token is saved
 * in TinyDB under "fcm_token" and posted to the server's registerMobile endpoint with the app's
 * client token. Each incoming data message has its title, message and push_mode copied into a JSON
 * object. That object is shown through TalrirenNotificationManager, and then a broadcast is sent
 * whose action depends on push_mode.
 */
package com.talriren.app.fcm;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.talriren.app.utils.AppUtils;
import com.talriren.app.utils.Constants;
import com.talriren.app.utils.NetworkUtil;
import com.talriren.app.utils.TinyDB;
import com.talriren.app.ws.TalrirenMapRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TalrirenFirebaseIIDService extends FirebaseMessagingService {
    private final String TAG = this.getClass().getSimpleName();
    private AppUtils appUtils;
    private String clientToken;
    private TinyDB tinyDB;

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);


        Log.d(TAG, "Refreshed token: " + s);
        // The token is saved before the network check in sendTokenToServer, so it is kept even
        // when the device is offline and nothing is posted.
        tinyDB = new TinyDB(TalrirenFirebaseIIDService.this);
        tinyDB.putString("fcm_token", s);
        sendTokenToServer(s);


    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d(TAG, "onMessageReceived");
        Log.d(TAG, remoteMessage.getData().toString());

        // Either value is null when the key is absent, and JSONObject.put with a null value leaves
        // the key out, so the notification later reads "" for it.
        String title = remoteMessage.getData().get("title");
        String str_message = remoteMessage.getData().get("message");
        int push_mode = 0;

        // A missing push_mode stays 0, which falls to the default branch. A value that is not an
        // integer makes parseInt throw NumberFormatException before any notification is shown.
        if (remoteMessage.getData().get("push_mode")!=null){
            push_mode = Integer.parseInt(remoteMessage.getData().get("push_mode"));
        }
        JSONObject json = new JSONObject();
        try {
            json.put("message", str_message);
            json.put("title", title);
            json.put("push_mode", push_mode);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendPushNotification(json);
        // For example, push_mode "2" sends "BookingDetailsActivity". Both 0 and 7 send
        // "TAG_BROADCAST_RECIEVER", the action BookingFragment listens for to reload bookings.
        switch (push_mode) {
            case 1:
                AppUtils.sendBroadcast(getApplicationContext(), "SingleMessageActivity");
                break;
            case 2:
                AppUtils.sendBroadcast(getApplicationContext(), "BookingDetailsActivity");
                break;
            case 3:
                AppUtils.sendBroadcast(getApplicationContext(), "AccidentDetailActivity");
                break;
            default:
                AppUtils.sendBroadcast(getApplicationContext(), "TAG_BROADCAST_RECIEVER");
        }
    }

    private void sendPushNotification(JSONObject jsonObject) {
        new TalrirenNotificationManager(getApplicationContext()).showSimpleNotification(jsonObject);
    }

    /**
     * The client token is read fresh on each call. When no network is available, the registration
     * request is skipped.
     */
    private void sendTokenToServer(String token) {
        appUtils = new AppUtils(getApplicationContext());
        clientToken = appUtils.getToken();
        final HashMap<String, String> params = new HashMap<>();
        params.put("registrationId", token);
        params.put("device_platform", "Android");
        params.put("client_token", clientToken);
        if (NetworkUtil.isNetworkAvailable(TalrirenFirebaseIIDService.this, true)) {
            // Unlike the booking request, no listener is passed here, so this class does not
            // handle the server's reply.
            new TalrirenMapRequest(TalrirenFirebaseIIDService.this,
                    params, Constants.URL + "registerMobile").executeRequest("registerMobile");
        }
    }

}
