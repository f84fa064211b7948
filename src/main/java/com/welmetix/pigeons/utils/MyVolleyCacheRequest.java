/*
 * Passes a response through Volley unchanged, but with a cache entry that expires one day after
 * parsing. Volley calls parseNetworkResponse, which builds or adjusts that entry, and then hands
 * the result to deliverResponse, which passes it to the listener given to the constructor.
 */
package com.welmetix.pigeons.utils;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.concurrent.TimeUnit;

/**
 * Hands the raw response on and keeps it in Volley's cache for a day,
 * whatever the server's cache headers say (the URL carries the day's seed).
 */
public class MyVolleyCacheRequest extends Request<NetworkResponse> {
    private final Response.Listener<NetworkResponse> mListener;

    public MyVolleyCacheRequest(int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // parseCacheHeaders returns null when the headers forbid caching, as with Cache-Control:
        // no-cache. A new entry is then built from the body and headers, so such a response is
        // still cached.
        Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
        if (entry == null) {
            entry = new Cache.Entry();
            entry.data = response.data;
            entry.responseHeaders = response.headers;
        }
        long now = System.currentTimeMillis();
        // The soft and hard TTL are the same instant, so the entry is never served stale while
        // being refreshed. For example, parsed at t, it expires at t + 86,400,000 ms.
        entry.softTtl = now + TimeUnit.DAYS.toMillis(1);
        entry.ttl = entry.softTtl;
        return Response.success(response, entry);
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        mListener.onResponse(response);
    }
}
