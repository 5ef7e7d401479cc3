/*
 * Byte-array cipher contract with encrypt/decrypt pairs that take a key, in checked and raw
 * variants.
 */
package com.baidu.sofire.dispatch;

public interface FI {
    byte[] encrypt(byte[] plaintext, byte[] key);
    byte[] decrypt(byte[] ciphertext, byte[] key);
    byte[] encryptRaw(byte[] plaintext, byte[] key);
    byte[] decryptRaw(byte[] ciphertext, byte[] key);
}
