package com.rich.oauth.callback;

/** Stand-in for the one-tap login SDK's pre-login callback (see com.rich.oauth.core.RichAuth). */
public interface PreLoginCallback {

    void onPreLoginSuccess();

    void onPreLoginFailure(String errorCode);
}
