/* Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), which is not served here:
   the service that receives pushes and new tokens. No push arrives here. */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
