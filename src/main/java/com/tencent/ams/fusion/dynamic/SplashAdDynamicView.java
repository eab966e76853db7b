/*
 * Hosts a dynamically rendered splash ad inside this FrameLayout and bridges it to the host app
 * through DynamicViewBridgeListener. showSplashAd checks that an order is present, then asks the
 * SplashAdDynamicEngineManager singleton for a DKMosaicEngine. On success it sets the loaders,
 * registers the "SplashAd" and "AdCommon" JS method handlers and a custom ability provider, and
 * posts createView to the main thread with template parameters taken from the order. The
 * view-create listener reports timings and, once a view exists, registers this object for Mosaic
 * events. JS calls are answered from the listener, and failures reach onError with the negative
 * codes declared at the end. The shared flag mIsRenderFinish decides whether a later JS failure is
 * treated as an init failure or as a runtime error, and recycleMosaicEngine undoes the
 * registrations on the main thread.
 */
package com.tencent.ams.fusion.dynamic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.ams.dsdk.core.DKCustomAbilityProvider;
import com.tencent.ams.dsdk.core.DKEngine;
import com.tencent.ams.dsdk.core.mosaic.DKMosaicEngine;
import com.tencent.ams.dsdk.download.DKDownloadManager;
import com.tencent.ams.dsdk.event.DKMethodHandler;
import com.tencent.ams.dsdk.view.video.DKVideoPlayer;
import com.tencent.ams.dsdk.view.video.VideoLoader;
import com.tencent.ams.dsdk.view.video.glvideo.DKGLVideoPlayer;
import com.tencent.ams.fusion.service.splash.model.SplashOrder;
import com.tencent.ams.fusion.utils.JSONUtil;
import com.tencent.ams.fusion.utils.LogUtil;
import com.tencent.ams.mosaic.MosaicConfig;
import com.tencent.ams.mosaic.MosaicEvent;
import com.tencent.ams.mosaic.MosaicEventCenter;
import com.tencent.ams.mosaic.MosaicEventHandler;
import com.tencent.ams.mosaic.jsengine.JSEngine;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

// 开屏动态广告容器View
public class SplashAdDynamicView extends FrameLayout implements MosaicEventHandler {

    private static final String TAG = "SplashAdDynamicView";
    /**
     * Set in onInitSuccess only when the manager returns a non-null engine; it stays null if init
     * fails or has not finished.
     */
    private DKMosaicEngine mMosaicEngine;
    /**
     * Taken from the engine's JS engine in onViewCreate when a view is created;
     * recycleMosaicEngine uses it to unregister this handler.
     */
    private MosaicEventCenter mMosaicEventCenter;
    private final Params mParams;
    private final DynamicViewBridgeListener mListener;

    /**
     * Becomes true on the first "onRenderFinish" JS call and is never reset. After that, JS
     * failure events go to onJSHandlerError instead of onError.
     */
    private boolean mIsRenderFinish;

    /**
     * Only stores its arguments; nothing is loaded until showSplashAd is called. Either argument
     * may be null, since each use checks mParams or mListener first, except for the report in
     * onEvent.
     */
    public SplashAdDynamicView(Context context, Params params,
            DynamicViewBridgeListener listener) {
        super(context);
        mListener = listener;
        mParams = params;
    }

    /**
     * Inputs for one ad display. A null splashOrder makes showSplashAd fail with
     * FALLBACK_ENGINE_INIT_FAIL.
     */
    public static class Params {

        public SplashOrder splashOrder;      // 开屏广告信息
        public String posId;
        /**
         * Passed to the engine in onInitSuccess, together with videoLoader, before the view is
         * created.
         */
        public MosaicConfig.ImageLoader imageLoader;
        public VideoLoader videoLoader;
        /**
         * Returned to the engine through the custom ability provider's getDKVideoPlayer; null is
         * returned when mParams is null.
         */
        public DKVideoPlayer videoPlayer;

    }


