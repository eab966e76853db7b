/*
 * Relays callbacks from the dynamic splash engine to a DynamicSplashAdView. It answers the
 * engine's capability queries from the host view's fields and turns render, timer, skip, video and
 * error events into reports and host-view actions. It keeps two answers, videoPlayable from
 * isVideoPlayable and hasJsTimer from canShowCustomSkipButton, and these later steer setupViews.
 * View work after a render or a video start is posted to the host as RenderFinishTask or
 * VideoStartTask, and each timer tick posts an ExposureTask. Errors, downgrade and the render
 * timeout all lead to the host's handleDynamicError, called with the bundle file given at
 * construction.
 */
package com.qq.e.comm.plugin.tangramsplash.dynamic;

import android.view.View;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.plugin.config.SdkConfig;
import com.qq.e.comm.plugin.tangramsplash.report.DynamicEventReporter;
import com.qq.e.comm.plugin.tangramsplash.report.DynamicStatReporter;
import com.qq.e.comm.plugin.util.MediaCacheUtil;
import com.qq.e.comm.util.GDTLogger;
import com.tencent.ams.dsdk.view.video.DKVideoPlayer;
import com.tencent.ams.fusion.dynamic.DynamicViewBridgeListener;
import com.tencent.ams.fusion.dynamic.SplashAdDynamicView;

import java.io.File;

class DynamicBridgeListener implements DynamicViewBridgeListener {
    final DynamicSplashAdView adView;
    final File file;
    /**
     * Same object the host fills in renderDynamicView; the host sets its videoPlayer after this
     * listener is built, so reads here see that later value.
     */
    final SplashAdDynamicView.Params params;
    /**
     * Set by isVideoPlayable; when true, RenderFinishTask does nothing and VideoStartTask runs
     * setupViews instead, and onTimerTick judges exposure by video position.
     */
    boolean videoPlayable;
    /**
     * Recorded from canShowCustomSkipButton; when true, setupViews starts no native countdown.
     */
    boolean hasJsTimer;

    DynamicBridgeListener(DynamicSplashAdView adView, File file, SplashAdDynamicView.Params params) {
        this.adView = adView;
        this.file = file;
        this.params = params;
        this.videoPlayable = false;
        this.hasJsTimer = false;
    }

    @Override
    public boolean canShowCustomAdIcon() {
        return adView.adLogoView != null;
    }

    @Override
    public boolean canShowCustomSkipButton(boolean hasJsTimer) {
        GDTLogger.i("TangramSplashAdViewWithDynamic [canShowCustomSkipButton] hasJsTimer:" + hasJsTimer);
        this.hasJsTimer = hasJsTimer;
        return adView.skipView != null;
    }

    @Override
    public boolean canShowCustomVoiceButton() {
        return adView.voiceButtonView != null && adView.voiceButtonParent != null;
    }

    @Override
    public boolean canShowCustomWifiPreload() {
        return adView.wifiPreloadView != null;
    }

    @Override
    public boolean canShowFreeMode() {
        boolean result = adView.splashOrder != null && adView.splashOrder.isFreeModeEnabled();
        GDTLogger.i("TangramSplashAdViewWithDynamic canShowFreeModeAd :" + result);
        return result;
    }

    @Override
    public boolean canShowVideoVoiceButton() {
        // Inverted: the video voice button is offered only when the per-position
        // splashVolumeSwitch is not enabled.
        return !SdkConfig.isPosEnabled(adView.posId, "splashVolumeSwitch", 0, 1);
    }

    @Override
    public int getBottomSafeAreaHeight() {
        GDTLogger.i("TangramSplashAdViewWithDynamic getBottomSafeAreaHeight :" + adView.bottomSafeAreaHeight);
        return adView.bottomSafeAreaHeight;
    }

