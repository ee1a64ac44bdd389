/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (the push service needs Google
 * Play services, which this build's machines lack). As the push service does on a phone, it hands
 * the extras of a com.google.firebase.MESSAGING_EVENT intent to onMessageReceived, and the token
 * of a com.google.firebase.messaging.NEW_TOKEN intent to onNewToken.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public static final String MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    public static final String NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    public abstract void onMessageReceived(RemoteMessage remoteMessage);

    public abstract void onNewToken(String token);

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (MESSAGING_EVENT.equals(intent.getAction())) {
            // Runs on the main thread inside onStartCommand, whereas FCM calls onMessageReceived
            // on a background thread.
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        } else if (NEW_TOKEN.equals(intent.getAction())) {
            onNewToken(intent.getStringExtra("token"));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
