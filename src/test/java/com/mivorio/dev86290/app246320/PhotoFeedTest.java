/*
 * Tests the photo feed screens against a local server that plays the site behind SITE. Before each
 * test, serve clears the image cache and starts a Host whose handler records each requested path,
 * answers feed paths with the mutable feed string (or a 500 when it is null) and answers every
 * other path with one PNG. The tests build activities with Robolectric, poll with waitFor while
 * idling the main looper until background loads are delivered, and drive views with synthetic
 * MotionEvents built by touch, doubleTap, pinch and drag. Scale and translation are read back from
 * the view matrices through matrix. The feed parser and the zoom-step rule are also tested
 * directly, without the server.
 */
package com.mivorio.dev86290.app246320;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.*;
import android.view.*;
import android.view.animation.*;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParserException;

import java.io.*;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The photo feed, its photo screen and their views; the feed's https address reaches Host.serve. */
@RunWith(RobolectricTestRunner.class)
public class PhotoFeedTest {
    /**
     * Every link, photo and thumbnail in the generated feed is under this base; through Host's
     * https handler the requests reach the local server, and assertions strip it.
     */
    private static final String SITE = "https://photos.example.com/";
    private Host host;
    /**
     * The handler adds to this list on server threads while the test thread reads it, hence the
     * copy-on-write list.
     */
    private final List<String> asked = new CopyOnWriteArrayList<>();
    /**
     * Written by the test and read by the server thread on each feed request; null makes the
     * handler answer 500.
     */
    private volatile String feed = rss(2);

