/*
 * Opens the app from its manifest launch intent, checks the home list's two entries and their
 * icons, then opens the podcast list from the first entry. show walks each screen's visible views
 * into text, prints it and returns it for the assertions.
 */
package com.mivorio.dev86290.app246320;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as Android would: the launcher activity from the manifest's MAIN/LAUNCHER entry,
 * then the screen tapped on it, printing what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void homeScreenListsBothScreensAndOpensThePodcastList() throws Exception {
        Host host = new Host();
        // The launch intent comes from the package manager, so the activity class is whatever the
        // manifest marks as launcher, loaded by name.
        Intent launch = host.app.getPackageManager().getLaunchIntentForPackage(Host.PKG);
        Activity home = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        ListView screens = (ListView) home.findViewById(android.R.id.list);
        ImageView firstIcon = (ImageView) screens.getChildAt(0).findViewById(android.R.id.icon);
        // The first row's icon is set later, so the test sleeps and idles the main looper until it
        // appears, for at most five seconds.
        long deadline = System.currentTimeMillis() + 5000;
        while (firstIcon.getDrawable() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        String homeText = show(home);
        assertEquals(2, screens.getChildCount());
        assertTrue(homeText, homeText.contains("Podcast") && homeText.contains("Photo feed"));
        for (int i = 0; i < 2; i++) {
            assertNotNull(((ImageView) screens.getChildAt(i).findViewById(android.R.id.icon)).getDrawable());
        }

        shadowOf(screens).performItemClick(0);
        Intent opened = shadowOf(home).getNextStartedActivity();
        // The list screen is built from the intent the home screen started, and run lets its
        // playlist arrive before its rows are read.
        Podcast3998 podcast = Robolectric.buildActivity(Podcast3998.class, opened).setup().get();
        host.run();
        String podcastText = show(podcast);
        assertTrue(podcastText, podcastText.contains("Episode 1: Welcome") && podcastText.contains("Live radio"));
    }

    /** Prints the title and the texts and images of a screen, as a user would see them. */
    static String show(Activity activity) {
        ShadowLooper.idleMainLooper();
        // Idling the main looper first lets pending posts update the views before their texts are
        // collected.
        StringBuilder out = new StringBuilder("== " + activity.getTitle() + "\n");
        describe(activity.getWindow().getDecorView(), out);
        System.out.print(out);
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        // An invisible view is skipped together with all its children, matching what a user could
        // see.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, and an image counts only when it has a drawable.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  [").append(((TextView) view).getText()).append("]\n");
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            out.append("  (icon)\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
