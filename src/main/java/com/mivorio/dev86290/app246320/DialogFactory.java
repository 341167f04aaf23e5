/*
 * Creates the about dialog with an empty message and later replaces that message with text naming
 * the version. createDialog must therefore build the dialog before prepareDialog, which casts it
 * to AlertDialog.
 */
package com.mivorio.dev86290.app246320;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Builds dialog 0 of the screens: the about box. Its text, which names the app version, is set
 * each time it is prepared.
 */
final class DialogFactory {
    private DialogFactory() {
    }

    static Dialog createDialog(Activity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage("")
                .setPositiveButton(R.string.ok, null)
                .create();
    }

    static void prepareDialog(Dialog dialog) {
        Context context = dialog.getContext();
        // If the lookup fails, this stays empty and the message still formats, with a blank
        // version.
        String version = "";
        try {
            // Reads versionName from the app's own PackageInfo; flag 0 asks for no extra data.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed.
        }
        ((AlertDialog) dialog).setMessage(context.getString(R.string.about_text, version));
    }
}
