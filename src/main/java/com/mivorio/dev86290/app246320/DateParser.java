/*
 * Tries a fixed list of date formats in order and returns the first date that consumes the whole
 * trimmed input, or null when none does; a null text throws NullPointerException at trim.
 */
package com.mivorio.dev86290.app246320;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the dates of feed and playlist items: RFC 822 as in RSS pubDate ("Tue, 10 Jun 2014
 * 09:00:00 +0000", zone also as "GMT" or "EST", weekday and seconds optional) and ISO 8601 as in
 * Atom ("2014-06-10T09:00:00Z", with or without fraction and offset, or the date alone).
 */
final class DateParser {
    /**
     * Patterns are tried top to bottom and the first one that reads the whole text wins.
     */
    private static final String[] PATTERNS = {
        "EEE, d MMM yyyy HH:mm:ss Z",
        "EEE, d MMM yyyy HH:mm:ss z",
        "EEE, d MMM yyyy HH:mm Z",
        "EEE, d MMM yyyy HH:mm z",
        "d MMM yyyy HH:mm:ss Z",
        "d MMM yyyy HH:mm:ss z",
        "d MMM yyyy HH:mm Z",
        "d MMM yyyy HH:mm z",
        "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
        "yyyy-MM-dd'T'HH:mm:ssXXX",
        "yyyy-MM-dd'T'HH:mmXXX",
        "yyyy-MM-dd'T'HH:mm:ss.SSS",
        "yyyy-MM-dd'T'HH:mm:ss",
        "yyyy-MM-dd HH:mm:ss",
        "yyyy-MM-dd",
    };

    private DateParser() {
    }

    /**
     * Returns null when no pattern reads the whole text. Times without a zone are local.
     */
    static Date parse(String text) {
        String trimmed = text.trim();
        for (int i = 0; i < PATTERNS.length; ++i) {
            // A new formatter for each attempt, since SimpleDateFormat keeps mutable state;
            // Locale.US fixes English month and weekday names.
            SimpleDateFormat format = new SimpleDateFormat(PATTERNS[i], Locale.US);
            // Strict mode rejects out-of-range fields such as month 13 instead of rolling them
            // into the next year.
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(trimmed, position);
            // The index check rejects partial reads: "yyyy-MM-dd" would read
            // "2014-06-10T09:00:00Z" only up to index 10, so the loop moves on.
            if (date != null && position.getIndex() == trimmed.length()) {
                return date;
            }
        }
        return null;
    }
}
