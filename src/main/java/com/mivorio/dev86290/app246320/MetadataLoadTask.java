package com.mivorio.dev86290.app246320;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

/**
 * Loads tags off the main thread and hands them to the listener on the main thread, unless the
 * task was cancelled first.
 */
public final class MetadataLoadTask extends AsyncTask implements TrackInfoTask {
    private MetadataListener3 listener;

    public MetadataLoadTask(MetadataListener3 listener) {
        this.listener = listener;
    }

    @Override
    protected final Object doInBackground(Object[] urls) {
        return loadMetadata((String) urls[0]);
    }

    @Override
    protected final void onPostExecute(Object result) {
        MediaMetadata metadata = (MediaMetadata) result;
        if (!isCancelled() && this.listener != null) {
            this.listener.onMetadataLoaded(metadata);
        }
    }

    @Override
    protected final void onCancelled() {
        // Dropping the listener as well as checking isCancelled keeps a cancelled task from
        // delivering a result.
        this.listener = null;
    }

    // Reads the tags of the first source; falls back to empty metadata when they cannot be read.
    private static MediaMetadata loadMetadata(String... urls) {
        // Needs at least one element. A null or empty first source skips the retriever and returns
        // empty metadata.
        if (urls[0] != null && urls[0].length() > 0) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(urls[0]);
                // Artist falls back to the second key when the first one is absent. The finally
                // block releases the retriever after this value is built.
                return new MediaMetadataBuilder().setTitle(retriever.extractMetadata(7)).setArtist(retriever.extractMetadata(2) != null ? retriever.extractMetadata(2) : retriever.extractMetadata(13)).setAlbum(retriever.extractMetadata(1)).setYear(retriever.extractMetadata(8)).setDuration(retriever.extractMetadata(9)).setGenre(retriever.extractMetadata(6)).build();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (RuntimeException e2) {
                e2.printStackTrace();
            } finally {
                try {
                    retriever.release();
                } catch (java.io.IOException ignored) {
                }
            }
        }
        return MediaMetadata.empty();
    }
}
