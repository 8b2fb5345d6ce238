/*
 * Formats a millisecond duration as a clock string of minutes and seconds, with hours added only
 * when nonzero.
 */
package com.obsalio.bbclearningenglish.utils;

public final class TimeFormatter {
    public static String formatDuration(long millis) {
        // For example, 3,725,000 ms gives 1 hour, then 125,000 ms remain, so 2 minutes and 5
        // seconds, producing "1:2:05".
        int hours = (int) (millis / 3600000L);
        int minutes = (int) (millis % 3600000L) / 60000;
        int seconds = (int) (millis % 3600000L % 60000L / 1000L);
        String hourPart = "";
        if (hours > 0) {
            hourPart = hours + ":";
        }

        String secondPart;
        if (seconds < 10) {
            secondPart = "0" + seconds;
        } else {
            secondPart = String.valueOf(seconds);
        }

        // Only seconds are zero-padded; minutes are not, so 65,000 ms gives "1:05".
        return hourPart + minutes + ":" + secondPart;
    }
}
