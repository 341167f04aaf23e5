/*
 * Opens the episode screen the way the podcast list does, by tapping a row and building the
 * activity from the intent the tap recorded, with the real audio and cache services. It then
 * checks the screen's text, buttons, menus and seek bar against what those services do. setUp
 * registers media entries with the shadow player so tracks can prepare: every file-descriptor
 * source resolves to one 10000 ms asset entry, and the remote episode gets 1800000 ms. Row 0 is
 * the asset track EP1, row 1 the remote EP2, and row 2 a track whose play button leaves playback
 * stopped. Positions are kept per track in the cache service, so tests set or read them there.
 */
package com.mivorio.dev86290.app246320;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/** The episode screen, opened as the podcast list opens it, with the real services. */
@RunWith(RobolectricTestRunner.class)
public class EpisodeTest {
    /**
     * EP1 and EP2 are the URLs of the first two tracks and the keys for their saved positions in
     * the cache service.
     */
    static final String EP1 = "episode1.wav", EP2 = "https://media.example.com/podcast/episode2.mp3";
    private final Host host = new Host();
    private Podcast3998 list;
    private AudioService audio;
    private AudioCacheService cache;

    @Before
    public void setUp() {
        // Every source opened through a file descriptor maps to "asset", so the one 10000 ms entry
        // below covers all of them.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        // MediaInfo takes a duration and a preparation delay, both in ms; a zero delay lets
        // preparation finish at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("asset"), new MediaInfo(10000, 0));
        // 1800000 ms is the 30:00 total the screen shows for EP2.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(EP2), new MediaInfo(1800000, 0));
        list = Robolectric.buildActivity(Podcast3998.class).setup().get();
        host.run();
        audio = host.service(AudioService.class);
        cache = host.service(AudioCacheService.class);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Taps the list's row and starts the episode screen with the intent the tap fires. */
    private Podcast3998_Episode open(int row) {
        // The click records an activity intent on the list, and start() builds the episode screen
        // from it.
        shadowOf(list.getListView()).performItemClick(row);
        return start(shadowOf(list).getNextStartedActivity());
    }

    private Podcast3998_Episode start(Intent intent) {
        Podcast3998_Episode episode = Robolectric.buildActivity(Podcast3998_Episode.class, intent).setup().get();
        host.run();
        return episode;
    }

    private void click(Podcast3998_Episode episode, int id) {
        episode.findViewById(id).performClick();
        host.run();
    }

    /**
     * Advances the main looper's clock by ms, running the timed work that falls due in that span.
     */
    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    private static String text(Podcast3998_Episode episode, int id) {
        return ((TextView) episode.findViewById(id)).getText().toString();
    }

    private static boolean shown(Podcast3998_Episode episode, int id) {
        return episode.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void rowTapShowsEpisodeWithStatusAndSavedPosition() {
        // A CANCELLED entry and a 65000 ms position are stored before the screen opens, so it
        // reads them when it starts.
        cache.putEntry(EP2, CacheStatus.CANCELLED);
        cache.putInt(EP2, 65000);
        Podcast3998_Episode episode = open(1);
        String screen = StartTest.show(episode);
        assertTrue(screen, screen.contains("Episode 2: Downloads") && screen.contains("2 of 3")
                && screen.contains("An episode fetched from the podcast's server."));
        assertEquals("Download cancelled", text(episode, R.id.status_text));
        // 65000 ms shows as 1:05 and also sets the seek bar's progress, which is in ms.
        assertEquals("1:05", text(episode, R.id.time_current));
        assertEquals(65000, episode.seekBar.getProgress());
        assertEquals("Podcast", episode.getSupportActionBar().getTitle());
    }

    @Test
    public void playStreamsFromSavedPositionThenPausesAndButtonsToggle() {
        cache.putInt(EP2, 65000);
        Podcast3998_Episode episode = open(1);
        click(episode, R.id.play);
        assertEquals(PlaybackState.Playing, audio.getPlaybackState());
        assertEquals(EP2, audio.getCurrentItem().getUrl());
        // Playback resumes from the stored 65000 ms, so the position is at least that.
        assertTrue("" + audio.getPosition(), audio.getPosition() >= 65000);
        // The total comes from the 1800000 ms media entry, which is 30 minutes.
        assertEquals("30:00", text(episode, R.id.time_total));
        assertTrue(shown(episode, R.id.pause) && !shown(episode, R.id.play));
        click(episode, R.id.pause);
        assertEquals(PlaybackState.Paused, audio.getPlaybackState());
        assertEquals("Paused", text(episode, R.id.status_text));
        assertTrue(shown(episode, R.id.play) && !shown(episode, R.id.pause));
        // A click on the buttons container also turns playback back on after the pause.
        episode.findViewById(R.id.buttons).performClick();
        host.run();
        assertEquals(PlaybackState.Playing, audio.getPlaybackState());
    }

    @Test
    public void assetTrackPlaysDirectlyAndDownloadModeDownloadsThenPlays() throws Exception {
        Podcast3998_Episode asset = open(0);
        click(asset, R.id.play);
        assertEquals(EP1, audio.getCurrentItem().getUrl());
        assertEquals(PlaybackState.Playing, audio.getPlaybackState());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With play mode DOWNLOAD, pressing play on the remote episode downloads it first.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("play_mode", "DOWNLOAD").commit();
        // The server answers with a 2048-byte body typed audio/mpeg.
        host.serve(exchange -> {
            byte[] body = new byte[2048];
            exchange.getResponseHeaders().add("Content-Type", "audio/mpeg");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // The cached copy gets its own media entry so the local file can be prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file://" + cache.getCachePath(EP2)), new MediaInfo(1800000, 0));
        Podcast3998_Episode episode = open(1);
        click(episode, R.id.play);
        // Play downloads first, so the test polls for up to 5 seconds until the current item
        // becomes EP2.
        long deadline = System.currentTimeMillis() + 5000;
        while (!EP2.equals(audio.getCurrentItem().getUrl()) && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            host.run();
        }
        assertTrue(cache.isReady(EP2));
        assertEquals(PlaybackState.Playing, audio.getPlaybackState());
        // Playback comes from the local copy.
        assertTrue(audio.isPlayingLocal());
    }

    @Test
    public void newIntentTrackChangedAndGoToCurrentShowAnotherEpisode() {
        Podcast3998_Episode episode = open(0);
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
        // The duration 90 shows as 1:30, so it is in seconds; the date is two hours before now, in
        // ISO 8601 with an offset.
        AudioItem dated = new AudioItem("Dated", "", "", SourceType.URI, "http://127.0.0.1/d.mp3", "", "", 90,
                "About dates", iso.format(new Date(System.currentTimeMillis() - 2 * 3600000L)));
        Playlist other = new Playlist("dated", "dated", "", SourceType.URI, "", "", Arrays.asList(dated, dated));
        // A new intent carrying another playlist and TRACK_INDEX 1 replaces the shown track; index
        // 1 of two tracks gives "2 of 2".
        episode.onNewIntent(new Intent().putExtra("PLAYLIST", other).putExtra("TRACK_INDEX", 1));
        assertEquals("Dated", text(episode, R.id.title_text));
        assertEquals("2 of 2", text(episode, R.id.track_text));
        // The date line starts with "2 h" for an item two hours old.
        assertTrue(text(episode, R.id.date_text), text(episode, R.id.date_text).startsWith("2 h"));
        assertEquals("1:30", text(episode, R.id.time_total));

        // A second screen opened on row 0 follows the service: after play on the list and the next
        // action, it shows Episode 2.
        Podcast3998_Episode podcast = open(0);
        list.findViewById(R.id.play).performClick();
        host.run();
        // The next action is sent as a service intent restricted to the app's package.
        host.app.startService(new Intent(audio.getNextAction()).setPackage(Host.PKG));
        host.run();
        assertEquals("Episode 2: Downloads", text(podcast, R.id.title_text));
        // Go to current track on the list opens the playing track, the second of three.
        shadowOf(list).clickMenuItem(R.id.goto_current_track);
        assertEquals("2 of 3", text(start(shadowOf(list).getNextStartedActivity()), R.id.track_text));
    }

    @Test
    public void upAndBackLeaveTheScreen() {
        Podcast3998_Episode episode = open(0);
        // Both Up and Back finish the screen.
        shadowOf(episode).clickMenuItem(android.R.id.home);
        assertTrue(episode.isFinishing());
        episode = open(1);
        episode.onBackPressed();
        assertTrue(episode.isFinishing());
    }

    private void drag(Podcast3998_Episode episode, int ms) {
        SeekBar bar = episode.seekBar;
        // fromUser true makes the change count as a drag by the user.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, ms, true);
        host.run();
    }

    @Test
    public void draggingTheBarSeeksThisEpisodeAndStoresThePositionEitherWay() {
        Podcast3998_Episode episode = open(0);
        click(episode, R.id.play);
        drag(episode, 5000);
        // The position is checked within a 5000 to 5500 ms window rather than at exactly 5000.
        assertTrue("" + audio.getPosition(), audio.getPosition() >= 5000 && audio.getPosition() < 5500);
        // The dragged position is also stored for EP1.
        assertEquals(5000, cache.getInt(EP1));
        assertEquals("0:05", text(episode, R.id.time_current));
        // A drag on EP2's screen, which is not playing, stores 70 for EP2 but leaves the player's
        // position alone.
        drag(open(1), 70);
        assertEquals(70, cache.getInt(EP2));
        assertTrue(audio.getPosition() >= 5000);
    }

    @Test
    public void barFollowsPlaybackAndTimeBlinksWhilePaused() {
        Podcast3998_Episode episode = open(0);
        click(episode, R.id.play);
        // Three seconds of looper time move playback, and the bar with it, to 0:03.
        idle(3000);
        assertEquals("0:03", text(episode, R.id.time_current));
        assertTrue(episode.seekBar.getProgress() >= 3000);
        click(episode, R.id.pause);
        View time = episode.findViewById(R.id.time_current);
        // While playback is paused, the current time hides and reappears every 500 ms.
        idle(500);
        assertEquals(View.INVISIBLE, time.getVisibility());
        idle(500);
        assertEquals(View.VISIBLE, time.getVisibility());
        idle(500);
        // Playback paused near 3000 ms; 1500 ms more of playing reaches about 4500 ms, shown
        // truncated as 0:04, and the blinking stops with the time visible.
        click(episode, R.id.play);
        idle(1500);
        assertEquals(View.VISIBLE, time.getVisibility());
        assertEquals("0:04", text(episode, R.id.time_current));
    }

    @Test
    public void optionsGoToCurrentTrackRewindStopAndPreferences() {
        // Row 0 plays for 2 seconds before row 1's screen opens.
        click(open(0), R.id.play);
        idle(2000);
        Podcast3998_Episode episode = open(1);
        // Go to current track switches this screen to the playing Episode 1.
        shadowOf(episode).clickMenuItem(R.id.goto_current_track);
        assertEquals("Episode 1: Welcome", text(episode, R.id.title_text));
        shadowOf(episode).clickMenuItem(R.id.rewind);
        // Rewind puts the player near 0 and stores 0 as EP1's position.
        idle(0);
        assertTrue("" + audio.getPosition(), audio.getPosition() < 500);
        assertEquals(0, cache.getInt(EP1));
        shadowOf(episode).clickMenuItem(R.id.stop);
        host.run();
        assertEquals(PlaybackState.Stopped, audio.getPlaybackState());
        shadowOf(episode).clickMenuItem(R.id.preferences);
        assertEquals(PodcastPreferences.class.getName(),
                shadowOf(episode).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Long-presses a view, lets the dialog show, and returns its items joined with semicolons.
     */
    private static String longPress(Podcast3998_Episode episode, int id) {
        episode.findViewById(id).performLongClick();
        ShadowLooper.idleMainLooper();
        ListAdapter items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < items.getCount(); i++) {
            out.append(items.getItem(i)).append(';');
        }
        return out.toString();
    }

    @Test
    public void longPressOnPlayOrPauseOffersTheTrackMenu() {
        Podcast3998_Episode episode = open(1);
        assertEquals("Download and play;Download;Stream;", longPress(episode, R.id.play));
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 2 is Stream, which starts EP2.
        shadowOf(menu.getListView()).performItemClick(2);
        host.run();
        assertEquals(EP2, audio.getCurrentItem().getUrl());
        // While a track plays, the pause button's menu adds Pause and Stop after the download
        // items.
        assertTrue(longPress(episode, R.id.pause).startsWith("Download and play;Download;Pause;Stop;"));
    }

    @Test
    public void followsServiceStateForThisEpisodeOnlyPositionAndError() {
        cache.putInt(EP2, 65000);
        Podcast3998_Episode other = open(1);
        Podcast3998_Episode episode = open(0);
        click(episode, R.id.play);
        // The EP2 screen opened first reads 0:00 while row 0 plays.
        assertEquals("0:00", text(other, R.id.time_current));
        assertEquals("Playing", text(episode, R.id.status_text));
        // A seek made on the service reaches the screen as 0:04 and is stored for EP1.
        audio.seekTo(4000);
        idle(0);
        assertEquals("0:04", text(episode, R.id.time_current));
        assertEquals(4000, cache.getInt(EP1));
        // An error raised on the service's media player shows Error and brings back the play
        // button.
        shadowOf(audio.player.player).invokeErrorListener(1, 0);
        idle(0);
        assertEquals("Error", text(episode, R.id.status_text));
        assertTrue(shown(episode, R.id.play));
    }

    @Test
    public void liveStreamGetsNoPlayAndRemotePreparingShowsBuffering() {
        // Play on row 2 leaves the service stopped.
        click(open(2), R.id.play);
        assertEquals(PlaybackState.Stopped, audio.getPlaybackState());
        // A 1000 ms preparation delay keeps EP2 preparing, shown as Buffering…, until the looper
        // has advanced that far.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(EP2), new MediaInfo(1800000, 1000));
        Podcast3998_Episode episode = open(1);
        click(episode, R.id.play);
        assertEquals("Buffering\u2026", text(episode, R.id.status_text));
        idle(1000);
        assertEquals("Streaming", text(episode, R.id.status_text));
    }

    @Test
    public void recreatedOrRestartedScreenKeepsItsTrackAndFollowsTheServiceAgain() {
        // The screen is built from an explicit intent carrying TRACK_INDEX 0 and the list's
        // playlist.
        ActivityController<Podcast3998_Episode> screen = Robolectric.buildActivity(Podcast3998_Episode.class,
                new Intent(host.app, Podcast3998_Episode.class).putExtra("TRACK_INDEX", 0)
                        .putExtra("PLAYLIST", list.playlist)).setup();
        host.run();
        // A new intent moves the screen to index 1, and that track survives recreate.
        screen.get().onNewIntent(new Intent().putExtra("TRACK_INDEX", 1));
        screen.recreate();
        host.run();
        assertEquals("Episode 2: Downloads", text(screen.get(), R.id.title_text));
        // After stop and start the screen still follows playback, showing Streaming and the pause
        // button.
        screen.stop().start();
        host.run();
        click(screen.get(), R.id.play);
        assertEquals("Streaming", text(screen.get(), R.id.status_text));
        assertTrue(shown(screen.get(), R.id.pause));

        // A screen that is created, started and stopped before it becomes visible still adds two
        // unbound connections to the count.
        int unbound = shadowOf(host.app).getUnboundServiceConnections().size();
        ActivityController<Podcast3998_Episode> quick = Robolectric.buildActivity(Podcast3998_Episode.class,
                new Intent(host.app, Podcast3998_Episode.class).putExtra("PLAYLIST", list.playlist)).create().start().stop();
        assertEquals(unbound + 2, shadowOf(host.app).getUnboundServiceConnections().size());
        quick.start().visible();
        host.run();
        // Without TRACK_INDEX the current file is empty.
        assertEquals("", quick.get().getCurrentFile());
    }
}
