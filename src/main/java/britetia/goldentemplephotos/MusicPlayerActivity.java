/*
 * Connects to MusicService through a MediaBrowserCompat from onStart until onStop, lists the
 * catalog it returns, and shows a playback bar for the current item. Once the connection
 * completes, the activity subscribes to the root and builds a MediaControllerCompat from the
 * session token. The controller's callbacks feed updateMetadata and updatePlaybackState, which
 * keep currentMetadata and playbackState. The list adapter and the play/pause button both read
 * these two fields. Row clicks and the play/pause button send commands through the controller
 * saved on the activity, so they depend on onConnected having run first.
 */
package britetia.goldentemplephotos;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Main activity for the music player.
 * This class holds the MediaBrowser and registers a MediaController. It creates and connects a
 * MediaBrowser on start and disconnects it on stop. Thus, a MediaBrowser will be always
 * connected while the Activity is visible.
 */
public class MusicPlayerActivity extends AppCompatActivity {

    /**
     * A new browser is built in every onStart, so this reference is replaced on each start and is
     * connected only between onStart and onStop.
     */
    private MediaBrowserCompat mediaBrowser;
    /**
     * Last state reported by the session, or null before any report or after the session is
     * destroyed; the row highlight and the play/pause decision both read it.
     */
    private PlaybackStateCompat playbackState;
    /**
     * Metadata of the item the session reports as current; it marks that row in the list and is
     * the item the play button resumes.
     */
    private MediaMetadataCompat currentMetadata;

    /**
     * Starts empty and is filled only by updateMediaItems when the root's children arrive.
     */
    private MediaItemAdapter adapter;

    private ViewGroup playbackControls;
    private ImageButton playPauseButton;
    private TextView titleView;
    private TextView artistView;
    private ImageView albumArtView;

    /**
     * Shown when a row is tapped and dismissed by updatePlaybackState once a non-null state other
     * than paused or stopped arrives.
     */
    private ProgressDialog progressDialog;


    private final MediaBrowserCompat.ConnectionCallback connectionCallback =
            new MediaBrowserCompat.ConnectionCallback() {
                @Override
                public void onConnected() {
                    // The children of the root are delivered asynchronously to
                    // subscriptionCallback, which refills the list.
                    mediaBrowser.subscribe(mediaBrowser.getRoot(), subscriptionCallback);
                    try {
                        // The session token is available only after connecting, which is why the
                        // controller is built here and not in onCreate.
                        MediaControllerCompat mediaController = new MediaControllerCompat(
                                MusicPlayerActivity.this, mediaBrowser.getSessionToken());
                        // Reads the session's current metadata and state before registering, so a
                        // session that is already playing shows up immediately and not only on its
                        // next change.
                        updateMetadata(mediaController.getMetadata());
                        updatePlaybackState(mediaController.getPlaybackState());
                        // Later changes arrive through controllerCallback; onStop unregisters it.
                        mediaController.registerCallback(controllerCallback);

                        // save the controller
                        MediaControllerCompat.setMediaController(MusicPlayerActivity.this, mediaController);
                    } catch (RemoteException e) {
                        // A failure to build the controller is rethrown unchecked, so it surfaces
                        // and is not silently ignored.
                        throw new RuntimeException(e);
                    }
                }
            };

