/*
 * Callback for the contact dialog that reports either a cancel or a submitted contact string.
 */
package com.baidu.ufosdk.ui;

public interface ContactListener {
    public void onCancel();
    public void onSubmit(String contact);

}
