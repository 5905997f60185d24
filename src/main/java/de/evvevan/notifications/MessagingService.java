/*
 * Receives Firebase Cloud Messaging messages and shows each one delivered here that has a
 * notification payload on the message channel; messages without one are ignored.
 */
package de.evvevan.notifications;

import android.app.NotificationManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MessagingService extends FirebaseMessagingService {

    private final static String TAG = MessagingService.class.getName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if(remoteMessage.getNotification() != null){
            Log.d(TAG, "Notification message received");
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // The fixed id 0 means a newer message replaces the previous one still shown instead
            // of stacking.
            notificationManager.notify(0, NotificationFactory.buildMessageNotification(remoteMessage.getNotification(), getApplicationContext()));
        }
    }

}