    /**
     * Builds the listener that reports view creation and routes its failures to mListener.onError,
     * then starts creation. startTimeMillis is shared by the callbacks, so each failure or success
     * report gives the time elapsed since onViewCreateStart.
     */
    private void createDynamicViewFromMosaicEngine(DKMosaicEngine mosaicEngine) {
        DKEngine.OnViewCreateListener listener = new DKEngine.OnViewCreateListener() {
            private long startTimeMillis;

            // Walks engine, then JS engine, then event center, and returns null at the first
            // missing link, so the caller only registers when all three exist.
            private MosaicEventCenter getEventCenter(DKMosaicEngine engine) {
                if (engine == null) {
                    return null;
                }
                JSEngine jsEngine = engine.getJsEngine();
                if (jsEngine == null) {
                    return null;
                }
                return jsEngine.getEventCenter();
            }

            @Override
            public void onViewCreateStart() {
                // elapsedRealtime is monotonic, so later durations are not affected by changes to
                // the wall clock.
                startTimeMillis = SystemClock.elapsedRealtime();
                SplashOrder splashOrder = mParams != null ? mParams.splashOrder : null;
                SplashAdDynamicReporter.reportViewCreateStart(splashOrder);
            }

            @Override
            public boolean onInterceptViewCreate(View dynamicView, int code, Runnable runnable) {
                return false;
            }

            @Override
            public void onViewCreate(View view, int code) {
                LogUtil.i(TAG, "[MOSAIC] onViewCreate view: " + view + ", code:" + code);
                // A non-null view counts as success. This object subscribes to Mosaic events here
                // so that JS failures reach onEvent. A null view is reported as a failure and
                // surfaces as FALLBACK_DYNAMIC_INIT_FAIL (-3).
                if (view != null) {
                    mMosaicEventCenter = getEventCenter(mosaicEngine);
                    if (mMosaicEventCenter != null) {
                        mMosaicEventCenter.registerHandler(SplashAdDynamicView.this);
                    }
                } else {
                    SplashOrder splashOrder = mParams != null ? mParams.splashOrder : null;
                    SplashAdDynamicReporter.reportViewCreateFailed(splashOrder, code,
                            SystemClock.elapsedRealtime() - startTimeMillis);

                    // Posting to the main looper delivers onError on the main thread, whichever
                    // thread the engine calls back on.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null) {
                                mListener.onError(SplashAdDynamicView.FALLBACK_DYNAMIC_INIT_FAIL);
                            }
                        }
                    });
                }
            }

            @Override
            public void onViewInitializeError(int code) {
                LogUtil.w(TAG, "[MOSAIC] onViewInitializeError: " + code);

                SplashOrder splashOrder = mParams != null ? mParams.splashOrder : null;
                SplashAdDynamicReporter.reportViewCreateFailed(splashOrder, code,
                        SystemClock.elapsedRealtime() - startTimeMillis);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onError(code);
                        }
                    }
                });

            }

            @Override
            public void onViewInitialized() {
                LogUtil.i(TAG, "[MOSAIC] onViewInitialized");

                // Reports success with the time from onViewCreateStart until initialization, for
                // example 120 ms when start was at 5000 ms and this call runs at 5120 ms.
                SplashOrder splashOrder = mParams != null ? mParams.splashOrder : null;
                SplashAdDynamicReporter.reportViewCreateSuccess(splashOrder,
                        SystemClock.elapsedRealtime() - startTimeMillis);
            }

            @Override
            public void onViewLoadComplete() {
                LogUtil.i(TAG, "[MOSAIC] onViewLoadComplete");
            }
        };
        createDynamicViewFromMosaicEngine(mosaicEngine, listener);
    }

    /**
     * Fills a CreateViewInfo with this view as the container and a string map of template
     * parameters, then posts createView to the main thread. A missing order ends the call early
     * and sends no request to the engine.
     */
    private void createDynamicViewFromMosaicEngine(DKMosaicEngine mosaicEngine,
            DKEngine.OnViewCreateListener onViewCreateListener) {
        SplashOrder splashOrder = mParams != null ? mParams.splashOrder : null;
        if (splashOrder == null) {
            // The missing-order case uses the same listener as an engine failure, so the caller
            // receives -4 through the posted onError path.
            onViewCreateListener.onViewInitializeError(SplashAdDynamicView.CREATE_VIEW_ERROR_INVALID_ORDER_INFO);
            return;
        }
        final DKEngine.CreateViewInfo createViewInfo = new DKEngine.CreateViewInfo();
        createViewInfo.context = getContext();
        createViewInfo.container = this;
        Map<String, String> params = new HashMap<>();
        params.put("PKAN", "GDTTangramSplash-mosaic");
        params.put("PKAT", "3");
        // The order's template id is used when it is non-empty; a null or "" value falls back to
        // SplashAdDynamicConfig.getTid(). The ad info below follows the same rule.
        String tid = !TextUtils.isEmpty(splashOrder.getTemplateId()) ? splashOrder.getTemplateId()
                : SplashAdDynamicConfig.getTid();
        params.put("PKTID", tid);
        params.put("PKDV", splashOrder.getModuleVersion());

        String adInfo = !TextUtils.isEmpty(splashOrder.getAdInfo()) ? splashOrder.getAdInfo() :
                SplashAdDynamicConfig.getAdInfo();
        params.put("PKAI", adInfo);

        // Local file and asset paths always come from SplashAdDynamicConfig, never from the order.
        params.put("PKJFP", SplashAdDynamicConfig.getLocalFilePath());
        params.put("PKTAP", SplashAdDynamicConfig.getLocalAssetPath());
        createViewInfo.params = params;
        createViewInfo.onViewCreateListener = onViewCreateListener;
        // createView runs later on the main thread, so this method returns before any listener
        // callback has happened.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mosaicEngine.createView(createViewInfo);
                LogUtil.i(TAG, "[MOSAIC] " + "mosaicEngine.createView");
            }
        });
    }

    /**
     * Answers JS calls to the "SplashAd" module by method name. Query methods put one named value
     * in result and set success; the tail then sends result to callback.onResult and returns true.
     * When mListener is null, most branches leave success false, so invoke returns false without
     * calling the callback.
     */
    private final DKMethodHandler mSplashMethodHandler = new DKMethodHandler() {

        @Override
        public String getModuleId() {
            return "SplashAd";
        }

        @Override
        public boolean invoke(DKEngine engine, String method, JSONObject data,
                Callback callback) throws Exception {
            // An empty or null method name is rejected before the switch, without calling the
            // callback.
            if (TextUtils.isEmpty(method)) {
                return false;
            }
            LogUtil.i(TAG, "js invoke: " + method);
            boolean success = false;
            HashMap<String, Object> result = null;
            switch (method) {
                case "timeLife": {
                    if (mListener != null) {
                        result = new HashMap<>();
                        result.put("time_life", mListener.getTimeLife());
                        success = true;
                    }
                    break;
                }
                // The skip is reported even when mListener is null, but success, and therefore the
                // reply to JS, depends on the listener. Missing data means no action and no reply.
                case "skipAd": {
                    if (data != null) {
                        boolean isUserSkip = JSONUtil.optBoolean(data, "isUserSkip");
                        int type = JSONUtil.optInt(data, "type");
                        if (mListener != null) {
                            mListener.onAdSkipped(isUserSkip, type);
                            success = true;
                        }
                        // 上报跳过
                        SplashAdDynamicReporter.reportSplashSkipped(
                                mParams != null ? mParams.splashOrder : null, isUserSkip);
                    }
                    break;
                }
                // Unlike skipAd, success is set whenever data exists, so JS gets a reply even
                // without a listener. Missing data produces failure code -1.
                case "clickAd": {
                    if (data != null) {
                        // gestureType defaults to 1 and both coordinates default to 0 when the
                        // keys are absent.
                        int gestureType = JSONUtil.optInt(data, "gestureType", 1);
                        float x = JSONUtil.optInt(data, "startX", 0);
                        float y = JSONUtil.optInt(data, "startY", 0);
                        if (mListener != null) {
                            mListener.onAdJump(gestureType, x, y);
                        }

                        SplashAdDynamicReporter.reportSplashClicked(
                                mParams != null ? mParams.splashOrder : null,
                                gestureType);
                        success = true;
                    } else if (callback != null) {
                        callback.onFailure(-1, "invalid params");
                    }
                    break;
                }
                case "showCustomAdIcon": {
                    if (mListener != null) {
                        result = new HashMap<>();
                        result.put("show_custom_ad_icon", mListener.canShowCustomAdIcon());
                        success = true;
                    }
                    break;
                }
                case "showCustomSkipButton": {
                    if (mListener != null) {
                        // isJsTimer defaults to false when "js_timer" is absent, and the
                        // listener's answer comes back as "show_custom_skip".
                        boolean isJsTimer = JSONUtil.optBoolean(data, "js_timer", false);
                        result = new HashMap<>();
                        result.put("show_custom_skip", mListener.canShowCustomSkipButton(isJsTimer));
                        success = true;
                    }
                    break;
                }
                case "getBottomSafeAreaHeight": {
                    if (mListener != null) {
                        result = new HashMap<>();
                        result.put("bottomSafeAreaHeight", mListener.getBottomSafeAreaHeight());
                        success = true;
                    }
                    break;
                }
                case "timerTick": {
                    if (data != null && mListener != null) {
                        // time_left defaults to 0 when the key is absent.
                        int timeLeft = JSONUtil.optInt(data, "time_left", 0);
                        mListener.onTimerTick(timeLeft);
                        success = true;
                    }
                    break;
                }
                case "getTimerIntervalMs": {
                    if (mListener != null) {
                        result = new HashMap<>();
                        result.put("timer_interval_ms", mListener.getTimerIntervalMs());
                        success = true;
                    }
                    break;
                }
                case "showVideoVoiceButton":
                    if (mListener != null) {
                        result = new HashMap<>();
                        result.put("show_video_voice_button", mListener.canShowVideoVoiceButton());
                        success = true;
                    }
                    break;
                case "showCustomVoiceButton":
                    if (mListener != null) {
                        result = new HashMap<>();
                        result.put("show_custom_voice_button", mListener.canShowCustomVoiceButton());
                        success = true;
                    }
                    break;
                case "voiceButtonClick": {
                    if (mListener != null) {
                        result = new HashMap<>();
                        // The listener toggles the sound and reports whether the video was muted
                        // before the click, so JS can update its button.
                        result.put("is_video_mute_before_click", mListener.handleVoiceButtonClick());
                        success = true;
                    }
                    break;
                }
                case "videoMuteChanged": {
                    if (data != null && mListener != null) {
                        // The value is read with optInt, defaults to 0, and is widened to float
                        // for onVideoMuteChanged.
                        float volume = JSONUtil.optInt(data, "volume", 0);
                        mListener.onVideoMuteChanged(volume);
                        success = true;
                    }
                    break;
                }
                case "videoPlayerEventChange": {
                    if (data != null && mListener != null) {
                        int type = JSONUtil.optInt(data, "eventType", 0);
                        mListener.onVideoPlayerEventChange(type);
                        success = true;
                    }
                    break;
                }
                case "isVideoPlayable": {
                    if (data != null && mListener != null) {
                        // Both strings default to "" instead of null when the keys are absent.
                        String videoUrl = JSONUtil.optString(data, "video_url", "");
                        String videoMd5 = JSONUtil.optString(data, "video_md5", "");
                        result = new HashMap<>();
                        result.put("is_video_playable", mListener.isVideoPlayable(videoUrl, videoMd5));
                        success = true;
                    }
                    break;
                }
                case "showCustomWifiPreload": {
                    if (mListener != null) {
                        result = new HashMap<>();
                        result.put("show_custom_wifi_preload", mListener.canShowCustomWifiPreload());
                        success = true;
                    }
                    break;
                }
                // The strategy returned by onDowngrade is not used here. success stays false, so
                // no result is sent back and invoke returns false.
                case "downgrade": {
                    if (mListener != null) {
                        mListener.onDowngrade();
                        success = false;
                    }
                    break;
                }
                case "canShowFreeMode": {
                    if (mListener != null) {
                        result = new HashMap<>();
                        result.put("canShowFreeMode", mListener.canShowFreeMode());
                        success = true;
                    }
                    break;
                }
                // 已知但不处理的方法
                case "voiceButtonOrigin":
                case "defaultAdIconOrigin":
                // These names reach no failure callback and return false, unlike unknown names,
                // which get -2.
                case "reportDp3":
                    break;
                // Unknown method names report failure code -2 with the method name in the message.
                default:
                    if (callback != null) {
                        callback.onFailure(-2, "unknown method: " + method);
                    }
                    break;
            }
            // success is the only path that replies with onResult and the only path that returns
            // true.
            if (success) {
                if (callback != null) {
                    callback.onResult(result);
                }
                return true;
            }
            return false;
        }

    };


    /**
     * Handles the "AdCommon" module. Its single method marks rendering as finished; any other name
     * gets failure -2, and invoke returns false on every path.
     */
    private final DKMethodHandler mAdCommonMethodHandler = new DKMethodHandler() {

        @Override
        public String getModuleId() {
            return "AdCommon";
        }

        @Override
        public boolean invoke(DKEngine engine, String method, JSONObject data,
                Callback callback) throws Exception {
            if (TextUtils.isEmpty(method)) {
                return false;
            }
            LogUtil.i(TAG, "js invoke: " + method);
            boolean success = false;
            switch (method) {
                // success is set before the once-only check, so repeated calls still receive
                // onResult(null) but do nothing else.
                case "onRenderFinish": {
                    success = true;
                    // The flag is set before data is checked, so a first call without data also
                    // counts as finished and blocks any later call.
                    if (!mIsRenderFinish) {
                        mIsRenderFinish = true;
                        if (data != null) {
                            // cost is the render time sent by JS, defaulting to 0, and is only
                            // passed to the reporter.
                            int cost = JSONUtil.optInt(data, "cost", 0);
                            if(mListener != null){
                                mListener.onRenderFinish();
                            }
                            SplashAdDynamicReporter.reportViewRenderFinish(
                                    mParams != null ? mParams.splashOrder : null, cost);
                        } else if (callback != null) {
                            callback.onFailure(-1, "invalid params");
                        }
                    }
                    break;
                }
                default:
                    if (callback != null) {
                        callback.onFailure(-2, "unknown method: " + method);
                    }
                    break;
            }
            if (success) {
                if (callback != null) {
                    callback.onResult(null);
                }
            }
            return false;
        }

    };

    /**
     * Returns null until the manager has delivered a non-null engine.
     */
    public DKMosaicEngine getEngine() {
        return mMosaicEngine;
    }

    /**
     * Reacts only to the four JS failure event keys; all other events are ignored. Before
     * rendering finishes they count as an init failure and give onError(FALLBACK_JS_INIT_FAIL,
     * -2). After rendering they call onJSHandlerError and report a runtime error with CRASH_SKIP
     * (-5).
     */
    @Override
    public void onEvent(MosaicEvent mosaicEvent) {
        final DynamicViewBridgeListener listener = mListener;
        if (mosaicEvent == null || listener == null) {
            LogUtil.e(TAG, " onEvent return mosaicEvent == null || listener == null");
            return;
        }
        String eventKey = mosaicEvent.getEventKey();
        switch (eventKey) {
            case "onInjectPropFailed":
            case "onCallJsFunctionFailed":
            case "onJsEvaluateFailed":
            case "onJsEngineInitFailed":
                if (mIsRenderFinish) {
                    // 渲染完成后JS出错，通知JSHandler错误并上报引擎运行错误
                    listener.onJSHandlerError();
                    SplashAdDynamicReporter.reportEngineRunError(mParams.splashOrder,
                            CRASH_SKIP);
                } else {
                    // 渲染未完成，按JS初始化失败回调
                    listener.onError(FALLBACK_JS_INIT_FAIL);
                }
                break;
            default:
                break;
        }

    }


    /**
     * Work is posted to the main thread and reads both fields when it runs, not when it is called.
     * The engine is destroyed before the two method handlers are unregistered, and then this view
     * is removed from the event center.
     */
    public void recycleMosaicEngine() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                DKMosaicEngine mosaicEngine = mMosaicEngine;
                if (mosaicEngine != null) {
                    mosaicEngine.onDestroy();
                    mosaicEngine.unregisterMethodHandler(mSplashMethodHandler);
                    mosaicEngine.unregisterMethodHandler(mAdCommonMethodHandler);
                }
                MosaicEventCenter eventCenter = mMosaicEventCenter;
                if (eventCenter != null) {
                    eventCenter.unregisterHandler(SplashAdDynamicView.this);
                }
            }
        });
    }

    /**
     * Entry point. A missing order gives FALLBACK_ENGINE_INIT_FAIL (-1) synchronously on the
     * calling thread; it is not posted like the other errors.
     */
    public void showSplashAd() {
        SplashOrder splashOrder = mParams != null ? mParams.splashOrder : null;
        if (splashOrder == null) {
            LogUtil.w(TAG, "showSplashAd fail: no ad");
            if (mListener != null) {
                mListener.onError(FALLBACK_ENGINE_INIT_FAIL);
            }
        } else {
            showDynamicView();

        }
    }

    /**
     * Engine initialization goes through the shared manager; view creation starts from
     * onInitSuccess.
     */
    private void showDynamicView() {
        SplashAdDynamicEngineManager.getInstance().init(getContext(),
                new SplashAdDynamicEngineManager.InitCallback() {

                    @Override
                    public void onInitSuccess(DKMosaicEngine engine) {
                        // A success callback with a null engine is reported as -6 and stops there,
                        // leaving mMosaicEngine null.
                        if (engine == null) {
                            LogUtil.e(TAG, "onInitSuccess but engine is null");
                            if (mListener != null) {
                                mListener.onError(FALLBACK_ENGINE_INIT_SUCCESS_BUT_RETURN_NULL);
                            }
                            return;
                        }
                        // Loaders and handlers are set before createDynamicViewFromMosaicEngine,
                        // so they are in place when the posted createView runs.
                        if (mParams != null) {
                            engine.setImageLoader(mParams.imageLoader);
                            engine.setVideoLoader(mParams.videoLoader);
                        }
                        engine.registerMethodHandler(mSplashMethodHandler);
                        engine.registerMethodHandler(mAdCommonMethodHandler);
                        // Only the video player is supplied; the GL player and download manager
                        // are returned as null.
                        engine.setCustomAbilityProvider(new DKCustomAbilityProvider() {
                            @Override
                            public DKVideoPlayer getDKVideoPlayer(Context context) {
                                return mParams != null ? mParams.videoPlayer : null;
                            }

                            @Override
                            public DKGLVideoPlayer getDKGLVideoPlayer(Context context) {
                                return null;
                            }

                            @Override
                            public DKDownloadManager getDownloadManager(Context context) {
                                return null;
                            }
                        });
                        createDynamicViewFromMosaicEngine(engine);
                        // Stored so that getEngine and recycleMosaicEngine can reach this engine
                        // later.
                        mMosaicEngine = engine;
                    }

                    @Override
                    public void onInitFailed(int errorCode) {
                        // The manager's error code is passed to onError unchanged, on the main
                        // thread.
                        LogUtil.w(TAG, "createDynamicView fail: onEngineGetFailed（" + errorCode
                                + ")");
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (mListener != null) {
                                    mListener.onError(errorCode);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Negative codes passed to onError by this class: -1 when the order is missing at
     * showSplashAd, -2 for a JS failure before rendering finishes, -3 for a null created view, -4
     * for a missing order at view creation, and -6 when init succeeds but returns no engine.
     */
    private static final int FALLBACK_ENGINE_INIT_FAIL = -1;

    private static final int FALLBACK_JS_INIT_FAIL = -2;

    private static final int FALLBACK_DYNAMIC_INIT_FAIL = -3;
    private static final int CREATE_VIEW_ERROR_INVALID_ORDER_INFO = -4;
    /**
     * Used only as the reporter code for a JS failure after rendering; it is never passed to
     * onError.
     */
    private static final int CRASH_SKIP = -5;
    private static final int FALLBACK_ENGINE_INIT_SUCCESS_BUT_RETURN_NULL = -6;
}
