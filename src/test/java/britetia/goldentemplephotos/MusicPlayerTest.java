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
import android.support.v4.content.ContextCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SessionLink.LinkedSession.class, SessionLink.LinkedController.class})
public class MusicPlayerTest {

    private final Context context = RuntimeEnvironment.getApplication();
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
        assertTrue(AppHost.idleUntil(() -> list.getCount() == 3));
    }

    private int state() {
        PlaybackStateCompat state = MediaControllerCompat.getMediaController(player).getPlaybackState();
        return state == null ? PlaybackStateCompat.STATE_NONE : state.getState();
    }

    private void tapItem(int position) throws Exception {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        assertTrue(AppHost.idleUntil(() -> state() == PlaybackStateCompat.STATE_PLAYING));
    }

    private String title() {
        return ((TextView) player.findViewById(R.id.playback_controls).findViewById(R.id.title)).getText().toString();
    }

    private boolean buttonShows(int drawable) {
        return ((ImageView) player.findViewById(R.id.play_pause)).getDrawable().getConstantState()
                .equals(ContextCompat.getDrawable(player, drawable).getConstantState());
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(MediaNotification.NOTIFICATION_ID);
    }

    @Test
    public void listShowsTheThreeStreamsFromTheService() {
        String[] titles = {"Low Quality(16 Kbps)", "Medium Quality(32 Kbps)", "High Quality(96 Kbps)"};
        for (int i = 0; i < 3; i++) {
            TextView row = list.getAdapter().getView(i, null, list).findViewById(R.id.title);
            assertEquals(titles[i], row.getText().toString());
        }
    }

    @Test
    public void aTapPlaysThatStreamAndShowsItPlaying() throws Exception {
        tapItem(1);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(DataSource.toDataSource(AppHost.STREAMS[1]), players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals("Medium Quality(32 Kbps)", title());
        assertTrue(((TextView) player.findViewById(R.id.artist)).getText().toString().startsWith("Live Kirtan"));
        assertTrue(buttonShows(R.drawable.ic_pause_black_36dp));
        ImageView equalizer = list.getAdapter().getView(1, null, list).findViewById(R.id.play_eq);
        assertTrue(equalizer.getDrawable() instanceof AnimationDrawable);
    }

    @Test
    public void playPauseStartsTheFirstStreamWhenNothingIsChosenAndToggles() throws Exception {
        player.findViewById(R.id.play_pause).performClick();
        assertTrue(AppHost.idleUntil(() -> state() == PlaybackStateCompat.STATE_PLAYING));
        assertEquals("Low Quality(16 Kbps)", title());

        player.findViewById(R.id.play_pause).performClick();
        assertTrue(AppHost.idleUntil(() -> state() == PlaybackStateCompat.STATE_PAUSED));
        assertEquals(ShadowMediaPlayer.State.PAUSED, players.get(0).getState());
        assertTrue(buttonShows(R.drawable.ic_play_arrow_black_36dp));

        player.findViewById(R.id.play_pause).performClick();
        assertTrue(AppHost.idleUntil(() -> state() == PlaybackStateCompat.STATE_PLAYING));
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    @Test
    public void skipNextAndPreviousWrapRoundTheCatalog() throws Exception {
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
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("Pause", shown.actions[0].title.toString());

        shown.actions[0].actionIntent.send();
        assertTrue(AppHost.idleUntil(() -> state() == PlaybackStateCompat.STATE_PAUSED));
        assertEquals("Play", notification().actions[0].title.toString());
        notification().actions[0].actionIntent.send();
        assertTrue(AppHost.idleUntil(() -> state() == PlaybackStateCompat.STATE_PLAYING));

        players.get(0).invokeCompletionListener();
        assertTrue(AppHost.idleUntil(() -> state() == PlaybackStateCompat.STATE_STOPPED));
        assertNull(notification());
    }

    @Test
    public void playbackWaitsForFocusThenDucksAndPausesOnLoss() {
        List<Integer> states = new ArrayList<>();
        Playback playback = new Playback(context, state -> states.add(state.getState()));
        shadowOf((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
                .setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        playback.play(MediaCatalog.getMetadataWithArt(context, "Kirtan1"));
        ShadowMediaPlayer stream = players.get(players.size() - 1);
        assertFalse(stream.getState() == ShadowMediaPlayer.State.STARTED);
        assertTrue(states.isEmpty());

        playback.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(ShadowMediaPlayer.State.STARTED, stream.getState());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, (int) states.get(0));

        playback.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(ShadowMediaPlayer.State.STARTED, stream.getState());
        assertEquals(0.2f, stream.getLeftVolume(), 0.001);

        playback.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(ShadowMediaPlayer.State.PAUSED, stream.getState());
        assertEquals(PlaybackStateCompat.STATE_PAUSED, (int) states.get(states.size() - 1));
    }
}
