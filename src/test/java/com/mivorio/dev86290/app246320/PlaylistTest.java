/*
 * Drives the podcast playlist through Robolectric: the bundled asset playlist, the playlist
 * manager service's EXPAND, SAVE, LOAD and CANCEL requests, the list and episode screens, and
 * Playlist's own next and previous rules. Requests go out as intents through send, which starts
 * the service and then runs the host so queued work finishes. Results are read back from the
 * broadcasts recorded by the application shadow through last, sent and status. Because last
 * returns the newest matching broadcast of the whole run, tests clear the recorded broadcasts
 * before a step whose absence or first broadcast they check.
 */
package com.mivorio.dev86290.app246320;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    /**
     * M prefixes the manager's action and broadcast names ("action." or "broadcast." plus a kind),
     * and X prefixes every extra key, so both must match the service's own strings exactly.
     */
    static final String M = Host.PKG + ".Podcast3998.PlaylistManager.", X = Host.PKG + ".PlaylistManager.extra.";
    static final String FILE = "Podcast3998_playlist.json";
    final Host host = new Host();

    /**
     * Builds the playlist from the bundled asset on each call, so every caller gets its own
     * instance to change and compares copies with matches rather than by identity.
     */
    Playlist bundled() {
        return new PlaylistExpander(host.app).setAssetPath("Podcast3998/podcast_playlist_246320_86290_3998")
                .setEpisodeActivity(Podcast3998_Episode.class.getName()).build();
    }

    /**
     * Every manager request names FILE, so saves and loads in one test meet on the same file;
     * putting FILENAME again overrides it, as the empty-name LOAD does.
     */
    Intent manager(String action) {
        return new Intent(M + "action." + action, null, host.app, Podcast3998_PlaylistManager.class)
                .putExtra(X + "FILENAME", FILE);
    }

    /** EXPAND as the list screen asks for it. */
    Intent expand() {
        // Adds the bundled playlist and the four track arrays' resource ids; SAVE_AFTER_EXPANDING
        // makes the service also write FILE, which is why a PLAYLIST_SAVED broadcast follows.
        return manager("EXPAND").putExtra(X + "PLAYLIST", bundled())
                .putExtra(X + "FILES_RES_ID", R.array.Podcast3998_track_files)
                .putExtra(X + "TITLES_RES_ID", R.array.Podcast3998_track_titles)
                .putExtra(X + "DESCRIPTIONS_RES_ID", R.array.Podcast3998_track_descriptions)
                .putExtra(X + "TRACK_TYPES_RES_ID", R.array.Podcast3998_track_types)
                .putExtra(X + "SAVE_AFTER_EXPANDING", true);
    }

    void send(Intent intent) {
        // Starting the service only queues the request; host.run then drives the queued work so
        // its broadcasts are recorded before the caller reads them.
        host.app.startService(intent);
        host.run();
    }

    /** The latest PlaylistManager broadcast of this kind, or null. */
    Intent last(String kind) {
        Intent found = null;
        // Walks every broadcast sent so far and keeps the last match, so an earlier success can't
        // hide a later result of the same kind; with no match it returns null, and sent and status
        // then throw NullPointerException.
        for (Intent i : shadowOf(host.app).getBroadcastIntents()) {
            found = (M + "broadcast." + kind).equals(i.getAction()) ? i : found;
        }
        return found;
    }

    Playlist sent(String kind) {
        return (Playlist) last(kind).getParcelableExtra(X + "PLAYLIST");
    }

    String status(String kind) {
        return last(kind).getStringExtra(X + "STATUS");
    }

    /** Lays the list out one row high and returns its top row. */
    static int top(ListView list) {
        // setSelection only takes effect on the next layout pass, so the list is measured at 320
        // by 30 and laid out before the first visible position is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 30);
        return list.getFirstVisiblePosition();
    }

    static boolean spinning(View v) {
        // SeekBar is excluded because it is itself a ProgressBar; isShown also needs every
        // ancestor visible, so a spinner inside a hidden layout does not count.
        boolean found = v instanceof ProgressBar && !(v instanceof SeekBar) && v.isShown();
        // The loop guard skips non-group views, and the search goes on after a hit, so the whole
        // tree is visited.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found |= spinning(((ViewGroup) v).getChildAt(i));
        }
        return found;
    }

    @Test
    public void bundledPlaylistIsReadFromTheAssetAndItsAssetTrackPlays() {
        Playlist list = bundled();
        assertEquals("Podcast 3998", list.getTitle());
        assertEquals(3, list.size());
        assertEquals(SourceType.ASSET, list.getItem(0).getSource());
        assertEquals("episode1.wav", list.getItem(0).getUrl());
        assertEquals(SourceType.URI, list.getItem(1).getSource());
        assertEquals(SourceType.LIVE_STREAM, list.getItem(2).getSource());
        // Every data source gets media info, a 1000 ms track with no preparation delay, so the
        // shadow player can prepare the asset.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        AudioService audio = host.service(AudioService.class);
        audio.setPlaylist(list);
        // The play intent uses the service's own action in this package with track 0, the asset
        // entry; run lets preparation finish before the state is read.
        send(new Intent(audio.getPlayAction()).setPackage(Host.PKG).putExtra(Host.PKG + ".extra.TRACK_INDEX", 0));
        assertEquals(PlaybackState.Playing, audio.getPlaybackState());
    }

    @Test
    public void managerExpandsFromTheArraysSavesLoadsAndReportsErrors() {
        // One EXPAND both broadcasts the expanded list and, because of SAVE_AFTER_EXPANDING, saves
        // it under FILE.
        send(expand());
        Playlist expanded = sent("PLAYLIST_EXPANDED");
        assertTrue(expanded.matches(bundled()));
        assertEquals("Live radio", expanded.getItem(2).getTitle());
        assertEquals(FILE, last("PLAYLIST_SAVED").getStringExtra(X + "FILENAME"));
        send(manager("LOAD"));
        assertTrue(sent("PLAYLIST_LOADED").matches(expanded));
        // Index 2 is saved and reloaded to show that the current track is part of what SAVE
        // writes.
        expanded.setCurrentTrack(2);
        send(manager("SAVE").putExtra(X + "PLAYLIST", expanded));
        send(manager("LOAD"));
        assertEquals(2, sent("PLAYLIST_LOADED").getCurrentIndex());

        // Each of the next three requests lacks something: SAVE has no playlist, EXPAND has
        // neither playlist nor arrays, LOAD names an empty file; each must end in an ERROR
        // broadcast with its own status.
        send(manager("SAVE"));
        assertEquals("ERROR_SAVING", status("ERROR"));
        send(manager("EXPAND"));
        assertEquals("ERROR_EXPANDING", status("ERROR"));
        send(manager("LOAD").putExtra(X + "FILENAME", ""));
        assertEquals("ERROR_LOADING", status("ERROR"));
    }

    @Test
    public void listScreenExpandsFirstLoadsTheSavedOneLaterKeepsItsPlaceAndRefreshes() {
        assertTrue(Playlist.isExpandable(host.app));
        ActivityController<Podcast3998> first = Robolectric.buildActivity(Podcast3998.class).setup();
        host.run();
        // No file is saved yet, so the first screen reports NOT_FOUND and expands instead, giving
        // all three rows.
        assertEquals("NOT_FOUND", status("PLAYLIST_NOT_LOADED"));
        assertEquals(3, first.get().getListView().getChildCount());
        // With no current track, two taps on next go to 0 and then 1, the index the second screen
        // must restore.
        click(first.get().findViewById(R.id.next));
        click(first.get().findViewById(R.id.next));
        first.get().getListView().setSelection(2);
        assertEquals(2, top(first.get().getListView()));
        // Destroying the first screen and running the host lets it save its list; broadcasts are
        // cleared so the checks below see only the second screen's.
        first.pause().stop().destroy();
        host.run();
        shadowOf(host.app).clearBroadcastIntents();

        Podcast3998 screen = Robolectric.buildActivity(Podcast3998.class).setup().get();
        host.run();
        assertNotNull(last("PLAYLIST_LOADED"));
        assertEquals(1, screen.playlist.getCurrentIndex());
        assertEquals(2, top(screen.getListView()));
        // The second screen loads the saved list, so no expansion happens and the selected row 2
        // comes back with it.
        assertNull(last("PLAYLIST_EXPANDED"));

        assertFalse(spinning(screen.getWindow().getDecorView()));
        // Refresh shows a spinner at once, before the host runs the expansion, and hides it once
        // PLAYLIST_EXPANDED has been sent.
        shadowOf(screen).clickMenuItem(R.id.refresh);
        assertTrue(spinning(screen.getWindow().getDecorView()));
        host.run();
        assertFalse(spinning(screen.getWindow().getDecorView()));
        assertNotNull(last("PLAYLIST_EXPANDED"));
    }

    void click(View v) {
        v.performClick();
        host.run();
    }

    @Test
    public void optionsRepeatGoToTrackPreferencesShuffleAndPrevNext() {
        Podcast3998 screen = Robolectric.buildActivity(Podcast3998.class).setup().get();
        host.run();
        // The repeat mode the screen chooses is kept in this preferences file under REPEAT_MODE.
        SharedPreferences kept = host.app.getSharedPreferences(Host.PKG + ".SoundBoardActivity", 0);
        View next = screen.findViewById(R.id.next);
        shadowOf(screen).clickMenuItem(R.id.goto_current_track);
        assertEquals(host.app.getString(R.string.no_current_track_available), ShadowToast.getTextOfLatestToast());
        // Trace with repeat off: no track, then 0, 1, 2, and the fourth tap stays on 2 because
        // next stops at the last track.
        for (int i = 0; i < 4; i++) {
            click(next);
        }
        assertEquals(2, screen.playlist.getCurrentIndex());
        click(screen.findViewById(R.id.prev));
        assertEquals(1, screen.playlist.getCurrentIndex());

        shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);
        assertEquals("ALL_TRACKS", kept.getString("REPEAT_MODE", null));
        shadowOf(screen).clickMenuItem(R.id.refresh);
        host.run();
        // With all tracks repeated, taps from 1 go to 2 and then wrap to 0.
        click(next);
        click(next);
        assertEquals(0, screen.playlist.getCurrentIndex());
        shadowOf(screen).clickMenuItem(R.id.repeat_mode_single);
        assertEquals("ONE_TRACK", kept.getString("REPEAT_MODE", null));
        // One-track repeat still lets a manual next move on, from 0 to 1.
        click(next);
        assertEquals(1, screen.playlist.getCurrentIndex());
        shadowOf(screen).clickMenuItem(R.id.repeat_mode_off);

        shadowOf(screen).clickMenuItem(R.id.shuffle_mode_on);
        // After the menu turned shuffle on, one tap on the shuffle indicator turns it back to
        // sequential.
        click(screen.findViewById(R.id.indicator_shuffle_box));
        assertEquals(ShuffleMode.SEQUENTIAL, screen.playlist.getShuffleMode());
        // Starting from off, the repeat indicator cycles one track, all tracks, off, one step per
        // tap, toasting and storing each mode.
        click(screen.findViewById(R.id.indicator_repeat_box));
        assertEquals("Repeating current song.", ShadowToast.getTextOfLatestToast());
        assertEquals("ONE_TRACK", kept.getString("REPEAT_MODE", null));
        click(screen.findViewById(R.id.indicator_repeat_box));
        assertEquals("Repeating all songs.", ShadowToast.getTextOfLatestToast());
        click(screen.findViewById(R.id.indicator_repeat_box));
        assertEquals("OFF", kept.getString("REPEAT_MODE", null));

        // Now that track 1 is current, the item that only toasted before opens the episode screen
        // with that index.
        shadowOf(screen).clickMenuItem(R.id.goto_current_track);
        Intent episode = shadowOf(screen).getNextStartedActivity();
        assertEquals(Podcast3998_Episode.class.getName(), episode.getComponent().getClassName());
        assertEquals(1, episode.getIntExtra("TRACK_INDEX", -1));
        shadowOf(screen).clickMenuItem(R.id.preferences);
        assertEquals(PodcastPreferences.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void preferencesChooseThePlayModeReadOnEachStart() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Podcast3998 list = Robolectric.buildActivity(Podcast3998.class).setup().get();
        host.run();
        // Tapping row 1 starts the episode screen; that started intent is taken from the list
        // screen to build it.
        shadowOf(list.getListView()).performItemClick(1);
        ActivityController<Podcast3998_Episode> episode = Robolectric.buildActivity(Podcast3998_Episode.class,
                shadowOf(list).getNextStartedActivity()).setup();
        host.run();
        // Mode item 1 sends the Play tap to FileDownloader, and item 0 to the audio service's PLAY
        // action.
        assertEquals(FileDownloader.class.getName(), playIn(episode, 1).getComponent().getClassName());
        assertEquals(Host.PKG + ".audio.action.PLAY", playIn(episode, 0).getAction());
    }

    /** Picks entry mode on the preferences screen, restarts the episode screen and taps Play. */
    Intent playIn(ActivityController<Podcast3998_Episode> episode, int mode) {
        // A fresh preferences screen each time; its first row opens a list dialog whose item
        // number picks the mode.
        PodcastPreferences prefs = Robolectric.buildActivity(PodcastPreferences.class).setup().get();
        shadowOf(prefs.getListView()).performItemClick(0);
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(mode);
        dialog.dismiss();
        // Idling the main looper lets the dialog's choice be stored before the episode screen
        // restarts.
        ShadowLooper.idleMainLooper();
        // The episode screen is stopped and started so it reads the mode again before Play is
        // tapped.
        episode.stop().start();
        host.run();
        episode.get().findViewById(R.id.play).performClick();
        // Only the first service started after the tap is returned; the loop drains the rest so
        // the next call starts from an empty queue.
        Intent started = shadowOf(host.app).getNextStartedService();
        while (shadowOf(host.app).getNextStartedService() != null) {
            continue;
        }
        return started;
    }

    @Test
    public void savedPlaylistLoadsOnlyWhileFresh() throws Exception {
        send(manager("SAVE").putExtra(X + "PLAYLIST", bundled()));
        // Save time against maximum age: 23 hours old with a 24 hour limit loads, 25 hours old is
        // stale, an hour in the future is stale too, and a zero limit loads any age.
        long now = System.currentTimeMillis(), hour = 3600000L;
        assertEquals("LOADED", loadWrittenAt(now - 23 * hour, 24 * hour));
        assertEquals("STALE", loadWrittenAt(now - 25 * hour, 24 * hour));
        assertEquals("STALE", loadWrittenAt(now + hour, 24 * hour));
        assertEquals("LOADED", loadWrittenAt(now - 25 * hour, 0));
        // With the file gone, loadWrittenAt writes no time and LOAD reports NOT_FOUND.
        host.app.deleteFile(FILE);
        assertEquals("NOT_FOUND", loadWrittenAt(0, 0));
    }

    String loadWrittenAt(long time, long maxAge) throws Exception {
        if (host.app.getFileStreamPath(FILE).exists()) {
            // Overwrites the eight bytes at offset 4 of the saved file with the given time, the
            // place this test treats as holding the file's save time.
            try (RandomAccessFile file = new RandomAccessFile(host.app.getFileStreamPath(FILE), "rw")) {
                file.seek(4);
                file.writeLong(time);
            }
        }
        // Broadcasts are cleared so only this load's result is read, giving LOADED or the
        // PLAYLIST_NOT_LOADED status.
        shadowOf(host.app).clearBroadcastIntents();
        send(manager("LOAD").putExtra(X + "MAX_AGE_MILLISECS", maxAge));
        return last("PLAYLIST_LOADED") != null ? "LOADED" : status("PLAYLIST_NOT_LOADED");
    }

    @Test
    public void cancelStopsTheManagersLoadAndExpand() {
        send(manager("SAVE").putExtra(X + "PLAYLIST", bundled()));
        // CANCEL goes straight to a service instance's onStartCommand, and the LOAD and EXPAND
        // after it must both report being cancelled.
        host.service(Podcast3998_PlaylistManager.class).onStartCommand(manager("CANCEL"), 0, 1);
        send(manager("LOAD"));
        assertEquals("CANCELLED_LOADING", status("ERROR"));
        shadowOf(host.app).clearBroadcastIntents();
        send(expand());
        // The cancelled expansion sends only this one broadcast, with no expanded or saved
        // playlist after it.
        assertEquals("CANCELLED_EXPANDING", shadowOf(host.app).getBroadcastIntents().get(0).getStringExtra(X + "STATUS"));
        assertEquals(1, shadowOf(host.app).getBroadcastIntents().size());
        // A bare expander with one file and no titles, descriptions or types, cancelled before
        // build, yields null.
        PlaylistExpander expander = new PlaylistExpander("id", "name").withArrays(new String[] { "a.mp3" }, null, null, null);
        expander.cancel();
        assertNull(expander.build());
    }

    @Test
    public void playlistSurvivesAParcelRoundTrip() {
        Playlist list = bundled();
        list.setCurrentTrack(2);
        list.setRepeatMode(RepeatMode.ONE_TRACK);
        list.setShuffleMode(ShuffleMode.SHUFFLE);
        list.setPlaybackState(PlaybackState.Paused);
        Parcel parcel = Parcel.obtain();
        list.writeToParcel(parcel, 0);
        // The parcel must be rewound to its start before the playlist is read back.
        parcel.setDataPosition(0);
        Playlist copy = (Playlist) Playlist.CREATOR.createFromParcel(parcel);
        assertTrue(copy.matches(list));
        assertEquals(PlaybackState.Paused, copy.getPlaybackState());
        assertEquals(ShuffleMode.SHUFFLE, copy.getShuffleMode());
        // With one-track repeat, a completed track on the copy stays on 2, showing that both the
        // index and the repeat mode survived.
        assertEquals(2, copy.next(AdvanceReason.COMPLETED));
        assertEquals(Podcast3998_Episode.class.getName(), copy.getActivityClassName());
        assertEquals("Episode 2: Downloads", copy.getItem(1).getTitle());
        assertEquals(1800, copy.getItem(1).getDuration());
    }

    @Test
    public void repeatModeDecidesWhereNextAndPreviousGo() {
        Playlist list = bundled();
        // Trace with repeat off on three tracks: previous with no current track gives 0; on the
        // last track a completed one gives -1 and the index stays 2.
        assertEquals(0, list.previous());
        list.setCurrentTrack(2);
        assertEquals(-1, list.next(AdvanceReason.COMPLETED));
        assertEquals(2, list.getCurrentIndex());
        list.setRepeatMode(RepeatMode.ONE_TRACK);
        // One-track repeat replays 2 when it completes, but a manual next at the end still gives
        // -1.
        assertEquals(2, list.next(AdvanceReason.COMPLETED));
        assertEquals(-1, list.next(AdvanceReason.MANUAL));
        list.setRepeatMode(RepeatMode.ALL_TRACKS);
        // All-tracks repeat wraps both ways: next from 2 gives 0, previous from 0 gives 2.
        assertEquals(0, list.next(AdvanceReason.COMPLETED));
        assertEquals(2, list.previous());
        list.setShuffleMode(ShuffleMode.SHUFFLE);
        // Shuffle is random, so twenty draws check only that each step leaves the current track
        // and lands on a real one.
        for (int i = 0; i < 20; i++) {
            int from = list.getCurrentIndex();
            int to = list.next(AdvanceReason.COMPLETED);
            assertTrue(to != from && list.hasTrack(to));
        }
    }
}
