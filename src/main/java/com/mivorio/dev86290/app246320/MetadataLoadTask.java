/*
 * Loads a track's tags off the main thread. execute passes a source string, doInBackground reads
 * it with MediaMetadataRetriever, and onPostExecute hands the result to the listener on the main
 * thread. Cancelling clears the listener, and onPostExecute also checks isCancelled, so a
 * cancelled task delivers nothing.
 */
package com.mivorio.dev86290.app246320;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class MetadataLoadTask extends AsyncTask implements TrackInfoTask {
    private MediaMetadataListener listener;

    public MetadataLoadTask(MediaMetadataListener listener) {
        this.listener = listener;
    }

    @Override
    protected final Object doInBackground(Object[] urls) {
        // Only the first argument is read; any others are ignored.
        return loadMetadata((String) urls[0]);
    }

    @Override
    protected final void onPostExecute(Object result) {
        MediaMetadata metadata = (MediaMetadata) result;
        // The result is never null, since loadMetadata falls back to MediaMetadata.empty().
        if (!isCancelled() && this.listener != null) {
            this.listener.onMetadataLoaded(metadata);
        }
    }

    @Override
    protected final void onCancelled() {
        this.listener = null;
    }

    // Reads the tags of the first source; falls back to empty metadata when they cannot be read.
    private static MediaMetadata loadMetadata(String... urls) {
        // A null or empty source skips the retriever and goes straight to the empty metadata at
        // the end.
        if (urls[0] != null && urls[0].length() > 0) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(urls[0]);
                // The artist falls back to the album artist when the track has no artist tag; if
                // both are missing, the builder stores an empty string.
                return new MediaMetadataBuilder()
                        .setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                        .setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ?
                                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) :
                                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                        .setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                        .setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                        .setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                        .setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                        .build();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                // setDataSource and the extract calls report failures as runtime exceptions; they
                // are printed, and the method falls through to the empty result.
                e.printStackTrace();
            } finally {
                try {
                    // Runs on success and failure alike; the return value in the try is already
                    // computed, so it still goes back to the caller after the release.
                    retriever.release();
                } catch (java.io.IOException ignored) {
                }
            }
        }
        return MediaMetadata.empty();
    }
}
