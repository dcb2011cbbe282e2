package com.tencent.tauth;

/**
 * Stand-in for the QQ open SDK's result listener (see Tencent): only the cancel answer that the
 * absent service gives.
 */
public interface IUiListener {

    void onCancel();
}
