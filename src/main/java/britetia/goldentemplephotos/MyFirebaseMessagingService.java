/*
 * Turns each incoming FCM message into a system notification that opens MainActivity when tapped.
 * The title is fixed, and the text is the message's notification body, or empty for a data-only
 * message.
 */
package britetia.goldentemplephotos;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives message from Google Firebase Cloud Messaging(FCM). It overrides the onMessageReceived()
 * method to receive incoming messages.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP brings an existing MainActivity to the front and closes the activities above
        // it, instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With FLAG_ONE_SHOT, this pending intent can be fired only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);

        // A data-only message has no notification part, and so no text.
        mBuilder.setContentTitle("My App Notification").setContentText(
                remoteMessage.getNotification() == null ? null : remoteMessage.getNotification().getBody());
        mBuilder.setAutoCancel(true).setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // Durations are in milliseconds, starting with a delay: wait 1 s, vibrate 1 s, pause 1 s,
        // vibrate 1 s, then pause 1 s.
        mBuilder.setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 });
        mBuilder.setSmallIcon(R.mipmap.ic_launcher).setContentIntent(pendingIntent);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Every notification uses id 0, so a new message replaces the one already shown instead of
        // adding another.
        mNotificationManager.notify(0,mBuilder.build());
    }
}
