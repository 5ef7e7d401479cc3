/*
 * Loads a native library at class initialization and declares the native key routine Rc4Cipher
 * calls.
 */
package com.baidu.cloudenterprise.kernel.encode;

public class KeyMaker {
	static {
		System.loadLibrary("BDPrecreate_V1_1");
	}
	
	public static native String convertToRC4Key(long timestamp, int flag, String ssid, String userName);
}
