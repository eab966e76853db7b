/*
 * Stand-in for the ilink live core library (outside code) behind
 * com.tencent.ilinklive.interfaces.IlinkLive: it keeps the app, user, login state and callback it
 * is given, and answers each request through the registered callback with JSON made from the
 * request. Only the native methods the app calls are here.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

typedef struct {
    char *app_id;
    char *open_id;
    char *app_key;
    int client_type;
    int debug;
    int logined;
    int inited;
    int foreground_count;
    jobject callback;
} Core;

static Core *core(JNIEnv *env, jobject thiz) {
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "nativeHandle", "J");
    return (Core *) (intptr_t) (*env)->GetLongField(env, thiz, f);
}

static char *dup_string(JNIEnv *env, jstring s) {
    if (s == NULL) return strdup("");
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

/* JSON string body (without quotes) for text of length n. */
static char *escape(const char *in, size_t n) {
    char *out = malloc(n * 6 + 1), *o = out;
    for (size_t i = 0; i < n; i++) {
        unsigned char ch = (unsigned char) in[i];
        if (ch == '"' || ch == '\\') { *o++ = '\\'; *o++ = ch; }
        else if (ch < 0x20) o += sprintf(o, "\\u%04x", ch);
        else *o++ = ch;
    }
    *o = 0;
    return out;
}

static void answer(JNIEnv *env, Core *c, const char *method, jlong id, const char *json) {
    if (c == NULL || c->callback == NULL) return;
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, c->callback), method, "(JLjava/lang/String;)V");
    jstring s = (*env)->NewStringUTF(env, json);
    (*env)->CallVoidMethod(env, c->callback, m, id, s);
    (*env)->DeleteLocalRef(env, s);
}

static void request(JNIEnv *env, jobject thiz, jlong id, jstring req, const char *method, const char *cmd) {
    Core *c = core(env, thiz);
    if (c == NULL) return;
    char *r = dup_string(env, req);
    char *e = escape(r, strlen(r));
    size_t n = strlen(e) + strlen(c->app_id) + strlen(c->open_id) + 160;
    char *json = malloc(n);
    snprintf(json, n, "{\"err_code\":0,\"cmd\":\"%s\",\"app_id\":\"%s\",\"open_id\":\"%s\",\"logined\":%s,\"req\":\"%s\"}",
             cmd, c->app_id, c->open_id, c->logined ? "true" : "false", e);
    answer(env, c, method, id, json);
    free(json);
    free(e);
    free(r);
}

#define FN(name) Java_com_tencent_ilinklive_interfaces_IlinkLive_##name
#define REQUEST(name, method, cmd) \
    JNIEXPORT void JNICALL FN(name)(JNIEnv *env, jobject thiz, jlong id, jstring req) { \
        request(env, thiz, id, req, method, cmd); \
    }

JNIEXPORT void JNICALL FN(jniCreateIlinkLive__Ljava_lang_String_2Ljava_lang_String_2)(JNIEnv *env, jobject thiz,
        jstring cfg, jstring subCfg) {
    Core *c = calloc(1, sizeof(Core));
    c->app_id = dup_string(env, cfg);
    c->open_id = dup_string(env, subCfg);
    c->app_key = strdup("");
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "nativeHandle", "J");
    (*env)->SetLongField(env, thiz, f, (jlong) (intptr_t) c);
}

JNIEXPORT void JNICALL FN(jniInit)(JNIEnv *env, jobject thiz, jstring key, jint level, jint format, jboolean debug) {
    Core *c = core(env, thiz);
    if (c == NULL) return;
    free(c->app_key);
    c->app_key = dup_string(env, key);
    c->client_type = level;
    c->debug = debug;
    c->inited = 1;
}

JNIEXPORT void JNICALL FN(jniUnInit)(JNIEnv *env, jobject thiz) {
    Core *c = core(env, thiz);
    if (c) { c->inited = 0; c->logined = 0; }
}

JNIEXPORT void JNICALL FN(jniDestroyIlinkLive)(JNIEnv *env, jobject thiz) {
    Core *c = core(env, thiz);
    if (c == NULL) return;
    if (c->callback) (*env)->DeleteGlobalRef(env, c->callback);
    free(c->app_id);
    free(c->open_id);
    free(c->app_key);
    free(c);
}

