/*
 * Fetches a Shoutcast statistics page on a background thread and turns it into an AudioTrack.
 * loadStreamInfo derives the page address from the stream address, readBody reads the whole
 * response, and parse pulls the numbers and the title out of the body. Every failure along this
 * path becomes AudioTrack.empty() rather than an exception. onCancelled drops the listener and
 * onPostExecute also checks isCancelled, so a cancelled task never reports.
 */
package com.mivorio.dev86290.app246320;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the statistics page (7.html) of the Shoutcast server behind a stream address off the main
 * thread and hands the result to the listener on the main thread, unless cancelled first. The page
 * body is one comma separated line: current listeners, status, peak listeners, max listeners,
 * unique listeners, bitrate, song title.
 */
public final class StreamInfoTask extends AsyncTask implements TrackInfoTask {
    /**
     * Cleared when the task is cancelled; it is only used in onPostExecute.
     */
    private StreamInfoListener listener;

    public StreamInfoTask(StreamInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected final Object doInBackground(Object[] urls) {
        // Only the first parameter is used, as the stream address.
        return loadStreamInfo((String) urls[0]);
    }

    @Override
    protected final void onPostExecute(Object result) {
        AudioTrack track = (AudioTrack) result;
        if (!isCancelled() && listener != null) {
            listener.onStreamInfoLoaded(track);
        }
    }

    @Override
    protected final void onCancelled() {
        listener = null;
    }

    // Any failure to reach or parse the page yields the empty track.
    private static AudioTrack loadStreamInfo(String streamUrl) {
        if (streamUrl == null || streamUrl.length() == 0) {
            return AudioTrack.empty();
        }
        try {
            URL stream = new URL(streamUrl);
            // Keeps the stream's protocol, host and port but replaces its path, so a stream at
            // host:8000/live is read from host:8000/7.html. getPort returns -1 when no port is
            // given, which keeps the protocol's default.
            URL page = new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html");
            HttpURLConnection connection = (HttpURLConnection) page.openConnection();
            try {
                // The server sends the audio stream itself instead of the page to non-browser agents.
                connection.setRequestProperty("User-Agent", "Mozilla/5.0");
                // Any status other than 200, redirects included, yields the empty track.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return AudioTrack.empty();
                }
                return parse(readBody(connection.getInputStream()));
            } finally {
                // Runs on both the return path and the error path.
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return AudioTrack.empty();
    }

    private static String readBody(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // ISO-8859-1 maps every byte to a character, so no byte sequence fails to decode.
            return out.toString("ISO-8859-1");
        } finally {
            in.close();
        }
    }

    static AudioTrack parse(String page) {
        // The tags are searched in a lower-cased copy so that <BODY> also matches, while the
        // fields are cut from the original text so the title keeps its case.
        String lower = page.toLowerCase();
        int start = lower.indexOf("<body>");
        int end = lower.indexOf("</body>");
        if (start < 0 || end < start) {
            return AudioTrack.empty();
        }
        // The song title is the last field and may itself contain commas.
        String[] fields = page.substring(start + 6, end).trim().split(",", 7);
        // A missing title is allowed, but fewer than six fields cannot supply all the numbers.
        if (fields.length < 6) {
            return AudioTrack.empty();
        }
        try {
            return new AudioTrack(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
                    Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
                    Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()),
                    fields.length > 6 ? fields[6].trim() : "");
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return AudioTrack.empty();
        }
    }
}
