/*
 * Keeps one notification, under NOTIFICATION_ID, in step with MusicService's session. Each call to
 * update either cancels it, when there is no metadata or the state is neither playing nor paused,
 * or rebuilds it with the item's title, artist and art and a single button. That button broadcasts
 * to this package, and actionReceiver turns the broadcast into a transport control on the session
 * whose token the last update stored. The receiver is registered only while the notification is
 * shown, so update must be called again on a stop to release it.
 */
package britetia.goldentemplephotos;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

/**
 * The ongoing notification of MusicService: the item's title and artist, with a pause action
 * while playing and a play action while paused. It is removed once playback stops.
 */
class MediaNotification {
    static final int NOTIFICATION_ID = 412;
    private static final String ACTION_PLAY = "britetia.goldentemplephotos.PLAY";
    private static final String ACTION_PAUSE = "britetia.goldentemplephotos.PAUSE";

    private final MusicService service;
    private final NotificationManager notificationManager;
    /**
     * Set at the start of every update, before the receiver can be registered, so any broadcast
     * finds a token to build its controller from.
     */
    private MediaSessionCompat.Token sessionToken;
    /**
     * Tracks registration so that unregisterReceiver is only called on a registered receiver,
     * which Android would otherwise reject with an exception, and so the receiver is registered at
     * most once.
     */
    private boolean receiverRegistered;

    /**
     * Hands the notification's play and pause actions on to the session.
     */
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A fresh controller is built from the stored token on each broadcast; its
                // constructor can throw RemoteException, which is only printed, and the tap then
                // does nothing.
                MediaControllerCompat.TransportControls controls =
                        new MediaControllerCompat(service, sessionToken).getTransportControls();
                // Any action other than pause plays; the filter admits only the two actions, so
                // this is the play case.
                if (ACTION_PAUSE.equals(intent.getAction())) {
                    controls.pause();
                } else {
                    controls.play();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    MediaNotification(MusicService service) {
        this.service = service;
        notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * state must not be null, since its state is read before any check; a null metadata counts as
     * stopped. Example: STATE_STOPPED or STATE_NONE cancels the notification and unregisters the
     * receiver.
     */
    void update(MediaMetadataCompat metadata, PlaybackStateCompat state, MediaSessionCompat.Token token) {
        sessionToken = token;
        int playbackState = state.getState();
        if (metadata == null || (playbackState != PlaybackStateCompat.STATE_PLAYING
                && playbackState != PlaybackStateCompat.STATE_PAUSED)) {
            notificationManager.cancel(NOTIFICATION_ID);
            if (receiverRegistered) {
                service.unregisterReceiver(actionReceiver);
                receiverRegistered = false;
            }
            return;
        }
        // Registered on the first playing or paused update and kept across later ones until a
        // stop.
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter(ACTION_PLAY);
            filter.addAction(ACTION_PAUSE);
            service.registerReceiver(actionReceiver, filter);
            receiverRegistered = true;
        }

        // The button does the opposite of the current state: playing gives a pause action, paused
        // a play action.
        boolean playing = playbackState == PlaybackStateCompat.STATE_PLAYING;
        // setPackage limits the broadcast to this app's package.
        Intent action = new Intent(playing ? ACTION_PAUSE : ACTION_PLAY).setPackage(service.getPackageName());
        // Tapping the notification body opens MusicPlayerActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(service, 0,
                new Intent(service, MusicPlayerActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

        // setOngoing keeps the notification from being swiped away, and the compact view shows
        // action index 0, the only button added.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE))
                .setContentText(metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST))
                .setLargeIcon(metadata.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART))
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .addAction(playing ? R.drawable.ic_pause_black_36dp : R.drawable.ic_play_arrow_black_36dp,
                        playing ? "Pause" : "Play",
                        PendingIntent.getBroadcast(service, 0, action, PendingIntent.FLAG_UPDATE_CURRENT))
                .setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(token)
                        .setShowActionsInCompactView(0));
        // Notifying under the same id replaces the earlier notification instead of adding a second
        // one.
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
