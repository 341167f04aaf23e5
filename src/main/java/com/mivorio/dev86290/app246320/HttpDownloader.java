/*
 * Streams an HTTP GET into a file for FileDownloader. The status and content type are checked
 * before the output file is opened. The listener's finished flag is polled to stop the copy, and
 * each block's running total goes to listener.onProgress.
 */
package com.mivorio.dev86290.app246320;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;

/**
 * HTTP transfers for FileDownloader.
 */
final class HttpDownloader {
    private HttpDownloader() {
    }

    /**
     * GETs fromUri into toFile, sending acceptHeader as the Accept header. An HTTP error status or
     * a content type in unacceptableMimeTypes throws an IOException carrying the reason, before
     * anything is written. The transfer stops when listener.finished is set; a stopped or failed
     * transfer deletes the partly written file.
     */
    @SuppressWarnings("rawtypes")
    static void download(String fromUri, File toFile, String acceptHeader, Collection unacceptableMimeTypes, DownloadProgress listener) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(fromUri).openConnection();
        try {
            connection.setRequestMethod("GET");
            if (acceptHeader != null) {
                connection.setRequestProperty("Accept", acceptHeader);
            }

            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                // Redirects that HttpURLConnection does not follow itself end up here as a non-200
                // status.
                throw new IOException("HTTP " + status + " " + connection.getResponseMessage());
            }

            String contentType = connection.getContentType();
            if (contentType != null && unacceptableMimeTypes != null) {
                // Only the media type is compared, lower-cased, so "Text/HTML; charset=UTF-8" is
                // checked as "text/html".
                String mimeType = contentType.split(";")[0].trim().toLowerCase(Locale.US);
                if (unacceptableMimeTypes.contains(mimeType)) {
                    throw new IOException("Unacceptable content type: " + mimeType);
                }
            }

            // getContentLength returns -1 when the length is unknown, so the listener sees a total
            // of 0.
            long total = Math.max(connection.getContentLength(), 0);
            long progress = 0;
            boolean complete = false;
            InputStream in = connection.getInputStream();
            OutputStream out = null;
            try {
                out = new FileOutputStream(toFile);
                byte[] buffer = new byte[8192];
                int count;
                // finished is checked before each read, so a stop request takes effect within one
                // 8 KB block.
                while (!listener.finished && (count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    progress += count;
                    listener.onProgress(progress, total);
                }
                // A flag set after the last read still counts as stopped, and the file is deleted.
                complete = !listener.finished;
            } finally {
                in.close();
                // out is null only when the file could not be opened, so no file is deleted then.
                // Any write or read error leaves complete false, and the partial file is deleted.
                if (out != null) {
                    out.close();
                    if (!complete) {
                        toFile.delete();
                    }
                }
            }
        } finally {
            connection.disconnect();
        }
    }
}
