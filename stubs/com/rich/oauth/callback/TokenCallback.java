package com.rich.oauth.callback;

import android.content.Context;

import org.json.JSONObject;

/** Stand-in for the one-tap login SDK's token callback (see com.rich.oauth.core.RichAuth). */
public interface TokenCallback {

    void onTokenSuccessResult(String token, String carrier);

    void onTokenFailureResult(String errorCode);

    void onOtherLoginWayResult();

    void onBackPressedListener();

    void onLoginClick(Context context, JSONObject jsonObject);
}
