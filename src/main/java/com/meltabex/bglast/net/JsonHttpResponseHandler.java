package com.meltabex.bglast.net;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Callbacks of AsyncHttpClient.post, called on the main thread. A 2xx reply holding a JSON object
 * goes to onSuccess(JSONObject). Any other outcome goes to one onFailure: onFailure(Throwable,
 * JSONArray) when the reply body is a JSON array, otherwise onFailure(Throwable, JSONObject) with
 * the body's JSON object, or null when there is none (no connection, no JSON).
 */
public class JsonHttpResponseHandler {
    private static final String TAG = "JsonHttpResponseHandler";

    public void onSuccess(JSONObject response) {
    }

    public void onFailure(Throwable e, JSONObject errorResponse) {
        Log.w(TAG, "request failed: " + e + " " + errorResponse);
    }

    public void onFailure(Throwable e, JSONArray errorResponse) {
        Log.w(TAG, "request failed: " + e + " " + errorResponse);
    }

    /**
     * Picks the callback for a finished request. error is the transport failure (then body is
     * null) or null when a reply came with HTTP status statusCode.
     */
    void sendResponse(int statusCode, String body, Throwable error) {
        Object json = null;
        if (body != null) {
            try {
                json = new JSONTokener(body).nextValue();
            } catch (JSONException e) {
                if (error == null) {
                    error = e;
                }
            }
        }
        if (error == null && statusCode / 100 == 2 && json instanceof JSONObject) {
            onSuccess((JSONObject) json);
            return;
        }
        if (error == null) {
            error = new Exception("HTTP " + statusCode + ": " + body);
        }
        if (json instanceof JSONArray) {
            onFailure(error, (JSONArray) json);
        } else {
            onFailure(error, json instanceof JSONObject ? (JSONObject) json : null);
        }
    }
}
