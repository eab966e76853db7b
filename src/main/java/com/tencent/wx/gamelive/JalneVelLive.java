/*
 * Holds one shared live session object for the game. init connects the ilink core, the H5 bridge
 * and LiveContext, and it must run before publishing or the overlay, because those use the
 * context, bridge, audio collector and headset observer that init creates. loadLiveWebView shows
 * the page, which talks back through the bridge. startPublish moves mState from idle to starting
 * and wires the pusher, render and audio; pusher events move it to living, and errors, the
 * stream's end or stopLive return it to idle and release everything. The host activity must
 * forward its lifecycle, focus, activity result and permission callbacks here.
 */
package com.tencent.wx.gamelive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.Surface;
import android.view.WindowManager;
import android.webkit.WebView;

import com.tencent.ilink.loguploaderins.IlinkloguploaderManager;
import com.tencent.ilinklive.interfaces.IlinkliveInstance;
import com.tencent.mars.ilink.xlog.Log;
import com.tencent.wx.gamelive.audio.AudioCapture;
import com.tencent.wx.gamelive.audio.AudioCollector;
import com.tencent.wx.gamelive.audio.HeadsetPlugObserver;
import com.tencent.wx.gamelive.encoder.VideoEncoder;
import com.tencent.wx.gamelive.pusher.OnRtmpPushEvent;
import com.tencent.wx.gamelive.pusher.RtmpPusher;
import com.tencent.wx.gamelive.render.TextureRender;

import app.ilink.bridge.IlinkLiveBridge;
import app.ilink.bridge.JsEvaluateRunnable;
import app.ilink.bridge.LiveContext;
import app.ilink.bridge.LiveHostListener;
import jalnevel.core.ActivityHelper;
import jalnevel.core.DeviceInfo;
import jalnevel.core.StatusCallback;
import jalnevel.core.StatusCheckThread;
import jalnevel.jsbridge.OverlayController;
import jalnevel.jsbridge.RemoveWebViewTask;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game live SDK behind JalneVelLiveWrapper: the ilink core and its H5 bridge, the live WebView
 * overlay, and publishing (TextureRender -> H.264 encoder -> RtmpPusher, with the audio capture).
 */
public class JalneVelLive implements OnRtmpPushEvent, HeadsetPlugObserver.HeadsetPlugListener {
    public static final String TAG = "JalneVelLive";
    public static final String SDK_VERSION = "1.0.0";
    /**
     * Name under which loadLiveWebView exposes the bridge's jsBridge object to page scripts.
     */
    public static final String JS_BRIDGE_NAME = "ilinkLiveBridge";
    /**
     * 22 characters: the bridge's uploadMediaFile cuts exactly this many off a local id.
     */
    public static final String LOCAL_ID_PREFIX = "ilinklive://localimage";
    /**
     * Passed to InitIlinkLive as the client type.
     */
    public static final int CLIENT_TYPE_ANDROID = 2;
    /**
     * Request codes matched in onActivityResult and onRequestPermissionsResult; they only take
     * effect if the host activity forwards those callbacks.
     */
    public static final int REQUEST_PICK_IMAGE = 2002;
    public static final int REQUEST_CROP_IMAGE = 2003;
    public static final int REQUEST_STORAGE_PERMISSION = 2007;
    public static final int REQUEST_AUDIO_PERMISSION = 2008;
    /**
     * Reported through onNativeError when RtmpPusher.init returns nonzero.
     */
    public static final int ERROR_RTMP_INIT = -1;

    static {
        // Loaded when the class is initialized; if one is missing, the first use of JalneVelLive
        // throws and the class stays unusable.
        System.loadLibrary("ilinklive");
        System.loadLibrary("ilinkloguploader");
        System.loadLibrary("liveAudio");
    }

    /**
     * IDLE becomes STARTING in startPublish, STARTING becomes LIVING on a successful connect
     * event, and stopLive returns to IDLE.
     */
    public enum LiveState {
        LIVE_STATE_IDLE, LIVE_STATE_STARTING, LIVE_STATE_LIVING
    }

    /**
     * Given to StatusCheckThread; failures go straight to listener with -8.
     */
    public static class StatusCheckCallback implements StatusCallback {
        public final JalneVelLive gameLive;
        public final ICheckSupportCallback listener;

