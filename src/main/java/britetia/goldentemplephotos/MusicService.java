package britetia.goldentemplephotos;

import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import java.util.List;

/**
 * This class provides a MediaBrowser through a service. It exposes the media library to a browsing
 * client, through the onGetRoot and onLoadChildren methods. It also creates a MediaSession and
 * exposes its token, which allows the client to create a MediaController
 * that connects to and sends control commands to the MediaSession.
 */
public class MusicService extends MediaBrowserServiceCompat {

    //..Media session that receives the control commands
    private MediaSessionCompat mediaSession;

    //..Playback logic
    private Playback playback;



    @Override
    public void onCreate() {
        super.onCreate();

        // Create a new MediaSession
        mediaSession = new MediaSessionCompat(this, "MusicService");

        mediaSession.setCallback(sessionCallback);
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        setSessionToken(mediaSession.getSessionToken());

        MediaNotification notification = new MediaNotification(this);

        playback = new Playback(this, new Playback.PlaybackCallback() {
            @Override
            public void onPlaybackStateChanged(PlaybackStateCompat state) {
                mediaSession.setPlaybackState(state);
                notification.update(playback.getCurrentMetadata(), state, MusicService.this.getSessionToken());
            }
        });
    }

    @Override
    public void onDestroy() {
        playback.stop();
        mediaSession.release();
    }

    /**
     * Returns the catalog root for every client.
     */
    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        return new BrowserRoot(MediaCatalog.getRootMediaId(), null);
    }

    /**
     * Sends the whole catalog for any parent id.
     */
    @Override
    public void onLoadChildren(String parentId,
                      Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.sendResult(MediaCatalog.getMediaItems());
    }

    /**
     * A thin implementation that forwards calls to our playback class
     */
    final MediaSessionCompat.Callback sessionCallback =
            new MediaSessionCompat.Callback() {
                /**
                 * Plays the media item with the given mediaId
                 * @param mediaId The id of the media
                 * @param extras Optional bundle, not used here
                 */
                @Override
                public void onPlayFromMediaId(String mediaId, Bundle extras) {
                    mediaSession.setActive(true);

                    //..Sets the correct MediaMetadata so any app that needs info can get them
                    MediaMetadataCompat song = MediaCatalog.getMetadataWithArt(MusicService.this, mediaId);
                    mediaSession.setMetadata(song);

                    //..Now we call the play method
                    playback.play(song);
                }
                @Override
                public void onSkipToNext() {
                    onPlayFromMediaId(MediaCatalog.getNextMediaId(playback.getCurrentMediaId()), null);
                }

                @Override
                public void onSkipToPrevious() {
                    onPlayFromMediaId(MediaCatalog.getPreviousMediaId(playback.getCurrentMediaId()), null);
                }

                @Override
                public void onPause() {
                    playback.pause();
                }

                @Override
                public void onPlay() {
                    if (playback.getCurrentMediaId() != null ) {
                        onPlayFromMediaId(playback.getCurrentMediaId(),null);
                    }
                }

                @Override
                public void onStop() {
                    stopSelf();
                }
            };

}
