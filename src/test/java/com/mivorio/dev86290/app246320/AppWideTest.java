/*
 * Robolectric tests that build the Podcast3998 activity, call host.run() after actions that start
 * background work, and check the results through shadows. They cover the share intent's text for
 * each row, the About dialog's message, the ringtone service's broadcasts and stored sound, and
 * the output of TimeFormat and DateParser. host.stop() runs after each test.
 */
package com.mivorio.dev86290.app246320;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.media.RingtoneManager;
import android.os.Environment;
import android.widget.TextView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.lang.reflect.Method;
import java.util.*;

/** Issue 9: share, About, the ringtone service, and the time and date rules the screens use. */
@RunWith(RobolectricTestRunner.class)
public class AppWideTest {
    private final Host host = new Host();

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Builds and sets up the list screen, then has host.run() process what setup started before a
     * test picks a row.
     */
    Podcast3998 open() {
        Podcast3998 podcast = Robolectric.buildActivity(Podcast3998.class).setup().get();
        host.run();
        return podcast;
    }

    /**
     * Picks Share from the row's context menu, checks that the started intent is a plain-text
     * ACTION_SEND, and returns its text.
     */
    String share(Podcast3998 podcast, int row) {
        TrackInfoTest.contextItem(podcast, row, "Share");
        Intent sent = shadowOf(podcast).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        return sent.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void shareSendsTheEpisode() {
        assertEquals("Listening to Episode 1: Welcome episode1.wav", share(open(), 0));
    }

    @Test
    public void sharedTextNamesArtistAlbumAndDate() throws Exception {
        // The five items drop artist, album and date one at a time. They show that the bracket
        // lists only the parts present, that the bracket disappears when none are, and that a
        // missing title leaves just the address.
        TrackInfoTest.savePlaylist(host,
                item("One", "Ann", "Best of", "Tue, 10 Jun 2014 12:00:00 +0000", "1"),
                item("Two", null, "Best of", "2014-06-11", "2"),
                item("Three", null, null, "2014-06-12T12:00:00Z", "3"),
                item("Four", "Ann", null, null, "4"),
                item(null, null, null, null, "5"));
        Podcast3998 podcast = open();
        // Dates in RFC 822, plain ISO and ISO date-time form all print in the same month, day,
        // year style.
        assertEquals("Listening to One (Ann, Best of, Jun 10, 2014) http://pod.example.com/1", share(podcast, 0));
        assertEquals("Listening to Two (Best of, Jun 11, 2014) http://pod.example.com/2", share(podcast, 1));
        assertEquals("Listening to Three (Jun 12, 2014) http://pod.example.com/3", share(podcast, 2));
        assertEquals("Listening to Four (Ann) http://pod.example.com/4", share(podcast, 3));
        assertEquals("Listening to http://pod.example.com/5", share(podcast, 4));
    }

    /**
     * Builds a URI-sourced item whose address ends in n; the remaining arguments are fixed.
     */
    static AudioItem item(String title, String artist, String album, String date, String n) {
        return new AudioItem(title, artist, album, SourceType.URI, "http://pod.example.com/" + n,
                null, null, 60, null, date);
    }

    @Test
    public void aboutShowsTheAppVersion() {
        Podcast3998 podcast = open();
        shadowOf(podcast).clickMenuItem(R.id.about);
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals("Podcasts and Photos, version 1.0.",
                ((TextView) about.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void ringtoneServiceSetsTheSoundOrReportsAnError() throws Exception {
        // The host answers every request with 404, so any row whose audio has to be fetched over
        // HTTP gets no data.
        host.serve(exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        // Marks external storage as mounted so the service can reach public storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Podcast3998 podcast = open();
        // The list screen keeps its ringtone items off; its own setRingtone builds the request.
        Method setRingtone = Podcast3998.class.getDeclaredMethod("setRingtone", int.class, int.class);
        setRingtone.setAccessible(true);
        String[] expected = { "RINGTONE_SET", "ERROR" };
        // Row 0 is expected to succeed and row 1 to end in ERROR. After each call, host.run() lets
        // the service finish before the broadcasts are read.
        for (int row = 0; row < 2; row++) {
            setRingtone.invoke(podcast, row, RingtoneManager.TYPE_NOTIFICATION);
            host.run();
            List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
            // Keeps only this service's result broadcasts; the last of them answers the current
            // call.
            sent.removeIf(i -> !i.getAction().startsWith(SetRingtoneService.class.getName()));
            Intent result = sent.get(sent.size() - 1);
            assertEquals(SetRingtoneService.class.getName() + "." + expected[row], result.getAction());
            // The result must also reach PodcastSetRingtoneReceiver, which the package-limited
            // broadcast allows.
            assertTrue(shadowOf(host.app).getReceiversForIntent(result).stream()
                    .anyMatch(r -> r instanceof PodcastSetRingtoneReceiver));
        }
        // After row 1 fails, the notification default must still be row 0's sound, and its row
        // must carry the title and the notification flag.
        Uri sound = RingtoneManager.getActualDefaultRingtoneUri(podcast, RingtoneManager.TYPE_NOTIFICATION);
        Cursor row = podcast.getContentResolver().query(sound, new String[] { "title", "is_notification" },
                null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals("Episode 1: Welcome", row.getString(0));
        assertEquals(1, row.getInt(1));
        row.close();
        // The stored sound must have the same length in bytes as the asset it was copied from.
        AssetFileDescriptor asset = podcast.getAssets().openFd("Podcast3998/episode1.wav");
        asset.close();
        assertEquals(asset.getLength(), podcast.getContentResolver().openInputStream(sound).readAllBytes().length);
    }

    @Test
    public void timesAndSizesAsTheScreensShowThem() {
        assertEquals("0:00", TimeFormat.formatTime(0));
        // 65999 ms checks that partial seconds are dropped rather than rounded.
        assertEquals("1:05", TimeFormat.formatMillis(65999));
        assertEquals("1:02:05", TimeFormat.formatTime(3725000));
        assertEquals("30:00", TimeFormat.formatSeconds(1800));
        assertEquals("512.0 B", TimeFormat.formatSize(512, "%.1f %s"));
        // 3 << 20 bytes is 3 MB, and 5L << 30 is 5 GB, which toProgressValue reports as 5 << 20
        // kilobytes.
        assertEquals("1.5 KB of 3.0 MB", TimeFormat.formatProgress(1536, 3 << 20, "%1$s of %2$s"));
        assertEquals(5 << 20, TimeFormat.toProgressValue(5L << 30));
    }

    @Test
    public void feedDatesInTheirFormats() {
        long nine = 1402390800000L; // 2014-06-10 09:00 UTC
        // The same instant, written with different zones and offsets, must parse alike; EST is
        // five hours behind, and the +02:00 form is two hours ahead.
        String[] same = { "Tue, 10 Jun 2014 09:00:00 +0000", "10 Jun 2014 09:00 GMT",
            "Tue, 10 Jun 2014 04:00:00 EST", "2014-06-10T09:00:00Z", "2014-06-10T11:00:00.000+02:00" };
        for (String text : same) {
            assertEquals(text, nine, DateParser.parse(text).getTime());
        }
        // Surrounding spaces are trimmed and a bare date parses as local midnight, while trailing
        // text or a plain word yields null.
        assertEquals(new GregorianCalendar(2014, 5, 10).getTime(), DateParser.parse(" 2014-06-10 "));
        assertNull(DateParser.parse("2014-06-10 soon"));
        assertNull(DateParser.parse("yesterday"));
    }
}