JNIEXPORT void JNICALL FN(jniSetCallback)(JNIEnv *env, jobject thiz, jobject cb) {
    Core *c = core(env, thiz);
    if (c == NULL) return;
    if (c->callback) (*env)->DeleteGlobalRef(env, c->callback);
    c->callback = cb ? (*env)->NewGlobalRef(env, cb) : NULL;
}

JNIEXPORT void JNICALL FN(jniAppWillEnterForeground)(JNIEnv *env, jobject thiz) {
    Core *c = core(env, thiz);
    if (c) c->foreground_count++;
}

REQUEST(jniSendTransferRequest, "onSendTransferRequestComplete", "sendTransferRequest")
REQUEST(jniFinderLivePrepare, "onFinderLivePrepareComplete", "finderLivePrepare")
REQUEST(jniFinderCreateLive, "onFinderCreateLiveComplete", "finderCreateLive")
REQUEST(jniFinderCloseLive, "onFinderCloseLiveComplete", "finderCloseLive")
REQUEST(jniFinderJoinLive, "onFinderJoinLiveComplete", "finderJoinLive")
REQUEST(jniFinderSetAnchorStatus, "onFinderSetAnchorStatusComplete", "finderSetAnchorStatus")
REQUEST(jniJsSendAppRequest, "onJsSendAppRequestComplete", "jsSendAppRequest")

JNIEXPORT void JNICALL FN(jniFinderInit)(JNIEnv *env, jobject thiz, jlong id) {
    request(env, thiz, id, NULL, "onFinderInitComplete", "finderInit");
}

/* The upload "succeeds" when the file exists; the media url names the file and its size. */
JNIEXPORT void JNICALL FN(jniUploadMediaFile)(JNIEnv *env, jobject thiz, jlong id, jstring file) {
    Core *c = core(env, thiz);
    if (c == NULL || c->callback == NULL) return;
    char *path = dup_string(env, file);
    char *e = escape(path, strlen(path));
    size_t n = strlen(e) + 160;
    char *json = malloc(n);
    struct stat st;
    if (stat(path, &st) == 0) {
        jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, c->callback), "onUploadMediaFileProgress", "(JJJ)V");
        (*env)->CallVoidMethod(env, c->callback, m, id, (jlong) st.st_size, (jlong) st.st_size);
        snprintf(json, n, "{\"err_code\":0,\"mediaUrl\":\"file://%s\",\"size\":%lld}", e, (long long) st.st_size);
    } else {
        snprintf(json, n, "{\"err_code\":-1,\"err_msg\":\"file not found: %s\",\"mediaUrl\":\"\"}", e);
    }
    answer(env, c, "onUploadMediaFileComplete", id, json);
    free(json);
    free(e);
    free(path);
}

/* The authorization data logs the user in; the answer carries it back. */
JNIEXPORT void JNICALL FN(jniJsThirdAppLogin)(JNIEnv *env, jobject thiz, jlong id, jbyteArray key, jint len) {
    Core *c = core(env, thiz);
    if (c == NULL) return;
    jbyte *b = (*env)->GetByteArrayElements(env, key, NULL);
    char *e = escape((const char *) b, len);
    (*env)->ReleaseByteArrayElements(env, key, b, JNI_ABORT);
    c->logined = len > 0;
    size_t n = strlen(e) + strlen(c->open_id) + 100;
    char *json = malloc(n);
    snprintf(json, n, "{\"err_code\":%d,\"open_id\":\"%s\",\"auth\":\"%s\"}", c->logined ? 0 : -1, c->open_id, e);
    answer(env, c, "onJsThirdAppLoginComplete", id, json);
    free(json);
    free(e);
}

JNIEXPORT void JNICALL FN(jniJsAutoLogin)(JNIEnv *env, jobject thiz, jlong id) {
    Core *c = core(env, thiz);
    if (c == NULL) return;
    char json[160];
    snprintf(json, sizeof json, "{\"err_code\":%d,\"logined\":%s}", c->logined ? 0 : -1, c->logined ? "true" : "false");
    answer(env, c, "onJsAutoLoginComplete", id, json);
}

JNIEXPORT void JNICALL FN(jniJsLogout)(JNIEnv *env, jobject thiz, jlong id) {
    Core *c = core(env, thiz);
    if (c == NULL) return;
    char json[80];
    snprintf(json, sizeof json, "{\"err_code\":%d}", c->logined ? 0 : -1);
    c->logined = 0;
    answer(env, c, "onJsLogoutComplete", id, json);
}
