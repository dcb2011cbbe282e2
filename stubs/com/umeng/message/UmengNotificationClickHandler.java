package com.umeng.message;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.umeng.message.entity.UMessage;

import java.util.Map;

/**
 * Stand-in for Umeng push's default click handling: a tapped message opens what its body names —
 * the activity (go_activity), the web page (go_url), else the app — with the message's extra pairs
 * as string extras.
 */
public class UmengNotificationClickHandler {

    public void handleMessage(Context context, UMessage message) {
        Intent intent;
        if ("go_activity".equals(message.after_open) && !message.activity.isEmpty()) {
            intent = new Intent().setClassName(context, message.activity);
        } else if ("go_url".equals(message.after_open) && !message.url.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(message.url));
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (intent == null) {
                return;
            }
        }
        for (Map.Entry<String, String> pair : message.extra.entrySet()) {
            intent.putExtra(pair.getKey(), pair.getValue());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
