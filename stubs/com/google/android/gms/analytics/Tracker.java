// Stand-in for Google Analytics' Tracker (Play services), which can't be had here:
// Play services is not available. Hits are kept in memory, nothing is sent.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps every sent hit in {@link #hits}.
 */
public final class Tracker {
    public final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public void send(Map<String, String> hit) {
        hits.add(new HashMap<String, String>(hit));
    }
}
