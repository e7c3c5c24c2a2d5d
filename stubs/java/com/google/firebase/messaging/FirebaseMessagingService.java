// Stand-in for Firebase Cloud Messaging's service (not served for the support library): a push is
// delivered by calling onMessageReceived with a RemoteMessage (a run or test plays the push host).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
