/*
 * Stand-in for the native half of fbjni (libfbjni), whose Android builds don't load on this JVM.
 * The Java classes of the real fbjni package stay; HybridData's destructor frees nothing here, since
 * the native-core stand-in keeps no native peers.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_facebook_jni_HybridData_00024Destructor_deleteNative(JNIEnv *env, jclass cls, jlong pointer) {
}
