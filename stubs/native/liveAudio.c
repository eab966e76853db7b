/*
 * Stand-in for the live audio library (outside code) behind
 * com.tencent.wx.gamelive.audio.AudioCapture and AudioCollector: it keeps the capture state,
 * settings and preprocessing model dir it is given and counts the PCM bytes of each source
 * (game, record, remote). No sound is captured or mixed.
 */
#include <jni.h>
#include <stdio.h>

static struct {
    int capturing, paused, voice, recording, record_paused, preproc_flag, channels, sample_rate;
    float game_mix;
    char model_dir[512], spec_path[512];
    long game_bytes, record_bytes, remote_bytes;
} audio = {.game_mix = 1.0f};

static void copy_string(JNIEnv *env, jstring s, char *out, size_t n) {
    const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : "";
    snprintf(out, n, "%s", c);
    if (s) (*env)->ReleaseStringUTFChars(env, s, c);
}

#define CAP(name) Java_com_tencent_wx_gamelive_audio_AudioCapture_##name
#define COL(name) Java_com_tencent_wx_gamelive_audio_AudioCollector_##name

JNIEXPORT void JNICALL CAP(startCapture)(JNIEnv *env, jobject thiz, jstring specPath) {
    copy_string(env, specPath, audio.spec_path, sizeof audio.spec_path);
    audio.capturing = 1;
    audio.paused = 0;
}

JNIEXPORT void JNICALL CAP(stopCapture)(JNIEnv *env, jobject thiz) { audio.capturing = 0; }
JNIEXPORT void JNICALL CAP(pauseCapture)(JNIEnv *env, jobject thiz) { audio.paused = 1; }
JNIEXPORT void JNICALL CAP(resumeCapture)(JNIEnv *env, jobject thiz) { audio.paused = 0; }
JNIEXPORT jint JNICALL CAP(enableVoiceAudio)(JNIEnv *env, jobject thiz) { audio.voice = 1; return 0; }
JNIEXPORT void JNICALL CAP(disableVoiceAudio)(JNIEnv *env, jobject thiz) { audio.voice = 0; }
JNIEXPORT void JNICALL CAP(setGameMixFactor)(JNIEnv *env, jobject thiz, jfloat f) { audio.game_mix = f; }

JNIEXPORT void JNICALL CAP(enablePreproc)(JNIEnv *env, jobject thiz, jint flag, jstring modelDir) {
    audio.preproc_flag = flag;
    copy_string(env, modelDir, audio.model_dir, sizeof audio.model_dir);
}

/* PCM counts only while capturing and not paused; the microphone only with voice enabled. */
JNIEXPORT void JNICALL CAP(sendGamePcm)(JNIEnv *env, jobject thiz, jobject buf, jint len, jint sample, jint channel, jint fmt) {
    if (audio.capturing && !audio.paused) audio.game_bytes += len;
}

JNIEXPORT void JNICALL CAP(sendRecordPcm)(JNIEnv *env, jobject thiz, jobject buf, jint len, jint sample, jint channel) {
    if (audio.capturing && !audio.paused && audio.voice) audio.record_bytes += len;
}

JNIEXPORT void JNICALL CAP(sendRemotePcm)(JNIEnv *env, jobject thiz, jobject buf, jint len, jint sample, jint channel) {
    if (audio.capturing && !audio.paused) audio.remote_bytes += len;
}

JNIEXPORT jint JNICALL COL(startRecording)(JNIEnv *env, jobject thiz, jint channels, jint sampleRate) {
    audio.channels = channels;
    audio.sample_rate = sampleRate;
    audio.recording = 1;
    audio.record_paused = 0;
    return 0;
}

JNIEXPORT void JNICALL COL(stopRecording)(JNIEnv *env, jobject thiz) { audio.recording = 0; }

JNIEXPORT jint JNICALL COL(pauseRecording)(JNIEnv *env, jobject thiz) {
    audio.record_paused = 1;
    return audio.recording ? 0 : -1;
}

JNIEXPORT jint JNICALL COL(resumeRecording)(JNIEnv *env, jobject thiz) {
    audio.record_paused = 0;
    return audio.recording ? 0 : -1;
}
