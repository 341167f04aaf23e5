/*
 * Drives downloads of the remote episode into the audio cache through the list screen's long-press
 * menu, the episode screen and direct intents to AudioCacheService, and checks the files,
 * broadcasts and menus that result. The local server set up in setUp answers every request with a
 * declared 100000-byte body sent in two chunks. Per-test fields choose its status, its content
 * type and whether it pauses, and the two latches let a test hold a transfer part-way. Outcomes
 * are read from the recorded broadcasts: statuses() lists the episode's status changes in order,
 * and sent() returns the last broadcast of an action. Asynchronous work is awaited with waitFor,
 * which idles the main looper between checks.
 */
package com.mivorio.dev86290.app246320;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import org.junit.After;
import org.junit.Before;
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
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Downloads into the audio cache, driven through the list and episode screens and the cache service. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    /**
     * P prefixes every action and extra name the app uses; EP2 is the remote episode shown in list
     * row 1, the one every test downloads.
     */
    static final String P = Host.PKG, EP2 = "https://media.example.com/podcast/episode2.mp3";
    final Host web = new Host();
    /**
     * Starts as the serving host; restart() swaps in a new Host, while web keeps serving and is
     * the one stopped in tearDown.
     */
    Host host = web;
    final List<String> requests = new ArrayList<>();
    /**
     * go holds back the first bytes of a held transfer and release holds back the last ones; each
     * opens once for the whole test.
     */
    final CountDownLatch release = new CountDownLatch(1), go = new CountDownLatch(1);
    /**
     * status, type and hold are read by the handler on every request, so a test may change them
     * between downloads.
     */
    int status = 200;
    String type = "audio/mpeg";
    boolean hold;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        web.serve(ex -> {
            requests.add(ex.getRequestURI().getPath() + " " + ex.getRequestHeaders().getFirst("Accept"));
            ex.getResponseHeaders().set("Content-Type", type);
            // The declared length is 100000 bytes, which the episode screen shows as 97.7 KB
            // (100000 / 1024 = 97.66).
            ex.sendResponseHeaders(status, 100000);
            OutputStream out = ex.getResponseBody();
            try {
                // A held transfer sends its first bytes once the test has seen it DOWNLOADING.
                go.await(hold ? 5 : 0, TimeUnit.SECONDS);
                // 70000 bytes are written and flushed first, so the app sees progress while a held
                // transfer waits for release.
                out.write(new byte[70000]);
                out.flush();
                if (hold) {
                    // Waits at most 5 seconds, and tearDown counts release down so that a test
                    // which never released does not keep the handler waiting.
                    release.await(5, TimeUnit.SECONDS);
                }
                // The last 30000 bytes bring the total to the declared 100000; if the app has hung
                // up, the write throws and the catch ends the transfer.
                out.write(new byte[30000]);
            } catch (Exception e) {
                // the app hung up
            }
            // The exchange is closed whether or not the whole body was sent.
            ex.close();
        });
    }

    @After
    public void tearDown() {
        // Releasing first lets a held handler finish before the server stops.
        release.countDown();
        web.stop();
    }

    @Test
    public void downloadAndPlayFromTheListPlaysTheCachedFile() {
        Podcast3998 list = open();
        AudioCacheService cache = host.service(AudioCacheService.class);
        String path = cache.getCachePath(EP2);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file://" + path), new ShadowMediaPlayer.MediaInfo(1800000, 0));
        // Nothing is cached for row 1 yet, so its menu offers the download choices.
        assertEquals("[Download and play, Download, Stream, Track info, Share]", items(menu(list, 1)));
        pick(menu(list, 1), "Download and play");
        host.run();
        assertEquals("[/podcast/episode2.mp3 audio/*]", requests.toString());
        // The whole declared body is written to the cache path, which lies inside the cache
        // directory.
        assertEquals(100000, new File(path).length());
        assertEquals(new File(cache.getDirectory()), new File(path).getParentFile());
        assertEquals("[QUEUED, DOWNLOADING, DOWNLOADED, PLAYING]", statuses().toString());
        // Choosing Download and play marks the DOWNLOADED broadcast with AUTOPLAY true.
        assertTrue(sent("AudioCache.broadcast.DOWNLOADED").getBooleanExtra(P + ".extra.AUTOPLAY", false));
        waitFor(() -> host.service(AudioService.class).isPlaying());
        // Playback comes from the cached file rather than from a stream.
        assertFalse(host.service(AudioService.class).isStreaming());
        // With the file cached and playing, the row's menu switches to playback and delete
        // choices.
        assertEquals("[Pause, Stop, Rewind, Delete download, Track info, Share]", items(menu(list, 1)));
    }

    @Test
    public void cacheServiceActionsAndRequestAudio() {
        AudioCacheService cache = host.service(AudioCacheService.class);
        String path = cache.getCachePath(EP2);
        // START carries no URI or file name, so both extras are put as null.
        start("START", null, null);
        start("DOWNLOAD", EP2, null);
        assertTrue(cache.isReady(EP2) && new File(path).exists());
        // A second DOWNLOAD of a cached episode answers ALREADY_IN_CACHE, carrying the existing
        // path.
        start("DOWNLOAD", EP2, null);
        assertEquals(path, sent("AudioCache.broadcast.ALREADY_IN_CACHE").getStringExtra(P + ".extra.TO_PATH"));
        start("SAVE_CACHE", null, "a.dat");
        assertEquals("a.dat", sent("AudioCache.broadcast.SAVED").getStringExtra(P + ".extra.FILENAME"));
        start("DELETE", EP2, null);
        // Deletion is awaited through its DELETED broadcast before the file and the readiness are
        // checked.
        waitFor(() -> sent("AudioCache.broadcast.DELETED") != null);
        assertFalse(new File(path).exists() || cache.isReady(EP2));
        // Loading a.dat marks the episode ready again from the state saved before the delete.
        start("LOAD_CACHE", null, "a.dat");
        assertEquals("a.dat", sent("AudioCache.broadcast.LOADED").getStringExtra(P + ".extra.FILENAME"));
        assertTrue(cache.isReady(EP2));
        // After a position is stored, requestAudio loads a different cache file, whose entries
        // lack EP2.
        cache.putInt(EP2, 7000);
        cache.requestAudio("Podcast3998_cache.dat");
        host.run();
        assertEquals("Podcast3998_cache.dat", sent("AudioCache.broadcast.LOADED").getStringExtra(P + ".extra.FILENAME"));
        assertFalse(cache.hasKey(EP2));
        start("LOAD_CACHE", null, "a.dat");
        assertEquals(7000, cache.getInt(EP2));
        // The first download gives the first three statuses; all the later actions add only two
        // READY changes for EP2.
        assertEquals("[QUEUED, DOWNLOADING, DOWNLOADED, READY, READY]", statuses().toString());
    }

    @Test
    public void cancelFromTheListEndsCancelled() {
        // hold keeps the server silent until the test has seen DOWNLOADING, so the cancel lands
        // mid-transfer.
        hold = true;
        Podcast3998 list = open();
        AudioCacheService cache = host.service(AudioCacheService.class);
        pick(menu(list, 1), "Download");
        // deliver() hands the intent that the menu started to the downloader.
        deliver();
        waitFor(() -> cache.getEntry(EP2) == CacheStatus.DOWNLOADING);
        // Lets the first 70000 bytes through while release still holds back the rest.
        go.countDown();
        assertEquals("[Cancel download, Track info, Share]", items(menu(list, 1)));
        pick(menu(list, 1), "Cancel download");
        deliver();
        // Releasing after the cancel lets the server finish, or fail, its last write.
        release.countDown();
        waitFor(() -> !new File(cache.getCachePath(EP2)).exists());
        // The set keeps each status once, in first-seen order, so repeats of a status do not
        // change the expected list.
        assertEquals("[QUEUED, DOWNLOADING, CANCELLED]", new LinkedHashSet<>(statuses()).toString());
        // After the cancel the row offers downloading again, and its second text line reads
        // Download cancelled.
        assertEquals("[Download and play, Download, Stream, Track info, Share]", items(menu(list, 1)));
        assertEquals("Download cancelled", ((TextView) list.getListView().getChildAt(1).findViewById(android.R.id.text2)).getText());
    }

    @Test
    public void httpErrorAndHtmlEndInErrorWithTheirMessage() {
        AudioCacheService cache = host.service(AudioCacheService.class);
        status = 404;
        start("DOWNLOAD", EP2, null);
        // The error text is carried in the FILE extra.
        assertEquals("HTTP 404 Not Found", sent("AudioCache.broadcast.ERROR").getStringExtra(P + ".extra.FILE"));
        status = 200;
        // A 200 response typed as HTML is refused, and the reported type drops the charset
        // parameter.
        type = "text/html; charset=utf-8";
        start("DOWNLOAD", EP2, null);
        assertEquals("Unacceptable content type: text/html", sent("AudioCache.broadcast.ERROR").getStringExtra(P + ".extra.FILE"));
        assertEquals("[QUEUED, DOWNLOADING, ERROR, QUEUED, DOWNLOADING, ERROR]", statuses().toString());
        // Neither failed download leaves the episode ready or a file at its cache path.
        assertFalse(cache.isReady(EP2) || new File(cache.getCachePath(EP2)).exists());
    }

    @Test
    public void episodeScreenDownloadItemsProgressAndStatusLine() {
        Podcast3998 list = open();
        Podcast3998_Episode ep = episode(list).get();
        TextView line = (TextView) ep.findViewById(R.id.status_text);
        View bar = ep.findViewById(R.id.download_progress);
        // A 404 started from the episode screen's menu ends with Error on the status line.
        status = 404;
        pick(menu(ep), "Download");
        host.run();
        assertEquals("Error", line.getText().toString());
        status = 200;
        hold = true;
        // The episode screen's long-press menu offers only the download and stream choices,
        // without the list's Track info and Share.
        assertEquals("[Download and play, Download, Stream]", items(menu(ep)));
        // This time the download is started from the options menu item instead of the long-press
        // menu.
        shadowOf(ep).clickMenuItem(R.id.download);
        deliver();
        waitFor(() -> host.service(AudioCacheService.class).getEntry(EP2) == CacheStatus.DOWNLOADING);
        go.countDown();
        waitFor(() -> bar.getVisibility() == View.VISIBLE && line.getText().toString().contains(" of "));
        // Progress shows 65536 bytes (64.0 KB) of the declared 100000 (97.7 KB), a point within
        // the first 70000 bytes sent.
        assertEquals("Downloading 64.0 KB of 97.7 KB", line.getText().toString());
        // While the download runs, the menu holds only Cancel download.
        assertEquals("[Cancel download]", items(menu(ep)));
        shadowOf(ep).clickMenuItem(R.id.cancel_download);
        deliver();
        release.countDown();
        // The status text and the removal of the partial file are awaited together.
        waitFor(() -> "Download cancelled".equals(line.getText().toString()) && !new File(host.service(AudioCacheService.class).getCachePath(EP2)).exists());
        // The progress bar is hidden once the cancel is shown.
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void episodeScreenDeleteShowsDeletedThenTheStatus() {
        Podcast3998 list = open();
        Podcast3998_Episode ep = episode(list).get();
        TextView line = (TextView) ep.findViewById(R.id.status_text);
        shadowOf(ep).clickMenuItem(R.id.download);
        host.run();
        assertEquals("Downloaded", line.getText().toString());
        // A downloaded episode's menu offers Play and Delete download.
        assertEquals("[Play, Delete download]", items(menu(ep)));
        pick(menu(ep), "Delete download");
        // Deleted and a toast appear first; after 4500 ms of main-looper time the status line is
        // cleared to empty.
        waitFor(() -> "Deleted".equals(line.getText().toString()));
        assertEquals("Downloaded file deleted.", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(4500, TimeUnit.MILLISECONDS);
        assertEquals("", line.getText().toString());
        shadowOf(ep).clickMenuItem(R.id.download);
        host.run();
        // A MenuBuilder serves as the options panel, so the activity's own create, update, prepare
        // and select callbacks are driven directly.
        Menu options = new MenuBuilder(ep);
        ep.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, options);
        ep.updateDownloadMenuItems();
        assertTrue(options.findItem(R.id.delete).isVisible());
        ep.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, options);
        // After the panel is prepared, Delete stays visible and Download is hidden while the file
        // is cached.
        assertTrue(options.findItem(R.id.delete).isVisible() && !options.findItem(R.id.download).isVisible());
        // Selecting the panel's delete item removes the cached file, which is then awaited.
        ep.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, options.findItem(R.id.delete));
        waitFor(() -> !new File(host.service(AudioCacheService.class).getCachePath(EP2)).exists());
    }

    @Test
    public void cacheOutlivesTheAppAndIsCheckedWhenLoaded() {
        Podcast3998 list = open();
        pick(menu(list, 1), "Download");
        shadowOf(host.app).clearStartedServices();
        ActivityController<Podcast3998_Episode> ep = episode(list);
        SeekBar seek = (SeekBar) ep.get().findViewById(R.id.seekbar);
        // A drag to 5000 ms on the episode screen stores that position for the episode.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 5000, true);
        ep.pause().stop();
        list = restart();
        // After the restart, the download is polled for, with host.run on every check, until
        // DOWNLOADED is broadcast.
        waitFor(() -> {
            host.run();
            return statuses().contains("DOWNLOADED");
        });
        // restart() cleared the earlier broadcasts, so these statuses come from the new run alone.
        assertEquals("[QUEUED, DOWNLOADING, DOWNLOADED]", statuses().toString());
        // The 5000 ms position saved before the restart survives it.
        assertEquals(5000, host.service(AudioCacheService.class).getInt(EP2));
        assertEquals("[Play, Rewind, Delete download, Track info, Share]", items(menu(list, 1)));
        // The cached file is deleted outside the app, and a restart checks that loading notices it
        // is missing.
        assertTrue(new File(host.service(AudioCacheService.class).getCachePath(EP2)).delete());
        list = restart();
        waitFor(() -> !host.service(AudioCacheService.class).isReady(EP2));
        // The row still reads Downloaded, but its menu no longer offers Play or Delete download.
        assertEquals("Downloaded", ((TextView) list.getListView().getChildAt(1).findViewById(android.R.id.text2)).getText());
        assertEquals("[Rewind, Track info, Share]", items(menu(list, 1)));
    }

    /** The app ends (its services destroyed) and starts again on the list screen. */
    Podcast3998 restart() {
        // Each service's onDestroy is called directly, as ending the app would call it.
        for (Service service : host.services.values()) {
            service.onDestroy();
        }
        host.run();
        // Broadcasts from the old run are cleared so that statuses() and sent() see only the new
        // one.
        shadowOf(host.app).clearBroadcastIntents();
        // web is not replaced, so the server keeps answering.
        host = new Host();
        return open();
    }

    ActivityController<Podcast3998_Episode> episode(Podcast3998 list) {
        // Tapping row 1 records the episode screen's intent, which is then used to build the
        // activity.
        shadowOf(list.getListView()).performItemClick(1);
        ActivityController<Podcast3998_Episode> ep = Robolectric.buildActivity(Podcast3998_Episode.class, shadowOf(list).getNextStartedActivity()).setup();
        host.run();
        return ep;
    }

    void start(String action, String uri, String file) {
        // The action is P + ".AudioCache.action." + the given word, addressed explicitly to
        // AudioCacheService.
        Intent intent = new Intent(P + ".AudioCache.action." + action, null, host.app, AudioCacheService.class);
        // FROM_URI and FILENAME are always put, as null when not given.
        host.app.startService(intent.putExtra(P + ".extra.FROM_URI", uri).putExtra(P + ".extra.FILENAME", file));
        host.run();
    }

    /** Hands the next started intent to the downloader as Android does, its work on the worker thread. */
    void deliver() {
        // Uses flags 0 and startId 1; the intent is the next one recorded as started on the app,
        // so deliver must follow the call that started it.
        host.service(FileDownloader.class).onStartCommand(shadowOf(host.app).getNextStartedService(), 0, 1);
    }

    Podcast3998 open() {
        Podcast3998 list = Robolectric.buildActivity(Podcast3998.class).setup().get();
        host.run();
        return list;
    }

    static AlertDialog menu(Podcast3998 list, int row) {
        return menu(list.getListView().getChildAt(row));
    }

    static AlertDialog menu(Podcast3998_Episode ep) {
        return menu(ep.findViewById(R.id.play));
    }

    static AlertDialog menu(View view) {
        // The long click opens the item dialog, and idling the main looper lets it show before the
        // latest dialog is read.
        view.performLongClick();
        ShadowLooper.idleMainLooper();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String items(AlertDialog menu) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            items.add(menu.getListView().getAdapter().getItem(i));
        }
        // Each menu is dismissed once read, so no dialog stays open between steps.
        menu.dismiss();
        return items.toString();
    }

    static void pick(AlertDialog menu, String item) {
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            // Items are matched by their displayed text.
            if (item.equals(menu.getListView().getAdapter().getItem(i).toString())) {
                shadowOf(menu).clickOnItem(i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // An item missing from the menu fails the test with its label.
        throw new AssertionError(item);
    }

    List<String> statuses() {
        List<String> out = new ArrayList<>();
        for (Intent i : shadowOf(host.app).getBroadcastIntents()) {
            // Only STATUS_CHANGE broadcasts for EP2 count, kept in the order they were sent.
            if ((P + ".AudioCache.broadcast.STATUS_CHANGE").equals(i.getAction()) && EP2.equals(i.getStringExtra(P + ".extra.FILE"))) {
                out.add(i.getStringExtra(P + ".extra.STATUS"));
            }
        }
        return out;
    }

    /**
     * Returns the last broadcast whose action is P + "." + action, or null when none was sent.
     */
    Intent sent(String action) {
        Intent last = null;
        for (Intent i : shadowOf(host.app).getBroadcastIntents()) {
            if ((P + "." + action).equals(i.getAction())) {
                last = i;
            }
        }
        return last;
    }

    /**
     * Always returns true, so it can sit in waitFor's loop condition and idle the main looper
     * before every check.
     */
    boolean idle() {
        ShadowLooper.idleMainLooper();
        return true;
    }

    void waitFor(BooleanSupplier done) {
        // Polls every 10 ms for up to 5 seconds of wall time; a timeout fails with EP2's status
        // history in the message.
        long deadline = System.currentTimeMillis() + 5000;
        while (idle() && !done.getAsBoolean()) {
            if (System.currentTimeMillis() >= deadline) {
                throw new AssertionError("timed out " + statuses());
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
