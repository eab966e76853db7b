/*
 * Stand-in for the native capture library (outside code) behind
 * com.tencent.wx.gamelive.render.TextureRender: start asks the Java side for the encoder's input
 * surface and keeps it with the settings; each onDraw while started and not paused counts a frame
 * and tells the Java side a frame is on its way (onFrameAvailableSoon). No pixels are drawn.
 */
#include <jni.h>
#include <string.h>

typedef struct {
    jobject obj;
    jobject surface;
    int width, height, bps, fps, key_frame_interval, background, virtual_mode, paused, started;
    long frames;
} Render;

#define SLOTS 8
static Render slots[SLOTS];

static Render *find(JNIEnv *env, jobject thiz, int create) {
    for (int i = 0; i < SLOTS; i++)
        if (slots[i].obj && (*env)->IsSameObject(env, slots[i].obj, thiz)) return &slots[i];
    if (!create) return NULL;
    for (int i = 0; i < SLOTS; i++)
        if (!slots[i].obj) {
            memset(&slots[i], 0, sizeof(Render));
            slots[i].obj = (*env)->NewGlobalRef(env, thiz);
            return &slots[i];
        }
    return NULL;
}

#define FN(name) Java_com_tencent_wx_gamelive_render_TextureRender_##name

/* Returns 0, -2 when asking for the surface threw, or -3 when no slot is free. */
JNIEXPORT jint JNICALL FN(start)(JNIEnv *env, jobject thiz, jint width, jint height, jint bps, jint fps, jint keyFrameInterval,
        jboolean background, jboolean virtualMode, jstring commandPath) {
    Render *r = find(env, thiz, 1);
    if (r == NULL) return -3;
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "prepareEncoderInputSurface", "(II)Landroid/view/Surface;");
    jobject surface = (*env)->CallObjectMethod(env, thiz, m, width, height);
    if ((*env)->ExceptionCheck(env)) return -2;
    r->surface = surface ? (*env)->NewGlobalRef(env, surface) : NULL;
    r->width = width; r->height = height; r->bps = bps; r->fps = fps; r->key_frame_interval = keyFrameInterval;
    r->background = background; r->virtual_mode = virtualMode;
    r->started = 1;
    r->paused = 0;
    return 0;
}

JNIEXPORT void JNICALL FN(onDraw)(JNIEnv *env, jobject thiz) {
    Render *r = find(env, thiz, 0);
    if (r == NULL || !r->started || r->paused) return;
    r->frames++;
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "onFrameAvailableSoon", "()V");
    (*env)->CallVoidMethod(env, thiz, m);
}

JNIEXPORT void JNICALL FN(pause)(JNIEnv *env, jobject thiz) {
    Render *r = find(env, thiz, 0);
    if (r) r->paused = 1;
}

JNIEXPORT void JNICALL FN(resume)(JNIEnv *env, jobject thiz) {
    Render *r = find(env, thiz, 0);
    if (r) r->paused = 0;
}

JNIEXPORT void JNICALL FN(stop)(JNIEnv *env, jobject thiz) {
    Render *r = find(env, thiz, 0);
    if (r) r->started = 0;
}

JNIEXPORT void JNICALL FN(release)(JNIEnv *env, jobject thiz) {
    Render *r = find(env, thiz, 0);
    if (r == NULL) return;
    if (r->surface) (*env)->DeleteGlobalRef(env, r->surface);
    (*env)->DeleteGlobalRef(env, r->obj);
    r->obj = NULL;
}
