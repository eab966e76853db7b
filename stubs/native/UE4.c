/*
 * Stand-in for the game engine's native library (the engine is not rebuilt): it prints what the app
 * hands to the engine (GameActivity's traceroute failure, UE4GameCaller's game calls).
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_evrivel_ue4_GameActivity_nativeGetTraceRouteInfo(JNIEnv *env, jobject thiz,
        jint code, jstring info, jstring error) {
    const char *i = (*env)->GetStringUTFChars(env, info, NULL);
    const char *e = (*env)->GetStringUTFChars(env, error, NULL);
    printf("engine: traceroute info code=%d info=%s error=%s\n", (int) code, i, e);
    fflush(stdout);
    (*env)->ReleaseStringUTFChars(env, info, i);
    (*env)->ReleaseStringUTFChars(env, error, e);
}

/* Takes a message the e-sports live SDK hands to the engine and prints it. */
JNIEXPORT void JNICALL Java_com_tencent_estv_livesdk_gameproc_gamecaller_UE4GameCaller_nativeOnGameCall(JNIEnv *env, jclass clazz,
        jint clientType, jstring message) {
    const char *m = (*env)->GetStringUTFChars(env, message, NULL);
    printf("engine: live sdk message clientType=%d message=%s\n", (int) clientType, m);
    fflush(stdout);
    (*env)->ReleaseStringUTFChars(env, message, m);
}