    @Before
    public void serve() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 800x600 PNG encoded once per test and served for every path that is not the feed.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(800, 600, 1), "png", png);
        // Without clearing the shared cache, a thumbnail kept from an earlier test could satisfy a
        // wait without any request being made.
        ImageCache.getInstance().evictAll();
        host = new Host();
        host.serve(exchange -> {
            String path = exchange.getRequestURI().getPath();
            asked.add(path);
            // Paths ending in .gne get the current feed text; for example /big2.png and
            // /thumb2.png both get the PNG.
            byte[] body = !path.endsWith(".gne") ? png.toByteArray() : feed == null ? null : feed.getBytes("UTF-8");
            // Length -1 sends a 500 with no body; a 200 carries the exact body length.
            exchange.sendResponseHeaders(body == null ? 500 : 200, body == null ? -1 : body.length);
            exchange.getResponseBody().write(body == null ? new byte[0] : body);
            exchange.close();
        });
    }

    @After
    public void stop() {
        host.stop();
    }

    /**
     * Item i has title "Photo i", link SITE p/i, an escaped description that reads as <b>Text
     * i</b> once parsed, pubDate "Day i", content bigi.png and thumbnail thumbi.png; rss(2) gives
     * two such items.
     */
    static String rss(int n) {
        StringBuilder s = new StringBuilder("<rss xmlns:media='http://search.yahoo.com/mrss/'><channel><title>F</title>");
        for (int i = 1; i <= n; i++) {
            s.append(String.format("<item><title>Photo %d</title><link>%sp/%d</link><description>&lt;b&gt;Text %d&lt;/b&gt;"
                    + "</description><pubDate>Day %d</pubDate><media:content url='%sbig%d.png'/><media:thumbnail url='%sthumb%d.png'/>"
                    + "</item>", i, SITE, i, i, i, SITE, i, SITE, i));
        }
        return s.append("</channel></rss>").toString();
    }

    /**
     * Polls for up to 10 s; each round advances the main looper 10 ms so posted results arrive,
     * then sleeps so background threads can progress. The final check runs once more, so success
     * at the deadline still counts.
     */
    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            idle(10);
            Thread.sleep(10);
        }
        assertTrue(what, done.getAsBoolean());
    }

    static void idle(long ms) {
        // Advances the scheduler clock, so delayed messages and animation frames due within ms are
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static GridView grid(Activity screen) {
        return (GridView) screen.findViewById(R.id.gridview);
    }

    private Flickr3145 open() throws InterruptedException {
        // setup() runs create, start, resume and visible; the feed load finishes later, so the
        // wait below is needed.
        Flickr3145 screen = Robolectric.buildActivity(Flickr3145.class).setup().get();
        waitFor("grid shows the feed", () -> grid(screen).getAdapter() != null);
        return screen;
    }

    @Test
    public void openingLoadsKeepsAndShowsTheFeedWithThumbnails() throws Exception {
        // Counts live Volley NetworkDispatcher threads, so the test can check that the screen
        // stops the ones it started.
        java.util.function.LongSupplier dispatchers = () -> Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
        long before = dispatchers.getAsLong();
        ActivityController<Flickr3145> controller = Robolectric.buildActivity(Flickr3145.class).create();
        Flickr3145 screen = controller.get();
        // Only create() has run, so the feed can be read and the adapter built while the grid has
        // not yet been given it.
        waitFor("feed read", () -> screen.mAdapter != null);
        assertNull("attached before layout", grid(screen).getAdapter());
        controller.start().resume().visible();
        assertSame(screen.mAdapter, grid(screen).getAdapter());
        assertTrue(asked.contains("/services/feeds/photos_public.gne"));

        FeedDatabase db = new FeedDatabase(screen);
        // Entries are kept under the feed URL string; rss(2) gives 2 rows, and moveToLast selects
        // the second, Photo 2.
        Cursor kept = db.queryEntries(screen.getString(R.string.Flickr3145_rss_feed_url));
        assertTrue(kept.getCount() == 2 && kept.moveToLast());
        StringBuilder row = new StringBuilder();
        // Columns 2 to 7 are title, link, description, date, photo and thumbnail; columns 0 and 1
        // are not checked.
        for (int i = 2; i < 8; i++) {
            row.append(kept.getString(i).replace(SITE, "")).append('|');
        }
        // The description is stored with its markup unescaped, as <b>Text 2</b>.
        assertEquals("Photo 2|p/2|<b>Text 2</b>|Day 2|big2.png|thumb2.png|", row.toString());
        kept.close();
        db.close();

        // Grid children exist only after the visible layout above.
        View thumb = grid(screen).getChildAt(1).findViewById(R.id.thumbnail);
        View first = grid(screen).getChildAt(0).findViewById(R.id.thumbnail);
        waitFor("thumbnails loaded", () -> ((ImageView) thumb).getDrawable() instanceof BitmapDrawable
                && ((ImageView) first).getDrawable() instanceof BitmapDrawable);
        assertTrue(asked.contains("/thumb2.png"));
        controller.pause().stop().destroy();
        // After destroy, the dispatcher count must fall back to its value before the screen
        // opened.
        waitFor("image threads stopped", () -> dispatchers.getAsLong() <= before);
    }

    @Test
    public void refreshReloadsAndAnUnreadableFeedKeepsTheEntries() throws Exception {
        Flickr3145 screen = open();
        // The server reads feed on every request, so the next refresh gets three items.
        feed = rss(3);
        shadowOf(screen).clickMenuItem(R.id.refresh);
        waitFor("refreshed", () -> grid(screen).getAdapter().getCount() == 3);
        // A null feed makes the refresh receive a 500; the screen shows the failure toast and
        // keeps the three stored entries.
        feed = null;
        shadowOf(screen).clickMenuItem(R.id.refresh);
        waitFor("failure told", () -> screen.getString(R.string.rss_feed_load_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, grid(screen).getAdapter().getCount());
    }

    @Test
    public void tapOpensThePhotoWithItsOptionsAndLongPressOpensTheLink() throws Exception {
        Flickr3145 screen = open();
        GridView grid = grid(screen);
        // A long press on position 0 opens that item's link as an ACTION_VIEW, and no second
        // activity is started.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " " + SITE + "p/1", web.getAction() + " " + web.getData());
        assertNull(shadowOf(screen).getNextStartedActivity());

        shadowOf(grid).performItemClick(1);
        // The photo screen is built from the intent the grid click started, so it carries the
        // entry for position 1.
        RSSPhotoContentActivity photo = photoScreen(shadowOf(screen).getNextStartedActivity(), null).get();
        assertTrue(asked.contains("/big2.png"));
        // Reads, in order: wallpaper enabled, wallpaper visible, save visible, text toggle
        // visible.
        assertEquals("true true true true", options(photo));
        shadowOf(photo).clickMenuItem(R.id.photo_download);
        // The shadow DownloadManager records each enqueued request; index 0 is the first.
        DownloadManager.Request saved = shadowOf((DownloadManager) photo.getSystemService(Activity.DOWNLOAD_SERVICE)).getRequest(0);
        assertEquals(SITE + "big2.png", shadowOf(saved).getUri().toString());
        shadowOf(photo).clickMenuItem(R.id.photo_wallpaper);
        assertEquals(photo.getString(R.string.photo_wallpaper_set), ShadowToast.getTextOfLatestToast());
        shadowOf(photo).clickMenuItem(R.id.photo_text_toggle);
        String text = StartTest.show(photo);
        // The text panel joins title, date, a blank line and the description with its markup
        // removed.
        assertTrue(text, text.contains("Photo 2\nDay 2\n\nText 2") && !text.contains("<b>"));

        // An intent carrying only the photo extra leaves wallpaper enabled but hidden, and hides
        // save and text.
        Intent bare = new Intent().putExtra(RSSActivityBase.ENTRY_PHOTO, SITE + "big1.png");
        assertEquals("true false false false", options(photoScreen(bare, null).get()));
    }

    private ActivityController<RSSPhotoContentActivity> photoScreen(Intent intent, Bundle state) throws Exception {
        ActivityController<RSSPhotoContentActivity> c = Robolectric.buildActivity(RSSPhotoContentActivity.class, intent);
        // A non-null state is passed to setup so the activity is recreated from saved state.
        View view = (state == null ? c.setup() : c.setup(state)).get().findViewById(R.id.photo_view);
        // The photo arrives from the server asynchronously, so the screen is returned only once a
        // drawable is set.
        waitFor("photo shown", () -> ((ImageViewTouch) view).getDrawable() != null);
        return c;
    }

    /** Wallpaper enabled, then wallpaper, save and text shown, in the menu as the window builds it. */
    static String options(Activity activity) {
        Menu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu.findItem(R.id.photo_wallpaper).isEnabled() + " " + menu.findItem(R.id.photo_wallpaper).isVisible()
                + " " + menu.findItem(R.id.photo_download).isVisible() + " " + menu.findItem(R.id.photo_text_toggle).isVisible();
    }

    static Intent entry() {
        // An entry that also asks for the text option.
        return new Intent().putExtra(RSSActivityBase.ENTRY_PHOTO, SITE + "big1.png").putExtra("PHOTO_TEXT", true);
    }

    @Test
    public void photoZoomsByDoubleTapAndPinchAndSnapsBack() throws Exception {
        ImageViewTouch view = (ImageViewTouch) photoScreen(entry(), null).get().findViewById(R.id.photo_view);
        float max = view.getMaxZoom();
        doubleTap(view);
        // The first double tap from scale 1 goes to 1 + max/3, and the second goes to max.
        assertEquals(1 + max / 3, view.getScale(), 1e-3);
        doubleTap(view);
        assertEquals(max, view.getScale(), 1e-3);
        // A pinch from span 200 to 600 asks for x3 at max but stops at max x 1.25; after 600 ms
        // the view settles back to max.
        pinch(view, 200, 600);
        assertEquals(max * 1.25f, view.getScale(), 1e-3);
        idle(600);
        assertEquals(max, view.getScale(), 1e-3);
        // Two pinches from 1000 to 200 (x0.2 each) stop at 0.75, and within 100 ms the view
        // returns to 1.
        pinch(view, 1000, 200);
        pinch(view, 1000, 200);
        assertEquals(0.75f, view.getScale(), 1e-3);
        idle(100);
        assertEquals(1f, view.getScale(), 1e-3);
    }

    @Test
    public void touchImageViewOfTheReadmePinchZoomsAndPans() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TouchImageView view = new TouchImageView(activity, null);
        activity.setContentView(view);
        view.setImageBitmap(android.graphics.Bitmap.createBitmap(800, 600, android.graphics.Bitmap.Config.ARGB_8888));
        idle(100);
        // The bitmap is fitted inside the view: scale = min(width/800, height/600).
        float fit = Math.min(view.getWidth() / 800f, view.getHeight() / 600f);
        assertEquals(fit, matrix(view.getImageMatrix())[Matrix.MSCALE_X], 1e-3);
        // Two x3 pinches would give x9 of the fit, but the expected result is 3 x fit, so zoom is
        // capped at three times the fitted scale.
        pinch(view, 200, 600);
        pinch(view, 200, 600);
        drag(view, 5000);
        float[] m = matrix(view.getImageMatrix());
        drag(view, -5000);
        // At 3 x fit the image is 2400 x fit wide. Dragging far right clamps translation to the
        // left edge (0); dragging far left clamps it to width - 2400 x fit.
        assertArrayEquals("3x, left edge, right edge", new float[] {fit * 3, 0, view.getWidth() - 2400 * fit},
                new float[] {m[Matrix.MSCALE_X], m[Matrix.MTRANS_X], matrix(view.getImageMatrix())[Matrix.MTRANS_X]}, 1e-3f);
        // Changing to a resource image refits it, so scale is measured again before the next
        // pinch.
        view.setImageResource(R.drawable.ic_photos);
        idle(100);
        float fitted = matrix(view.getImageMatrix())[Matrix.MSCALE_X];
        pinch(view, 200, 600);
        assertTrue("zoomed", matrix(view.getImageMatrix())[Matrix.MSCALE_X] > fitted * 2);
    }

    @Test
    public void textPanelSlidesOpenAndShutAndKeepsItsState() throws Exception {
        ActivityController<RSSPhotoContentActivity> c = photoScreen(entry(), null);
        shadowOf(c.get()).clickMenuItem(R.id.photo_text_toggle);
        SlidingPanel panel = (SlidingPanel) c.get().findViewById(R.id.photo_text_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(panel.getHeight() > 0);
        Animation slide = panel.getAnimation();
        Transformation start = new Transformation();
        // A non-zero size must be given to initialize so the animation's values are resolved; time
        // 0 then gives the starting transformation.
        slide.initialize(1, 1, 1, 1);
        slide.setStartTime(0);
        slide.getTransformation(0, start);
        // At time 0 the panel is shifted down by its full height and slides up from there.
        assertEquals("rises by its height", panel.getHeight(), matrix(start.getMatrix())[Matrix.MTRANS_Y], 1e-3);
        idle(400);

        Bundle state = new Bundle();
        // The saved state is written to a Parcel and read back, so anything that does not survive
        // parceling fails the visibility check.
        c.saveInstanceState(state).pause().stop().destroy();
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        RSSPhotoContentActivity again = photoScreen(entry(), parcel.readBundle(getClass().getClassLoader())).get();
        panel = (SlidingPanel) again.findViewById(R.id.photo_text_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        shadowOf(again).clickMenuItem(R.id.photo_text_toggle);
        // Closing starts an animation; the panel stays visible until it ends, and is GONE only
        // after the 400 ms idle.
        assertTrue(panel.getAnimation() != null && panel.getVisibility() == View.VISIBLE);
        idle(400);
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void feedParsingPicksPhotoThumbnailAndDateAndRefusesNonFeeds() throws Exception {
        String t = "<media:thumbnail url='t'/>";
        // Item 1: markup is stripped from the title, dc:date gives the date, and an image
        // enclosure gives both photo and thumbnail. Item 2: the audio enclosure is ignored, the
        // thumbnail fills both, and pubDate wins over dc:date. Item 3: media:group content wins
        // over an enclosure without a type. The channel image is not an item.
        List<ContentValues> items = FeedParser.parse(in("<rss xmlns:media='http://search.yahoo.com/mrss/' xmlns:dc="
                + "'http://purl.org/dc/elements/1.1/'><channel><title>C</title><image><title>Logo</title><link>l</link></image>"
                + "<item><title>A <b>bold</b></title><dc:date>d</dc:date><enclosure url='e' type='image/jpeg'/></item>"
                + "<item><enclosure url='a' type='audio/mpeg'/>" + t + "<pubDate>p</pubDate><dc:date>d</dc:date></item>"
                + "<item><enclosure url='e'/><media:group><media:content url='c'/></media:group>" + t + "</item></channel></rss>"));
        StringBuilder got = new StringBuilder();
        for (ContentValues v : items) {
            // String.join prints a missing title or date as null.
            got.append(String.join(",", v.getAsString("title"), v.getAsString("date"), v.getAsString("photo"), v.getAsString("thumbnail"))).append(';');
        }
        assertEquals("A bold,d,e,e;null,p,t,t;null,null,c,t;", got.toString());
        // A non-RSS root and a truncated document must both throw XmlPullParserException.
        for (String bad : new String[] {"<html><item><title>x</title></item></html>", "<rss><channel><item><title>x</title>"}) {
            try {
                FeedParser.parse(in(bad));
                fail(bad);
            } catch (XmlPullParserException expected) {
            }
        }
    }

    @Test
    public void doubleTapZoomStepsUpToTheMaximumThenBackToOne() {
        ImageViewTouch view = new ImageViewTouch(host.app, null);
        // With step 1 and max 3 the targets go 1 to 2, 2 to 3, and 3 back to 1; 2.5 goes to 3.
        view.zoomStep = 1;
        assertEquals("2.0 3.0 1.0 2.0 3.0", view.getScaleTarget(1, 3) + " " + view.getScaleTarget(2, 3) + " "
                + view.getScaleTarget(3, 3) + " " + view.getScaleTarget(1, 3) + " " + view.getScaleTarget(2.5f, 3));
    }

    static InputStream in(String xml) {
        // Uses the platform charset, which is enough for the ASCII test documents.
        return new ByteArrayInputStream(xml.getBytes());
    }

    static float[] matrix(Matrix matrix) {
        // getValues fills nine entries in Matrix order, so MSCALE_X, MTRANS_X and MTRANS_Y index
        // into this array.
        float[] v = new float[9];
        matrix.getValues(v);
        return v;
    }

    /**
     * Coordinates come in x,y pairs, one pair per pointer, with pointer ids 0 to n-1; down time
     * and event time are both t.
     */
    static MotionEvent touch(long t, int action, float... xy) {
        MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[p.length];
        for (int i = 0; i < p.length; i++) {
            p[i] = new MotionEvent.PointerProperties();
            p[i].id = i;
            c[i] = new MotionEvent.PointerCoords();
            c[i].x = xy[2 * i];
            c[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(t, t, action, p.length, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    static void doubleTap(View v) {
        long t = SystemClock.uptimeMillis();
        // Down, up, down, up, 60 ms apart at the centre, which is close enough to count as a
        // double tap.
        for (int i = 0; i < 4; i++) {
            int downOrUp = i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP;
            v.dispatchTouchEvent(touch(t + 60 * i, downOrUp, v.getWidth() / 2f, v.getHeight() / 2f));
        }
        // Gives the tap handling and the zoom animation that follows time to finish.
        idle(300);
    }

    /** Two fingers on a line through the centre, their span going from one width to another. */
    static void pinch(View v, float from, float to) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        // Pointer index 1 is encoded in the action, so these actions refer to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        v.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, x - from / 2, y));
        for (int i = 0; i <= 11; i++) {
            // Step i of 10 moves the span linearly; for example from 200 to 600, i = 5 gives 400.
            // Step 11 repeats the final span and lifts the second finger.
            float s = from + (to - from) * Math.min(i, 10) / 10;
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | second
                    : i == 11 ? MotionEvent.ACTION_POINTER_UP | second : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(touch(t + 10 * i, action, x - s / 2, y, x + s / 2, y));
        }
        // The first finger lifts last, at the final span position.
        v.dispatchTouchEvent(touch(t + 130, MotionEvent.ACTION_UP, x - to / 2, y));
    }

    /**
     * A single move event covers the whole distance, so scroll clamping decides where the image
     * ends up.
     */
    static void drag(View v, float dx) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 100, 100));
        v.dispatchTouchEvent(touch(t + 10, MotionEvent.ACTION_MOVE, 100 + dx, 100));
        v.dispatchTouchEvent(touch(t + 20, MotionEvent.ACTION_UP, 100 + dx, 100));
    }
}
