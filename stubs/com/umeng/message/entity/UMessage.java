package com.umeng.message.entity;

import org.json.JSONObject;

/** Stand-in for a Umeng push message: the JSON it was sent as. */
public class UMessage {

    public final JSONObject raw;
    public boolean clickOrDismiss;

    public UMessage(JSONObject json) {
        raw = json;
    }
}
