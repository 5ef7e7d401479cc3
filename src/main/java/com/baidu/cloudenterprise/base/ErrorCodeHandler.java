/*
 * Turns a server error code into a toast for the user: AccountExpireHandler sees the code first,
 * and codes it does not claim are matched in a switch that shows one string resource per case. The
 * boolean result tells the caller whether the code was dealt with, so it can fall back to its own
 * message when it was not.
 */
package com.baidu.cloudenterprise.base;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.account.AccountExpireHandler;
import com.baidu.cloudenterprise.widget.ToastUtils;

/**
 * 错误码统一处理类，对接口返回的错误码弹出对应提示
 */
public class ErrorCodeHandler {
    
    /**
     * 错误码操作
     * 
     * @param errorCode
     *            错误码内容
     * @return 是否已处理
     */
    public static boolean handleErrorCode(int errorCode) {
        // Starts true so every matched case returns true; only the default branch clears it.
        boolean isHandled = true;
        // The expiry check runs first, so a code it claims never reaches the switch, even if a
        // case below also lists it.
        if (new AccountExpireHandler().handleExpireCode(errorCode)) {
            return isHandled;
        }
        
        // Several codes share one message by falling through: -10, -32 and 2211 all show
        // no_space_toast_msg, 1 and 14 show error_system_busy, and 20 and -11 show user_invalid
        // while 118 shows the separate error_user_invalid.
        switch (errorCode) {
        case -10:
        case -32:
        case 2211:
            ToastUtils.showToast(R.string.no_space_toast_msg);
            break;

        case 2208:
            ToastUtils.showToast(R.string.md5_hit_target_of_copyright_world);
            break;

        case 2209:
            ToastUtils.showToast(R.string.md5_hit_target_of_eroticism_world);
            break;

        case 2210:
            ToastUtils.showToast(R.string.md5_hit_target_of_black_list);
            break;

        case 2233:
            ToastUtils.showToast(R.string.contain_sensitive_worlds);
            break;

        case 107:
            ToastUtils.showToast(R.string.file_contain_virus);
            break;

        case 108:
            ToastUtils.showToast(R.string.hit_target_of_against_cheating);
            break;

        case 1:
        case 14:
            ToastUtils.showToast(R.string.error_system_busy);
            break;
            
        case 118:
            ToastUtils.showToast(R.string.error_user_invalid);
            break;
                
        case 2102:
            ToastUtils.showToast(R.string.enterprise_not_exist);
            break;
            
        case 2103:
            ToastUtils.showToast(R.string.user_not_exists);
            break;
                
        case 2105:
            ToastUtils.showToast(R.string.user_not_admin);
            break;
                
        case 20:
        case -11:
            ToastUtils.showToast(R.string.user_invalid);
            break;
                
        case 2220: 
            ToastUtils.showToast(R.string.user_in_enterprise);
            break;
                
        case 2156:
            ToastUtils.showToast(R.string.enterprise_forbidden);
            break;

        case 2254:
            ToastUtils.showToast(R.string.invite_pass_by_self);
            break;
            
        case 2255:
            ToastUtils.showToast(R.string.invite_pass_by_other);
            break;

        case 2256:
            ToastUtils.showToast(R.string.invite_deny_by_self);
            break;
            
        case 2257:
            ToastUtils.showToast(R.string.invite_deny_by_other);
            break;
        // These last cases have no blank lines between them but each still ends in break, so none
        // falls into the next.
        case 2231:
            ToastUtils.showToast(R.string.enterprise_no_space_toast_msg);
            break;
        case 2221:
            ToastUtils.showToast(R.string.user_in_other_enterprise);
            break;
        case 2225:
            ToastUtils.showToast(R.string.user_ip_not_in_white_list);
            break;
        case 121:
            ToastUtils.showToast(R.string.too_much_file);
            break;
        // An unlisted code shows nothing and returns false.
        default:
            isHandled = false;
            break;
        }
                
        // True means either the expiry handler claimed the code or a toast was shown.
        return isHandled;
    }

}
