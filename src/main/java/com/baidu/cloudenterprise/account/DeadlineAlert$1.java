/*
 * Runs when a result reaches this receiver through its handler. For result code 1 it copies the
 * two configurations from the parcelled CompanyProductVsBean into the alert.
 */
package com.baidu.cloudenterprise.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.baidu.cloudenterprise.account.api.model.CompanyProductVsBean;

class DeadlineAlert$1 extends ResultReceiver {
	final DeadlineAlert alert;
	
	DeadlineAlert$1(final DeadlineAlert deadlineAlert, final Handler handler) {
		super(handler);
		this.alert = deadlineAlert;
	}
	
	protected void onReceiveResult(final int resultCode, final Bundle resultData) {
		super.onReceiveResult(resultCode, resultData);
		switch (resultCode) {
			case 1: {
				CompanyProductVsBean product = resultData.getParcelable("com.baidu.cloudenterprise.RESULT");
				if (product != null) {
					this.alert.f_3 = product.mSelf;
					this.alert.g = product.mNormal;
					// Neither call happens unless both halves are non-null, though the fields are
					// overwritten either way. When h is set, f() runs once and h is cleared;
					// otherwise e() runs.
					if ((this.alert.f_3 != null) && (this.alert.g != null)) {
						if (this.alert.h) {
							this.alert.f();
							this.alert.h = false;
						}
						else {
							this.alert.e();
						}
					}
				}
				break;
			}
		}
	}
}