    /**
     * Each callback stores the new value and then redraws the list, so the highlighted row follows
     * the session.
     */
    private final MediaControllerCompat.Callback controllerCallback =
            new MediaControllerCompat.Callback() {
                @Override
                public void onSessionDestroyed() {
                    // A null state hides the playback bar and resets the button to the play icon.
                    updatePlaybackState(null);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onMetadataChanged(MediaMetadataCompat metadata) {
                    updateMetadata(metadata);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onPlaybackStateChanged(PlaybackStateCompat state) {
                    updatePlaybackState(state);
                    adapter.notifyDataSetChanged();
                }
            };

    /**
     * Each delivery replaces the whole list with the given children.
     */
    private final MediaBrowserCompat.SubscriptionCallback subscriptionCallback =
            new MediaBrowserCompat.SubscriptionCallback() {
                @Override
                public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
                    updateMediaItems(children);
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_player);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar is non-null here because the toolbar was installed on the line before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        adapter = new MediaItemAdapter(this);

        // Created hidden; only playMediaItem shows it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Live Kirtan");
        progressDialog.setMessage("Please Wait Few Seconds. While Loading Player ...");

        ListView listView = findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        // Taps are forwarded to playMediaItem, which ignores items that are not playable.
        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        MediaBrowserCompat.MediaItem item = adapter.getItem(position);
                        playMediaItem(item);
                    }
                });

        playbackControls = findViewById(R.id.playback_controls);
        playPauseButton = findViewById(R.id.play_pause);
        playPauseButton.setEnabled(true);
        playPauseButton.setOnClickListener(playPauseListener);
        titleView = findViewById(R.id.title);
        artistView = findViewById(R.id.artist);
        albumArtView = findViewById(R.id.album_art);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The fourth argument is the root-hints bundle, left null; connectionCallback receives the
        // result.
        mediaBrowser = new MediaBrowserCompat(
                this,
                new ComponentName(this, MusicService.class),
                connectionCallback,
                null);
        // The connection is asynchronous; onConnected runs later, on success.
        mediaBrowser.connect();
    }

    @Override
    public void onStop() {
        super.onStop();

        // The controller is null if the connection never completed, hence the check.
        MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(this);
        if (mediaController != null) {
            mediaController.unregisterCallback(controllerCallback);
        }

        // Disconnects only an active connection, so stopping before onConnected does no browser
        // work.
        if (mediaBrowser != null && mediaBrowser.isConnected()) {
            if (currentMetadata != null) {
                mediaBrowser.unsubscribe(currentMetadata.getDescription().getMediaId());
            }
            mediaBrowser.disconnect();
        }
    }


    /**
     * Shows the progress dialog and asks the session to play the item by its media id; the
     * controller must already be set by onConnected.
     */
    private void playMediaItem(MediaBrowserCompat.MediaItem item) {
        if (item.isPlayable()) {
            progressDialog.show();
            MediaControllerCompat controller = MediaControllerCompat.getMediaController(this);
            controller.getTransportControls().playFromMediaId(item.getMediaId(), null);
        }
    }

    /**
     * A null value clears the title, artist and artwork; otherwise the artwork is loaded from
     * MediaCatalog by the item's media id.
     */
    private void updateMetadata(MediaMetadataCompat metadata) {
        currentMetadata = metadata;
        titleView.setText(metadata == null ? "" : metadata.getDescription().getTitle());
        artistView.setText(metadata == null ? "" : metadata.getDescription().getSubtitle());
        albumArtView.setImageBitmap(
                metadata == null ? null : MediaCatalog.loadArtwork(this, metadata.getDescription().getMediaId()));
        adapter.notifyDataSetChanged();
    }

    /**
     * Only null, STATE_PAUSED or STATE_STOPPED show the play icon; any other state, for example
     * STATE_BUFFERING or STATE_PLAYING, shows the pause icon and dismisses the progress dialog.
     */
    private void updatePlaybackState(PlaybackStateCompat state) {
        playbackState = state;

        if (state != null && state.getState() != PlaybackStateCompat.STATE_PAUSED
                && state.getState() != PlaybackStateCompat.STATE_STOPPED) {
            playPauseButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_pause_black_36dp));
            progressDialog.dismiss();
        } else {
            playPauseButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_play_arrow_black_36dp));
        }
        // The bar is hidden only when there is no state at all; a paused or stopped state still
        // shows it.
        playbackControls.setVisibility(state == null ? View.GONE : View.VISIBLE);

    }

    /**
     * Clears and then adds, so the list mirrors the latest delivery rather than accumulating
     * entries.
     */
    private void updateMediaItems(List<MediaBrowserCompat.MediaItem> items) {
        adapter.clear();
        adapter.addAll(items);
        adapter.notifyDataSetChanged();
    }

    private final View.OnClickListener playPauseListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no state yet, the state is treated as STATE_NONE, so the first tap
                    // starts playback instead of pausing.
                    int state = playbackState == null
                            ? PlaybackStateCompat.STATE_NONE : playbackState.getState();
                    if (state == PlaybackStateCompat.STATE_PAUSED
                            || state == PlaybackStateCompat.STATE_STOPPED
                            || state == PlaybackStateCompat.STATE_NONE) {
                        // With nothing chosen yet, the first catalog entry is loaded and shown
                        // before playing.
                        if (currentMetadata == null) {
                            // play first item in the MediaCatalog.
                            currentMetadata = MediaCatalog.getMetadataWithArt(
                                    MusicPlayerActivity.this,
                                    MediaCatalog.getMediaItems().get(0).getMediaId());
                            updateMetadata(currentMetadata);
                        }
                        // Resumes by id, so the session restarts the current item through its
                        // playFromMediaId path.
                        MediaControllerCompat.getMediaController(MusicPlayerActivity.this).getTransportControls().playFromMediaId(
                                currentMetadata.getDescription().getMediaId(),
                                null);
                    } else {
                        // Any other state, such as playing, buffering or error, sends a pause.
                        MediaControllerCompat.getMediaController(MusicPlayerActivity.this).getTransportControls().pause();
                    }
                }
            };

    /**
     * Backed by its own ArrayList; updateMediaItems fills it.
     */
    private class MediaItemAdapter extends ArrayAdapter<MediaBrowserCompat.MediaItem> {
        public MediaItemAdapter(Activity context) {
            super(context, R.layout.media_list_item, new ArrayList<MediaBrowserCompat.MediaItem>());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MediaBrowserCompat.MediaItem item = getItem(position);

            // 3 for the current item while playing or buffering, 2 for it in other states but
            // error, 1 for any other playable item
            int itemState = 0;
            if (item.isPlayable()) {
                itemState = 1;
                String itemMediaId = item.getDescription().getMediaId();
                // This local shadows the activity field of the same name; a null state counts as
                // STATE_NONE.
                int playbackState = MusicPlayerActivity.this.playbackState != null
                        ? MusicPlayerActivity.this.playbackState.getState()
                        : PlaybackStateCompat.STATE_NONE;

                // Matches by media id. Example: the current item has a matching id and the state
                // is STATE_PAUSED, so the row gets 2; with STATE_ERROR it stays 1.
                if (currentMetadata != null && itemMediaId.equals(currentMetadata.getDescription().getMediaId())) {
                    if (playbackState == PlaybackStateCompat.STATE_PLAYING
                            || playbackState == PlaybackStateCompat.STATE_BUFFERING) {
                        itemState = 3;
                    } else if (playbackState != PlaybackStateCompat.STATE_ERROR) {
                        itemState = 2;
                    }
                }
            }
            // The computed state goes to bindView together with convertView, so recycled rows are
            // redrawn with the state of the item they now show.
            return MediaListItemHolder.bindView(
                    (Activity) getContext(), convertView, parent, item.getDescription(), itemState);
        }
    }



}
