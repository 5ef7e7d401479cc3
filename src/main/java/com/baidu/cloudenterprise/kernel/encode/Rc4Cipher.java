/*
 * Implements RC4. rc4Process and rc4ProcessString build a 256-entry state from the key, then XOR
 * each input element with the generated keystream, so the same call both encrypts and decrypts.
 * encrypt, decrypt and encryptString use a key fetched from KeyMaker on first use and cached in a
 * static field.
 */
package com.baidu.cloudenterprise.kernel.encode;

import android.text.TextUtils;

public class Rc4Cipher {
	
	/**
	 * Empty means not yet fetched; getKey repeats the native call on each use until it returns a
	 * non-empty string.
	 */
	private static String cachedKey = "";

	private static String getKey() {
		if (TextUtils.isEmpty(cachedKey)) {
			cachedKey = KeyMaker.convertToRC4Key(System.currentTimeMillis(), 12306, "RC4_KEY_SEED_PLACEHOLDER", "RC4_KEY_SALT_PLACEHOLDER");
		} 
		return cachedKey;
	}
	
	public static byte[] encrypt(byte[] aData) {
		return rc4Process(aData,getKey());
	}

	public static byte[] decrypt(byte[] aData) {
		return rc4Process(aData,getKey());
	}

	public static byte[] rc4Process(byte[] aData, String aKey) {
		int s[] = new int[256];
		byte k[] = new byte[256];
		short i, j;
		int nTmp;
		int nLen;
		byte[] chy;

		for (i = 0; i < 256; i++)
			s[i] = (short) i;
		for (i = 0; i < 256; i++) {
			// The key repeats cyclically to fill 256 bytes, keeping only each char's low 8 bits;
			// an empty key makes i % 0 throw ArithmeticException.
			k[i] = (byte) aKey.charAt(i % aKey.length());
		}
		for (i = 0, j = 0; i < 256; i++) {
			j = (short) ((j + s[i] + k[i]) % 256);
			nTmp = s[i];
			s[i] = s[j]; // 交换s[i]和s[j]
			s[j] = nTmp;
		}
		nLen = aData.length;
		chy = new byte[nLen];
		i = j = 0;
		for (int k1 = 0; k1 < nLen;) {
			char dataone = (char) aData[k1];
			i = (short) ((i + 1) % 256);
			j = (short) ((j + s[i]) % 256);
			nTmp = s[i];
			s[i] = s[j];// 交换s[i]和s[j]
			s[j] = nTmp;
			int t = (s[i] + (s[j] % 256)) % 256;
			int iY = s[t];
			byte k2 = (byte) (iY);
			// Running this output through the same key regenerates the identical keystream and
			// restores the input.
			byte b = (byte) (dataone ^ (char) k2);
			chy[k1++] = b;
		}
		return chy;
	}

	public static byte[] encryptString(String aStr) {
		return rc4ProcessString(aStr, getKey());
	}

	public static byte[] rc4ProcessString(String aStr, String aKey) {
		int s[] = new int[256];
		byte k[] = new byte[256];
		short i, j;
		int nTmp;
		int nLen;
		byte[] chy;

		for (i = 0; i < 256; i++)
			s[i] = (short) i;
		for (i = 0; i < 256; i++) {
			k[i] = (byte) aKey.charAt(i % aKey.length());
		}
		for (i = 0, j = 0; i < 256; i++) {
			j = (short) ((j + s[i] + k[i]) % 256);
			nTmp = s[i];
			s[i] = s[j]; // 交换s[i]和s[j]
			s[j] = nTmp;
		}
		char[] chars = aStr.toCharArray();
		nLen = chars.length;
		chy = new byte[nLen];
		i = j = 0;
		for (int k1 = 0; k1 < nLen; k1++) {
			char dataone = (char) chars[k1];
			i = (short) ((i + 1) % 256);
			j = (short) ((j + s[i]) % 256);
			nTmp = s[i];
			s[i] = s[j];// 交换s[i]和s[j]
			s[j] = nTmp;
			int t = (s[i] + (s[j] % 256)) % 256;
			int iY = s[t];
			byte k2 = (byte) (iY);
			// Characters above 255 lose their high bits in the byte cast, so decrypting recovers
			// only their low bytes.
			byte b = (byte) (dataone ^ (char) k2);
			chy[k1] = b;
		}
		return chy;
	}

}
