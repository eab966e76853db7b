/*
 * Stand-in for the Mosaic dynamic engine (engine not rebuilt). No template runs: createView puts a
 * plain View in the container and reports the view-create callbacks; invokeMethod plays the JS
 * template's part by sending a module call to the registered method handler of that module. The
 * loaders and the ability provider are not kept: no template asks them for media.
 */
package com.tencent.ams.dsdk.core.mosaic;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.ams.dsdk.core.DKCustomAbilityProvider;
import com.tencent.ams.dsdk.core.DKEngine;
import com.tencent.ams.dsdk.event.DKMethodHandler;
import com.tencent.ams.dsdk.view.video.VideoLoader;
import com.tencent.ams.mosaic.MosaicConfig;
import com.tencent.ams.mosaic.jsengine.JSEngine;

import org.json.JSONObject;

import java.util.concurrent.ConcurrentHashMap;

public class DKMosaicEngine extends DKEngine {
    /** View-create codes: the creation params name no template; the engine was destroyed. */
    public static final int ERROR_NO_TEMPLATE = 1;
    public static final int ERROR_DESTROYED = 2;

    private final JSEngine jsEngine = new JSEngine();
    private final ConcurrentHashMap<String, DKMethodHandler> handlers = new ConcurrentHashMap<>();
    private volatile boolean destroyed;

    public DKMosaicEngine(Context context) {
    }

    public JSEngine getJsEngine() {
        return jsEngine;
    }

    public void setImageLoader(MosaicConfig.ImageLoader loader) {
    }

    public void setVideoLoader(VideoLoader loader) {
    }

    public void setCustomAbilityProvider(DKCustomAbilityProvider provider) {
    }

    public void registerMethodHandler(DKMethodHandler handler) {
        handlers.put(handler.getModuleId(), handler);
    }

    public void unregisterMethodHandler(DKMethodHandler handler) {
        handlers.remove(handler.getModuleId(), handler);
    }

    /** Returns what the module's handler returns; false when no handler serves the module. */
    public boolean invokeMethod(String moduleId, String method, JSONObject data, DKMethodHandler.Callback callback)
            throws Exception {
        DKMethodHandler handler = handlers.get(moduleId);
        return handler != null && handler.invoke(this, method, data, callback);
    }

    public void createView(CreateViewInfo info) {
        final OnViewCreateListener listener = info.onViewCreateListener;
        listener.onViewCreateStart();
        if (destroyed || TextUtils.isEmpty(info.params.get("PKTID"))) {
            listener.onViewCreate(null, destroyed ? ERROR_DESTROYED : ERROR_NO_TEMPLATE);
            return;
        }
        final View view = new View(info.context);
        final ViewGroup container = info.container;
        Runnable addView = new Runnable() {
            @Override
            public void run() {
                container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        };
        if (!listener.onInterceptViewCreate(view, 0, addView)) {
            addView.run();
        }
        listener.onViewCreate(view, 0);
        listener.onViewInitialized();
        listener.onViewLoadComplete();
    }

    public void onDestroy() {
        destroyed = true;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
