/*
 * Stand-in for the ad SDK's native splash view (ad services are not rebuilt): a FrameLayout holding
 * the splash's state and optional views (logo, wifi preload, skip, voice button), posting to the
 * main thread, the native timer (finishes after durationMs), the fallback views a downgrade shows,
 * and the events sent to the app's ADListener. The dynamic hooks do nothing here.
 */
package com.qq.e.comm.plugin.tangramsplash;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qq.e.comm.adevent.ADEvent;
import com.qq.e.comm.adevent.ADListener;
import com.qq.e.comm.plugin.base.ad.model.SplashOrder;
import com.qq.e.comm.util.GDTLogger;
import com.tencent.ams.dsdk.view.video.DKVideoPlayer;

import java.io.File;

public class BaseSplashAdView extends FrameLayout {
    /** ADEvent types sent to adListener (5 is the timer tick). */
    public static final int AD_DISMISSED = 1;
    public static final int AD_EXPOSURE = 2;
    public static final int AD_CLICKED = 3;

    public final String posId;
    public SplashOrder splashOrder;
    /** 1 image, 2 video. */
    public int splashMode = 1;
    public int durationMs = 5000;
    public int bottomSafeAreaHeight;
    public boolean hasTimer;
    public boolean hasSkipView;
    public boolean exposureReportImmediately;
    public boolean exposed;
    public boolean canNotifyAd = true;
    public ADListener adListener;
    public View adLogoView;
    public View wifiPreloadView;
    public View skipView;
    public View voiceButtonView;
    public ViewGroup voiceButtonParent;
    public VoiceButtonHandler voiceButtonHandler;
    public View fallbackView;
    public DKVideoPlayer videoPlayer;
    public boolean videoCoverVisible = true;
    /** "image" or "video" once a native countdown runs. */
    public String countdown;
    private boolean finished;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timerEnd = new Runnable() {
        @Override
        public void run() {
            finishAd();
        }
    };
    public final View.OnClickListener skipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            reportSkipped(0);
            finishAd();
        }
    };

    public interface VoiceButtonHandler extends View.OnClickListener {
        boolean isMute();
    }

    public BaseSplashAdView(Context context, String appId, String posId) {
        super(context);
        this.posId = posId;
    }

    public void postRunnable(Runnable r) {
        handler.post(r);
    }

    public void postRunnableDelayed(Runnable r, long delayMs) {
        handler.postDelayed(r, delayMs);
    }

    public void removeRunnable(Runnable r) {
        if (r != null) {
            handler.removeCallbacks(r);
        }
    }

    private void notifyAd(int type, Object... paras) {
        if (adListener != null && canNotifyAd) {
            adListener.onADEvent(new ADEvent(type, paras));
        }
    }

    /** Stops the native timer and tells the app once. */
    public void finishAd() {
        handler.removeCallbacks(timerEnd);
        if (!finished) {
            finished = true;
            notifyAd(AD_DISMISSED);
        }
    }

    public void startSplashTimer() {
        handler.postDelayed(timerEnd, durationMs);
    }

    public void reportExposure() {
        notifyAd(AD_EXPOSURE);
    }

    public void onAdClicked(View view) {
        notifyAd(AD_CLICKED);
    }

    public void reportPlayEvent(int type) {
        GDTLogger.i("BaseSplashAdView play event " + type);
    }

    public void reportEvent(int code) {
        GDTLogger.i("BaseSplashAdView event " + code);
    }

    public void reportSkipped(int type) {
        GDTLogger.i("BaseSplashAdView skipped " + type);
    }

    private void show(View view) {
        if (view != null && view.getParent() == null) {
            addView(view);
        }
        if (view != null) {
            view.setVisibility(VISIBLE);
        }
    }

    public void initOptionalViews() {
        show(adLogoView);
        show(wifiPreloadView);
        show(voiceButtonView);
    }

    public void initSkipViews() {
        show(skipView);
        skipView.setOnClickListener(skipClickListener);
    }

    public void initImageCountdown() {
        countdown = "image";
    }

    public void initVideoCountdown() {
        countdown = "video";
    }

    /** The stand-in has no extra, ad, title or bottom views. */
    public void initExtraViews() {
    }

    public void initAdViews() {
    }

    public void initTitleViews() {
    }

    public void initBottomViews() {
    }

    public void hideSkipView(boolean hide) {
        if (skipView != null && hide) {
            skipView.setVisibility(GONE);
        }
    }

    protected void setSkipVisible(boolean visible) {
        if (skipView != null) {
            skipView.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void attachVideoPlayer(DKVideoPlayer player) {
        videoPlayer = player;
    }

    public void setVideoCoverVisible(boolean visible) {
        videoCoverVisible = visible;
    }

    /** The native splash in place of the dynamic one: the cached image, then the native timer. */
    public void showFallbackImage(File file) {
        ImageView image = new ImageView(getContext());
        if (file != null && file.exists()) {
            image.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
        }
        showFallback(image);
    }

    /** The native video splash: a plain view stands for its player. */
    public void showFallbackVideo(File file) {
        showFallback(new View(getContext()));
    }

    private void showFallback(View view) {
        fallbackView = view;
        addView(view, 0);
        startSplashTimer();
    }

    protected void renderDynamicView(File dynamicFile, int fallbackType) {
    }

    protected void handleDynamicError(File dynamicFile) {
    }

    protected void setNativeMode(boolean nativeMode) {
    }

    protected void applyScreenSize() {
    }

    protected void onSwitchForeground2() {
    }

    protected void onSwitchBackground2() {
    }

    protected boolean isRenderFinished() {
        return false;
    }

    protected boolean isVideoStarted() {
        return false;
    }

    public long getCurrentPosition() {
        return videoPlayer != null ? videoPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return videoPlayer != null ? videoPlayer.getDuration() : durationMs;
    }

    protected boolean isVideoPlaying() {
        return videoPlayer != null && videoPlayer.isPlaying();
    }

    protected void muteVideo() {
    }

    protected int getVideoWidth() {
        return 0;
    }

    protected int getVideoHeight() {
        return 0;
    }

    public void pauseVideo() {
    }

    protected void resumeVideo() {
    }
}
