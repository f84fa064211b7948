/*
 * Fetches the suggested-apps list over HTTP with Volley and caches the raw response in default
 * shared preferences, along with the fetch time in minutes. update() skips the request while that
 * time is recent. On success it stores both values and posts a NotificationCenter notification so
 * listeners can reread preferences. Failures only print the stack trace, keeping the previous
 * cache and time.
 */
package com.welmetix.pigeons.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.welmetix.pigeons.MyApplication;
import com.welmetix.pigeons.MyConstants;

import java.util.concurrent.TimeUnit;

public class MyServerInfo {
    private final SharedPreferences sharedPreferences;

    public MyServerInfo(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Refreshes the suggested apps, at most once every minutesBetweenSuggestionsRequest minutes.
     */
    public void update() {
        final long currentTime = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis());
        // There is no throttle until a fetch has succeeded; Math.abs makes a stored time in the
        // future, as after a clock change, also count as recent.
        if (sharedPreferences.contains(MyConstants.timeKey4Suggestions)
                && Math.abs(currentTime - sharedPreferences.getLong(MyConstants.timeKey4Suggestions, 0)) < MyConstants.minutesBetweenSuggestionsRequest) {
            return;
        }
        // A system property of the same name overrides the default endpoint.
        String url = System.getProperty("suggestionsPHP", MyConstants.suggestionsPHP) + "?store=" + MyConstants.default_store;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                sharedPreferences.edit()
                        .putString(MyConstants.suggestionEntriesJsonKey, response)
                        .putLong(MyConstants.timeKey4Suggestions, currentTime)
                        .commit();
                NotificationCenter.defaultCenter().postNotification(MyConstants.Notification_SuggestionEntriesUpdatedInPreferences);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        MyApplication.getInstance().addToRequestQueue(request);
    }
}
