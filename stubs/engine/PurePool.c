/*
 * Stand-in for libPurePool, the native engine (game and renderer), which is not rebuilt here.
 * Each function that the Java layer calls logs its name and arguments through android.util.Log
 * under the tag "PurePool" and returns the plainest value.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *fmt, ...)
{
    char msg[2048];
    va_list args;
    va_start(args, fmt);
    vsnprintf(msg, sizeof msg, fmt, args);
    va_end(args);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "PurePool"), (*env)->NewStringUTF(env, msg));
}

/* A Java string as C text, in the caller's buffer. */
static const char *text(JNIEnv *env, jstring s, char *buf)
{
    if (s == NULL) return "null";
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buf, 512, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return buf;
}
#define T(s) text(env, s, (char[512]){0})
#define B(b) ((b) ? "true" : "false")

#define RAW(name) JNIEXPORT void JNICALL Java_com_tellenia_Mantis_MantisRaw_##name
#define WRAPPER(name) JNIEXPORT void JNICALL Java_com_tellenia_PurePoolPaid_MantisWrapper_##name
#define STORE(name) JNIEXPORT void JNICALL Java_com_tellenia_Mantis_AppStore_##name
#define GAME(name) JNIEXPORT void JNICALL Java_com_tellenia_Mantis_GameServices_##name
#define MESSAGING(name) JNIEXPORT void JNICALL Java_com_tellenia_Mantis_DeviceMessagingService_##name

RAW(nativeOnCreate)(JNIEnv *env, jobject c, jint instanceID, jstring internalStoragePath, jfloat screenResX, jfloat screenResY,
                    jstring language, jstring externalStoragePath, jstring obbPath)
{
    say(env, "nativeOnCreate %d %s %.1f %.1f %s %s %s", instanceID, T(internalStoragePath), screenResX, screenResY,
        T(language), T(externalStoragePath), T(obbPath));
}
RAW(nativeOnStart)(JNIEnv *env, jobject c) { say(env, "nativeOnStart"); }
RAW(nativeOnStop)(JNIEnv *env, jobject c) { say(env, "nativeOnStop"); }
RAW(nativeOnPause)(JNIEnv *env, jobject c) { say(env, "nativeOnPause"); }
RAW(nativeOnResume)(JNIEnv *env, jobject c) { say(env, "nativeOnResume"); }
RAW(nativeOnBack)(JNIEnv *env, jobject c) { say(env, "nativeOnBack"); }
JNIEXPORT jboolean JNICALL Java_com_tellenia_Mantis_MantisRaw_nativeOnKeyEvent(JNIEnv *env, jobject c, jint key, jboolean down)
{ say(env, "nativeOnKeyEvent %d %s", key, B(down)); return JNI_FALSE; }
RAW(updateTouchStatus)(JNIEnv *env, jobject c, jint id, jboolean down, jfloat x, jfloat y, jfloat pressure)
{ say(env, "updateTouchStatus %d %s %.1f %.1f %.2f", id, B(down), x, y, pressure); }
RAW(nativeSetSurface)(JNIEnv *env, jobject c, jobject surface) { say(env, "nativeSetSurface %s", surface ? "surface" : "null"); }
RAW(updateMotionDeviceYPR)(JNIEnv *env, jobject c, jfloat yaw, jfloat pitch, jfloat roll)
{ say(env, "updateMotionDeviceYPR %.1f %.1f %.1f", yaw, pitch, roll); }
RAW(nativeOnJoystickEvent)(JNIEnv *env, jobject c, jfloat l1, jfloat l2, jfloat l3, jfloat l4, jfloat r1, jfloat r2, jfloat r3, jfloat r4)
{ say(env, "nativeOnJoystickEvent %.2f %.2f %.2f %.2f %.2f %.2f %.2f %.2f", l1, l2, l3, l4, r1, r2, r3, r4); }

WRAPPER(nativeInitialize)(JNIEnv *env, jobject self) { say(env, "nativeInitialize"); }
WRAPPER(nativeCleanUp)(JNIEnv *env, jobject self) { say(env, "nativeCleanUp"); }
WRAPPER(onTextInputComplete)(JNIEnv *env, jobject self, jstring s) { say(env, "onTextInputComplete %s", T(s)); }
WRAPPER(returnToGameFromQuitPrompt)(JNIEnv *env, jobject self) { say(env, "returnToGameFromQuitPrompt"); }

STORE(setStoreEnabled)(JNIEnv *env, jobject self, jboolean on) { say(env, "setStoreEnabled %s", B(on)); }
STORE(refreshItemFromStore)(JNIEnv *env, jobject self, jstring sku, jstring title, jstring description, jstring price)
{ say(env, "refreshItemFromStore %s %s %s %s", T(sku), T(title), T(description), T(price)); }
STORE(onCatalogReceived)(JNIEnv *env, jobject self, jint count) { say(env, "onCatalogReceived %d", count); }
STORE(onItemPurchased)(JNIEnv *env, jobject self, jstring sku) { say(env, "onItemPurchased %s", T(sku)); }

GAME(signInSuccessful)(JNIEnv *env, jobject self) { say(env, "signInSuccessful"); }
GAME(signInFailed)(JNIEnv *env, jobject self, jboolean show) { say(env, "signInFailed %s", B(show)); }
GAME(onLocalSignIn)(JNIEnv *env, jobject self, jstring name, jstring id, jstring avatar)
{ say(env, "onLocalSignIn %s %s %s", T(name), T(id), T(avatar)); }
GAME(addNewUser)(JNIEnv *env, jobject self, jstring name, jstring id, jstring email, jstring avatar)
{ say(env, "addNewUser %s %s %s %s", T(name), T(id), T(email), T(avatar)); }
GAME(addNewUserFinished)(JNIEnv *env, jobject self) { say(env, "addNewUserFinished"); }
GAME(updateAchievement)(JNIEnv *env, jobject self, jint index, jboolean unlocked)
{ say(env, "updateAchievement %d %s", index, B(unlocked)); }
GAME(setTriggeredByNotification)(JNIEnv *env, jobject self) { say(env, "setTriggeredByNotification"); }

MESSAGING(setRegistrationId)(JNIEnv *env, jobject self, jstring id) { say(env, "setRegistrationId %s", T(id)); }