    @Override
    public int getTimeLife() {
        // With the switch on, the lifetime comes from the order's durations via calculateTimeLife;
        // otherwise it is the player duration with a 5000 ms floor, e.g. 3000 gives 5000, 8000
        // gives 8000, and no player gives 5000.
        if (SdkConfig.isEnabled("getSplashExposureDelayByAdInfo", 0, 1)) {
            int timeLife = adView.calculateTimeLife(params);
            GDTLogger.i("TangramSplashAdViewWithDynamic SplashAdDynamicView getTimeLife by ad info:" + timeLife);
            return timeLife;
        }

        DKVideoPlayer videoPlayer = params.videoPlayer;
        int duration = videoPlayer != null ? videoPlayer.getDuration() : 0;
        GDTLogger.i("TangramSplashAdViewWithDynamic SplashAdDynamicView getTimeLife :" + duration);
        return Math.max(5 * 1000, duration);
    }

    @Override
    public int getTimerIntervalMs() {
        // Read from the SM settings with a 200 ms default; onTimerTick also uses it as the
        // exposure threshold.
        return GDTADManager.getInstance().getSM().getInteger("splashOnExposureTimeDelay", 200);
    }

    @Override
    public boolean handleVoiceButtonClick() {
        // Returns the mute state read before onClick runs; with no handler it answers true.
        if (adView.voiceButtonHandler != null) {
            boolean isMute = adView.voiceButtonHandler.isMute();
            adView.voiceButtonHandler.onClick(null);
            return isMute;
        } else {
            return true;
        }
    }

    /**
     * Only cached files count. The file cached under the video's MD5 is checked first.
     */
    @Override
    public boolean isVideoPlayable(String videoUrl, String videoMd5) {
        // The MD5-named cache entry wins, and the URL-named entry is checked only when it is
        // missing; the result is stored for setupViews, RenderFinishTask and onTimerTick.
        if (MediaCacheUtil.getCacheFile(2, adView.posId, videoMd5).exists()) {
            videoPlayable = true;
        } else {
            videoPlayable = MediaCacheUtil.getCacheFile(2, adView.posId, videoUrl).exists();
        }
        GDTLogger.i("TangramSplashAdViewWithDynamic SplashAdDynamicView isVideoPlayable :" + videoPlayable);
        return videoPlayable;
    }

    @Override
    public void onAdJump(int gestureType, float offsetX, float offsetY) {
        GDTLogger.i("TangramSplashAdViewWithDynamic SplashAdDynamicView onAdJump gestureType :" + gestureType);
        // Reports the jump, then sends it through the host's normal click handling with the
        // dynamic view as the clicked view.
        DynamicEventReporter.report(1310704, adView.posId, adView.splashOrder, 0L, 0, adView.hasTimer,
                adView.hasSkipView, adView.jsBundleVersion);
        DynamicStatReporter.report(20005, adView.posId, adView.hasTimer, adView.jsBundleVersion);
        adView.onAdClicked(adView.dynamicView);
    }


    @Override
    public void onAdSkipped(boolean isCountdown, int skipType) {
        GDTLogger.i("TangramSplashAdViewWithDynamic SplashAdDynamicView onAdSkipped :" + isCountdown + ", skipType :" + skipType);
        // A countdown skip reports code 0 and any other skip reports -1.
        DynamicEventReporter.report(1310703, adView.posId, adView.splashOrder, 0L, isCountdown ? 0 : -1,
                adView.hasTimer, adView.hasSkipView, adView.jsBundleVersion);
        DynamicStatReporter.report(20004, adView.posId,
                adView.hasTimer, isCountdown, adView.jsBundleVersion, skipType);

        // 降级后 Skip 忽略处理
        if (adView.shouldIgnoreSkip()) {
            GDTLogger.i("TangramSplashAdViewWithDynamic SplashAdDynamicView onAdSkipped but ignoreSkippWhenDynamicDowngraded.");
            DynamicStatReporter.report(20011, adView.posId,
                    adView.hasTimer, isCountdown, adView.jsBundleVersion, skipType);
            return;
        }


        // skipType 0 simulates a real skip-button click only for a countdown skip; 3 always
        // simulates the click; every other type hides the skip view and finishes the ad directly.
        if (skipType == 0) {
            adView.handleSkip(isCountdown);
        } else if (3 == skipType) {
            adView.handleSkip(true);
        } else if (4 != skipType && 1 != skipType && 2 != skipType) {
            adView.handleSkip(false);
        } else {
            adView.handleSkip(false);
        }
    }

