/*
 * Helpers that the screens call from their action bar and menu code. getThemeId finds a screen's
 * index from its class name, and applyTheme uses that index to look up the icon and title.
 * handleCommonItem answers the items that addCommonMenuItems inflates and returns false for the
 * rest, so the caller can handle those.
 */
package com.mivorio.dev86290.app246320;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * Action bar and options menu pieces shared by the screens. A screen's theme id is its index in
 * R.array.activity_classes; its title and icon sit at the same index of R.array.activity_titles
 * and R.array.activity_icons.
 */
final class UiHelper {
    private UiHelper() {
    }

    /**
     * Returns -1 when the activity's class is not listed in R.array.activity_classes.
     */
    static int getThemeId(Activity activity) {
        String[] activityClasses = activity.getResources().getStringArray(R.array.activity_classes);
        // Entries are names relative to the application's package name, so a class matches only
        // when it sits directly in that package.
        String prefix = activity.getPackageName() + ".";
        for (int i = 0; i < activityClasses.length; ++i) {
            if (activity.getClass().getName().equals(prefix + activityClasses[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * An index with no entry gives the app name.
     */
    static String getActivityTitle(Context context, int index) {
        String[] titles = context.getResources().getStringArray(R.array.activity_titles);
        if (index >= 0 && index < titles.length) {
            return titles[index];
        }
        return context.getString(R.string.app_name);
    }

    static void applyTheme(ActionBar actionBar, int themeId) {
        // With no action bar, or a screen missing from the list, the bar is left untouched.
        if (actionBar != null && themeId >= 0) {
            Context context = actionBar.getThemedContext();
            TypedArray icons = context.getResources().obtainTypedArray(R.array.activity_icons);
            // A missing entry, or one that is not a resource, yields 0, which keeps the theme's
            // own icon.
            int icon = icons.getResourceId(themeId, 0);
            icons.recycle();
            if (icon != 0) {
                actionBar.setIcon(icon);
            }
            // The title is set even when no icon was found.
            actionBar.setTitle(getActivityTitle(context, themeId));
        }
    }

    static void setHomeEnabled(ActionBar actionBar, boolean enabled) {
        actionBar.setHomeButtonEnabled(enabled);
    }

    static void setDisplayHomeAsUp(ActionBar actionBar, boolean up) {
        actionBar.setDisplayHomeAsUpEnabled(up);
    }

    static void setTitle(ActionBar actionBar, CharSequence title) {
        actionBar.setTitle(title);
    }

    static void addCommonMenuItems(MenuInflater inflater, Menu menu) {
        inflater.inflate(R.menu.common_options_menu, menu);
    }

    /**
     * About opens dialog 0 (built by DialogFactory); home goes back up to the screen this one was
     * opened from. Returns false for any other item.
     */
    static boolean handleCommonItem(Activity activity, MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.about) {
            // showDialog(0) has the activity build the dialog in its onCreateDialog for id 0.
            activity.showDialog(0);
            return true;
        }
        else if (id == android.R.id.home) {
            // Up is handled by finishing, which returns to the screen below on the back stack
            // rather than starting a parent activity.
            activity.finish();
            return true;
        }
        return false;
    }
}
