/*
 * Registers the two notification channels used by the app, one for sync updates and one for pushed
 * messages, as soon as the helper is constructed. Channels exist only from Android 8.0 (API 26),
 * so on older versions construction creates nothing and the builders ignore the channel ids. Both
 * channels share default importance, vibration, lights and public lock-screen visibility.
 */
package de.evvevan.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import de.tischtennis_kalender.R;

public class NotificationChannelHelper extends ContextWrapper {

    public static final String SYNC_CHANNEL_ID = "channel.sync";
    public static final String MESSAGE_CHANNEL_ID = "channel.message";

    public NotificationChannelHelper(Context context){
        super(context);

        // Registering an id that already exists only updates its name and description, so
        // user-changed settings such as importance survive repeated construction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannels(context);
        }
    }

    private void createChannels(Context context) {
        NotificationManager notificationManager = getNotificationManager();

        NotificationChannel syncChannel = createSyncChannel(context);
        notificationManager.createNotificationChannel(syncChannel);

        NotificationChannel messageChannel = createMessageChannel(context);
        notificationManager.createNotificationChannel(messageChannel);
    }

    private NotificationChannel createSyncChannel(Context context) {
        NotificationChannel channel = new NotificationChannel(SYNC_CHANNEL_ID,
                context.getString(R.string.notification_channel_sync_name),
                NotificationManager.IMPORTANCE_DEFAULT
        );

        channel.setDescription(context.getString(R.string.notification_channel_sync_description));
        channel.enableVibration(true);
        channel.enableLights(true);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        return channel;
    }

    private NotificationChannel createMessageChannel(Context context) {
        NotificationChannel channel = new NotificationChannel(MESSAGE_CHANNEL_ID,
                context.getString(R.string.notification_channel_message_name),
                NotificationManager.IMPORTANCE_DEFAULT
        );

        channel.setDescription(context.getString(R.string.notification_channel_message_description));
        channel.enableVibration(true);
        channel.enableLights(true);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        return channel;
    }

    /**
     * Looks up the system service through this wrapper's base context.
     */
    public NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

}
