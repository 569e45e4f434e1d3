/*
 * Stand-in for the native voice client libalexaonwearosv2jni, which is not in the tree. Each native
 * method of com.amazon.dee.alexaonwearosv2jni hands its call to the Java half of the stand-in,
 * com.amazon.dee.alexaonwearosv2jni.standin.NativeCore.call(self, method, args).
 */
#include <jni.h>
#include <stdarg.h>

static jobject dispatch(JNIEnv *env, jobject self, const char *method, int count, ...) {
    jclass object = (*env)->FindClass(env, "java/lang/Object");
    jobjectArray args = (*env)->NewObjectArray(env, count, object, NULL);
    va_list list;
    va_start(list, count);
    for (int i = 0; i < count; i++) {
        (*env)->SetObjectArrayElement(env, args, i, va_arg(list, jobject));
    }
    va_end(list);
    jclass core = (*env)->FindClass(env, "com/amazon/dee/alexaonwearosv2jni/standin/NativeCore");
    if (core == NULL) {
        return NULL;
    }
    jmethodID call = (*env)->GetStaticMethodID(env, core, "call",
            "(Ljava/lang/Object;Ljava/lang/String;[Ljava/lang/Object;)Ljava/lang/Object;");
    return (*env)->CallStaticObjectMethod(env, core, call, self, (*env)->NewStringUTF(env, method), args);
}

static jobject box(JNIEnv *env, const char *cls, const char *sig, ...) {
    jclass type = (*env)->FindClass(env, cls);
    jmethodID valueOf = (*env)->GetStaticMethodID(env, type, "valueOf", sig);
    va_list list;
    va_start(list, sig);
    jobject boxed = (*env)->CallStaticObjectMethodV(env, type, valueOf, list);
    va_end(list);
    return boxed;
}

static jboolean unboxBoolean(JNIEnv *env, jobject value) {
    if (value == NULL || (*env)->ExceptionCheck(env)) {
        return JNI_FALSE;
    }
    jclass type = (*env)->FindClass(env, "java/lang/Boolean");
    return (*env)->CallBooleanMethod(env, value, (*env)->GetMethodID(env, type, "booleanValue", "()Z"));
}

#define FN(cls, m) Java_com_amazon_dee_alexaonwearosv2jni_##cls##_##m
#define INIT_HYBRID(cls) JNIEXPORT jobject JNICALL FN(cls, initHybrid)(JNIEnv *e, jobject s) \
    { return dispatch(e, s, "initHybrid", 0); }
#define INIT_HYBRID_CLASS(cls) JNIEXPORT jobject JNICALL FN(javabridge_##cls, initHybrid)(JNIEnv *e, jobject s, jclass c) \
    { return dispatch(e, s, "initHybrid", 1, c); }
#define VOID0(cls, m) JNIEXPORT void JNICALL FN(cls, m)(JNIEnv *e, jobject s) { dispatch(e, s, #m, 0); }
#define VOID1(cls, m) JNIEXPORT void JNICALL FN(cls, m)(JNIEnv *e, jobject s, jobject a) { dispatch(e, s, #m, 1, a); }
#define VOID2(cls, m) JNIEXPORT void JNICALL FN(cls, m)(JNIEnv *e, jobject s, jobject a, jobject b) \
    { dispatch(e, s, #m, 2, a, b); }

INIT_HYBRID(FBJNIMain)
INIT_HYBRID(JNIDALBridge)
INIT_HYBRID(JNILogger)
INIT_HYBRID(JNIMetricsCache)
INIT_HYBRID_CLASS(AbstractAlexaState)
INIT_HYBRID_CLASS(AbstractAppLaunch)
INIT_HYBRID_CLASS(AbstractAppMessaging)
INIT_HYBRID_CLASS(AbstractAudioFocus)
INIT_HYBRID_CLASS(AbstractAudioIn)
INIT_HYBRID_CLASS(AbstractContact)
INIT_HYBRID_CLASS(AbstractDeviceCapabilities)
INIT_HYBRID_CLASS(AbstractDeviceGeolocation)
INIT_HYBRID_CLASS(AbstractDeviceInfo)
INIT_HYBRID_CLASS(AbstractEMPAdapterControl)
INIT_HYBRID_CLASS(AbstractHelper)
INIT_HYBRID_CLASS(AbstractSmsMessenger)
INIT_HYBRID_CLASS(AbstractStorage)
INIT_HYBRID_CLASS(AbstractWebAndNativeBridge)

VOID1(JNIDALBridge, initializeBuilder)
VOID2(JNILogger, sendDebug)
VOID2(JNILogger, sendInfo)
VOID2(JNILogger, sendWarn)
VOID2(JNILogger, sendError)
VOID0(JNIMetricsCache, sendPushAllMetrics)
VOID1(javabridge_AbstractAudioIn, sendDeviceAudioData)
VOID1(javabridge_AbstractAudioIn, notifyAlexaButtonPress)
VOID0(javabridge_AbstractAudioIn, notifyAlexaButtonReleased)
VOID1(javabridge_AbstractWebAndNativeBridge, sendMessageNativeService)
VOID1(javabridge_AbstractDeviceGeolocation, notifyLocationChanged)
VOID1(javabridge_AbstractDeviceGeolocation, notifyEnablementChanged)
VOID1(javabridge_AbstractDeviceGeolocation, notifyOnGeolocationServiceAccessChange)
VOID1(javabridge_AbstractDeviceInfo, notifyNetworkConnectionChanged)
VOID1(javabridge_AbstractDeviceInfo, notifyLocaleChange)
VOID1(javabridge_AbstractDeviceInfo, notifyTimezoneChange)

JNIEXPORT void JNICALL FN(javabridge_AbstractDeviceInfo, notifyVolumeChanged)(JNIEnv *e, jobject s, jint volume) {
    dispatch(e, s, "notifyVolumeChanged", 1, box(e, "java/lang/Integer", "(I)Ljava/lang/Integer;", volume));
}

JNIEXPORT void JNICALL FN(javabridge_AbstractDeviceInfo, notifyMuteChanged)(JNIEnv *e, jobject s, jboolean mute) {
    dispatch(e, s, "notifyMuteChanged", 1, box(e, "java/lang/Boolean", "(Z)Ljava/lang/Boolean;", mute));
}

JNIEXPORT jboolean JNICALL FN(javabridge_AbstractContact, notifyContactsUpdated)(JNIEnv *e, jobject s) {
    return unboxBoolean(e, dispatch(e, s, "notifyContactsUpdated", 0));
}

JNIEXPORT jboolean JNICALL FN(javabridge_AbstractAppMessaging, receiveAppMessage)(JNIEnv *e, jobject s, jstring appId, jstring data) {
    return unboxBoolean(e, dispatch(e, s, "receiveAppMessage", 2, appId, data));
}

JNIEXPORT jint JNICALL FN(FBJNIMain, mainApplicationHandlerRun)(JNIEnv *e, jobject s) {
    jobject result = dispatch(e, s, "mainApplicationHandlerRun", 0);
    if (result == NULL || (*e)->ExceptionCheck(e)) {
        return -1;
    }
    jclass type = (*e)->FindClass(e, "java/lang/Integer");
    return (*e)->CallIntMethod(e, result, (*e)->GetMethodID(e, type, "intValue", "()I"));
}
