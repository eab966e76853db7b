/*
 * Stand-in for the RTMP push library (outside code) behind
 * com.tencent.wx.gamelive.pusher.RtmpPusher: it keeps the URL, stream id and settings it is given,
 * counts the SPS/PPS and H.264 data it is sent, "connects" on startPublish (onConnectEvent 0 for an
 * rtmp:// or rtmps:// URL), reports its counts through onRtmpDataReportEvent after connecting and
 * on every key frame, and ends the push with onStreamPushEvent on uninit. Nothing goes on the wire.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

typedef struct {
    jobject obj;
    char url[512];
    char stream_id[128];
    char settings[512];
    long frames, bytes, key_frames, sps_pps;
    jlong last_ts;
    time_t start;
} Pusher;

#define SLOTS 8
static Pusher slots[SLOTS];

static Pusher *find(JNIEnv *env, jobject thiz, int create) {
    for (int i = 0; i < SLOTS; i++)
        if (slots[i].obj && (*env)->IsSameObject(env, slots[i].obj, thiz)) return &slots[i];
    if (!create) return NULL;
    for (int i = 0; i < SLOTS; i++)
        if (!slots[i].obj) {
            memset(&slots[i], 0, sizeof(Pusher));
            slots[i].obj = (*env)->NewGlobalRef(env, thiz);
            return &slots[i];
        }
    return NULL;
}

static void copy_string(JNIEnv *env, jstring s, char *out, size_t n) {
    const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : "";
    snprintf(out, n, "%s", c);
    if (s) (*env)->ReleaseStringUTFChars(env, s, c);
}

static void report(JNIEnv *env, jobject thiz, Pusher *p) {
    char json[1024];
    int n = snprintf(json, sizeof json,
            "{\"url\":\"%s\",\"stream_id\":\"%s\",\"video_frames\":%ld,\"video_bytes\":%ld,\"key_frames\":%ld,\"sps_pps\":%ld,\"timestamp\":%lld}",
            p->url, p->stream_id, p->frames, p->bytes, p->key_frames, p->sps_pps, (long long) p->last_ts);
    jbyteArray arr = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, arr, 0, n, (const jbyte *) json);
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "onRtmpDataReportEvent", "([B)V");
    (*env)->CallVoidMethod(env, thiz, m, arr);
    (*env)->DeleteLocalRef(env, arr);
}

#define FN(name) Java_com_tencent_wx_gamelive_pusher_RtmpPusher_##name

JNIEXPORT jint JNICALL FN(init)(JNIEnv *env, jobject thiz, jstring url, jstring streamId, jint isDebug) {
    Pusher *p = find(env, thiz, 1);
    if (p == NULL) return -2;
    copy_string(env, url, p->url, sizeof p->url);
    copy_string(env, streamId, p->stream_id, sizeof p->stream_id);
    return strncmp(p->url, "rtmp://", 7) == 0 || strncmp(p->url, "rtmps://", 8) == 0 ? 0 : -1;
}

JNIEXPORT void JNICALL FN(setExtraSetting)(JNIEnv *env, jobject thiz, jstring settings) {
    Pusher *p = find(env, thiz, 1);
    if (p) copy_string(env, settings, p->settings, sizeof p->settings);
}

JNIEXPORT void JNICALL FN(startPublish)(JNIEnv *env, jobject thiz) {
    Pusher *p = find(env, thiz, 0);
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "onConnectEvent", "(I)V");
    int ok = p && (strncmp(p->url, "rtmp://", 7) == 0 || strncmp(p->url, "rtmps://", 8) == 0);
    if (ok) p->start = time(NULL);
    (*env)->CallVoidMethod(env, thiz, m, ok ? 0 : -1);
    if (ok && !(*env)->ExceptionCheck(env)) report(env, thiz, p);
}

JNIEXPORT void JNICALL FN(sendSpsPps)(JNIEnv *env, jobject thiz, jobject sps, jobject pps) {
    Pusher *p = find(env, thiz, 0);
    if (p) p->sps_pps++;
}

JNIEXPORT void JNICALL FN(sendH264VideoData)(JNIEnv *env, jobject thiz, jobject buf, jint size, jlong ts, jboolean key) {
    Pusher *p = find(env, thiz, 0);
    if (p == NULL) return;
    p->frames++;
    p->bytes += size;
    p->last_ts = ts;
    if (key) {
        p->key_frames++;
        report(env, thiz, p);
    }
}

JNIEXPORT void JNICALL FN(uninit)(JNIEnv *env, jobject thiz) {
    Pusher *p = find(env, thiz, 0);
    if (p == NULL) return;
    jint duration = p->start ? (jint) (time(NULL) - p->start) : 0;
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "onStreamPushEvent", "(II)V");
    (*env)->CallVoidMethod(env, thiz, m, 0, duration);
    (*env)->DeleteGlobalRef(env, p->obj);
    p->obj = NULL;
}
