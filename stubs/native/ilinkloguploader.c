/*
 * Stand-in for the ilink log uploader library (outside code) behind the Kotlin object
 * com.tencent.ilink.loguploaderins.IlinkLogUploaderInsJniInterface: it hands out handles and
 * reports each upload's completion through IlinkLogUploaderInsJniCallback.onUploadLogCompleteEvent
 * (0 for a live handle with log info).
 */
#include <jni.h>

#define MAX_HANDLES 256
/* Slot h % MAX_HANDLES holds the live handle h. */
static jlong live[MAX_HANDLES];
static jlong next_handle = 1;

#define FN(name) Java_com_tencent_ilink_loguploaderins_IlinkLogUploaderInsJniInterface_##name

static int known(jlong h) {
    return h > 0 && live[h % MAX_HANDLES] == h;
}

JNIEXPORT jlong JNICALL FN(aa)(JNIEnv *env, jobject thiz) {
    jlong h = next_handle++;
    live[h % MAX_HANDLES] = h;
    return h;
}

JNIEXPORT void JNICALL FN(ab)(JNIEnv *env, jobject thiz, jlong h) {
    if (known(h)) live[h % MAX_HANDLES] = 0;
}

JNIEXPORT void JNICALL FN(ac)(JNIEnv *env, jobject thiz, jlong h, jbyteArray loginfo) {
    jint len = loginfo ? (*env)->GetArrayLength(env, loginfo) : 0;
    jint err = known(h) && len > 0 ? 0 : -1;
    jclass cb = (*env)->FindClass(env, "com/tencent/ilink/loguploaderins/IlinkLogUploaderInsJniCallback");
    jmethodID m = (*env)->GetStaticMethodID(env, cb, "onUploadLogCompleteEvent", "(JI)V");
    (*env)->CallStaticVoidMethod(env, cb, m, h, err);
}
