package com.rich.oauth.callback;

/** Stand-in for the one-tap login SDK's init callback (see com.rich.oauth.core.RichAuth). */
public interface InitCallback {

    void onInitSuccess();

    void onInitFailure(String msg);
}
