/*
 * Stand-in for the certificate SDK's native library "O_All" (not in the tree), which
 * com.obrenor.raapi.implement.ClientForAndroid loads in its static block. The app reaches the key
 * store only through the members of ClientForiKey (the software key store in stubs/java), and no
 * code calls the native methods of ClientForAndroid, so the library has to load and needs no
 * other entry.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
