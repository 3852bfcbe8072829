/*
 * Stand-in for the certificate SDK's native library "O_All" (not in the tree), which
 * com.obrenor.raapi.implement.ClientForAndroid loads. The work its callers need (key pair, CSR,
 * certificate store, signing) is done by the Java stand-in ClientForiKey (stubs/java) that
 * ClientForAndroid extends; no caller uses ClientForAndroid's own native methods, so the library
 * only has to load.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
