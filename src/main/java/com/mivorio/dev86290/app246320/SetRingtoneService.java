/*
 * Runs on the IntentService worker thread, handling one intent at a time. It opens the track's
 * bytes from the assets, a file path or a URL, stores them in public storage as a media row
 * flagged for the requested sound type, and makes that row the type's default. On Android 10 and
 * later the MediaStore row is inserted first and the bytes are written through its uri. Before
 * that, the file is written into the public directory and then registered by its path. result
 * starts as ACTION_ERROR and changes only once the default is set; exactly one package-limited
 * broadcast always follows.
 */
package com.mivorio.dev86290.app246320;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Copies a track (an asset under AUDIO_FOLDER, a local file or a URL) to the public ringtone,
 * notification or alarm folder, adds it to the MediaStore and makes it the default sound of
 * RINGTONE_TYPE. Broadcasts RINGTONE_SET when done, ERROR when not.
 */
public class SetRingtoneService extends IntentService {
    static final String EXTRA_AUDIO_ITEM = "com.mivorio.dev86290.app246320.SetRingtoneService.AUDIO_ITEM";
    static final String EXTRA_AUDIO_FOLDER = "com.mivorio.dev86290.app246320.SetRingtoneService.AUDIO_FOLDER";
    static final String EXTRA_RINGTONE_TYPE = "com.mivorio.dev86290.app246320.SetRingtoneService.RINGTONE_TYPE";
    static final String ACTION_RINGTONE_SET = "com.mivorio.dev86290.app246320.SetRingtoneService.RINGTONE_SET";
    static final String ACTION_ERROR = "com.mivorio.dev86290.app246320.SetRingtoneService.ERROR";

    public SetRingtoneService() {
        super(SetRingtoneService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem track = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
        // Without the extra, the sound type defaults to the phone ringtone.
        int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        String result = ACTION_ERROR;
        try {
            String url = track.getUrl();
            // The last path segment becomes the stored file's name, so a url ending in /a/b.mp3 is
            // stored as b.mp3.
            String name = Uri.parse(url).getLastPathSegment();
            InputStream in;
            // Asset urls are relative to the optional folder. For example, folder x and url y.mp3
            // open x/y.mp3, while a null or empty folder opens the url as it is.
            if (track.isAsset()) {
                in = getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + url : url);
            }
            else if (track.isLocalFile()) {
                in = new FileInputStream(Uri.parse(url).getPath());
            }
            else {
                in = new URL(url).openStream();
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.TITLE, track.getTitle());
            values.put(MediaStore.Audio.Media.ARTIST, track.getArtist());
            // Exactly one of the three flags is true for the three known types; any other type
            // value sets none of them.
            values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From Android 10 on, the media store places the file and the app writes it through the uri.
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directoryFor(type));
                uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                if (uri != null) {
                    // copy closes both streams, even when the write fails.
                    copy(in, getContentResolver().openOutputStream(uri));
                }
                else {
                    // No row was created, so the input is closed here; uri stays null, and the
                    // error broadcast follows.
                    in.close();
                }
            }
            else {
                File dir = Environment.getExternalStoragePublicDirectory(directoryFor(type));
                // The result of mkdirs is ignored; a directory that is still missing surfaces as
                // an IOException from FileOutputStream.
                dir.mkdirs();
                File file = new File(dir, name);
                copy(in, new FileOutputStream(file));
                // Before Android 10 the row is linked to the file through its absolute path in
                // DATA.
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                uri = getContentResolver().insert(
                        MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
            }
            // A null uri would set the sound to silent, so that counts as an error.
            if (uri != null) {
                RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
                result = ACTION_RINGTONE_SET;
            }
        }
        catch (IOException | SecurityException e) {
            // Reported through the ERROR broadcast below.
        }
        // Sent on success and on failure alike, and only to receivers in this package.
        sendBroadcast(new Intent(result).setPackage(getPackageName()));
    }

    /**
     * Public folder for a sound type; any type other than notification or alarm maps to the
     * ringtones folder.
     */
    private static String directoryFor(int type) {
        switch (type) {
            case RingtoneManager.TYPE_NOTIFICATION:
                return Environment.DIRECTORY_NOTIFICATIONS;
            case RingtoneManager.TYPE_ALARM:
                return Environment.DIRECTORY_ALARMS;
            default:
                return Environment.DIRECTORY_RINGTONES;
        }
    }

    /**
     * Copies in 8 KB chunks until read returns -1. The nested finally blocks close out first and
     * in second, and each runs even when the step before it throws.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            }
            finally {
                out.close();
            }
        }
        finally {
            in.close();
        }
    }
}
