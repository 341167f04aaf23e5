/*
 * IntentService that turns the parcel bytes written by AudioCacheSaver back into an AudioCacheMap.
 * onHandleIntent runs on the worker thread. It checks the name, reads the whole file, unmarshals
 * the bytes into a Parcel and builds the map through CREATOR, then checks the cancel flag before
 * answering. Every outcome leaves through sendResult.
 */
package com.mivorio.dev86290.app246320;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads the map saved by AudioCacheSaver from the private file named by FILENAME and broadcasts
 * LOADED with it under AUDIO_CACHE. A file not yet saved loads as an empty map. The service being
 * stopped meanwhile broadcasts CANCELLED, an unreadable file ERROR. Each broadcast carries
 * FILENAME.
 */
public class AudioCacheLoader extends IntentService
{
    /**
     * Set on the main thread by onDestroy while onHandleIntent runs on the worker thread.
     */
    private volatile boolean cancelled;

    public AudioCacheLoader()
    {
        super("AudioCacheLoader");
    }

    @Override
    public void onDestroy()
    {
        cancelled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        String filename = intent.getStringExtra("com.mivorio.dev86290.app246320.extra.FILENAME");
        // A missing or empty name sends ERROR at once, carrying the name as given, which may be
        // null.
        if (filename == null || filename.length() == 0)
        {
            sendResult("com.mivorio.dev86290.app246320.AudioCacheLoader.broadcast.ERROR", filename, null);
            return;
        }

        AudioCacheMap cache;
        File file = getFileStreamPath(filename);
        if (!file.exists())
        {
            cache = new AudioCacheMap();
        }
        else
        {
            // The Parcel comes from the pool and is recycled in finally on every path, including
            // the early return on error.
            Parcel parcel = Parcel.obtain();
            try
            {
                byte[] data = readFile(file);
                parcel.unmarshall(data, 0, data.length);
                // unmarshall leaves the read position at the end of the data; without the rewind,
                // CREATOR would start reading past the bytes.
                parcel.setDataPosition(0);
                cache = (AudioCacheMap) AudioCacheMap.CREATOR.createFromParcel(parcel);
            }
            catch (IOException | RuntimeException e)
            {
                // A damaged file does not parse back into a map.
                e.printStackTrace();
                sendResult("com.mivorio.dev86290.app246320.AudioCacheLoader.broadcast.ERROR", filename, null);
                return;
            }
            finally
            {
                parcel.recycle();
            }
        }

        // The flag is read only after parsing is done, so a stop during the read still yields
        // CANCELLED instead of a map.
        if (cancelled)
            sendResult("com.mivorio.dev86290.app246320.AudioCacheLoader.broadcast.CANCELLED", filename, null);
        else
            sendResult("com.mivorio.dev86290.app246320.AudioCacheLoader.broadcast.LOADED", filename, cache);
    }

    private static byte[] readFile(File file) throws IOException
    {
        FileInputStream in = new FileInputStream(file);
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Reads in 8 KB chunks until read returns -1, so a file of any size is read in full.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1)
                bytes.write(buffer, 0, count);
            return bytes.toByteArray();
        }
        finally
        {
            in.close();
        }
    }

    private void sendResult(String action, String filename, AudioCacheMap cache)
    {
        Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev86290.app246320.extra.FILENAME", filename);
        // ERROR and CANCELLED carry no map, only the file name.
        if (cache != null)
            intent.putExtra("com.mivorio.dev86290.app246320.extra.AUDIO_CACHE", cache);
        sendBroadcast(intent);
    }
}
