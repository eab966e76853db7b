/*
 * A static entry point for the live-streaming feature: each public method forwards its arguments
 * to a JalneVelLive or WxApiHelper singleton and returns that object's result unchanged. The
 * wrapper holds no state, so the order in which its calls must be made is decided by those
 * singletons. The lifecycle methods (onPause, onResume, onDestroy, onActivityResult,
 * onRequestPermissionsResult, onWindowFocusChanged) take the same arguments as the host Activity
 * callbacks they are named after. The int constants only label values that callers pass through;
 * apart from the Vulkan check in init, nothing here reads them.
 */
package com.tencent.wx.gamelive;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.nio.ByteBuffer;

/**
 * Static facade: every method forwards to JalneVelLive.sharedInstance(), except setWxApi, which goes
 * to WxApiHelper. This class holds no state.
 */
public class JalneVelLiveWrapper
{
    /**
     * The four audio format codes are 1 to 4. They are only meaningful as the format argument of
     * sendGamePcm, which passes them on without checking them.
     */
    final static public int AUDIO_FORMAT_F32 = 3;

    final static public int AUDIO_FORMAT_F32P = 4;

    final static public int AUDIO_FORMAT_S16 = 0x00000001;

    final static public int AUDIO_FORMAT_S16P = 2;

    /**
     * Of the render API codes, only RenderApi_Vulkan is read in this class, by init(String,
     * String, String, int).
     */
    final static public int RenderApi_Metal = 4;

    final static public int RenderApi_OpenGLES2 = 1;

    final static public int RenderApi_OpenGLES3 = 2;

    final static public int RenderApi_Vulkan = 3;

    public static void authorizeFinish(int errCode, byte[] data){
        JalneVelLive.sharedInstance().authorizeFinish(errCode, data);
    }

    public static void checkSupport(@NonNull String appId, int platForm, boolean deviceRate, ICheckSupportCallback cb){
        JalneVelLive.sharedInstance().checkSupport(appId, platForm, deviceRate, cb);
    }

    /**
     * Same as the four-argument overload with platForm fixed to 0.
     */
    public static void checkSupport(@NonNull String appId, @NonNull final boolean deviceRate, ICheckSupportCallback cb){
        JalneVelLive.sharedInstance().checkSupport(appId, 0, deviceRate, cb);
    }

    /**
     * The Context overload calls a different checkSupport on JalneVelLive, one with no platform
     * argument.
     */
    public static void checkSupport(@NonNull String appId, Context context, boolean deviceRate, @NonNull ICheckSupportCallback cb){
        JalneVelLive.sharedInstance().checkSupport(appId, context, deviceRate, cb);
    }

    public static void enableInnerAudioPermissionAuth(boolean bEnable){
        JalneVelLive.sharedInstance().enableInnerAudioAuth(bEnable);
    }
    public static void enableInnerAudioRecord(boolean isRecord) {
        JalneVelLive.sharedInstance().enableInnerAudioRecord(isRecord);
    }
    public static String getNativeCaptureLibraryPath(){
        return JalneVelLive.sharedInstance().getNativeCaptureLibPath();
    }

    public static String getSdkVersion(){
        return JalneVelLive.sharedInstance().getVersion();
    }

    public static String getServerConfigInfo(){
        return JalneVelLive.sharedInstance().getServerConfigInfo();
    }

    public static @Nullable WebView getWebView(){
        return JalneVelLive.sharedInstance().getWebView();
    }

    /**
     * Passes false as the last argument, which gives the same call as the renderApi overload with
     * any value other than RenderApi_Vulkan.
     */
    public static void init(String appId, String openId, String accessToken){
        JalneVelLive.sharedInstance().init(appId, openId, accessToken, false);
    }

    /**
     * Collapses the render API to a single boolean that is true only for Vulkan. For example,
     * renderApi 3 passes true, while 1, 2, 4 or any out-of-range number passes false.
     */
    public static void init(String appId, String openId, String accessToken, int renderApi){
        JalneVelLive.sharedInstance().init(appId, openId, accessToken, RenderApi_Vulkan == renderApi);
    }

    public static boolean isWidgetExisted(){
        return JalneVelLive.sharedInstance().isWidgetExisted();
    }

    public static void loadLiveWebView(){
        JalneVelLive.sharedInstance().loadLiveWebView();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data){
        JalneVelLive.sharedInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static void onDestroy(){
        JalneVelLive.sharedInstance().onDestroy();
    }

    public static void onDraw(){
        JalneVelLive.sharedInstance().onDraw();
    }

    public static void onMessageFromWeChat(String msg){
        JalneVelLive.sharedInstance().onMessageFromWeChat(msg);
    }

    public static void onPause(){
        JalneVelLive.sharedInstance().onPause();
    }

    public static void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        JalneVelLive.sharedInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void onResume(){
        JalneVelLive.sharedInstance().onResume();
    }

    public static void onWindowFocusChanged(boolean hasFocus){
        JalneVelLive.sharedInstance().onWindowFocusChanged(hasFocus);
    }

    /**
     * The method name on the singleton differs: the message string goes to invokeJs as it is.
     */
    public static void postGameMessage(String msg){
        JalneVelLive.sharedInstance().invokeJs(msg);
    }

    /**
     * sendGamePcm is the only PCM entry point that carries a format, one of the AUDIO_FORMAT_
     * codes above. The record and remote variants below take no format argument.
     */
    public static void sendGamePcm(ByteBuffer buffer, int size, int sampleRate, int channels, int format){
        JalneVelLive.sharedInstance().sendGamePcm(buffer, size, sampleRate, channels, format);
    }

    public static void sendRecordPcm(ByteBuffer buffer, int size, int sampleRate, int channels){
        JalneVelLive.sharedInstance().sendRecordPcm(buffer, size, sampleRate, channels);
    }

    public static void sendRemotePcm(ByteBuffer buffer, int size, int sampleRate, int channels){
        JalneVelLive.sharedInstance().sendRemotePcm(buffer, size, sampleRate, channels);
    }

    public static void setAudioProcessFlag(int flag){
        JalneVelLive.sharedInstance().setAudioProcessFlag(flag);
    }

    public static void setAudioProcessFlagHw(int flag){
        JalneVelLive.sharedInstance().setAudioProcessFlagHw(flag);
    }

    public static void setLiveEventDelegate(ILiveEventDelegate liveEventDelegate){
        JalneVelLive.sharedInstance().setILiveEventDelegate(liveEventDelegate);
    }

    public static void setLiveUrl(String liveUrl){
        JalneVelLive.sharedInstance().setLiveUrl(liveUrl);
    }

    /**
     * Routes to setMediaFormatDebug, not to a method named setMediaFormat.
     */
    public static void setMediaFormat(int width, int height, int frameRate, int bitRate, int hasDefinition, float faceArea){
        JalneVelLive.sharedInstance().setMediaFormatDebug(width, height, frameRate, bitRate, hasDefinition, faceArea);
    }

    /**
     * Stores the API object in the WxApiHelper singleton. Its channelPermissionAuth and
     * startChannelLive return false without sending anything until this has been called with a
     * non-null value.
     */
    public static void setWxApi(IWXAPI wxAPI){
        WxApiHelper.sharedInstance().setWxApi(wxAPI);
    }

    public static void startPublish(String rtmpUrl){
        JalneVelLive.sharedInstance().startPublish(rtmpUrl);
    }

    public static void stopPublish(){
        JalneVelLive.sharedInstance().stopPublish();
    }

    public static void supportStartChannelLive(boolean bEnable){
        JalneVelLive.sharedInstance().supportStartChannelLive(bEnable);
    }
}
