/*
 * Checks DynamicSplashAdView, which renders a splash ad from a template through a script engine
 * and falls back to a native view on errors or a render timeout. render sets an order, a skip view
 * and a listener that records event types, renders, runs the main looper and lays the view out.
 * call invokes a bridge method on the engine and returns what the callback received. The paused
 * main looper is advanced with idle to drive timers such as the countdown and the render timeout.
 */
package com.qq.e.comm.plugin.tangramsplash.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.qq.e.comm.adevent.ADEvent;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.managers.setting.SM;
import com.qq.e.comm.plugin.base.ad.model.SplashOrder;
import com.qq.e.comm.plugin.tangramsplash.BaseSplashAdView;
import com.qq.e.comm.plugin.tangramsplash.dynamic.video.DynamicVideoPlayer;
import com.qq.e.comm.plugin.util.MediaCacheUtil;
import com.qq.e.comm.util.GDTLogger;
import com.tencent.ams.dsdk.core.mosaic.DKMosaicEngine;
import com.tencent.ams.dsdk.event.DKMethodHandler;
import com.tencent.ams.fusion.dynamic.SplashAdDynamicView;
import com.tencent.ams.fusion.service.ServiceManager;
import com.tencent.ams.mosaic.MosaicEvent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DynamicSplashAdViewTest {
    private static final String VIDEO = "http://127.0.0.1/v.mp4";
    private Application app;
    private SM sm;
    private final List<Integer> events = new ArrayList<>();
    /**
     * The callback writes the result here on success and the error code on failure. call clears it
     * first, so a callback that never fires shows up as null.
     */
    private Object result;

    private final DKMethodHandler.Callback callback = new DKMethodHandler.Callback() {
        @Override
        public void onResult(Object r) {
            result = r;
        }

        @Override
        public void onFailure(int code, String message) {
            result = code;
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        GDTADManager.getInstance().initWith(app, "app");
        ServiceManager.getInstance().init(app);
        sm = GDTADManager.getInstance().getSM();
        // Some tests change these keys, so they are reset to null before each test to keep values
        // from leaking between tests.
        for (String key : new String[]{"getSplashExposureDelayByAdInfo", "ignoreSkipAfterViewDowngraded",
                "dynamicDowngradeMode"}) {
            sm.set(key, null);
        }
    }

    private DynamicSplashAdView render(String posId, String order) throws Exception {
        DynamicSplashAdView view = new DynamicSplashAdView(app, "app", posId);
        view.splashOrder = new SplashOrder(new JSONObject(order));
        view.skipView = new View(app);
        view.adListener = (ADEvent e) -> events.add(e.getType());
        view.renderDynamicView(new File(app.getFilesDir(), "tpl"), 0);
        // Runs the tasks queued during rendering so the dynamic view exists before layout and
        // before the test queries it.
        idle(0);
        view.layout(0, 0, 1080, 1920);
        return view;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Object call(DynamicSplashAdView view, String module, String method, String data) throws Exception {
        result = null;
        // A null data string passes no JSON arguments. Idling afterwards lets callbacks delivered
        // on the main looper reach result.
        view.dynamicView.getEngine().invokeMethod(module, method, data != null ? new JSONObject(data) : null, callback);
        idle(0);
        return result;
    }

    private static long logged(String prefix) {
        return ShadowLog.getLogsForTag(GDTLogger.TAG).stream().filter(l -> l.msg.startsWith(prefix)).count();
    }

    @Test
    public void imageSplashRendersCountsDownAndSkips() throws Exception {
        DynamicSplashAdView view = render("pos", "{\"template_id\":\"t1\"}");
        assertSame(view, view.dynamicView.getParent());
        assertEquals(1, view.dynamicView.getChildCount());
        DKMosaicEngine engine = view.dynamicView.getEngine();

        // An image order with no duration fields gives a 5000 ms time life.
        assertEquals(5000, ((Map<?, ?>) call(view, "SplashAd", "timeLife", null)).get("time_life"));
        assertEquals(true, ((Map<?, ?>) call(view, "SplashAd", "showCustomSkipButton", "{}")).get("show_custom_skip"));
        call(view, "AdCommon", "onRenderFinish", "{\"cost\":12}");
        // Render finish attaches the native skip view to the splash and starts the image
        // countdown.
        assertTrue(view.isRenderFinished());
        assertSame(view, view.skipView.getParent());
        assertEquals("image", view.countdown);

        call(view, "SplashAd", "timerTick", "{\"time_left\":4800}");
        // The position is elapsed time: a 5000 ms life minus 4800 ms left gives 200.
        assertEquals(200, view.getCurrentPosition());
        call(view, "SplashAd", "clickAd", "{\"gestureType\":1}");
        // An unknown method fails with code -2, which call returns in place of a result.
        assertEquals(-2, call(view, "SplashAd", "noSuchMethod", null));
        call(view, "SplashAd", "skipAd", "{\"isUserSkip\":true,\"type\":0}");
        // The events arrive in call order, and skipping both dismisses the ad and destroys the
        // engine.
        assertEquals(List.of(BaseSplashAdView.AD_EXPOSURE, 5, BaseSplashAdView.AD_CLICKED,
                BaseSplashAdView.AD_DISMISSED), events);
        assertTrue(engine.isDestroyed());
        idle(10000); // no render timeout, no downgrade
        assertEquals(0, logged("DynamicEventReporter 1310705"));
    }

    @Test
    public void videoSplashStartsOnThePlayerEventAndFinishesOnCompletion() throws Exception {
        // isVideoPlayable answers true only if the video is already in the media cache, so an
        // empty file is placed at its cache path.
        File cached = MediaCacheUtil.getCacheFile(2, "vpos", VIDEO);
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        DynamicSplashAdView view = render("vpos", "{\"template_id\":\"t1\",\"video\":\"" + VIDEO
                + "\",\"dynamic_video_type\":1,\"video_duration\":8000}");
        DynamicVideoPlayer player = view.dynamicVideoPlayer;
        assertEquals(true, ((Map<?, ?>) call(view, "SplashAd", "isVideoPlayable",
                "{\"video_url\":\"" + VIDEO + "\"}")).get("is_video_playable"));
        call(view, "AdCommon", "onRenderFinish", "{\"cost\":1}");
        assertNull(view.countdown); // waits for the video to start

        player.start();
        // Player event 1, sent after the player starts, hands the player to the view, hides the
        // cover and starts the video countdown. Event 3 then ends the splash and releases the
        // player.
        call(view, "SplashAd", "videoPlayerEventChange", "{\"eventType\":1}");
        assertSame(player, view.videoPlayer);
        assertFalse(view.videoCoverVisible);
        assertEquals("video", view.countdown);
        call(view, "SplashAd", "videoPlayerEventChange", "{\"eventType\":3}");
        assertEquals(List.of(BaseSplashAdView.AD_DISMISSED), events);
        assertFalse(player.isPlaying());
        assertNull(view.dynamicVideoPlayer);
    }

    @Test
    public void timeLifeFollowsTheVideoOrTheOrderDuration() throws Exception {
        DynamicSplashAdView view = new DynamicSplashAdView(app, "app", "pos");
        SplashAdDynamicView.Params params = new SplashAdDynamicView.Params();
        DynamicBridgeListener listener = new DynamicBridgeListener(view, null, params);
        // show_duration and max_video_duration are read in seconds and video_duration in
        // milliseconds, as the 3000 and 5000 results show.
        view.splashOrder = new SplashOrder(new JSONObject("{\"video_duration\":3000,\"show_duration\":3,"
                + "\"max_video_duration\":5}"));
        params.videoPlayer = new DynamicVideoPlayer(app, "pos", listener, view.splashOrder);
        assertEquals(5000, listener.getTimeLife()); // at least 5 s
        view.splashOrder = new SplashOrder(new JSONObject("{\"video_duration\":12000,\"max_video_duration\":5}"));
        params.videoPlayer = new DynamicVideoPlayer(app, "pos", listener, view.splashOrder);
        // Without getSplashExposureDelayByAdInfo the full 12000 ms video length is used despite
        // the 5 s maximum.
        assertEquals(12000, listener.getTimeLife());

        sm.set("getSplashExposureDelayByAdInfo", 1);
        assertEquals(5000, listener.getTimeLife()); // capped by max_video_duration
        params.videoPlayer = null;
        view.splashOrder = new SplashOrder(new JSONObject("{\"show_duration\":3}"));
        // Without a player the life comes from show_duration, so 3 s gives 3000 ms. With no fields
        // at all it falls back to 5000.
        assertEquals(3000, listener.getTimeLife());
        view.splashOrder = new SplashOrder(new JSONObject("{}"));
        assertEquals(5000, listener.getTimeLife());
    }

    @Test
    public void errorsDowngradeOnceAndSkipsMayThenBeIgnored() throws Exception {
        DynamicSplashAdView view = render("epos", "{\"template_id\":\"t1\"}");
        DynamicBridgeListener listener = new DynamicBridgeListener(view, null, null);
        sm.set("ignoreSkipAfterViewDowngraded", 3);
        assertFalse(view.shouldIgnoreSkip()); // not downgraded yet

        view.dynamicView.getEngine().getJsEngine().getEventCenter().postEvent(new MosaicEvent("onJsEvaluateFailed"));
        // The failed script evaluation followed by the downgrade call swaps in a fallback view and
        // detaches the dynamic view.
        call(view, "SplashAd", "downgrade", null);
        assertEquals(1, logged("DynamicEventReporter 1310705"));
        assertNotNull(view.fallbackView);
        assertNull(view.dynamicView.getParent());

        listener.onAdSkipped(true, 0);
        // A skip after the downgrade is reported as a countdown stat for this position.
        assertEquals(1, logged("DynamicStatReporter 20011 pos epos countdown"));
        sm.set("ignoreSkipAfterViewDowngraded", 2); // only for video splashes
        assertFalse(view.shouldIgnoreSkip());
        view.splashMode = 2;
        // With setting 2, splashMode 2 is what makes the skip ignored.
        assertTrue(view.shouldIgnoreSkip());
        // Ignored or not, the skip sent no event to the listener.
        assertTrue(events.isEmpty());
        idle(10000); // the native timer of the fallback ends the splash; no timeout downgrade
        assertEquals(List.of(BaseSplashAdView.AD_DISMISSED), events);
        assertEquals(1, logged("DynamicEventReporter 1310705"));
    }

    @Test
    public void renderTimeoutOrFailedViewDowngrades() throws Exception {
        DynamicSplashAdView late = render("tpos", "{\"template_id\":\"t1\"}");
        // No render finish arrived within 3000 ms, so the view downgraded to the fallback on its
        // own.
        idle(3000);
        assertNotNull(late.fallbackView);
        new DynamicBridgeListener(late, null, null).onRenderFinish(); // late: ignored
        assertFalse(late.isRenderFinished());

        sm.set("dynamicDowngradeMode", 9); // no fallback: the splash ends
        // An order without a template id cannot render. With mode 9 there is no fallback, so the
        // splash is dismissed at once.
        DynamicSplashAdView noTemplate = render("npos", "{}");
        assertNull(noTemplate.fallbackView);
        assertEquals(List.of(BaseSplashAdView.AD_DISMISSED), events);
        // The test reports twice, once for each view.
        assertEquals(2, logged("DynamicEventReporter 1310705"));
    }
}
