/*
 * Drives the audio service and the list screen's transport the way a user and the screens would.
 * start registers fake media with ShadowMediaPlayer, starts a Host whose server answers pages
 * ending in 7.html with a numbered song line and every other path with 4096 zero bytes, and keeps
 * the shared AudioService. Every helper that acts (click, option, context, send, idle) then calls
 * host.run, so started services run and their broadcasts reach the screen before the test checks
 * text or state. Tests read state either from the screen's views or directly from the service, and
 * broadcasts through last.
 */
package com.mivorio.dev86290.app246320;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The audio service and the list screen's transport, driven as the screens and a user drive them. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * Registered with 2000 ms; the screen's second item plays this address.
     */
    static final String EP2 = "https://media.example.com/podcast/episode2.mp3";
    /**
     * Registered with 600000 ms so the live stream does not finish during a test, except where a
     * test shortens it.
     */
    static final String LIVE = "http://stream.example.com:8000/live";
    /**
     * Prefix for the soundboard actions, the broadcast actions and the extra keys.
     */
    static final String X = "com.mivorio.dev86290.app246320.";
    Host host;
    Podcast3998 screen;
    AudioService service;
    /**
     * Counts metadata page replies, so each reply names the next song: Song 1, Song 2, and so on.
     */
    int pages;

    static void media(String source, int ms) {
        // Registers the source's duration with a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new MediaInfo(ms, 0));
    }

    /** The host's part: media for the player, a server for the addresses; then the list screen. */
    void start() throws IOException {
        // Every file descriptor source is reported as "asset", so media played from the app's
        // assets finds the 3000 ms entry below.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        media("asset", 3000);
        media(EP2, 2000);
        media(LIVE, 600000);
        host = new Host();
        host.serve(this::reply);
        // The same instance that Host binds to the screens, so the screen and the test see the
        // same state.
        service = host.service(AudioService.class);
    }

    void open() throws IOException {
        start();
        screen = Robolectric.buildActivity(Podcast3998.class).setup().get();
        // Delivers the services that the screen's setup started.
        host.run();
    }

    void reply(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestURI().getPath().endsWith("7.html")
                ? ("<body>5,1,9,100,4,128,Song " + ++pages + "</body>").getBytes() : new byte[4096];
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    @After
    public void stopServer() {
        if (host != null) {
            host.stop();
        }
    }

    void idle(long ms) {
        // Advances the main looper by ms, running timed tasks such as position updates, then
        // delivers any intents they started.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
        host.run();
    }

    void click(int id) {
        screen.findViewById(id).performClick();
        host.run();
    }

    void option(int id) {
        shadowOf(screen).clickMenuItem(id);
        host.run();
    }

    /** Long-presses row and taps the context menu's item. */
    void context(int row, String title) {
        screen.openContextMenu(screen.getListView().getChildAt(row));
        // The context menu appears as the latest AlertDialog, and its entries are matched by
        // title.
        ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.equals(items.getAdapter().getItem(i).toString())) {
                shadowOf(items).performItemClick(i);
                host.run();
                return;
            }
        }
        fail("no " + title + " on row " + row);
    }

    void send(String action, Uri data) {
        // An explicit intent, so Host.run resolves it to SoundboardService whatever the action.
        host.app.startService(new Intent(X + "soundboard.action." + action, data, host.app, SoundboardService.class));
        host.run();
    }

    /**
     * Sleeps between checks so the metadata fetch on other threads can advance, and idles the
     * looper so its results are posted.
     */
    void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    Intent last(String action) {
        List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
        // Scans from the newest broadcast backwards, so the most recent one with this action is
        // returned.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ((X + "broadcast." + action).equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        throw new AssertionError("no " + action);
    }

    String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    String row(int row) {
        // The row's second line shows the item's status: Playing, Paused, Streaming, or empty.
        return ((TextView) screen.getListView().getChildAt(row).findViewById(android.R.id.text2)).getText().toString();
    }

    @Test
    public void listScreenTransport() throws Exception {
        open();
        click(R.id.play);
        assertEquals("Episode 1: Welcome", text(R.id.track_title));
        assertEquals("Playing", row(0));
        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        // The seek bar's maximum is the asset's 3000 ms duration.
        assertEquals(3000, seekBar.getMax());
        idle(1100);
        // 1100 ms of playing shows as 0:01.
        assertEquals("0:01", text(R.id.time_current));
        assertTrue(seekBar.getProgress() >= 1000);
        click(R.id.pause);
        assertEquals("Paused", row(0));
        // While paused, the current time blinks: hidden at 600 ms and shown again at 1100 ms.
        idle(600);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.time_current).getVisibility());
        idle(500);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.time_current).getVisibility());
        // A new screen reads its title and time back from the running service rather than starting
        // over.
        screen = Robolectric.buildActivity(Podcast3998.class).setup().get();
        host.run();
        assertEquals("Episode 1: Welcome", text(R.id.track_title));
        assertEquals("0:01", text(R.id.time_current));
        click(R.id.next);
        assertEquals("Episode 2: Downloads", text(R.id.track_title));
        // Moving to item 1 clears item 0's status, and the https episode is shown as streaming.
        assertEquals("", row(0));
        assertEquals("Streaming", row(1));
        click(R.id.prev);
        assertEquals(0, service.getCurrentIndex());
        idle(1100);
        context(0, "Rewind");
        // Rewind sets the position back to close to 0.
        assertTrue(service.getPosition() < 100);
        context(0, "Pause");
        assertEquals("Paused", row(0));
        context(0, "Stop");
        assertEquals("", row(0));
        // Stop clears the status and resets the time to 0:00.
        assertEquals("0:00", text(R.id.time_current));
        context(1, "Stream");
        assertEquals("Streaming", row(1));
        option(R.id.stop);
        assertEquals("", row(1));
    }

    @Test
    public void playsFromAssetStreamOrDownloadedFile() throws Exception {
        // Mounted storage lets the cache service have a path for downloads.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        open();
        context(0, "Play");
        assertEquals(DataSource.toDataSource("asset"), shadowOf(service.player.player).getDataSource());
        assertTrue(service.isPlayingLocal());
        context(1, "Stream");
        assertTrue(service.isStreaming() && service.isPlaying());
        click(R.id.stop);
        String file = "file://" + host.service(AudioCacheService.class).getCachePath(EP2);
        // Media info is registered for the cache file before the download, so the player can open
        // it later.
        media(file, 2000);
        context(1, "Download");
        context(1, "Play");
        // Once the episode is downloaded, Play uses the local file instead of the stream.
        assertEquals(DataSource.toDataSource(file), shadowOf(service.player.player).getDataSource());
        assertTrue(service.isPlaying() && service.isPlayingLocal());
    }

    @Test
    public void broadcastsWhatTheScreensReadAndKeepsTheCacheCurrent() throws Exception {
        open();
        AudioCacheService cache = host.service(AudioCacheService.class);
        String url = screen.playlist.getTrackUrl(0);
        click(R.id.play);
        idle(1100);
        // The cache records the playing item's status under its URL.
        assertEquals(CacheStatus.PLAYING, cache.getEntry(url));
        click(R.id.pause);
        Intent state = last("STATE_CHANGED");
        assertEquals(PlaybackState.Paused, PlaybackState.valueOf(state.getStringExtra(X + "extra.STATE")));
        // Player type 2 is what this broadcast carries for the playing episode.
        assertEquals(2, state.getIntExtra(X + "extra.PLAYER_TYPE", 0));
        assertTrue(((AudioItem) state.getParcelableExtra(X + "extra.CURRENT_ITEM")).matches(screen.playlist.getItem(0)));
        assertEquals(0, last("TRACK_CHANGED").getIntExtra(X + "extra.TRACK_INDEX", -1));
        Intent position = last("POSITION_CHANGED");
        assertEquals(url, position.getStringExtra(X + "extra.FILE"));
        int ms = position.getIntExtra(X + "extra.SEEK_POSITION", -1);
        // After 1100 ms of play the reported position is between 1000 and 2000 ms.
        assertTrue(ms >= 1000 && ms < 2000);
        assertEquals(CacheStatus.PAUSED, cache.getEntry(url));
        // The cache stores the paused position, and after Stop and Play the position is at least
        // that value again.
        assertEquals(ms, cache.getInt(url));
        context(0, "Stop");
        assertEquals(CacheStatus.STOPPED, cache.getEntry(url));
        context(0, "Play");
        assertTrue(service.getPosition() >= ms);
        // An error from the player replaces the title with a failure message naming the item.
        shadowOf(service.player.player).invokeErrorListener(1, 0);
        host.run();
        assertEquals("Unable to play Episode 1: Welcome", text(R.id.track_title));
    }

    @Test
    public void gettersAnswerFromThePlayer() throws Exception {
        open();
        assertEquals("No track", service.getNowPlayingText());
        context(1, "Stream");
        idle(500);
        assertTrue(service.getPlaylist().isSameList(screen.playlist));
        assertEquals(1, service.getCurrentIndex());
        assertEquals(service.getCurrentItem().getTitle(), service.getNowPlayingText());
        assertEquals(2000, service.getDuration());
        assertTrue(service.getPosition() >= 500);
        assertTrue(service.isPlaying() && service.isPrepared() && service.isStreaming() && service.isActive());
        assertFalse(service.isPaused() || service.isPlayingLocal());
        // Status 2 while playing, 3 when paused, 0 when stopped.
        assertEquals(2, service.getStatus());
        click(R.id.pause);
        assertTrue(service.isPaused() && !service.isPlaying() && service.getStatus() == 3);
        click(R.id.stop);
        // After Stop there is no position, so -1 is returned.
        assertEquals(-1, service.getPosition());
        assertEquals(0, service.getStatus());
        assertFalse(service.isActive() || service.isPrepared());
    }

    @Test
    public void liveStreamTextFollowsItsMetadata() throws Exception {
        open();
        context(2, "Stream");
        // The first metadata reply gives Song 1, joined to the item's title.
        waitFor(() -> "Live radio - Song 1".equals(text(R.id.track_title)));
        // Waiting the service's refresh delay triggers another fetch, so a later song number
        // appears.
        idle(AudioService.TRACK_INFO_DELAY_CONNECTED);
        waitFor(() -> service.getNowPlayingText().matches("Live radio - Song [2-9]"));
        // With no current item, metadata without a title is ignored, and "Song 9" alone becomes
        // the text.
        service.currentItem = null;
        new AudioFailoverListener(service).onMetadata(null, null);
        new AudioFailoverListener(service).onMetadata("Song 9", null);
        assertEquals("Song 9", service.getNowPlayingText());
    }

    @Test
    public void soundboardActionsWorkThroughTheBaseService() throws Exception {
        start();
        String clip = "https://media.example.com/clip.mp3";
        media(clip, 5000);
        SoundboardService board = host.service(SoundboardService.class);
        // A URL action plays that address directly and marks it as playing.
        send("URL", Uri.parse(clip));
        assertEquals(clip + " (playing)", board.getNowPlayingText());
        idle(1100);
        send("PLAY", null);
        assertTrue(board.isPlaying() && board.getPosition() < 100);
        idle(1100);
        send("PAUSE", null);
        assertTrue(board.isPaused() && board.getPosition() >= 1000);
        send("PLAY", null);
        assertTrue(board.isPlaying() && board.getPosition() >= 1000);
        // 4100 ms more passes the 5000 ms end, so playback stops, and PLAY then starts again from
        // the beginning.
        idle(4100);
        assertFalse(board.isPlaying());
        send("PLAY", null);
        assertTrue(board.isPlaying() && board.getPosition() < 100);
        send("PAUSE", null);
        send("REWIND", null);
        assertEquals(0, board.getPosition());
        // After a playlist is set, SKIP starts at index 0 and plays.
        board.setPlaylist(new PlaylistExpander(host.app).setAssetPath("Podcast3998/podcast_playlist_246320_86290_3998").build());
        send("SKIP", null);
        assertEquals(0, board.getCurrentIndex());
        assertTrue(board.isPlaying());
        send("STOP", null);
        assertFalse(board.isPlaying() || board.isActive());
    }

    @Test
    public void controllerPassesOnlyCommandsTheStateAllows() throws Exception {
        media(EP2, 2000);
        MediaPlayerController player = new MediaPlayerController();
        // Before a data source is set, start and seekTo are refused and the duration is -1.
        assertThrows(IllegalStateException.class, player::start);
        assertThrows(IllegalStateException.class, () -> player.seekTo(10));
        assertEquals(-1, player.getDuration());
        player.setDataSource(EP2);
        // A second setDataSource without reset is refused; the https source counts as streaming.
        assertThrows(IllegalStateException.class, () -> player.setDataSource(EP2));
        assertTrue(player.isStreamingSource() && !player.isLocalFile());
        player.prepareAsync();
        // Pause is refused while preparation is still pending; idling the looper finishes
        // preparing.
        assertThrows(IllegalStateException.class, player::pause);
        ShadowLooper.idleMainLooper();
        assertEquals(PlayerState.PREPARED, player.state);
        player.start();
        player.getDuration();
        assertEquals(PlayerCommand.START, player.lastCommand);
        player.pause();
        assertTrue(player.isPaused());
        player.reset();
        // After reset a new source can be set; a file address counts as local.
        media("file:///sdcard/a.mp3", 1000);
        player.setDataSource("file:///sdcard/a.mp3");
        assertTrue(player.isLocalFile() && !player.isStreamingSource());
    }

    @Test
    public void completionMovesOnAsTheRepeatModeSays() throws Exception {
        open();
        // Durations are now 3000, 2000 and 1000 ms, so each idle below outlasts the current track.
        media(LIVE, 1000);
        option(R.id.repeat_mode_single);
        click(R.id.play);
        // In single-repeat mode, track 0 ends and starts again instead of moving on.
        idle(3100);
        assertEquals(0, service.getCurrentIndex());
        assertTrue(service.isPlaying() && service.getPosition() < 1000);
        option(R.id.repeat_mode_off);
        idle(3000);
        assertEquals(1, service.getCurrentIndex());
        idle(3000);
        assertEquals(2, service.getCurrentIndex());
        // With repeat off the list ends on its last item and stops; next does nothing there.
        assertEquals(PlaybackState.Stopped, service.getPlaybackState());
        click(R.id.next);
        assertEquals(2, service.getCurrentIndex());
        click(R.id.prev);
        assertEquals(1, service.getCurrentIndex());
        option(R.id.repeat_mode_all);
        // In repeat-all mode, next from the last item goes back to index 0.
        click(R.id.next);
        click(R.id.play);
        idle(1000);
        assertEquals(0, service.getCurrentIndex());
        assertTrue(service.isPlaying());
    }

    @Test
    public void focusLossPausesOrDucksAndGainUndoesIt() throws Exception {
        open();
        click(R.id.play);
        AudioManager audio = host.app.getSystemService(AudioManager.class);
        // The listener the service passed with its focus request, so focus changes can be driven
        // by hand.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        ShadowMediaPlayer player = shadowOf(service.player.player);
        // Ducking lowers the volume to 0.1 and keeps playing; regaining focus restores 1.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0.1f, player.getLeftVolume(), 0.001f);
        assertTrue(service.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1f, player.getLeftVolume(), 0.001f);
        // A transient loss pauses playback, and regaining focus resumes it.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(service.isPaused());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.isPlaying());
        click(R.id.pause);
        // After the user pauses, a loss followed by a gain does not resume playback.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.isPaused());
    }
}
