/*
 * Base class for typed HTTP GET requests built on Volley. A subclass supplies buildUrl and parse.
 * fetch builds a StringRequest for that URL and adds it to the shared request queue. On success,
 * fetch takes the "data" array out of the JSON body, passes its text to parse and gives the result
 * to the listener. Network errors go straight to the caller's error listener.
 */
package com.obsalio.bbclearningenglish.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obsalio.bbclearningenglish.AnalyticsHelper;
import com.obsalio.bbclearningenglish.manager.RequestQueueHolder;

import org.json.JSONObject;

public abstract class VolleyRequest<T> {

    private final static String TAG = VolleyRequest.class.getSimpleName();

    /**
     * Holds the latest StringRequest built by fetch; each call replaces it.
     */
    private StringRequest request;
    protected Context context;

    public VolleyRequest(Context context) {
        this.context = context;
    }

    public final void fetch(final Response.Listener<T> listener, final Response.ErrorListener errorListener) {
        // One request queue, shared with the image loader, serves every call.
        if (RequestQueueHolder.requestQueue == null) {
            // Created lazily on the first fetch. It uses the application context, so the static
            // holder keeps no reference to the caller's own context.
            RequestQueueHolder.requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        RequestQueue queue = RequestQueueHolder.requestQueue;
        final String url = buildUrl();
        request = new StringRequest(url,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // The body must be a JSON object with a "data" array. For example,
                        // {"data":[{"id":1}]} passes the text [{"id":1}] to parse.
                        JSONObject jobj = new JSONObject(response);
                        listener.onResponse(parse(jobj.getJSONArray("data").toString()));
                    } catch (Exception e) {
                        // Any exception here ends in this branch: malformed JSON, a missing "data"
                        // key, or a throw from parse or the listener. It is logged, and the
                        // listener then receives parse("[]"), so callers get an empty result
                        // rather than an error callback.
                        AnalyticsHelper.logError(e);
                        listener.onResponse(parse("[]"));
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    errorListener.onErrorResponse(error);
                }
            });
        queue.add(request);
    }

    /**
     * Receives the JSON text of the "data" array, or "[]" after a failure, and returns the typed
     * result.
     */
    protected abstract T parse(String response);

    /**
     * Called once per fetch, on the calling thread, before the request is queued.
     */
    protected abstract String buildUrl();
}
