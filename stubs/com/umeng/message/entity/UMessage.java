package com.umeng.message.entity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for a Umeng push message: the JSON it was sent as, with what its "body" says to do on a
 * tap (after_open: go_app, go_activity or go_url; the activity or url) and its "extra" pairs.
 */
public class UMessage {

    public final JSONObject raw;
    public boolean clickOrDismiss;
    public final String after_open;
    public final String activity;
    public final String url;
    public final Map<String, String> extra = new HashMap<>();

    public UMessage(JSONObject json) {
        raw = json;
        JSONObject body = json.optJSONObject("body");
        after_open = body == null ? "" : body.optString("after_open");
        activity = body == null ? "" : body.optString("activity");
        url = body == null ? "" : body.optString("url");
        JSONObject pairs = json.optJSONObject("extra");
        if (pairs != null) {
            for (Iterator<String> keys = pairs.keys(); keys.hasNext(); ) {
                String key = keys.next();
                extra.put(key, pairs.optString(key));
            }
        }
    }
}
