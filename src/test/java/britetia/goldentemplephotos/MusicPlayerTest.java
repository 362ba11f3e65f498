/*
 * Tests the music player screen and its Playback engine against Robolectric's ShadowMediaPlayer,
 * with the SessionLink shadows joining the activity's media controller to its session so transport
 * controls and state callbacks pass between them. setUp registers the streams, records every
 * ShadowMediaPlayer in creation order into players, builds the activity and waits for the list to
 * hold three items, so players.get(n) is the n-th player made in a test. Playing is judged both by
 * the session state and by the pause icon on the play/pause button. The last test drives Playback
 * directly with a listener that collects states, without the activity.
 */
package britetia.goldentemplephotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SessionLink.LinkedSession.class, SessionLink.LinkedController.class})
public class MusicPlayerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    // Filled by the create listener in setUp. Indexes follow creation order, so a test that
    // expects a new player after a failure or an ended stream reads the next index.
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private MusicPlayerActivity player;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        AppHost.pauseFrames();
        AppHost.registerStreams();
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> players.add(shadow));
        player = Robolectric.buildActivity(MusicPlayerActivity.class).setup().get();
        list = player.findViewById(R.id.list_view);
        // The list fills from the service after setup, so every test starts only once all three
        // rows are there.
        assertTrue(AppHost.idleUntil(() -> list.getCount() == 3));
    }

    private int state() {
        // A controller with no state yet reads as STATE_NONE, so callers compare states without a
        // null check.
        PlaybackStateCompat state = MediaControllerCompat.getMediaController(player).getPlaybackState();
        return state == null ? PlaybackStateCompat.STATE_NONE : state.getState();
    }

    private void tapItem(int position) throws Exception {
        // Clicks a row as a user would, with view, position and id all taken from the position. It
        // then waits until playback is both reported and shown.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        assertTrue(AppHost.idleUntil(this::playing));
    }

    /** Playing, as the session and the screen have it. */
    private boolean playing() {
        return state() == PlaybackStateCompat.STATE_PLAYING && buttonShows(R.drawable.ic_pause_black_36dp);
    }

    private String title() {
        return ((TextView) player.findViewById(R.id.playback_controls).findViewById(R.id.title)).getText().toString();
    }

    private boolean shows(View icon, int drawable) {
        // Icons are compared by constant state, which drawables loaded from the same resource
        // share, so a match means the view shows that resource.
        return ((ImageView) icon).getDrawable().getConstantState()
                .equals(ContextCompat.getDrawable(player, drawable).getConstantState());
    }

    private boolean buttonShows(int drawable) {
        return shows(player.findViewById(R.id.play_pause), drawable);
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looked up by MediaNotification's own id. Null means no notification is posted.
        return shadowOf(manager).getNotification(MediaNotification.NOTIFICATION_ID);
    }

    @Test
    public void listShowsTheThreeStreamsFromTheService() {
        String[] titles = {"Low Quality(16 Kbps)", "Medium Quality(32 Kbps)", "High Quality(96 Kbps)"};
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.title)).getText().toString());
            // Every idle row shows the static play icon in its play_eq slot.
            assertEquals(View.VISIBLE, row.findViewById(R.id.play_eq).getVisibility());
            assertTrue(shows(row.findViewById(R.id.play_eq), R.drawable.ic_play_arrow_black_36dp));
        }
    }

    @Test
    public void aTapPlaysThatStreamAndShowsItPlaying() throws Exception {
        tapItem(1);
        // A progress dialog was shown while connecting and is gone once playback has started.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(DataSource.toDataSource(AppHost.STREAMS[1]), players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals("Medium Quality(32 Kbps)", title());
        assertTrue(((TextView) player.findViewById(R.id.artist)).getText().toString().startsWith("Live Kirtan"));
        assertTrue(buttonShows(R.drawable.ic_pause_black_36dp));
        // The playing row's slot shows an animation, while other rows keep the static play icon.
        // Row 0 is checked as one such row.
        ImageView equalizer = list.getAdapter().getView(1, null, list).findViewById(R.id.play_eq);
        assertTrue(equalizer.getDrawable() instanceof AnimationDrawable);
        assertTrue(shows(list.getAdapter().getView(0, null, list).findViewById(R.id.play_eq), R.drawable.ic_play_arrow_black_36dp));
    }

    @Test
    public void aSlowStreamConnectsWhileTheScreenRunsOn() throws Exception {
        // Stream 2 is given a one-hour duration and a 5000 ms preparation delay, so its player
        // stays preparing for five seconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppHost.STREAMS[2]), new ShadowMediaPlayer.MediaInfo(3600 * 1000, 5000));
        long tapped = SystemClock.uptimeMillis();
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        AppHost.idleFor(100);
        // Less than 5000 ms has passed since the tap, yet the screen runs on and the dialog is up
        // while the stream prepares.
        assertTrue(SystemClock.uptimeMillis() - tapped < 5000);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(AppHost.idleUntil(this::playing));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aStreamThatCannotBeOpenedOrConnectedToastsAndTheNextTapOpensItAgain() throws Exception {
        DataSource stream = DataSource.toDataSource(AppHost.STREAMS[0]);
        // Opening stream 0 throws an IOException, so the player fails before preparing. The screen
        // must toast, report STOPPED and release that player to END.
        ShadowMediaPlayer.addException(stream, new IOException("refused"));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(AppHost.idleUntil(() -> state() == PlaybackStateCompat.STATE_STOPPED));
        assertEquals("Try after few seconds \nPlayer is not prepare.", ShadowToast.getTextOfLatestToast());
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());

        // connecting, it fails
        ShadowMediaPlayer.resetStaticState();
        // A negative preparation delay leaves the second player preparing until the test acts,
        // here by firing an IO error on it.
        ShadowMediaPlayer.addMediaInfo(stream, new ShadowMediaPlayer.MediaInfo(3600 * 1000, -1));
        // The listener is set again after the reset so that new players keep being recorded.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> players.add(shadow));
        ShadowToast.reset();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(AppHost.idleUntil(() -> players.size() == 2));
        players.get(1).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertEquals("Try after few seconds \nPlayer is not prepare.", ShadowToast.getTextOfLatestToast());
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());

        // Redone after the static reset above. The tap that follows must succeed on a third
        // player, so a failed stream is opened afresh on the next tap.
        AppHost.registerStreams();
        tapItem(0);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(2).getState());
    }

    @Test
    public void playPauseStartsTheFirstStreamWhenNothingIsChosenAndToggles() throws Exception {
        // With no stream chosen, play/pause starts the first catalog entry. The next two taps
        // pause and resume that same player, players.get(0).
        player.findViewById(R.id.play_pause).performClick();
        assertTrue(AppHost.idleUntil(this::playing));
        assertEquals("Low Quality(16 Kbps)", title());

        player.findViewById(R.id.play_pause).performClick();
        assertTrue(AppHost.idleUntil(() -> state() == PlaybackStateCompat.STATE_PAUSED));
        assertEquals(ShadowMediaPlayer.State.PAUSED, players.get(0).getState());
        assertTrue(buttonShows(R.drawable.ic_play_arrow_black_36dp));

        player.findViewById(R.id.play_pause).performClick();
        assertTrue(AppHost.idleUntil(this::playing));
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    @Test
    public void skipNextAndPreviousWrapRoundTheCatalog() throws Exception {
        // Index 2 is the last of three, so next wraps to 0 and previous from 0 back to 2.
        // players.get(0), made for the first tap, holds stream 2.
        tapItem(2);
        MediaControllerCompat.TransportControls controls = MediaControllerCompat.getMediaController(player).getTransportControls();
        controls.skipToNext();
        assertTrue(AppHost.idleUntil(() -> title().equals("Low Quality(16 Kbps)")));
        controls.skipToPrevious();
        assertTrue(AppHost.idleUntil(() -> title().equals("High Quality(96 Kbps)")));
        assertEquals(DataSource.toDataSource(AppHost.STREAMS[2]), players.get(0).getDataSource());
    }

    @Test
    public void notificationFollowsPlaybackItsActionPausesAndItGoesWhenTheStreamEnds() throws Exception {
        tapItem(0);
        Notification shown = notification();
        assertEquals("Low Quality(16 Kbps)", shown.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(shown.extras.getString(Notification.EXTRA_TEXT).startsWith("Live Kirtan"));
        // While playing, the notification is ongoing and its first action is Pause. Sending that
        // action pauses playback and turns the label to Play.
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("Pause", shown.actions[0].title.toString());

        shown.actions[0].actionIntent.send();
        assertTrue(AppHost.idleUntil(() -> state() == PlaybackStateCompat.STATE_PAUSED));
        assertEquals("Play", notification().actions[0].title.toString());
        notification().actions[0].actionIntent.send();
        assertTrue(AppHost.idleUntil(this::playing));

        // Completion ends playback: the state goes to STOPPED and the notification is removed.
        players.get(0).invokeCompletionListener();
        assertTrue(AppHost.idleUntil(() -> state() == PlaybackStateCompat.STATE_STOPPED));
        assertNull(notification());

        // the ended stream plays again, on a new player
        player.findViewById(R.id.play_pause).performClick();
        assertTrue(AppHost.idleUntil(this::playing));
        // The replay uses a new player, index 1, again on stream 0.
        assertEquals(DataSource.toDataSource(AppHost.STREAMS[0]), players.get(1).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
    }

    @Test
    public void playbackWaitsForFocusThenDucksAndPausesOnLoss() {
        List<Integer> states = new ArrayList<>();
        // Playback is built directly and reports each state change into the list, with no activity
        // or session involved.
        Playback playback = new Playback(context, state -> states.add(state.getState()));
        shadowOf((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
                .setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        playback.play(MediaCatalog.getMetadataWithArt(context, "Kirtan1"));
        ShadowMediaPlayer stream = players.get(players.size() - 1);
        // frames, held back here, release the player's prepared message
        AppHost.idleFor(100);
        assertFalse(stream.getState() == ShadowMediaPlayer.State.STARTED);
        assertTrue(states.isEmpty());

        // Gaining focus later starts the prepared player and reports PLAYING as the first state.
        playback.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(ShadowMediaPlayer.State.STARTED, stream.getState());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, (int) states.get(0));

        // A duck loss keeps playing at volume 0.2 instead of pausing. A full loss then pauses and
        // reports PAUSED.
        playback.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(ShadowMediaPlayer.State.STARTED, stream.getState());
        assertEquals(0.2f, stream.getLeftVolume(), 0.001);

        playback.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(ShadowMediaPlayer.State.PAUSED, stream.getState());
        assertEquals(PlaybackStateCompat.STATE_PAUSED, (int) states.get(states.size() - 1));
    }
}
