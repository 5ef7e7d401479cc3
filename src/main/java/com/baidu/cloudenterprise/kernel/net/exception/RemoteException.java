/*
 * Checked exception that carries a numeric error code alongside its description.
 */
package com.baidu.cloudenterprise.kernel.net.exception;

/**
 * 网络请求出错时返回的自定义网络异常类
 */
public class RemoteException extends Exception {

    private static final long serialVersionUID = -1460894893738016580L;

    private int errorCode;

    public RemoteException(int errorCode, String description) {
        super(description);

        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getMessage() {
        // Puts the code first, so code 5 with the description "x" reads "errorCode = 5 x".
        return "errorCode = " + errorCode + " " + super.getMessage();
    }
}
