/*
 * IntentService that saves an AudioCacheMap. On the worker thread, onHandleIntent checks the
 * request and writes the map into a pooled Parcel. It then marshals the Parcel to bytes and writes
 * them to the app-private file in one go, replacing the file's previous content. AudioCacheLoader
 * reads the same format back.
 */
package com.mivorio.dev86290.app246320;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the AUDIO_CACHE map to the private file named by FILENAME, then broadcasts SAVED, or
 * CANCELLED when the service was stopped meanwhile, or ERROR. Each broadcast carries FILENAME.
 */
public class AudioCacheSaver extends IntentService
{
    /**
     * Set on the main thread by onDestroy while onHandleIntent runs on the worker thread.
     */
    private volatile boolean cancelled;

    public AudioCacheSaver()
    {
        super("AudioCacheSaver");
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
        AudioCacheMap cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev86290.app246320.extra.AUDIO_CACHE");
        // A missing name or map sends ERROR without touching the file.
        if (filename == null || filename.length() == 0 || cache == null)
        {
            sendResult("com.mivorio.dev86290.app246320.AudioCacheSaver.broadcast.ERROR", filename);
            return;
        }
        // Cancellation is checked only before writing; once writing starts, the save runs to the
        // end.
        if (cancelled)
        {
            sendResult("com.mivorio.dev86290.app246320.AudioCacheSaver.broadcast.CANCELLED", filename);
            return;
        }

        Parcel parcel = Parcel.obtain();
        try
        {
            cache.writeToParcel(parcel, 0);
            FileOutputStream out = openFileOutput(filename, MODE_PRIVATE);
            try
            {
                // The bytes are written with no header, and the loader unmarshals them exactly as
                // they are.
                out.write(parcel.marshall());
            }
            finally
            {
                out.close();
            }
        }
        catch (IOException e)
        {
            // An IOException from opening, writing or closing sends ERROR instead of SAVED.
            e.printStackTrace();
            sendResult("com.mivorio.dev86290.app246320.AudioCacheSaver.broadcast.ERROR", filename);
            return;
        }
        finally
        {
            parcel.recycle();
        }
        sendResult("com.mivorio.dev86290.app246320.AudioCacheSaver.broadcast.SAVED", filename);
    }

    private void sendResult(String action, String filename)
    {
        Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev86290.app246320.extra.FILENAME", filename);
        sendBroadcast(intent);
    }
}