    @Override
    public int onDowngrade() {
        GDTLogger.e("TangramSplashAdViewWithDynamic SplashAdDynamicView onDowngrade");
        // Reports the time elapsed since the render started, then downgrades; 0 is always
        // returned.
        DynamicEventReporter.report(1310706, adView.posId, adView.splashOrder,
                System.currentTimeMillis() - adView.startTime, 0,
                adView.hasTimer, adView.hasSkipView, adView.jsBundleVersion);
        DynamicStatReporter.report(20007, adView.posId,
                System.currentTimeMillis() - adView.startTime, adView.hasTimer, adView.jsBundleVersion);
        DynamicStatReporter.report(20011, adView.posId,
                adView.hasTimer, adView.jsBundleVersion);
        adView.handleDynamicError(file);
        return 0;
    }


    @Override
    public void onError(int code) {
        GDTLogger.e("TangramSplashAdViewWithDynamic SplashAdDynamicView onError :" + code + " jsBundleVersion :" + adView.jsBundleVersion);
        // 上报降级信息
        DynamicEventReporter.report(1310702, adView.posId, adView.splashOrder,
                System.currentTimeMillis() - adView.startTime, code,
                adView.hasTimer, adView.hasSkipView, adView.jsBundleVersion);
        DynamicStatReporter.report(20003, adView.posId,
                System.currentTimeMillis() - adView.startTime, adView.hasTimer, adView.jsBundleVersion);
        DynamicStatReporter.reportError(adView.posId, adView.hasTimer, String.valueOf(code), adView.jsBundleVersion);
        // Shared downgrade path; handleDynamicError ignores every call after the first, so
        // repeated errors or a later render timeout add nothing.
        adView.handleDynamicError(file);
    }

    @Override
    public void onJSHandlerError() {
        GDTLogger.e("TangramSplashAdViewWithDynamic SplashAdDynamicView onJSHandlerError");
        // A JS handler error ends the ad with no report and no native fallback.
        adView.finishAd();
    }


    @Override
    public void onRenderFinish() {
        GDTLogger.i("TangramSplashAdViewWithDynamic SplashAdDynamicView onRenderFinish");
        // If an error or timeout has already triggered a downgrade, a late render must not set up
        // views over the native fallback.
        if (adView.downgraded.get()) {
            GDTLogger.e("TangramSplashAdViewWithDynamic SplashAdDynamicView renderFinish but catched error or downgraded return.");
            return;
        }

        adView.renderFinished.compareAndSet(false, true);
        // Cancels the render timeout so it cannot turn this success into error -50.
        adView.removeRunnable(adView.renderTimeoutTask);

        GDTLogger.i("TangramSplashAdViewWithDynamic SplashAdDynamicView onRenderFinish :" + adView.jsBundleVersion);

        // Code 1 marks a render without the custom player, 2 a render with it.
        DynamicEventReporter.report(1310701, adView.posId, adView.splashOrder,
                System.currentTimeMillis() - adView.startTime,
                adView.dynamicVideoPlayer == null ? 1 : 2, adView.hasTimer, adView.hasSkipView, adView.jsBundleVersion);
        DynamicStatReporter.report(20002, adView.posId,
                System.currentTimeMillis() - adView.startTime, adView.hasTimer,
                adView.dynamicVideoPlayer != null, adView.jsBundleVersion);
        DynamicStatReporter.report(20009, adView.posId,
                adView.hasTimer, (adView.dynamicVideoPlayer != null), adView.jsBundleVersion);

        // View setup runs on the host's posted queue; RenderFinishTask skips it when the video is
        // playable and leaves it to VideoStartTask.
        adView.postRunnable(new RenderFinishTask(this));
    }

