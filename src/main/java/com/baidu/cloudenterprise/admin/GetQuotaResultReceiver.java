/*
 * Puts a member's storage quota into MemberInfoActivity. On result code 1 it reads a QuotaBean,
 * converts two of its byte counts to gigabytes and writes them into the activity's member info. It
 * shows the rounded-up value with a G suffix.
 */
package com.baidu.cloudenterprise.admin;

import android.os.Bundle;
import android.os.Handler;

import com.baidu.cloudenterprise.account.model.QuotaBean;
import com.baidu.cloudenterprise.kernel.util.WeakRefResultReceiver;

/**
 * 描述:获取成员网盘空间的回调
 */
class GetQuotaResultReceiver extends WeakRefResultReceiver<MemberInfoActivity> {

    public GetQuotaResultReceiver(MemberInfoActivity activity, Handler handler) {
        super(activity, handler);
    }

    @Override
    protected void a(MemberInfoActivity activity, int resultCode, Bundle resultData) {
        // Nothing is updated if the activity is gone or finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        switch (resultCode) {
            case 1:
                QuotaBean quota = resultData.getParcelable("com.baidu.cloudenterprise.RESULT");

                // A missing bean leaves the quota text as it was.
                if(quota != null) {
                    activity.mMemberInfo.i = toCeilGb(quota.a());
                    activity.mMemberInfo.j = toGb(quota.b());

                    activity.mQuota.setText(String.valueOf(activity.mMemberInfo.i)
                            + "G");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 字节数转换到GB，向上取整
     * @param byteValue 字节数
     * @return GB
     */
    private int toCeilGb(long byteValue) {
        // Divides by 1073741824 (1024 cubed) in float and rounds up. For example, 1610612736 bytes
        // gives 1.5 and then 2, shown as "2G"; even one byte past a whole gigabyte adds one.
        return (int)Math.ceil(byteValue / 1073741824f);
    }

    /**
     * 字节数转换到GB
     * @param byteValue 字节数
     * @return GB
     */
    private float toGb(long byteValue) {
        return byteValue / 1073741824f;
    }
}
