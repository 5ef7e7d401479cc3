/*
 * Stand-in for the app's native key library (loaded by kernel/encode/KeyMaker): derives the RC4
 * key of the statistics upload from its four arguments. The key changes once a day (UTC): it is
 * the FNV-1a 64-bit hash, as 16 hex digits, of "<flag>|<ssid>|<userName>|<day>", day being the
 * timestamp in ms divided by 86400000. The stub server reads statistics with the same derivation.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static unsigned long long fnv1a(unsigned long long hash, const char *text) {
    while (*text) {
        hash ^= (unsigned char) *text++;
        hash *= 1099511628211ULL;
    }
    return hash;
}

JNIEXPORT jstring JNICALL Java_com_baidu_cloudenterprise_kernel_encode_KeyMaker_convertToRC4Key(
        JNIEnv *env, jclass cls, jlong timestamp, jint flag, jstring ssid, jstring userName) {
    const char *s = ssid ? (*env)->GetStringUTFChars(env, ssid, NULL) : "";
    const char *u = userName ? (*env)->GetStringUTFChars(env, userName, NULL) : "";
    char text[1024];
    char key[17];
    snprintf(text, sizeof(text), "%d|%s|%s|%lld", (int) flag, s, u, (long long) (timestamp / 86400000LL));
    snprintf(key, sizeof(key), "%016llx", fnv1a(14695981039346656037ULL, text));
    if (ssid) (*env)->ReleaseStringUTFChars(env, ssid, s);
    if (userName) (*env)->ReleaseStringUTFChars(env, userName, u);
    return (*env)->NewStringUTF(env, key);
}
