package com.obsalio.bbclearningenglish.manager;

import com.android.volley.RequestQueue;

/**
 * Holds the shared Volley {@link RequestQueue} instance.
 */
public final class RequestQueueHolder {
    /** The shared Volley request queue. */
    public static RequestQueue requestQueue;
}
