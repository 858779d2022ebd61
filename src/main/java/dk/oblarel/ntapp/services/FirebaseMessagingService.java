/*
 * Receives Firebase Cloud Messaging messages and turns them into system notifications.
 * onMessageReceived ensures the notification channel exists. It then sends a message with a
 * notification part to sendNotification and a data-only message to sendRichNotification; a message
 * with neither is only logged. Both builders use the same channel, icon, colour, default sound and
 * a one-shot PendingIntent that opens MainActivity. Both post with id 0, so a new notification
 * from either path replaces the one shown before.
 */
package dk.oblarel.ntapp.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.RemoteMessage;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.mvp.views.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import timber.log.Timber;

/**
 * The Class FirebaseMessagingService.
 */
public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
    /**
     * Used both to create the channel and in each builder; the two must match or, from Android 8,
     * the notification is not shown.
     */
    private static final String CHANNEL_ID = "push";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Timber.d("From: " + remoteMessage.getFrom());

        // From Android 8 a notification without a channel is not shown. Creating an existing
        // channel again changes nothing; below Android 8 the call does nothing.
        NotificationManagerCompat.from(this).createNotificationChannel(new NotificationChannelCompat.Builder(
                CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT).setName(getString(R.string.notification_channel_name)).build());

        // The notification part takes priority: when a message carries both a notification and
        // data, only the notification fields are used and the data map is ignored.
        if (remoteMessage.getNotification() != null) {
            Timber.d("Message Notification Body: " + remoteMessage.getNotification().getBody());
            sendNotification(remoteMessage.getNotification());
        } else if (remoteMessage.getData().size() > 0) {
            Timber.d("Message data payload: " + remoteMessage.getData());
            sendRichNotification(remoteMessage);
        }
    }

    /**
     * Send Rich Notification.
     */
    private void sendRichNotification(RemoteMessage remoteMessage) {

        // Only the keys image_url, title and description are read; a missing key gives null for
        // that field.
        Map<String, String> dataMapFromFCM = remoteMessage.getData();

        // Download the image given by 'image_url'
        Bitmap bitmapFromFCM = null;

        // The image is fetched on the thread running onMessageReceived, and an IOException only
        // leaves the bitmap null, so the notification is still built and posted.
        try {
            URL url = new URL(dataMapFromFCM.get("image_url"));
            // try-with-resources closes the download stream even when decoding fails.
            try (InputStream stream = (InputStream) url.getContent()) {
                bitmapFromFCM = BitmapFactory.decodeStream(stream);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Create the style object with BigPictureStyle subclass.
        NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle()
                .setBigContentTitle(dataMapFromFCM.get("title"))
                .setSummaryText(dataMapFromFCM.get("description"))
                .bigPicture(bitmapFromFCM);

        // CLEAR_TOP makes an already running MainActivity come to the top and removes activities
        // above it instead of stacking a new copy.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with an equal intent means both methods resolve to the same
        // PendingIntent; FLAG_ONE_SHOT lets it be used once, and an explicit mutability flag is
        // required from Android 12.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        // From Android 8 the channel's sound setting applies, so this builder sound only affects
        // older versions.
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_nt_notification_icon)
                        .setColor(getResources().getColor(R.color.dark))
                        .setContentTitle(dataMapFromFCM.get("title"))
                        .setContentText(dataMapFromFCM.get("description"))
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                        .setStyle(notiStyle);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Id 0 is shared with sendNotification, so this replaces any notification still shown from
        // either path.
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Send Notification (normal notification).
     */
    private void sendNotification(RemoteMessage.Notification notification) {
        // The tap target and flags match sendRichNotification; only the content source differs.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_nt_notification_icon)
                        .setColor(getResources().getColor(R.color.dark))
                        .setContentTitle(notification.getTitle())
                        .setContentText(notification.getBody())
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The same fixed id as the rich path, so plain and rich notifications replace each other.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