        public StatusCheckCallback(JalneVelLive gameLive, ICheckSupportCallback listener) {
            this.gameLive = gameLive;
            this.listener = listener;
        }

        /**
         * errcode is required: if it is missing or not a number, getInt throws and the listener
         * gets -8. errmsg is optional and becomes an empty string, e.g.
         * {"errcode":0,"errmsg":"ok"} gives onResult(0, "ok").
         */
        public void onSuccess(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                int errCode = jsonObject.getInt("errcode");
                // The whole answer is kept even when errcode is nonzero.
                gameLive.mServerConfigInfo = response;
                listener.onResult(errCode, jsonObject.optString("errmsg"));
            } catch (JSONException e) {
                Log.e(TAG, "checkSupport bad answer: " + response);
                listener.onResult(-8, "Network/Server error!");
            }
        }
    }

    /**
     * Registered in LiveContext; the bridge casts the listener back to this to reach the SDK.
     */
    public static class IlinkLiveCallback implements LiveHostListener {
        public final JalneVelLive gameLive;

        public IlinkLiveCallback(JalneVelLive gameLive) {
            this.gameLive = gameLive;
        }

        @Override
        public void onLoginComplete(int errCode, int errType, String errMsg) {
            Log.i(TAG, "IlinkLiveCallback: onLoginComplete " + errCode);
            // JSONObject.quote escapes errMsg so the message stays valid JSON for the page, and
            // Locale.US keeps the numbers in ASCII digits; e.g. 0, 0, "ok" gives
            // {"type":"login_complete","err_code":0,"err_type":0,"err_msg":"ok"}.
            gameLive.invokeJs(String.format(Locale.US, "{\"type\":\"login_complete\",\"err_code\":%d,\"err_type\":%d,\"err_msg\":%s}",
                    errCode, errType, JSONObject.quote(errMsg)));
        }

        @Override
        public void onRequestAuthorize(long callbackId) {
            Log.i(TAG, "IlinkLiveCallback: onRequestAuthorize");
            gameLive.requireAuthorize(callbackId);
        }
    }

    /**
     * volatile so the double-checked test in sharedInstance never sees a partly built object.
     */
    public volatile static JalneVelLive mInstance = null;

    public static JalneVelLive sharedInstance() {
        if (mInstance == null) {
            synchronized (JalneVelLive.class) {
                // Checked again under the lock, so two threads that pass the first test together
                // still create only one instance.
                if (mInstance == null) {
                    mInstance = new JalneVelLive();
                }
                return mInstance;
            }
        }
        return mInstance;
    }

    /**
     * Taken from ActivityHelper in init unless checkSupport(Context) set it first. It is cast to
     * Activity for UI work and permission requests, and onDestroy clears it.
     */
    public Context mContext = null;
    /**
     * volatile because pusher callbacks and game calls both read it; it gates startPublish,
     * stopLive, enableInnerAudioRecord and the audio permission result.
     */
    public volatile LiveState mState = LiveState.LIVE_STATE_IDLE;
    /**
     * Non-null while the overlay is shown.
     */
    public OverlayController mLiveControllerView = null;
    /**
     * Created by prepareEncoderInputSurface and released by stopLive.
     */
    public VideoEncoder mVideoEncoder = null;
    /**
     * stopLive sets it back to 0.
     */
    public int mReconnectCount = 0;
    /**
     * startAudioRecord and stopAudioRecord keep it opposite to mIsRecording.
     */
    public boolean mIsMute = true;

    public IlinkLiveBridge mIlinkLiveBridge = null;
    public RtmpPusher mRtmpPusher = null;
    public TextureRender mTextureRender = null;
    public final AudioCapture mAudioCapture = new AudioCapture();
    public AudioCollector mAudioCollector = null;
    public HeadsetPlugObserver mHeadsetPlugObserver = null;
    public ILiveEventDelegate mLiveEventDelegate = null;
    /**
     * Empty until init; it is sent in checkSupport, RtmpPusher.init and startChannelLive.
     */
    public String mOpenId = "";
    public boolean mIsVulkan = false;
    /**
     * Page loaded by loadLiveWebView; null until setLiveUrl.
     */
    public String mLiveUrl = null;
    public String mRtmpUrl = null;
    public String mServerConfigInfo = "";
    /**
     * Holds one pending authorization: a second request replaces the id before the first is
     * answered.
     */
    public long mAuthorizeCallbackId = 0;
    public boolean mSupportStartChannelLive = false;
    /**
     * Whether the game wants the microphone; startPublish and the permission result read it before
     * recording.
     */
    public boolean mInnerAudioRecord = false;
    /**
     * Whether startAudioRecord may ask for the microphone permission itself.
     */
    public boolean mInnerAudioAuth = false;
    /**
     * True only between a successful startAudioRecord and stopAudioRecord, which keeps both calls
     * idempotent.
     */
    public boolean mIsRecording = false;
    public int mAudioProcessFlagHw = 0;
    /**
     * Publishing defaults of 1280x720, 30 fps and 2,000,000 bit/s; setMediaFormatDebug changes
     * them.
     */
    public int mWidth = 1280;
    public int mHeight = 720;
    public int mFrameRate = 30;
    public int mBitRate = 2000000;
    public int mHasDefinition = 0;
    public float mFaceArea = 0f;

    /**
     * Sets up the ilink core with the bridge as its callback, and LiveContext for the bridge.
     */
    public void init(String appId, String openId, String accessToken, boolean isVulkan) {
        Log.i(TAG, "init appId: " + appId + " openId: " + openId + " isVulkan: " + isVulkan);
        // A context handed to checkSupport(Context) is kept, not replaced.
        if (mContext == null) {
            mContext = ActivityHelper.getActivity(0);
        }
        mOpenId = openId;
        mIsVulkan = isVulkan;
        // The core is initialized again on every call.
        IlinkliveInstance.getInstance().InitIlinkLive(accessToken, appId, CLIENT_TYPE_ANDROID, false, openId);
        // The bridge is built once, reused by later init calls, and registered as the core's
        // callback.
        if (mIlinkLiveBridge == null) {
            mIlinkLiveBridge = new IlinkLiveBridge(mContext);
        }
        IlinkliveInstance.getInstance().AddIlinkLiveCallback(mIlinkLiveBridge);
        LiveContext liveContext = LiveContext.Holder.INSTANCE;
        liveContext.hostContext = mContext;
        liveContext.liveHostListener = new IlinkLiveCallback(this);
        // Picked pictures are copied into the app's cache dir.
        liveContext.tempPicDir = mContext.getCacheDir().getAbsolutePath();
        // Both are rebuilt on each init; startPublish and startAudioRecord use them without null
        // checks, so init must come first.
        mAudioCollector = new AudioCollector(mContext);
        mHeadsetPlugObserver = new HeadsetPlugObserver(this, mContext);
    }

    public void checkSupport(String appId, int platForm, boolean deviceRate, ICheckSupportCallback cb) {
        // JSONObject.quote escapes both values; before init mOpenId is empty, e.g. appId "wx1"
        // gives {"appid":"wx1","openid":""}.
        String user = String.format("{\"appid\":%s,\"openid\":%s}", JSONObject.quote(appId), JSONObject.quote(mOpenId));
        // device_info goes into the body as raw JSON, so it must be JSON itself.
        String deviceInfo = deviceRate ? String.format(Locale.US, "{\"model\":%s,\"brand\":%s,\"sdk_int\":%d}",
                JSONObject.quote(DeviceInfo.model), JSONObject.quote(DeviceInfo.brand), Build.VERSION.SDK_INT) : "null";
        // The check runs on its own thread and the answer reaches cb through StatusCheckCallback,
        // so checkSupport returns at once.
        new StatusCheckThread(new StatusCheckCallback(this, cb), user, deviceInfo, false, platForm).start();
    }

    public void checkSupport(String appId, Context context, boolean deviceRate, ICheckSupportCallback cb) {
        // Storing the context first lets a later init keep it; the platform is sent as 0.
        mContext = context;
        checkSupport(appId, 0, deviceRate, cb);
    }

    public String getVersion() {
        return SDK_VERSION;
    }

    public String getServerConfigInfo() {
        return mServerConfigInfo;
    }

    public String getNativeCaptureLibPath() {
        // Builds the path inside the app's native library dir without checking that the file
        // exists.
        return mContext.getApplicationInfo().nativeLibraryDir + File.separator + "libnativeCapture.so";
    }

    public void setILiveEventDelegate(ILiveEventDelegate delegate) {
        mLiveEventDelegate = delegate;
    }

    public void setMediaFormatDebug(int width, int height, int frameRate, int bitRate, int hasDefinition, float faceArea) {
        // Used by the next startPublish.
        mWidth = width;
        // No checks are made; prepareEncoderInputSurface also uses the frame rate and bit rate,
        // while its size comes from its caller.
        mHeight = height;
        mFrameRate = frameRate;
        mBitRate = bitRate;
        mHasDefinition = hasDefinition;
        mFaceArea = faceArea;
    }

    public void setLiveUrl(String liveUrl) {
        mLiveUrl = liveUrl;
    }

    public WebView getWebView() {
        return mLiveControllerView != null ? mLiveControllerView.webView : null;
    }

    public boolean isWidgetExisted() {
        return mLiveControllerView != null && mLiveControllerView.container != null;
    }

    /**
     * Shows the live page in a draggable overlay window above the game, with the bridge as its
     * JavaScript interface.
     */
    public void loadLiveWebView() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Tested on the UI thread, where posted runs are serial, so two calls in a row add
                // only one overlay: the first sets mLiveControllerView before the second runs.
                if (isWidgetExisted()) {
                    return;
                }
                OverlayController overlay = new OverlayController(mContext);
                // 720x1280 is scaled by the overlay's scale and capped to the screen, e.g. scale
                // 1.5 gives 1080x1920, cut down to the screen's width or height if either is
                // smaller.
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                        Math.min(overlay.screenWidth, (int) (720 * overlay.scale)), Math.min(overlay.screenHeight, (int) (1280 * overlay.scale)),
                        WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
                // TYPE_APPLICATION ties the window to the activity, and FLAG_NOT_TOUCH_MODAL lets
                // touches outside it reach the game; TOP|START makes the layout x and y count from
                // the top left corner for the drag listener that holds these params.
                layoutParams.gravity = Gravity.TOP | Gravity.START;
                overlay.windowManager.addView(overlay.container, layoutParams);
                overlay.touchListener = overlay.new DragTouchListener(overlay.container, layoutParams);
                overlay.webView.setOnTouchListener(overlay.touchListener);
                // Scripts must be enabled for the page to call the bridge, and the interface is
                // added before loadUrl because WebView exposes it only to pages loaded after that.
                overlay.webView.getSettings().setJavaScriptEnabled(true);
                overlay.webView.addJavascriptInterface(mIlinkLiveBridge.jsBridge, JS_BRIDGE_NAME);
                mLiveControllerView = overlay;
                // evaluateJs posts scripts only while this is set.
                LiveContext.Holder.INSTANCE.webView = overlay.webView;
                Log.i(TAG, "loadLiveWebView: " + mLiveUrl);
                overlay.webView.loadUrl(mLiveUrl);
            }
        });
    }

    public void closeWebView() {
        if (mLiveControllerView == null) {
            return;
        }
        new RemoveWebViewTask(mLiveControllerView).run();
        mLiveControllerView = null;
        // Clearing it makes evaluateJs drop any later scripts.
        LiveContext.Holder.INSTANCE.webView = null;
    }

    /**
     * Hands a message (JSON) to the live page.
     */
    public void invokeJs(String msg) {
        // msg is pasted in as a JavaScript expression, so it must be valid JSON; the typeof test
        // turns the call into a no-op if the page has not set up WeixinJSBridge. E.g. msg {"a":1}
        // runs subscribeHandler('onGameMessage', {"a":1}).
        evaluateJs(String.format("typeof WeixinJSBridge !== 'undefined' && WeixinJSBridge.subscribeHandler('onGameMessage', %s)", msg));
    }

    public void onMessageFromWeChat(String msg) {
        // Same wrapping as invokeJs, under the onMessageFromWeChat event name.
        evaluateJs(String.format("typeof WeixinJSBridge !== 'undefined' && WeixinJSBridge.subscribeHandler('onMessageFromWeChat', %s)", msg));
    }

    public void evaluateJs(String script) {
        LiveContext liveContext = LiveContext.Holder.INSTANCE;
        // Scripts are dropped while no page is shown; otherwise they are posted to the host
        // activity's UI thread, where WebView calls must run.
        if (liveContext.webView != null) {
            ((Activity) liveContext.hostContext).runOnUiThread(new JsEvaluateRunnable(liveContext, script));
        }
    }

    /**
     * The answer arrives in the activity's onRequestPermissionsResult, which must forward it to
     * this class's method of the same name.
     */
    public void requestPermissions(String permission, int requestCode) {
        ((Activity) mContext).requestPermissions(new String[]{permission}, requestCode);
    }

    /**
     * The H5 asks for the channel authorization; the answer comes through authorizeFinish.
     */
    public void requireAuthorize(long callbackId) {
        // Stored before asking WxApiHelper so authorizeFinish can answer this id; if the request
        // cannot be sent, the page gets err_code -1 at once.
        mAuthorizeCallbackId = callbackId;
        if (!WxApiHelper.sharedInstance().channelPermissionAuth()) {
            mIlinkLiveBridge.sendCallback(callbackId, "{\"err_code\":-1,\"err_msg\":\"authorize request not sent\"}");
        }
    }

    /**
     * On success the authorization data logs the H5 in through the ilink core, which answers the
     * pending requireAuthorize.
     */
    public void authorizeFinish(int errCode, byte[] data) {
        Log.i(TAG, "authorizeFinish errCode: " + errCode);
        // A zero code and data are both needed: errCode 0 with null data also takes the else
        // branch and answers {"err_code":0}, while e.g. -2 answers {"err_code":-2}.
        if (errCode == 0 && data != null) {
            IlinkliveInstance.getInstance().ilinklive.jsThirdAppLogin(mAuthorizeCallbackId, data, data.length);
        } else {
            mIlinkLiveBridge.sendCallback(mAuthorizeCallbackId, "{\"err_code\":" + errCode + "}");
        }
    }

    public void supportStartChannelLive(boolean bEnable) {
        mSupportStartChannelLive = bEnable;
    }

    /**
     * The ilink core gave a new push URL; with channel live enabled it is also handed to WeChat.
     */
    public void prepareRtmpPush(String rtmpUrl) {
        Log.i(TAG, "prepareRtmpPush: " + rtmpUrl);
        // Stored even when channel live is off; for startChannelLive the URL is JSON-quoted.
        mRtmpUrl = rtmpUrl;
        if (mSupportStartChannelLive) {
            WxApiHelper.sharedInstance().startChannelLive(String.format("{\"rtmp_url\":%s}", JSONObject.quote(rtmpUrl)), mOpenId);
        }
    }

    public void setState(LiveState state) {
        // The delegate is called synchronously, on the thread that changed the state.
        mState = state;
        if (mLiveEventDelegate != null) {
            mLiveEventDelegate.onLiveStateChanged(state.name());
        }
    }

    /**
     * TextureRender draws the game into the encoder's input surface (see prepareEncoderInputSurface);
     * the stream is live once the pusher connects.
     */
    public void startPublish(String rtmpUrl) {
        // Only from idle, so a second call while starting or living is ignored.
        if (mState != LiveState.LIVE_STATE_IDLE) {
            return;
        }
        Log.i(TAG, "startPublish: " + rtmpUrl);
        mRtmpUrl = rtmpUrl;
        // STARTING is set before any setup, so a failure below can go through onNativeError to
        // stopLive, which does nothing from idle, and still release what was already built.
        setState(LiveState.LIVE_STATE_STARTING);
        mRtmpPusher = new RtmpPusher();
        mRtmpPusher.setOnRtmpPushEvent(this);
        // %f gives six decimals, e.g. hasDefinition 1 and faceArea 0.25 give
        // {"has_definition":1,"face_area":0.250000}; Locale.US keeps the point as separator.
        mRtmpPusher.setExtraSetting(String.format(Locale.US, "{\"has_definition\":%d,\"face_area\":%f}", mHasDefinition, mFaceArea));
        if (mRtmpPusher.init(rtmpUrl, mOpenId, 0) != 0) {
            onNativeError(ERROR_RTMP_INIT);
            return;
        }
        String cacheDir = mContext.getCacheDir().getAbsolutePath();
        mTextureRender = new TextureRender();
        // A nonzero render result is passed as is to the delegate as the error code.
        int ret = mTextureRender.start(mWidth, mHeight, mBitRate, mFrameRate, VideoEncoder.KEY_FRAME_INTERVAL, false, mIsVulkan, cacheDir);
        if (ret != 0) {
            onNativeError(ret);
            return;
        }
        mAudioCapture.startCapture(cacheDir);
        // The microphone starts only if the game enabled it before publishing.
        if (mInnerAudioRecord) {
            startAudioRecord();
        }
        mHeadsetPlugObserver.registerHeadsetPlugReceiver();
        // Applied at once so the game mix factor matches the present headset from the start.
        onHeadsetPlug(mHeadsetPlugObserver.getHeadsetState());
        // The push starts last, once video and audio are set up; onConnectEvent then moves the
        // state on.
        mRtmpPusher.startPublish();
    }

    public void stopPublish() {
        stopLive();
    }

    public void stopLive() {
        // Returns at once when idle, so the repeated calls from onNativeError, onStreamPushEvent
        // and onDestroy do no harm.
        if (mState == LiveState.LIVE_STATE_IDLE) {
            return;
        }
        Log.i(TAG, "stopLive");
        // Idle first, so the pusher's end event during uninit finds nothing left to stop.
        setState(LiveState.LIVE_STATE_IDLE);
        if (mTextureRender != null) {
            // The render stops before the encoder is released, so nothing draws into the encoder's
            // surface after the encoder is gone.
            mTextureRender.stop();
            mTextureRender.release();
            mTextureRender = null;
        }
        if (mVideoEncoder != null) {
            mVideoEncoder.release();
            mVideoEncoder = null;
        }
        mAudioCapture.stopCapture();
        // Does nothing unless recording; mInnerAudioRecord is left as it was, so the next
        // startPublish starts the microphone again.
        stopAudioRecord();
        mHeadsetPlugObserver.unregisterHeadsetPlugReceiver();
        if (mRtmpPusher != null) {
            // The pusher is released last, after the encoder and audio that feed it.
            mRtmpPusher.uninit();
            mRtmpPusher = null;
        }
        mReconnectCount = 0;
    }

    public Surface prepareEncoderInputSurface(int width, int height) {
        try {
            // Width and height come from the caller and may differ from mWidth and mHeight; the
            // encoder gets the current pusher, which is null if no publish has started.
            mVideoEncoder = new VideoEncoder(width, height, mFrameRate, mBitRate, mRtmpPusher);
            return mVideoEncoder.mInputSurface;
        } catch (IOException | RuntimeException e) {
            // The failure is only logged and null is returned; mVideoEncoder keeps its previous
            // value.
            Log.e(TAG, "prepareEncoderInputSurface failed: " + e);
            return null;
        }
    }

    public void onFrameAvailableSoon() {
        // Ignored when there is no encoder, i.e. before the surface is prepared or after stopLive.
        if (mVideoEncoder != null) {
            mVideoEncoder.drain();
        }
    }

    public void onNativeError(int errCode) {
        Log.e(TAG, "onNativeError: " + errCode);
        // The delegate hears the error while the state is still starting or living, and stopLive
        // then announces idle; e.g. a failed pusher init gives onLiveError(-1), then
        // LIVE_STATE_IDLE.
        if (mLiveEventDelegate != null) {
            mLiveEventDelegate.onLiveError(errCode);
        }
        stopLive();
    }

    @Override
    public void onConnectEvent(int state) {
        Log.i(TAG, "onConnectEvent: " + state);
        // 0 means connected; any other state is treated as an error code and stops the live.
        if (state != 0) {
            onNativeError(state);
        } else if (mState == LiveState.LIVE_STATE_STARTING) {
            // Only STARTING moves to LIVING, so a further success event does not announce LIVING
            // again.
            setState(LiveState.LIVE_STATE_LIVING);
        }
    }

    @Override
    public void onStreamPushEvent(int pushEndReason, int duration) {
        Log.i(TAG, "onStreamPushEvent reason: " + pushEndReason + " duration: " + duration);
        // Any end reason stops the live; the reason and duration are only logged.
        stopLive();
    }

    /**
     * The text becomes bytes in Android's default charset, UTF-8.
     */
    @Override
    public void onRtmpDataReportEvent(String info) {
        // Reported to the page like the ilink core's own rtmp reports.
        mIlinkLiveBridge.onRtmpReportDataEvent(info.getBytes());
    }

    @Override
    public void onHeadsetPlug(int headsetType) {
        Log.i(TAG, "onHeadsetPlug: " + headsetType);
        // Without a headset the microphone also picks up the game from the speaker.
        mAudioCapture.setGameMixFactor(headsetType == HeadsetPlugObserver.HEADSET_TYPE_NONE ? 0.5f : 1.0f);
    }

    public void enableInnerAudioAuth(boolean bEnable) {
        // Read only when startAudioRecord finds the permission missing.
        mInnerAudioAuth = bEnable;
    }

    public void enableInnerAudioRecord(boolean isRecord) {
        mInnerAudioRecord = isRecord;
        // The choice is always kept; while idle it takes effect at the next startPublish,
        // otherwise the microphone starts or stops at once.
        if (mState == LiveState.LIVE_STATE_IDLE) {
            return;
        }
        if (isRecord) {
            startAudioRecord();
        } else {
            stopAudioRecord();
        }
    }

    /**
     * Without the microphone permission, it is asked for only if enableInnerAudioPermissionAuth
     * allowed it; recording then starts in onRequestPermissionsResult.
     */
    public void startAudioRecord() {
        if (mIsRecording) {
            return;
        }
        // Without the permission it returns with mIsRecording still false, so a later call can try
        // again.
        if (mContext.checkSelfPermission(android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            if (mInnerAudioAuth) {
                requestPermissions(android.Manifest.permission.RECORD_AUDIO, REQUEST_AUDIO_PERMISSION);
            }
            return;
        }
        // The flags are set before the devices start, and stopAudioRecord undoes these steps in
        // reverse order.
        mIsRecording = true;
        mIsMute = false;
        mAudioCapture.enableVoiceAudio();
        mAudioCollector.requestAudioFocus();
        mAudioCollector.startAudio(mAudioProcessFlagHw);
    }

    public void stopAudioRecord() {
        if (!mIsRecording) {
            return;
        }
        mIsRecording = false;
        mIsMute = true;
        mAudioCollector.stopAudio();
        mAudioCollector.releaseAudioFocus();
        mAudioCapture.disableVoiceAudio();
    }

    public void setAudioProcessFlag(int flag) {
        // Applied at once through AudioCapture, unlike the hardware flag.
        mAudioCapture.enablePreprocess(mContext, flag);
    }

    /**
     * Handed to the recorder when the microphone starts.
     */
    public void setAudioProcessFlagHw(int flag) {
        mAudioProcessFlagHw = flag;
    }

    public void sendGamePcm(ByteBuffer buffer, int size, int sampleRate, int channels, int format) {
        // The PCM calls pass straight to AudioCapture; only game audio carries a sample format.
        mAudioCapture.sendGamePcm(buffer, size, sampleRate, channels, format);
    }

    public void sendRecordPcm(ByteBuffer buffer, int size, int sampleRate, int channels) {
        mAudioCapture.sendRecordPcm(buffer, size, sampleRate, channels);
    }

    public void sendRemotePcm(ByteBuffer buffer, int size, int sampleRate, int channels) {
        mAudioCapture.sendRemotePcm(buffer, size, sampleRate, channels);
    }

    public void onDraw() {
        // Forwarded only while a render exists, that is, while publishing.
        if (mTextureRender != null) {
            mTextureRender.onDraw();
        }
    }

    public void onPause() {
        // Audio capture is paused and resumed only alongside the render, so these do nothing when
        // not publishing.
        if (mTextureRender != null) {
            mTextureRender.pause();
            mAudioCapture.pauseCapture();
        }
    }

    public void onResume() {
        // The core is told about the foreground whether or not a live is running.
        if (IlinkliveInstance.getInstance().ilinklive != null) {
            IlinkliveInstance.getInstance().ilinklive.appWillEnterForeground();
        }
        if (mTextureRender != null) {
            mTextureRender.resume();
            mAudioCapture.resumeCapture();
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        // Viewers get a fresh picture once the game is back in front.
        if (hasFocus && mVideoEncoder != null) {
            mVideoEncoder.requestKeyFrame(false);
        }
    }

    /**
     * Finishes the bridge's chooseImage: the picked picture is cropped (2002 -> 2003) unless the
     * page disabled cropping, then copied into the temp dir and returned as a local id.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        IlinkLiveBridge bridge = mIlinkLiveBridge;
        // Other request codes are ignored, so the host can forward every result here.
        if (bridge == null || (requestCode != REQUEST_PICK_IMAGE && requestCode != REQUEST_CROP_IMAGE)) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            // A cancelled pick or crop still answers the page, with empty local ids.
            bridge.returnEmptyLocalIds();
            return;
        }
        try {
            // The temp path is made before branching; an IOException here also ends in empty ids.
            String tempPath = bridge.createTempPicPath();
            boolean copied;
            if (requestCode == REQUEST_PICK_IMAGE) {
                if (data == null || data.getData() == null) {
                    bridge.returnEmptyLocalIds();
                    return;
                }
                if (!bridge.disableCrop) {
                    // Cropping ends this call; the crop result comes back later with 2003.
                    bridge.startCrop(data.getData());
                    return;
                }
                // The picture's file path is read from MediaStore; the last argument is false here
                // and true for crop output.
                copied = bridge.copyFromMediaStore(queryPath(data), tempPath, false);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                copied = bridge.copyFromMediaStore(bridge.cropFilePath, tempPath, true);
            } else {
                copied = bridge.copyFile(bridge.cropFilePath, tempPath);
            }
            if (!copied) {
                bridge.returnEmptyLocalIds();
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // The local id is the prefix followed directly by the absolute temp path, with no
            // separator added.
            jsonObject.put("localIds", new JSONArray().put(LOCAL_ID_PREFIX + tempPath));
            // Answers the chooseImage callback id that the bridge stored.
            bridge.sendCallback(bridge.chooseCallbackId, jsonObject.toString());
        } catch (IOException | JSONException e) {
            Log.e(TAG, "onActivityResult: " + e);
            // Every failure ends in empty ids, so the page always gets an answer.
            bridge.returnEmptyLocalIds();
        }
    }

    public String queryPath(Intent data) throws IOException {
        String[] columns = new String[]{MediaStore.Images.Media.DATA};
        // try-with-resources allows a null cursor; a null cursor and an empty result both throw
        // IOException, which onActivityResult turns into empty ids.
        try (Cursor cursor = mContext.getContentResolver().query(data.getData(), columns, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                throw new IOException("no path for " + data.getData());
            }
            return cursor.getString(0);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, as after a cancelled request, counts as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == REQUEST_STORAGE_PERMISSION && mIlinkLiveBridge != null) {
            if (!granted) {
                mIlinkLiveBridge.returnEmptyLocalIds();
                return;
            }
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            // The pick is started through LiveContext with request code 2002, which
            // onActivityResult expects.
            LiveContext.Holder.INSTANCE.startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } else if (requestCode == REQUEST_AUDIO_PERMISSION && granted && mInnerAudioRecord && mState != LiveState.LIVE_STATE_IDLE) {
            // Recording starts only if the microphone is still wanted and a live is running, since
            // either may have changed while the dialog was open.
            startAudioRecord();
        }
    }

    /**
     * Stops publishing, removes the overlay and releases what init set up.
     */
    public void onDestroy() {
        // Publishing stops first, because stopLive uses the headset observer and audio parts that
        // init made.
        stopLive();
        closeWebView();
        if (mIlinkLiveBridge != null) {
            IlinkliveInstance.getInstance().RemoveCallback(mIlinkLiveBridge);
            // The log uploader's current manager is deleted together with the bridge.
            IlinkloguploaderManager.INSTANCE.deleteIlinkloguploaderInterfaceManager(IlinkloguploaderManager.INSTANCE.getIlinkloguploaderInterfaceManager());
            mIlinkLiveBridge = null;
        }
        // The core is uninitialized even when no bridge existed.
        IlinkliveInstance.getInstance().UninitIlinkLive();
        LiveContext liveContext = LiveContext.Holder.INSTANCE;
        liveContext.liveHostListener = null;
        liveContext.hostContext = null;
        // The object stays in mInstance, so sharedInstance keeps returning it, and init must run
        // again before further use.
        mContext = null;
    }
}
