/*
 * Handles the two Firebase callbacks. A new token is stored in the "db" preferences. A message
 * plays the chosen alert tone and then broadcasts the message's "data" entry to MainActivity.
 */
package com.obnerio.fmkta;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

//收到推播: 響提示音, 再通知 MainActivity ("update" 或 "cancel")
public class FCMService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        getSharedPreferences("db", MODE_PRIVATE).edit().putString("FCM", token).apply();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The tone comes from the saved sound choice; 0 is used when none was saved.
        Utility.playSound(this, getSharedPreferences("db", MODE_PRIVATE).getInt("sound", 0));
        Intent intent = new Intent(MainActivity.BROADCAST_ACTION);
        // Only the "data" entry is forwarded; Map.get gives null when the message has none.
        intent.putExtra("data", remoteMessage.getData().get("data"));
        sendBroadcast(intent);
    }
}
