/*
 * Stand-in for the dynamic engine's base type (engine not rebuilt): what a view creation needs and
 * the callbacks it reports.
 */
package com.tencent.ams.dsdk.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

public class DKEngine {
    public static class CreateViewInfo {
        public Context context;
        public ViewGroup container;
        public Map<String, String> params;
        public OnViewCreateListener onViewCreateListener;
    }

    public interface OnViewCreateListener {
        void onViewCreateStart();

        /** Returning true means the listener adds the view itself (or runs the runnable later). */
        boolean onInterceptViewCreate(View view, int code, Runnable addView);

        void onViewCreate(View view, int code);

        void onViewInitializeError(int code);

        void onViewInitialized();

        void onViewLoadComplete();
    }
}
