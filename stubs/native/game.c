/*
 * Stand-in for the game's native library (libgame.so), the game's C++ side, which is not
 * rebuilt here. It implements the natives that the Java side declares, and logs each call
 * with its index through android.util.Log under the tag "game", so a run sees what the game
 * was told.
 */
#include <jni.h>
#include <stdio.h>

static void tell(JNIEnv *env, const char *text)
{
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "game"), (*env)->NewStringUTF(env, text));
}

static void tellItem(JNIEnv *env, const char *call, jint idx)
{
    char text[64];
    snprintf(text, sizeof text, "%s(%d)", call, (int) idx);
    tell(env, text);
}

JNIEXPORT void JNICALL Java_com_qualeren_spermwars2_global_SpermWars2_RewardAdsEnd(JNIEnv *env, jobject self)
{
    tell(env, "RewardAdsEnd()");
}

JNIEXPORT void JNICALL Java_com_qualeren_iap_IAPHelper_nativeCompleteItemBuy(JNIEnv *env, jclass cls, jint idx)
{
    tellItem(env, "nativeCompleteItemBuy", idx);
}

JNIEXPORT void JNICALL Java_com_qualeren_iap_IAPHelper_nativeFailedItemBuy(JNIEnv *env, jclass cls, jint idx)
{
    tellItem(env, "nativeFailedItemBuy", idx);
}
