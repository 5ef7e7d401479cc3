/*
 * Checked exception that carries only a message; no cause or result code is kept.
 */
package com.baidu.cyberplayer.dlna;

public class DLNAException extends Exception {
    private static final long serialVersionUID = 1;

    public DLNAException(String message) {
        super(message);
    }
}
