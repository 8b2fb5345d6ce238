/*
 * Picks the busiest hour from an array of open counts indexed by hour.
 */
package com.obsalio.bbclearningenglish.utils;

/**
 * Reads the per-hour app-open counts that MainActivity keeps.
 */
public final class HourStatsUtils {

    /**
     * Returns the hour (index) with the most opens; on a tie the earliest such hour.
     */
    public static int getPeakHour(int[] hourCounts) {
        int peakHour = 0;
        // An empty array never enters the loop and returns 0, the same answer as when hour 0
        // leads.
        for (int hour = 1; hour < hourCounts.length; hour++) {
            // The comparison is strict, so ties keep the earlier hour: {2, 5, 5} gives 1.
            if (hourCounts[hour] > hourCounts[peakHour]) {
                peakHour = hour;
            }
        }
        return peakHour;
    }
}
