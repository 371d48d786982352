/*
 * Builds small request bodies as JSON text with one or two string fields, through a single shared
 * instance. None of the methods reads its context argument.
 */
package com.bridetra.booking.json;

import android.content.Context;

import com.bridetra.booking.config.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/** 组装请求体 JSON */
public class JSONBuilder {
    private static final JSONBuilder INSTANCE = new JSONBuilder();

    public static JSONBuilder getInstance() {
        return INSTANCE;
    }

    public String buildBookingInfo(Context context, String bookingId) {
        return build(Constants.JSON_BOOKINGID, bookingId, null, null);
    }

    public String buildSignInfo(Context context, String bookingId, String signId) {
        return build(Constants.JSON_BOOKINGID, bookingId, Constants.JSON_SIGNID, signId);
    }

    public String buildTcpsDownloadInfo(Context context, String gameId, String channel) {
        // These two keys are written as literals rather than taken from Constants.
        return build("gameId", gameId, "channel", channel);
    }

    /**
     * A null second key gives a single-field object. A null value for a present key leaves that
     * key out, because JSONObject.put removes a key on null.
     */
    private String build(String k1, String v1, String k2, String v2) {
        JSONObject json = new JSONObject();
        try {
            json.put(k1, v1);
            if (k2 != null) {
                json.put(k2, v2);
            }
        } catch (JSONException e) {
            // A JSONException, such as one from a null first key, is only printed, and the object
            // built so far is returned, which may be "{}".
            e.printStackTrace();
        }
        return json.toString();
    }
}
