package britetia.goldentemplephotos;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.Toast;

import java.io.IOException;

/**
 * Manages the media player and audio focus, keeps track of the playback
 * state and reports its changes to a callback.
 */
class Playback implements AudioManager.OnAudioFocusChangeListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
    private final Context context;
    private final AudioManager audioManager;
    private int state;
    private MediaPlayer mediaPlayer;
    private volatile MediaMetadataCompat currentMetadata;
    private final PlaybackCallback callback;
    /**
     * Set when play is requested but focus is not granted. It is cleared when focus arrives and
     * playback starts.
     */
    private boolean playOnFocus;

    public Playback(Context context, PlaybackCallback callback) {
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.callback = callback;
    }

    private boolean requestFocus() {
        int result = audioManager.requestAudioFocus(this,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);
        // Only an immediate grant counts. Any other result leaves the start to onAudioFocusChange.
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * Release everything held onto by the MediaPlayer.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            // The field is nulled so that the next play builds and configures a fresh player.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private long getAvailableActions() {
        long actions = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
                | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH;
        // isPlaying counts a pending start, so pause is offered while waiting for focus.
        if (isPlaying()) {
            actions |= PlaybackStateCompat.ACTION_PAUSE;
        }
        return actions;
    }

    private void updatePlaybackState() {
        if (callback != null) {
            PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                    .setActions(getAvailableActions());
            // The elapsedRealtime stamp and speed 1.0 let receivers extrapolate the position. With
            // no player, the position is 0.
            stateBuilder.setState(state, getCurrentPosition(), 1.0f, SystemClock.elapsedRealtime());
            callback.onPlaybackStateChanged(stateBuilder.build());
        }
    }

    /**
     * @return Whether the player is playing, or playback is about to start
     * once audio focus is gained.
     */
    public boolean isPlaying() {
        return playOnFocus || (mediaPlayer != null && mediaPlayer.isPlaying());
    }

    public MediaMetadataCompat getCurrentMetadata() {
        return currentMetadata;
    }

    public String getCurrentMediaId() {
        return currentMetadata == null ? null :
                currentMetadata.getDescription().getMediaId();
    }

    public int getCurrentPosition() {
        return mediaPlayer != null ?
                mediaPlayer.getCurrentPosition() : 0;
    }

    public void pause() {
        // A start still waiting for focus is dropped too.
        playOnFocus = false;
        if (isPlaying()) {
            mediaPlayer.pause();
            audioManager.abandonAudioFocus(this);
        }
        // PAUSED is set and reported even when nothing was playing.
        state = PlaybackStateCompat.STATE_PAUSED;
        updatePlaybackState();
    }

    public void stop() {
        // The state is reported before release so the position is still read from the live player.
        state = PlaybackStateCompat.STATE_STOPPED;
        updatePlaybackState();
        audioManager.abandonAudioFocus(this);
        releasePlayer();
    }

    //On audio Focus change
    @Override
    public void onAudioFocusChange(int focusChange) {
        boolean gotFullAudioFocus = false;
        boolean duck = false;
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                gotFullAudioFocus = true;
                duck = false;
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            case AudioManager.AUDIOFOCUS_LOSS:
                // Only CAN_DUCK keeps playing, at lower volume. Every other loss pauses.
                duck = (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
                gotFullAudioFocus = false;
                break;
        }

        // A deferred play starts even on a duck. Volume becomes 0.2 while ducked and 1.0 on full
        // gain.
        if (gotFullAudioFocus || duck) {
            if (mediaPlayer != null) {
                if (playOnFocus) {
                    playOnFocus = false;
                    mediaPlayer.start();
                    state = PlaybackStateCompat.STATE_PLAYING;
                    updatePlaybackState();
                }
                final float volume = duck ? 0.2f : 1.0f;
                mediaPlayer.setVolume(volume, volume);
            }
        } else {
            // playOnFocus is not set on a loss, so a later gain restores volume but does not
            // resume.
            if (state == PlaybackStateCompat.STATE_PLAYING) {
                mediaPlayer.pause();
                state = PlaybackStateCompat.STATE_PAUSED;
                updatePlaybackState();
            }
        }
    }

    // On Complete Listener
    @Override
    public void onCompletion(MediaPlayer player) {
        // When the stream ends, the player and audio focus are both released.
        stop();
    }

    //start playing
    public void play(MediaMetadataCompat item) {
        String mediaId = item.getDescription().getMediaId();
        // The same ID resumes the prepared player without touching the data source. A released
        // player is built again with its source.
        boolean mediaChanged = (currentMetadata == null || mediaPlayer == null
                || !getCurrentMediaId().equals(mediaId));

        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setWakeMode(context.getApplicationContext(),
                    PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
        } else {
            if (mediaChanged) {
                // reset returns the player to idle, which setDataSource requires.
                mediaPlayer.reset();
            }
        }

        if (mediaChanged) {
            currentMetadata = item;
            try {
                // The source is chosen by ID here, separately from the URLs kept in MediaCatalog.
                // A new ID needs a branch in both places. The stream connects in the background,
                // and onPrepared comes back here to start it.
                if (mediaId.equals("Kirtan1")) {
                    mediaPlayer.setDataSource("http://sgpc.net:8070/live16");
                }
                if (mediaId.equals("Kirtan2")) {
                    mediaPlayer.setDataSource("http://sgpc.net:8070/live32");
                }
                if (mediaId.equals("Kirtan3")) {
                    mediaPlayer.setDataSource("http://radio2.sikhnet.com:8049/live");
                }
                state = PlaybackStateCompat.STATE_CONNECTING;
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(context, "Try after few seconds \nPlayer is not prepare.", Toast.LENGTH_SHORT).show();
                // The next play sets the source again on a fresh player.
                stop();
            }
            return;
        }
        if (state == PlaybackStateCompat.STATE_CONNECTING) {
            return;
        }

        // Start only once focus is granted; otherwise defer through playOnFocus.
        if (requestFocus()) {
            playOnFocus = false;
            mediaPlayer.start();
            state = PlaybackStateCompat.STATE_PLAYING;
            updatePlaybackState();
        } else {
            playOnFocus = true;
        }
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // A pause or stop while the stream connected leaves it unstarted.
        if (state == PlaybackStateCompat.STATE_CONNECTING) {
            state = PlaybackStateCompat.STATE_NONE;
            play(currentMetadata);
        }
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        // The stream could not connect or broke off. The next play opens it again.
        Toast.makeText(context, "Try after few seconds \nPlayer is not prepare.", Toast.LENGTH_SHORT).show();
        stop();
        return true;
    }

    public interface PlaybackCallback {
        void onPlaybackStateChanged(PlaybackStateCompat state);
    }
}