    @Override
    public void onTimerTick(int millis) {
        GDTLogger.i("TangramSplashAdViewWithDynamic SplashAdDynamicView onTimerTick :" + millis);
        // Video path: exposure is reported once, when the playing position reaches the timer
        // interval before the end, e.g. at 200 ms with the default.
        if (videoPlayable && params.videoPlayer != null) {
            int currentPosition = params.videoPlayer.getCurrentPosition();
            if (currentPosition < params.videoPlayer.getDuration() && params.videoPlayer.isPlaying()) {
                if (!adView.exposureReportImmediately) {
                    // 上报广告曝光
                    if (currentPosition >= getTimerIntervalMs() && !adView.exposed) {
                        GDTLogger.i("TangramSplashAdViewWithDynamic SplashAdDynamicView video onExposure");
                        adView.reportExposure();
                        adView.exposed = true;
                    }
                } else {
                    GDTLogger.i("reportExposureImmediately onExposure not in here");
                }
            }
        } else {
            if (!adView.exposureReportImmediately) {
                // Image path: millis acts as remaining time; with durationMs 5000 and interval
                // 200, the first tick at or below 4800 reports exposure and sets elapsedTime to
                // 200 for getCurrentPosition.
                if (millis <= adView.durationMs - getTimerIntervalMs() && !adView.exposed) {
                    GDTLogger.i("TangramSplashAdViewWithDynamic SplashAdDynamicView image onExposure");
                    adView.elapsedTime = adView.durationMs - millis;
                    adView.reportExposure();
                    adView.exposed = true;
                }
            } else {
                GDTLogger.i("reportExposureImmediately onExposure not in here");
            }
        }

        // 通知倒计时事件
        adView.postRunnable(new ExposureTask(this, millis));
    }


    @Override
    public void onVideoMuteChanged(float volumeValue) {
        GDTLogger.i("TangramSplashAdViewWithDynamic SplashAdDynamicView onVideoMuteChanged :" + volumeValue);
    }


    @Override
    public void onVideoPlayerEventChange(int eventType) {
        GDTLogger.i("TangramSplashAdViewWithDynamic SplashAdDynamicView onVideoPlayerEventChange :" + eventType);
        // Event 1 is the video start: videoStarted switches getCurrentPosition to the player
        // position, and VideoStartTask attaches the player and sets up views.
        if (eventType == 1) {
            DynamicEventReporter.report(1310751, adView.posId, adView.splashOrder,
                    System.currentTimeMillis() - adView.startTime, 0,
                    adView.hasTimer, adView.hasSkipView, adView.jsBundleVersion);

            adView.videoStarted.compareAndSet(false, true);


            adView.reportPlayEvent(0);

            adView.postRunnable(new VideoStartTask(this));
        } else if (eventType == 2) {
            DynamicEventReporter.report(1310752, adView.posId, adView.splashOrder,
                    System.currentTimeMillis() - adView.startTime, 0,
                    adView.hasTimer, adView.hasSkipView, adView.jsBundleVersion);
            adView.reportEvent(13);
        } else if (eventType == 3) {
            // Event 3 reports play event 3 and ends the ad.
            DynamicEventReporter.report(1310753, adView.posId, adView.splashOrder,
                    System.currentTimeMillis() - adView.startTime, 0,
                    adView.hasTimer, adView.hasSkipView, adView.jsBundleVersion);
            adView.reportPlayEvent(3);
            adView.finishAd();
        }
    }

    // 动态化渲染成功后相关逻辑执行
    final void setupViews() {
        // Order: background, optional views, skip view with at most one countdown, the remaining
        // view groups, and only then the dynamic view is made visible.
        adView.setFoldScreenBackground();

        adView.initOptionalViews();

        if (adView.skipView != null) {
            adView.initSkipViews();
            // 存在 js engine timer 事件时，不使用 native 的倒计时
            GDTLogger.i("TangramSplashAdViewWithDynamic after initTikTokView hasJsTimer:" + hasJsTimer);
            if (!hasJsTimer) {
                // The countdown follows the video when isVideoPlayable found a cached file, and
                // the image duration otherwise.
                if (videoPlayable) {
                    adView.initVideoCountdown();
                } else {
                    adView.initImageCountdown();
                }
            }
        }

        adView.initExtraViews();
        adView.initAdViews();
        adView.initTitleViews();
        adView.initBottomViews();

        adView.dynamicView.setVisibility(View.VISIBLE);
    }
}
