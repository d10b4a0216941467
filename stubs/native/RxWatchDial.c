/*
 * Stand-in for RxWatchDial-lib, the maker's watch-face converter (a renderer), which can't be had:
 * watchFaceMakeBin returns a plain binary made from the dial description it is given, the magic
 * "RXWD", the description's length in 4 big-endian bytes, then the description's UTF-8 bytes.
 */
#include <jni.h>
#include <string.h>

JNIEXPORT jbyteArray JNICALL
Java_com_rd_rxwatchdial_natives_RxWatchDialNative_watchFaceMakeBin(JNIEnv *env, jclass cls, jstring fileName) {
    (void) cls;
    if (fileName == NULL) {
        return NULL;
    }
    const char *text = (*env)->GetStringUTFChars(env, fileName, NULL);
    jsize length = (jsize) strlen(text);
    jbyteArray bin = (*env)->NewByteArray(env, length + 8);
    if (bin != NULL) {
        jbyte header[8] = {'R', 'X', 'W', 'D', (jbyte) (length >> 24), (jbyte) (length >> 16),
                           (jbyte) (length >> 8), (jbyte) length};
        (*env)->SetByteArrayRegion(env, bin, 0, 8, header);
        (*env)->SetByteArrayRegion(env, bin, 8, length, (const jbyte *) text);
    }
    (*env)->ReleaseStringUTFChars(env, fileName, text);
    return bin;
}
