package com.tencent.tauth;

/**
 * Stand-in for the outside QQ SDK's result listener: one of the three hooks answers each call.
 */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
