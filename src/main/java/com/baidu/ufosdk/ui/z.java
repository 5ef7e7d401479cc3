/*
 * Dialog callback: cancelling, or confirming a null or blank contact, dismisses dialog b;
 * otherwise aa runs on a new thread with the contact and dialog.
 */
package com.baidu.ufosdk.ui;

final class z implements cv {
	final FeedbackInputActivity a;
	private final cu b;
	
	z(FeedbackInputActivity activity, cu dialog) {
		this.a = activity;
		this.b = dialog;
	}
	
	@Override
	public final void a() {
		this.b.dismiss();
	}

	@Override
	public final void a(String contact) {
		if (contact == null || contact.trim().length() == 0) {
			this.b.dismiss();
		} else {
			new Thread(new aa(this, contact, b)).start();
		}
	}
}
