/*
 * Stand-in for the app's native library "secret" (not in the tree), behind
 * com.prisator.connect.utils.AESUtils. AES/ECB/PKCS5Padding with the key bytes as given, the same
 * cipher as the server stand-in (stubs/server/stubserver/GatewayCipher.java); the work is done by
 * the JDK's javax.crypto through JNI. As every caller of AESUtils does, the first argument is the
 * key and the second the data. A failure (e.g. an empty key) returns null.
 */
#include <jni.h>

static jbyteArray run(JNIEnv *env, jint mode, jbyteArray key, jbyteArray data) {
    if (key == NULL || data == NULL) {
        return NULL;
    }
    jclass cipherClass = (*env)->FindClass(env, "javax/crypto/Cipher");
    jclass specClass = (*env)->FindClass(env, "javax/crypto/spec/SecretKeySpec");
    if (cipherClass == NULL || specClass == NULL) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    jmethodID getInstance = (*env)->GetStaticMethodID(env, cipherClass, "getInstance",
            "(Ljava/lang/String;)Ljavax/crypto/Cipher;");
    jmethodID init = (*env)->GetMethodID(env, cipherClass, "init", "(ILjava/security/Key;)V");
    jmethodID doFinal = (*env)->GetMethodID(env, cipherClass, "doFinal", "([B)[B");
    jmethodID newSpec = (*env)->GetMethodID(env, specClass, "<init>", "([BLjava/lang/String;)V");

    jobject cipher = (*env)->CallStaticObjectMethod(env, cipherClass, getInstance,
            (*env)->NewStringUTF(env, "AES/ECB/PKCS5Padding"));
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    jobject spec = (*env)->NewObject(env, specClass, newSpec, key, (*env)->NewStringUTF(env, "AES"));
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    (*env)->CallVoidMethod(env, cipher, init, mode, spec);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    jbyteArray out = (jbyteArray) (*env)->CallObjectMethod(env, cipher, doFinal, data);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    return out;
}

/* javax.crypto.Cipher.ENCRYPT_MODE is 1 and DECRYPT_MODE is 2. */
JNIEXPORT jbyteArray JNICALL Java_com_prisator_connect_utils_AESUtils_encrypt(JNIEnv *env, jclass type,
        jbyteArray key, jbyteArray data) {
    return run(env, 1, key, data);
}

JNIEXPORT jbyteArray JNICALL Java_com_prisator_connect_utils_AESUtils_decrypt(JNIEnv *env, jclass type,
        jbyteArray key, jbyteArray data) {
    return run(env, 2, key, data);
}
