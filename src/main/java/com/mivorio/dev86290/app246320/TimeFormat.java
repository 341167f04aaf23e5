/*
 * Turns durations and byte counts into display text. formatMillis, format and formatTime all
 * truncate to whole seconds and defer to formatSeconds, and formatProgress builds on formatSize.
 */
package com.mivorio.dev86290.app246320;

/**
 * Play times as "m:ss" ("h:mm:ss" from one hour on) and byte counts as the screens show them.
 */
final class TimeFormat {
    private static final String[] SIZE_UNITS = { "B", "KB", "MB", "GB", "TB" };

    private TimeFormat() {
    }

    /**
     * For example, 0 gives "0:00", 65000 gives "1:05" and 3725000 gives "1:02:05".
     */
    static String formatMillis(long millis) {
        // Integer division drops the fraction, so 65999 ms still shows as 1:05.
        return formatSeconds(millis / 1000);
    }

    static String format(long millis) {
        return formatMillis(millis);
    }

    static String formatTime(long millis) {
        return formatMillis(millis);
    }

    static String formatSeconds(long seconds) {
        long hours = seconds / 3600;
        // Minutes wrap at 60 because hours are printed separately; 1800 seconds gives 0 hours, so
        // the result is "30:00".
        long minutes = (seconds / 60) % 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format("%d:%02d", minutes, secs);
    }

    /**
     * Fills sizeFormat (for example "%.1f %s") with the count in the largest unit it reaches:
     * 1536 gives "1.5 KB".
     */
    static String formatSize(long bytes, String sizeFormat) {
        double value = bytes;
        int unit = 0;
        // Stops at TB, so larger counts stay in TB with values above 1024. A count under 1024
        // keeps the unit B; for example, 512 gives "512.0 B" with the format "%.1f %s".
        while (value >= 1024 && unit < SIZE_UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(sizeFormat, value, SIZE_UNITS[unit]);
    }

    /**
     * Fills progressFormat (for example "%1$s of %2$s") with both sizes.
     */
    static String formatProgress(long bytes, long totalBytes, String progressFormat) {
        return String.format(progressFormat, formatSize(bytes, "%.1f %s"), formatSize(totalBytes, "%.1f %s"));
    }

    /**
     * Byte counts in kilobytes, so a ProgressBar's int range holds any file size.
     */
    static int toProgressValue(long bytes) {
        // Truncates, so 5 GB gives 5242880 and any count under 1024 bytes gives 0.
        return (int) (bytes / 1024);
    }
}
