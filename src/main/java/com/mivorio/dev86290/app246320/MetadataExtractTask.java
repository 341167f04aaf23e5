/*
 * AsyncTask that reads tag metadata from an AssetFileDescriptor on a background thread and hands a
 * MediaMetadata to its listener when done. doInBackground feeds the first parameter to the static
 * extractor. The extractor returns MediaMetadata.empty() when the descriptor is null or the
 * retriever throws. Cancelling clears the listener, and onPostExecute also checks isCancelled, so
 * a cancelled task never reports.
 */
package com.mivorio.dev86290.app246320;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class MetadataExtractTask extends AsyncTask implements TrackInfoTask {
    private MediaMetadataListener listener;

    public MetadataExtractTask(MediaMetadataListener callback) {
        listener = callback;
    }

    private static MediaMetadata extractMetadata(AssetFileDescriptor... params) {
        // Only the first descriptor is read, and params must hold at least one element.
        if (params[0] != null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                AssetFileDescriptor fd = params[0];
                // Offset and length limit reading to the asset's slice of its underlying file.
                retriever.setDataSource(fd.getFileDescriptor(),
                        fd.getStartOffset(), fd.getLength());
                // Fall back to the album artist when no artist is set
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
                // Failures from setting the source or extracting are only logged, and control
                // falls through to the empty result.
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                try {
                    // release runs on every path, including the successful return.
                    retriever.release();
                } catch (java.io.IOException ignored) {
                }
            }
        }

        // MetadataListener compares against MediaMetadata.empty() by identity, which is how it
        // tells no result from a real one.
        return MediaMetadata.empty();
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // The single task argument must be an AssetFileDescriptor; any other type fails the cast
        // in the background.
        return extractMetadata((AssetFileDescriptor) params[0]);
    }

    @Override
    protected final void onCancelled() {
        listener = null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        MediaMetadata metadata = (MediaMetadata) result;
        if (!isCancelled() && listener != null) {
            listener.onMetadataLoaded(metadata);
        }
    }
}
