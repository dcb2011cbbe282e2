package com.rich.oauth.core;

import android.app.Activity;
import android.content.Context;

import com.rich.oauth.callback.InitCallback;
import com.rich.oauth.callback.PreLoginCallback;
import com.rich.oauth.callback.TokenCallback;

/**
 * Stand-in for the carrier one-tap login SDK (com.rich.oauth), which no registry serves. The
 * carrier sign-in service is not here, so this answers as an absent service: init, pre-login and
 * login fail, which sends the app to its own SMS-code login.
 */
public class RichAuth {

    public static final String ABSENT = "carrier login unavailable";
    private static final RichAuth INSTANCE = new RichAuth();

    public static RichAuth getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, InitCallback callback) {
        callback.onInitFailure(ABSENT);
    }

    public void preLogin(Activity activity, PreLoginCallback callback) {
        callback.onPreLoginFailure(ABSENT);
    }

    public void login(Activity activity, TokenCallback callback, UIConfigBuild config) {
        callback.onTokenFailureResult(ABSENT);
    }

    public void closeOauthPage() {
    }
}
