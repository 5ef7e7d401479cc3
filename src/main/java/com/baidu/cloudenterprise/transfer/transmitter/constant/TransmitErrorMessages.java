/*
 * Maps each transmitter stop or retry code to a readable message, with one switch and no state.
 */
package com.baidu.cloudenterprise.transfer.transmitter.constant;

/**
 * Messages of the stop and retry codes transmitters raise.
 */
public class TransmitErrorMessages {

    public static String getMessage(int code) {
        switch (code) {
            case 101:
                return "network not usable for transfers";
            case 102:
                return "no network";
            case 103:
                return "waiting for Wi-Fi";
            case 1000:
                return "not enough storage space";
            case 1001:
                return "cannot write the local file";
            // Codes without a case of their own fall through here, so 2004 gives "transfer error
            // 2004".
            default:
                return "transfer error " + code;
        }
    }
}
