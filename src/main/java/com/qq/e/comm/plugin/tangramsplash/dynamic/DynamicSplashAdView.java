/*
 * Hosts a splash ad drawn by a dynamic template engine and falls back to the base class's native
 * splash when rendering fails or times out. renderDynamicView builds the engine view with a
 * DynamicBridgeListener and an optional DynamicVideoPlayer, starts rendering and arms a render
 * timeout. onLayoutChange adds the view once the container has a size. The flags downgraded,
 * renderFinished and videoStarted are shared with the listener and the posted tasks to track
 * progress. When nativeMode is set, as handleDynamicError does, video and skip calls go back to
 * the base class; finishAd releases the player, recycles the engine after a delay and clears the
 * flags.
 */
package com.qq.e.comm.plugin.tangramsplash.dynamic;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.comm.plugin.base.ad.model.SplashOrder;
import com.qq.e.comm.plugin.base.media.image.ImageBackgroundHelper;
import com.qq.e.comm.plugin.config.SdkConfig;
import com.qq.e.comm.plugin.tangramsplash.BaseSplashAdView;
import com.qq.e.comm.plugin.tangramsplash.dynamic.downgrade.DowngradeRecorder;
import com.qq.e.comm.plugin.tangramsplash.dynamic.image.DynamicImageLoader;
import com.qq.e.comm.plugin.tangramsplash.dynamic.video.DynamicVideoLoader;
import com.qq.e.comm.plugin.tangramsplash.dynamic.video.DynamicVideoPlayer;
import com.qq.e.comm.plugin.tangramsplash.helper.DynamicViewRegistry;
import com.qq.e.comm.plugin.tangramsplash.helper.SplashHelper;
import com.qq.e.comm.plugin.tangramsplash.report.DynamicEventReporter;
import com.qq.e.comm.plugin.tangramsplash.report.DynamicStatReporter;
import com.qq.e.comm.plugin.util.MediaCacheUtil;
import com.qq.e.comm.plugin.util.ScreenSizeUtil;
import com.qq.e.comm.plugin.util.ThreadPoolUtil;
import com.qq.e.comm.plugin.util.ViewUtil;
import com.qq.e.comm.util.GDTLogger;
import com.tencent.ams.dsdk.core.DKBundleManager;
import com.tencent.ams.dsdk.core.mosaic.DKMosaicEngine;
import com.tencent.ams.dsdk.view.video.DKVideoPlayer;
import com.tencent.ams.fusion.dynamic.DynamicViewBridgeListener;
import com.tencent.ams.fusion.dynamic.SplashAdDynamicEngineManager;
import com.tencent.ams.fusion.dynamic.SplashAdDynamicView;
import com.tencent.ams.fusion.service.ServiceManager;
import com.tencent.ams.fusion.widget.animatorview.AnimatorConfig;
import com.tencent.ams.fusion.widget.utils.Utils;
import com.tencent.ams.mosaic.MosaicConfig;
import com.tencent.ams.mosaic.MosaicManager;
import com.tencent.ams.mosaic.jsengine.JSEngine;
import com.tencent.ams.music.widget.flipcard.FlipCardUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class DynamicSplashAdView extends BaseSplashAdView implements View.OnLayoutChangeListener {
    /**
     * Read from the bundle manager in renderDynamicView and attached to the dynamic reports; stays
     * unset if that lookup throws.
     */
    String jsBundleVersion;
    /**
     * When true, the position, duration, mute, pause, resume, video size and skip visibility calls
     * go to the base class instead of the custom player.
     */
    private boolean nativeMode;
    /**
     * Ensures dynamicView is added only on the first usable layout pass.
     */
    private volatile boolean viewAdded = false;
    /**
     * Fixed size computed by applyScreenSize on fold screens; 0 means the view fills its parent.
     */
    private int viewHeight = 0;
    private int viewWidth = 0;
    private int containerHeight = 0; // 动态化容器
    private int containerWidth = 0;
    private boolean debuggable = DynamicDebugHelper.isDebuggable();
    SplashAdDynamicView dynamicView;
    /**
     * Set just before showSplashAd; the elapsed times in the reports are measured from it.
     */
    long startTime;
    /**
     * Image playback position, set by the listener's exposure check and returned by
     * getCurrentPosition until the video starts.
     */
    long elapsedTime;

    /**
     * 是否已出错并降级
     */
    final AtomicBoolean downgraded = new AtomicBoolean(false);

    /**
     * Set on render success and cleared by finishAd; read through isRenderFinished.
     */
    final AtomicBoolean renderFinished = new AtomicBoolean(false);

    final AtomicBoolean videoStarted = new AtomicBoolean(false);

    /**
     * Posted by renderDynamicView and removed on render finish or on downgrade.
     */
    RenderTimeoutTask renderTimeoutTask = null;

    /**
     * 处于播放态的自定义广告播放器
     */
    DynamicVideoPlayer dynamicVideoPlayer;

    public DynamicSplashAdView(Context context, String appId, final String posId) {
        super(context, appId, posId);
        // Layout changes trigger adding dynamicView once the container size is known.
        addOnLayoutChangeListener(this);
        // 预热 Mosaic 引擎并上报耗时
        ThreadPoolUtil.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                GDTLogger.i("TangramSplashAdViewWithDynamic  mDebuggable :" + debuggable);
                if (debuggable) {
                    DynamicDebugHelper.setDebugInfo("");
                }
                long prewarmStart = System.currentTimeMillis();
                // splashOrder, hasTimer and hasSkipView are read when the background task runs and
                // are copied into the callback.
                DynamicEventReporter.report(1310710, posId, splashOrder, 0L, 0, hasTimer, hasSkipView);
                SplashAdDynamicEngineManager.getInstance()
                        .preWarmMosaicEngine(ServiceManager.getInstance().getAppContext(),
                                new MosaicInitCallback(posId, splashOrder, prewarmStart, hasTimer, hasSkipView));
            }
        });
    }


    @Override
    protected void onDetachedFromWindow() {
        try {
            super.onDetachedFromWindow();
            GDTLogger.i("TangramSplashAdViewWithDynamic onDetachedFromWindow :" + dynamicVideoPlayer);
            // Code 1 marks a detach without a custom player, 2 a detach with one; the player is
            // released here, so finishAd finds nothing left to stop.
            DynamicEventReporter.report(1310750, posId, splashOrder, System.currentTimeMillis() - startTime,
                    dynamicVideoPlayer == null ? 1 : 2, hasTimer, hasSkipView, jsBundleVersion);
            if (dynamicVideoPlayer != null) {
                dynamicVideoPlayer.release();
                dynamicVideoPlayer = null;
            }
            GDTLogger.i("TangramSplashAdViewWithDynamic onDetachedFromWindow then finish");
            finishAd();
        } catch (Throwable e) {
            GDTLogger.e("TangramSplashAdViewWithDynamic onDetachedFromWindow catch error :", e);
            // Failures are reported with code -1 instead of being thrown out of the detach
            // callback.
            DynamicEventReporter.report(1310850, posId, splashOrder, System.currentTimeMillis() - startTime, -1,
                    hasTimer, hasSkipView, jsBundleVersion);
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
            int oldBottom) {
        GDTLogger.i("TangramSplashAdViewWithDynamic  onLayoutChange bottom:" + bottom + " oldBottom:" + oldBottom);
        // A layout pass before the dynamic view exists, or without a positive size, is ignored.
        if (dynamicView == null || right <= 0 || bottom <= 0) {
            return;
        }
        containerWidth = right - left;
        containerHeight = bottom - top;

        GDTLogger.i("TangramSplashAdViewWithDynamic  onLayoutChange mContainerViewWidth:" + containerWidth
                + " mContainerViewHeight:" + containerHeight);
        try {
            if (!viewAdded) {
                // Screen size must be applied before adding, since it uses the container size just
                // stored; a zero viewWidth or viewHeight leaves the view filling its parent.
                applyScreenSize();
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                if (viewWidth != 0 && viewHeight != 0) {
                    layoutParams.width = viewWidth;
                    layoutParams.height = viewHeight;
                    layoutParams.gravity = Gravity.CENTER;
                }
                addView(dynamicView, layoutParams);
                viewAdded = true;
            }
        } catch (Throwable e) {
            GDTLogger.e("TangramSplashAdViewWithDynamic  onLayoutChange error ", e);
        }
    }

    /**
     * Registers adLogoView, and wifiPreloadView only in splashMode 2, under fixed keys. The keys
     * must match those that unregisterOptionalViews unregisters.
     */
    private void registerOptionalViews() {
        if (adLogoView != null) {
            DynamicViewRegistry.register("adLogoView", adLogoView);
        }
        if (wifiPreloadView != null && splashMode == 2) {
            DynamicViewRegistry.register("wifiPreloadView", wifiPreloadView);
        }
    }

    private void unregisterOptionalViews() {
        DynamicViewRegistry.unregister(new String[]{"adLogoView", "wifiPreloadView"});
    }

    final boolean shouldIgnoreSkip() {
        // Before a downgrade, a skip is never ignored.
        if (!downgraded.get()) {
            GDTLogger.i("TangramSplashAdViewWithDynamic ignoreSkipWhenDynamicDowngraded not downgraded just skip ad.");
            return false;
        }

        int ignoreConf = SdkConfig.getInt("ignoreSkipAfterViewDowngraded", 0);
        // ignoreConf 1 ignores skips only in splashMode 1, 2 only in splashMode 2, and 3 in every
        // mode; 0 or any other value never ignores.
        boolean ignore = ignoreConf == 1 && splashMode == 1
                || ignoreConf == 2 && splashMode == 2 || ignoreConf == 3;
        GDTLogger.i("TangramSplashAdViewWithDynamic ignoreSkipWhenDynamicDowngraded ignore:" + ignore);
        return ignore;
    }

    private boolean useNewRender() {
        // Devices at or below the configured API level (default 26) always use the old renderer;
        // above it, the dynamicSplashUseNewRender switch decides.
        if (Build.VERSION.SDK_INT <= SdkConfig.getInt("dynamicUseChoreographerAboveAND11", 26)) {
            GDTLogger.i("Build.VERSION.SDK_INT <= Android_SDK_VERSION in wuji, can not use new render");
            return false;
        }
        return SdkConfig.isEnabled("dynamicSplashUseNewRender", 1, 1);
    }

    final void setFoldScreenBackground() {
        // On fold screens, the cached ad image becomes the background behind the centered dynamic
        // view that applyScreenSize sizes.
        if (SplashHelper.isFoldScreen(getContext())) {
            ImageBackgroundHelper.setBackgroundImage(this, MediaCacheUtil.getCacheFile(1, posId,
                    splashOrder.getImgUrl()));
        }
    }

    private void notifySkipViewClicked() {
        if (skipView == null) {
            GDTLogger.e("TangramSplashAdViewWithDynamic notifyJsSplashSkipViewClicked return no skipView");
            return;
        }
        // A native skip reaches the template's JS only when this switch is enabled.
        boolean needNotify = SdkConfig.isEnabled("customSkipViewClickedNotifyJS", 0, 1);
        GDTLogger.i("TangramSplashAdViewWithDynamic needNotifyJSEngine :" + needNotify);
        if (!needNotify) {
            return;
        }

        SplashAdDynamicView splashAdDynamicView = dynamicView;
        if (splashAdDynamicView != null && splashAdDynamicView.getEngine() != null
                && splashAdDynamicView.getEngine().getJsEngine() != null) {
            JSEngine jsEngine = splashAdDynamicView.getEngine().getJsEngine();
            Map<String, Object> extras = new HashMap<>();
            extras.put("needCallNativeSkip", false);
            jsEngine.callGlobalJsFunction("skipAd", new Object[]{true, extras}, null);
        } else {
            GDTLogger.e("TangramSplashAdViewWithDynamic getJSEngine failed");
        }
    }

    private void recycleMosaicEngineDelayed() {
        GDTLogger.i("TangramSplashAdViewWithDynamic [recycleMosaicEngine] in");
        // dynamicView is read when the delayed task runs, not when it is posted; the delay comes
        // from recycleMosaicDelayMs, default 0.
        postRunnableDelayed(new Runnable() {
            @Override
            public void run() {
                SplashAdDynamicView splashAdDynamicView = dynamicView;
                GDTLogger.i("TangramSplashAdViewWithDynamic [recycleMosaicEngine] invoke :" + splashAdDynamicView);
                if (splashAdDynamicView != null) {
                    splashAdDynamicView.recycleMosaicEngine();
                }
            }
        }, SdkConfig.getInt("recycleMosaicDelayMs", 0));
    }

    @Override
    protected void applyScreenSize() {
        // In native mode, the base class sizing applies; otherwise only fold screens get a fixed
        // size, and only after onLayoutChange has stored a positive container size.
        if (nativeMode) {
            super.applyScreenSize();
            return;
        }
        if (SplashHelper.isFoldScreen(getContext())) {
            if (containerWidth <= 0 || containerHeight <= 0) {
                return;
            }
            // The width keeps a 1080:1920 ratio to the container height, e.g. a height of 2200
            // gives 1237.5, truncated to 1237.
            int w = (int) (containerHeight * 1.0f / 1920 * 1080.0);
            int h = containerHeight;
            GDTLogger.i("动态化-折叠屏互动组件上屏前，设置宽高:" + w + " height:" + h);
            viewWidth = w;
            viewHeight = h;
            if (viewWidth > 0 && viewHeight > 0) {
                // The same fitted size is given to all three sizing helpers.
                FlipCardUtil.initScreenSize(viewWidth, viewHeight);
                ScreenSizeUtil.initScreenSize(viewWidth, viewHeight);
                Utils.initScreenSize(viewWidth, viewHeight);
            }
        }
    }

    @Override
    protected void onSwitchForeground2() {
        GDTLogger.i("TangramSplashAdViewWithDynamic onSwitchForeground");
        MosaicManager.getInstance().onSwitchForeground();
    }

    @Override
    protected void onSwitchBackground2() {
        GDTLogger.i("TangramSplashAdViewWithDynamic onSwitchBackground");
        MosaicManager.getInstance().onSwitchBackground();
    }

    @Override
    protected boolean isRenderFinished() {
        return renderFinished.get();
    }

    @Override
    protected boolean isVideoStarted() {
        return videoStarted.get();
    }

    @Override
    public long getCurrentPosition() {
        if (nativeMode) {
            return super.getCurrentPosition();
        }

        // Before the video starts, the position is the image elapsed time set by the listener's
        // exposure check.
        if (isVideoStarted()) {
            return dynamicVideoPlayer != null ? dynamicVideoPlayer.getCurrentPosition() : 0;
        } else {
            return elapsedTime;
        }
    }

    @Override
    protected boolean isVideoPlaying() {
        if (nativeMode) {
            return super.isVideoPlaying();
        }

        return dynamicVideoPlayer != null && dynamicVideoPlayer.isPlaying();
    }

    @Override
    protected void muteVideo() {
        if (nativeMode) {
            super.muteVideo();
            return;
        }

        GDTLogger.i("TangramSplashAdViewWithDynamic setVolumeOff :" + dynamicVideoPlayer);
        if (dynamicVideoPlayer != null) {
            dynamicVideoPlayer.setMute(true);
        }
    }

    @Override
    protected int getVideoWidth() {
        if (nativeMode) {
            return super.getVideoWidth();
        }

        if (dynamicVideoPlayer != null && dynamicVideoPlayer.getVideoSize() != null) {
            return dynamicVideoPlayer.getVideoSize().getWidth();
        } else {
            return 0;
        }
    }

    @Override
    protected int getVideoHeight() {
        if (nativeMode) {
            return super.getVideoHeight();
        }

        if (dynamicVideoPlayer != null && dynamicVideoPlayer.getVideoSize() != null) {
            return dynamicVideoPlayer.getVideoSize().getHeight();
        } else {
            return 0;
        }
    }

    @Override
    public long getDuration() {
        if (nativeMode) {
            return super.getDuration();
        }

        return dynamicVideoPlayer != null ? dynamicVideoPlayer.getDuration() : 0;
    }

    @Override
    public synchronized void finishAd() {
        try {
            super.finishAd();

            // Uses the same keys that registerOptionalViews used.
            unregisterOptionalViews();
            GDTLogger.i("TangramSplashAdViewWithDynamic finish :" + dynamicVideoPlayer);
            recycleMosaicEngineDelayed();
            if (dynamicVideoPlayer != null) {
                dynamicVideoPlayer.stop();
                dynamicVideoPlayer.release();
                dynamicVideoPlayer = null;
            }

            // Resetting downgraded also means a later error would run handleDynamicError again.
            downgraded.set(false);
            renderFinished.set(false);
            videoStarted.set(false);
        } catch (Throwable finishError) {
            // Errors here are reported with code -2.
            GDTLogger.e("TangramSplashAdViewWithDynamic finish catch error :", finishError);
            DynamicEventReporter.report(1310850, posId, splashOrder, System.currentTimeMillis() - startTime, -2,
                    hasTimer, hasSkipView, jsBundleVersion);

        }
    }

    @Override
    public void pauseVideo() {
        if (nativeMode) {
            super.pauseVideo();
            return;
        }

        GDTLogger.i("TangramSplashAdViewWithDynamic pauseVideo :" + dynamicVideoPlayer);
        if (dynamicVideoPlayer != null) {
            dynamicVideoPlayer.pause();
        }
    }

    @Override
    protected void resumeVideo() {
        if (nativeMode) {
            super.resumeVideo();
            return;
        }

        GDTLogger.i("TangramSplashAdViewWithDynamic resumeVideo :" + dynamicVideoPlayer);
        if (dynamicVideoPlayer != null) {
            dynamicVideoPlayer.start();
        }
    }

    @Override
    protected void setNativeMode(boolean nativeMode) {
        this.nativeMode = nativeMode;
    }

    @Override
    public void reportSkipped(int type) {
        GDTLogger.i("TangramSplashAdViewWithDynamic reportSkipped :" + type);
        // Skips reported by the base class are forwarded to the template's JS when enabled; the
        // type is only logged.
        notifySkipViewClicked();
    }

    /**
     * With simulateClick set, a View carrying the skip text id is passed to skipClickListener, so the
     * click listener's own skip path runs. Otherwise the skip view is hidden and the ad finishes
     * directly.
     */
    final void handleSkip(boolean simulateClick) {
        if (simulateClick) {
            // 模拟跳过按钮点击
            View view = new View(getContext());
            view.setId(R.id.tangram_splash_skip_text);
            if (skipClickListener != null) {
                skipClickListener.onClick(view);
            }
        } else {
            hideSkipView(true);
            finishAd();
        }
    }

    @Override
    protected void renderDynamicView(File dynamicFile, int fallbackType) {
        if (debuggable) {
            String adInfo = splashOrder != null ? splashOrder.getAdInfo() : "";
            DynamicDebugHelper.setDebugInfo(adInfo);
        }

        // Registration happens before the dynamic view is created and rendered.
        registerOptionalViews();

        SplashAdDynamicView.Params params = new SplashAdDynamicView.Params();
        params.posId = posId;
        params.splashOrder = splashOrder;


        // The listener keeps this params object, so the videoPlayer set below is visible to its
        // getTimeLife and onTimerTick.
        DynamicBridgeListener dynamicBridgeListener = new DynamicBridgeListener(this, dynamicFile, params);
        DynamicImageLoader imageLoader = new DynamicImageLoader(posId);
        params.imageLoader = imageLoader;
        params.videoLoader = new DynamicVideoLoader(this.posId);

        try {
            // The image loader is also set globally; a failure here is logged and rendering
            // continues.
            MosaicConfig.getInstance().setImageLoader(imageLoader);
        } catch (Throwable e) {
            GDTLogger.e("MosaicConfig setImageLoader error :", e);
        }

        // A custom player exists only for an order with a video URL and dynamic video type 1;
        // without it, the listener's timing and exposure use the image path.
        if (this.splashOrder != null && !TextUtils.isEmpty(splashOrder.getVideoUrl())
                && splashOrder.getDynamicVideoType() == 1) {
            GDTLogger.i("TangramSplashAdViewWithDynamic add custom DynamicVideoPlayer.");
            dynamicVideoPlayer = new DynamicVideoPlayer(getContext(),
                    posId, dynamicBridgeListener, splashOrder);
            params.videoPlayer = dynamicVideoPlayer;
        }

        AnimatorConfig.setRunOnOldRenderer(!useNewRender()); // 是否开启新渲染

        dynamicView = new SplashAdDynamicView(getContext(), params, dynamicBridgeListener);
        dynamicView.setId(R.id.gdt_ad_splash_dynamic_host_view_id);

        // startTime is set after the view is built and before showSplashAd, so render durations
        // include the render call.
        startTime = System.currentTimeMillis();
        try {
            jsBundleVersion = DKBundleManager.getModuleVersion("GDTTangramSplash-mosaic");
            String templateId = splashOrder != null ? splashOrder.getTemplateId() : "";
            String styleId = splashOrder != null ? splashOrder.getStyleId() : "";
            GDTLogger.i("TangramSplashAdViewWithDynamic renderSplashDynamicView JS bundle:" + jsBundleVersion
                    + " template id :" + templateId + " style id :" + styleId);
        } catch (Throwable e) {
            GDTLogger.e("TangramSplashAdViewWithDynamic js bundle version get error:", e);
        }

        DynamicEventReporter.report(1310700, posId, splashOrder, 0L, 0, hasTimer, hasSkipView, jsBundleVersion);
        DynamicStatReporter.report(20001, posId, hasTimer, jsBundleVersion);
        dynamicView.showSplashAd();


        // 超时保护
        renderTimeoutTask = new RenderTimeoutTask(new WeakReference<>(this), dynamicBridgeListener);
        // Fires onError(-50) through the listener unless the render finishes first or a downgrade
        // has already happened.
        postRunnableDelayed(renderTimeoutTask, SplashHelper.getDynamicRenderTimeout(posId));
    }

    @Override
    protected void setSkipVisible(boolean visible) {
        // Outside native mode, the call has no effect.
        if (nativeMode) {
            super.setSkipVisible(visible);
        }
    }

    int calculateTimeLife(SplashAdDynamicView.Params params) {
        int timeLife = 5 * 1000;
        if (splashOrder == null || params == null) {
            return timeLife;
        }

        DKVideoPlayer videoPlayer = params.videoPlayer;
        if (videoPlayer != null) {
            // Video: the shorter of the duration and the cap, e.g. a 12000 ms video with a 10 s
            // cap gives 10000, and a 6000 ms video gives 6000.
            return Math.min(videoPlayer.getDuration(), splashOrder.getMaxVideoDurationSec() * 1000);
        } else {
            // Image: the show duration in ms when it is positive, otherwise 5000.
            if (splashOrder.getShowDurationSec() * 1000 > 0) {
                return splashOrder.getShowDurationSec() * 1000;
            } else {
                return timeLife;
            }
        }
    }

    @Override
    protected void handleDynamicError(final File dynamicFile) {
        // 避免同时间收到多个 SDK 错误，defense first
        if (!downgraded.compareAndSet(false, true)) {
            GDTLogger.e("TangramSplashAdViewWithDynamic  already processDynamicErrorAndDowngrade return");
            return;
        }

        // Only the first caller gets here; it cancels the render timeout, schedules engine
        // recycling and switches video and skip calls to the base class before posting the
        // fallback.
        GDTLogger.i("TangramSplashAdViewWithDynamic processDynamicErrorAndDowngrade come in :" + downgraded.get());
        removeRunnable(renderTimeoutTask);
        recycleMosaicEngineDelayed();

        setNativeMode(true);

        postRunnable(new Runnable() {
            @Override
            public void run() {
                // The dynamic view is hidden and detached on the posted queue before the native
                // view is shown.
                SplashAdDynamicView dynamicView = DynamicSplashAdView.this.dynamicView;
                if (dynamicView != null) {
                    dynamicView.setVisibility(GONE);
                    ViewUtil.removeFromParent(dynamicView);
                }
                // The downgrade mode is read per position when the task runs.
                int mode = SdkConfig.getDowngradeMode(posId);
                downgradeToNativeView(mode, dynamicFile, splashMode);
            }
        });
    }

    private void downgradeToNativeView(int mode, File dynamicFile, int mainType) {
        GDTLogger.e("TangramSplashAdViewWithDynamic [downgradeSplashDynamicViewToNativeView] mode :" + mode);

        // 上报降级信息
        DynamicEventReporter.report(1310705, posId, splashOrder, System.currentTimeMillis() - startTime, mode,
                hasTimer, hasSkipView, jsBundleVersion);
        DynamicStatReporter.report(20010, posId, hasTimer, mode,
                jsBundleVersion);
        // Modes 1 to 5 each record their cause and show a native fallback; any other mode finishes
        // the ad with no fallback.
        if (mode == 1) {
            DowngradeRecorder.recordNoTemplate(splashOrder);
        } else if (mode == 2) {
            DowngradeRecorder.recordInitError(splashOrder);
        } else if (mode == 3) {
            DowngradeRecorder.recordReleaseButInit(splashOrder);
        } else if (mode == 4) {
            DowngradeRecorder.recordTemplateLoadError(splashOrder);
        } else if (mode == 5) {
            DowngradeRecorder.recordTemplateError(splashOrder);
        } else {
            GDTLogger.e("TangramSplashAdViewWithDynamic SplashAdDynamicView onError no need downgrade :" + mode);
            finishAd();
            return;
        }

        // splashMode 2 falls back to video and 1 to image; any other mode records the cause but
        // shows nothing.
        if (mainType == 2) {
            showFallbackVideo(dynamicFile);
        } else if (mainType == 1) {
            showFallbackImage(dynamicFile);
        }
    }

    /**
     * Static, holding its own copies of the values, to report how long the prewarm took from startTime.
     */
    private static final class MosaicInitCallback implements SplashAdDynamicEngineManager.InitCallback {
        private String posId;
        private SplashOrder splashOrder;
        private long startTime;
        private boolean hasTimer;
        private boolean hasSkipView;

        public MosaicInitCallback(String posId, SplashOrder splashOrder, long startTime, boolean hasTimer,
                boolean hasSkipView) {
            this.posId = posId;
            this.splashOrder = splashOrder;
            this.startTime = startTime;
            this.hasTimer = hasTimer;
            this.hasSkipView = hasSkipView;
        }


        @Override
        public void onInitFailed(int errorCode) {
            DynamicEventReporter.report(1310712, posId, splashOrder, System.currentTimeMillis() - startTime, errorCode,
                    hasTimer, hasSkipView);
        }

        @Override
        public void onInitSuccess(DKMosaicEngine dkMosaicEngine) {
            DynamicEventReporter.report(1310711, posId, splashOrder, System.currentTimeMillis() - startTime, 0,
                    hasTimer, hasSkipView);

        }

    }

    /**
     * Holds the host weakly, so a pending timeout does not keep the view reachable; the listener
     * is held strongly.
     */
    static final class RenderTimeoutTask implements Runnable {
        private final WeakReference<DynamicSplashAdView> viewRef;
        private final DynamicViewBridgeListener listener;

        RenderTimeoutTask(WeakReference<DynamicSplashAdView> viewReference, DynamicViewBridgeListener bridgeListener) {
            viewRef = viewReference;
            this.listener = bridgeListener;
        }

        @Override
        public void run() {
            GDTLogger.e("TangramSplashAdViewWithDynamic splash dynamic render timeout !");
            DynamicSplashAdView dynamicSplashAdView = viewRef != null ? viewRef.get() : null;
            if (dynamicSplashAdView == null || listener == null) {
                GDTLogger.e("TangramSplashAdViewWithDynamic splash dynamic render timeout params invalid");
                return;
            }

            // A timeout after a downgrade is dropped; otherwise it goes through the listener's
            // onError, which reports and downgrades.
            if (!dynamicSplashAdView.downgraded.get()) {
                GDTLogger.e("TangramSplashAdViewWithDynamic splash dynamic render timeout , not received any error before");
                listener.onError(-50);
            }
        }
    }
}
