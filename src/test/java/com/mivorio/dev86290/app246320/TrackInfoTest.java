/*
 * Tests the list screen's Track info context item: the progress dialog, then an info dialog built
 * from file tags, a track's URL, a live stream's statistics page, or just title and description.
 * Activity dialogs run through Android's real managed dialog code via the ManagedDialogs shadow,
 * so they survive recreate. Tags come from Robolectric's metadata retriever shadow keyed by data
 * source, and statistics from a local server set up through serve. contextItem opens the menu
 * item, trackInfo waits for the final dialog, and texts turns it into a bar-separated string.
 */
package com.mivorio.dev86290.app246320;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata;
import static org.robolectric.shadows.util.DataSource.toDataSource;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.*;
import android.content.res.AssetFileDescriptor;
import android.os.Bundle;
import android.view.*;
import android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.reflector.*;

import java.io.DataOutputStream;
import java.util.*;
import java.util.concurrent.*;

/** Issue 7: the list's context item Track info and its dialogs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TrackInfoTest.ManagedDialogs.class)
public class TrackInfoTest {
    /**
     * A comma-separated statistics body whose last field holds a comma of its own; the live stream
     * test shows the whole title kept in the dialog.
     */
    static final String STATS = "<html><body>5,1,9,100,4,128,Morning show, part 2</body></html>";
    private final Host host = new Host();
    /**
     * Filled from the server's thread while the test reads it, hence a thread-safe list.
     */
    private final List<String> asked = new CopyOnWriteArrayList<>();
    /**
     * Kept so the rotation test can recreate the screen that open built.
     */
    private ActivityController<Podcast3998> screen;

    /** Android's own managed dialogs (kept across a rotation) in place of Robolectric's. */
    @Implements(Activity.class)
    public static class ManagedDialogs extends ShadowActivity {
        @RealObject Activity activity;

        /**
         * Both calls go to Activity's own code, which calls onCreateDialog and keeps the dialog
         * for recreation, instead of the shadow's version.
         */
        @Implementation protected boolean showDialog(int id, Bundle args) {
            return reflector(Real.class, activity).showDialog(id, args);
        }
        @Implementation protected void removeDialog(int id) {
            reflector(Real.class, activity).removeDialog(id);
        }
    }

    @ForType(Activity.class)
    interface Real {
        @Direct boolean showDialog(int id, Bundle args);
        @Direct void removeDialog(int id);
    }

    @After
    public void tearDown() {
        // Stops the host and resets the DataSource descriptor transform set by the asset test, so
        // neither leaks into the next test.
        host.stop();
        DataSource.reset();
    }

    Podcast3998 open() {
        screen = Robolectric.buildActivity(Podcast3998.class).setup();
        host.run();
        return screen.get();
    }

    /** Long-presses a row of the list and taps the context menu item with that title. */
    static void contextItem(Podcast3998 podcast, int row, String title) {
        ListView list = podcast.getListView();
        // Selecting and idling brings the row into view; getChildAt counts only laid-out rows,
        // hence the offset by the first visible position.
        list.setSelection(row);
        ShadowLooper.idleMainLooper();
        list.showContextMenuForChild(list.getChildAt(row - list.getFirstVisiblePosition()));
        // The context menu shows as an AlertDialog; its items are matched by text, and a missing
        // title fails the test.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (title.equals(items.getItem(i).toString())) {
                shadowOf(menu).clickOnItem(i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError(title + " is not in the menu");
    }

    /** Saves the playlist the screen loads on start, as an earlier run would have left it. */
    static void savePlaylist(Host host, AudioItem... items) throws Exception {
        // The cache names the bundled asset as its source but holds only the given tracks, written
        // to the file the screen loads at start.
        PlaylistCache cache = new PlaylistCache();
        cache.type = SourceType.ASSET;
        cache.source = "Podcast3998/podcast_playlist_246320_86290_3998";
        cache.tracks.addAll(Arrays.asList(items));
        DataOutputStream out = new DataOutputStream(host.app.openFileOutput("Podcast3998_playlist.json", 0));
        cache.writeTo(out);
        out.close();
    }

    /** Waits for the track info dialog; returns its visible texts. */
    static String trackInfo() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The progress dialog comes first and the info dialog replaces it later, so the latest
        // dialog is fetched again on every pass until one with the scroll view shows, for at most
        // five seconds.
        while (!(dialog.isShowing() && dialog.findViewById(R.id.scrollview) != null)
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            dialog = ShadowDialog.getLatestDialog();
        }
        assertTrue("track info dialog", dialog.isShowing() && dialog.findViewById(R.id.scrollview) != null);
        return texts(dialog.findViewById(R.id.scrollview), new StringBuilder()).toString();
    }

    static StringBuilder texts(View view, StringBuilder out) {
        // Each visible TextView adds its text and a bar; children are walked whatever their
        // parent's visibility.
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    /** The stream's server: answers its statistics page (404 for null) once release is open. */
    CountDownLatch serve(String page, CountDownLatch release) throws Exception {
        CountDownLatch answered = new CountDownLatch(1);
        host.serve(exchange -> {
            asked.add(exchange.getRequestURI().toString());
            try {
                // The answer is held until release opens or five seconds pass, so tests can cancel
                // or rotate while the request is pending.
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // A null page answers 404 with -1, meaning no body; the page's ISO-8859-1 bytes are
            // one per character, so its length is the byte count.
            exchange.sendResponseHeaders(page == null ? 404 : 200, page == null ? -1 : page.length());
            exchange.getResponseBody().write(page == null ? new byte[0] : page.getBytes("ISO-8859-1"));
            exchange.close();
            answered.countDown();
        });
        return answered;
    }

    @Test
    public void assetEpisodeShowsTagsReadFromItsFile() throws Exception {
        // The transform turns an opened descriptor into a key from its offset, so metadata added
        // under the asset's offset is found when the app reads the asset by descriptor.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        AssetFileDescriptor fd = host.app.getAssets().openFd("Podcast3998/episode1.wav");
        fd.close();
        addMetadata(toDataSource("asset@" + fd.getStartOffset()), 2, "Ann Host");
        addMetadata(toDataSource("asset@" + fd.getStartOffset()), 1, "Welcome Album");
        contextItem(open(), 0, "Track info");
        // A progress dialog must have been shown on the way to the info dialog.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
        assertEquals("Episode 1: Welcome|Artist|Ann Host|Album|Welcome Album|Description|"
                + "A short welcome that ships with the app.|", trackInfo());
    }

    @Test
    public void remoteEpisodeTagsComeFromItsUrlWithAlbumArtistForMissingArtist() throws Exception {
        DataSource url = toDataSource("https://media.example.com/podcast/episode2.mp3");
        // Only the values under keys 13 and 8 are set, and the dialog shows the first under
        // Artist.
        addMetadata(url, 13, "Podcast Team");
        addMetadata(url, 8, "2014");
        contextItem(open(), 1, "Track info");
        assertEquals("Episode 2: Downloads|Artist|Podcast Team|Year|2014|Description|"
                + "An episode fetched from the podcast's server.|", trackInfo());
    }

    @Test
    public void liveStreamShowsTheServerStatistics() throws Exception {
        // A latch already at zero lets the server answer at once.
        serve(STATS, new CountDownLatch(0));
        contextItem(open(), 2, "Track info");
        // The stream row joins its lines with the platform line separator, so the expectation is
        // built with it too.
        String n = System.getProperty("line.separator");
        assertEquals("Live radio" + n + n + "Morning show, part 2|Stream|Status: online" + n
                + "Current Listeners: 5 (4 unique)" + n + "Peak Listeners: 9" + n + "Max Listeners: 100" + n
                + "Bitrate: 128|Description|The live stream.|", trackInfo());
        // Exactly one request was made, to the stream's statistics page.
        assertEquals(Arrays.asList("http://stream.example.com:8000/7.html"), asked);
    }

    @Test
    public void unreachableStatisticsLeaveTheStreamRowOut() throws Exception {
        // The 404 leaves the Stream row out while title and description still show.
        serve(null, new CountDownLatch(0));
        contextItem(open(), 2, "Track info");
        assertEquals("Live radio|Description|The live stream.|", trackInfo());
    }

    @Test
    public void cancellingTheProgressDialogCancelsTheRequest() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch answered = serve(STATS, release);
        contextItem(open(), 2, "Track info");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        // The request is cancelled while the server still holds it; after the answer and many
        // looper passes, no dialog newer than the progress one may have appeared.
        progress.cancel();
        release.countDown();
        assertTrue(answered.await(5, TimeUnit.SECONDS));
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(progress.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() == progress);
    }

    @Test
    public void missingAssetFallsBackToTitleAndDescription() throws Exception {
        // The track names an asset that is not shipped, so no tags can be read from it.
        savePlaylist(host, new AudioItem("Lost episode", "Ann Host", null, SourceType.ASSET, "missing.wav",
                null, null, 60, "No longer shipped.", null));
        contextItem(open(), 0, "Track info");
        assertEquals("Lost episode|Description|No longer shipped.|", trackInfo());
    }

    @Test
    public void progressWithoutATrackGivesTheFailureToast() {
        // Showing dialog 3 with no track chosen toasts the failure and leaves the dialog closed.
        open().showDialog(3);
        ShadowLooper.idleMainLooper();
        assertEquals("Unable to get track info for that item.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void dialogTextAndScrollSurviveRotation() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        serve(STATS, release);
        contextItem(open(), 2, "Track info");
        // Recreating during the held request brings the progress dialog back, and the result then
        // lands in the recreated screen.
        screen.recreate();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        release.countDown();
        String shown = trackInfo();
        assertTrue(shown, shown.contains("Bitrate: 128"));
        ShadowDialog.getLatestDialog().findViewById(R.id.scrollview).scrollTo(0, 40);
        // A second recreate must restore both the info text and the 40 pixel scroll position.
        screen.recreate();
        assertEquals(shown, trackInfo());
        assertEquals(40, ShadowDialog.getLatestDialog().findViewById(R.id.scrollview).getScrollY());
    }
}
