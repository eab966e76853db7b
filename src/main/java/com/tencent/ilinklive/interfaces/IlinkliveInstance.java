/*
 * Holds one live-streaming SDK object for the process and a set of event listeners, and forwards
 * media frames to the SDK. InitIlinkLive builds the SDK for an app id. AddIlinkLiveCallback
 * records listeners and installs one dispatcher on the SDK. The dispatcher passes each SDK event
 * on to every recorded listener. The send methods only do something after a successful init, so
 * the expected order is init, then listeners, then media, and finally UninitIlinkLive, which drops
 * both the SDK and all listeners.
 */
package com.tencent.ilinklive.interfaces;

import java.nio.ByteBuffer;
import java.util.HashMap;

public class IlinkliveInstance {
    public final static String TAG = "IlinkLiveInstance";

    // 单例静态内部方法
    public static class SingletonLoader {
        /**
         * Built when the holder class is first loaded, which getInstance triggers, so the JVM's
         * class initialisation makes creation lazy and single.
         */
        public static IlinkliveInstance singletonStatic = new IlinkliveInstance();
    }

    private IlinkliveInstance() {
    }

    public static IlinkliveInstance getInstance() {
        return SingletonLoader.singletonStatic;
    }

    /**
     * Null before the first init and after UninitIlinkLive; every send method checks for that.
     */
    public IlinkLive ilinklive = null;
    /**
     * Empty means no SDK is active; InitIlinkLive compares against it to skip rebuilding for the
     * same app id.
     */
    public String ilinkAppid = "";

    /**
     * Keyed by the listener's runtime class name, so at most one listener per class is kept;
     * adding a second instance of the same class replaces the first.
     */
    public HashMap<String, IlinkLive.Callback> mCallbacks = new HashMap<>();

    // 初始化ILINKLIVE
    public void InitIlinkLive(String appKey, String appid, int clientType, boolean isTestEnv, String openId) {
        if (ilinkAppid.equals(appid)) {
            return;
        }

        if (ilinklive != null) {
            ilinklive.unInit();
            ilinklive.onDestroy();
            ilinklive = null;
        }

        ilinkAppid = appid;
        ilinklive = new IlinkLive(appid, openId);

        ilinklive.init(appKey, clientType, 0, isTestEnv);
        // Re-adding a registered listener gives the new SDK instance the dispatcher, so the
        // listeners registered before keep getting events.
        if (!mCallbacks.isEmpty()) {
            // Any stored value works here: putting it back under its own key leaves the map
            // unchanged, and the call then installs a fresh dispatcher on the new SDK.
            AddIlinkLiveCallback(mCallbacks.values().iterator().next());
        }
    }

    public void UninitIlinkLive() {
        if (ilinklive != null) {
            ilinklive.unInit();
            ilinklive.onDestroy();
            // Resetting the app id lets a later InitIlinkLive with the same id build a new SDK
            // instead of returning early.
            ilinkAppid = "";
            ilinklive = null;
        }

        // Listeners are cleared even when no SDK exists, so callers must add them again after the
        // next init.
        mCallbacks.clear();
    }

    public void AddIlinkLiveCallback(IlinkLive.Callback callback) {
        if (mCallbacks != null) {
            mCallbacks.put(callback.getClass().getName(), callback);
        }
        // A listener added before init is still recorded, and the init path later installs the
        // dispatcher for it.
        if (ilinklive == null) {
            return;
        }
// 监听IlinkLive SDK的接口回调，分发给所有已注册的回调
        ilinklive.setCallback(new IlinkLive.Callback() {
            @Override
            public void onAuthorizationExpiredEvent() {
                // Listeners are called in HashMap iteration order, not in the order they were
                // added.
                for (IlinkLive.Callback callback : mCallbacks.values()) {
                    callback.onAuthorizationExpiredEvent();
                }
            }

            @Override
            public void onAutoLoginComplete(long requestId, int errorCode) {
                for (IlinkLive.Callback callback : mCallbacks.values()) {
                    callback.onAutoLoginComplete(requestId, errorCode);
                }
            }

            @Override
            public void onFinderCloseLiveComplete(long requestId, String response) {
                for (IlinkLive.Callback callback : mCallbacks.values()) {
                    callback.onFinderCloseLiveComplete(requestId, response);
                }
            }

            @Override
            public void onFinderCreateLiveComplete(long requestId, String response) {
                for (IlinkLive.Callback callback : mCallbacks.values()) {
                    callback.onFinderCreateLiveComplete(requestId, response);
                }
            }

            @Override
            public void onFinderInitComplete(long requestId, String response) {
                for (IlinkLive.Callback callback : mCallbacks.values()) {
                    callback.onFinderInitComplete(requestId, response);
                }
            }

            @Override
            public void onFinderJoinLiveComplete(long requestId, String response) {
                for (IlinkLive.Callback callback : mCallbacks.values()) {
                    callback.onFinderJoinLiveComplete(requestId, response);
                }
            }

            @Override
            public void onFinderLivePrepareComplete(long requestId, String response) {
                for (IlinkLive.Callback callback : mCallbacks.values()) {
                    callback.onFinderLivePrepareComplete(requestId, response);
                }
            }

            @Override
            public void onFinderSetAnchorStatusComplete(long requestId, String response) {
                for (IlinkLive.Callback callback : mCallbacks.values()) {
                    callback.onFinderSetAnchorStatusComplete(requestId, response);
                }
            }

            @Override
            public void onJsAutoLoginComplete(long requestId, String result) {
                for (IlinkLive.Callback callback : mCallbacks.values()) {
                    callback.onJsAutoLoginComplete(requestId, result);
                }
            }

            @Override
            public void onJsLogoutComplete(long requestId, String result) {
                for (IlinkLive.Callback callback : mCallbacks.values()) {
                    callback.onJsLogoutComplete(requestId, result);
                }
            }

            @Override
            public void onJsSendAppRequestComplete(long requestId, String result) {
                for (IlinkLive.Callback callback : mCallbacks.values()) {
                    callback.onJsSendAppRequestComplete(requestId, result);
                }
            }

            @Override
            public void onJsThirdAppLoginComplete(long requestId, String result) {
                for (IlinkLive.Callback callback : mCallbacks.values()) {
                    callback.onJsThirdAppLoginComplete(requestId, result);
                }
            }

            @Override
            public void onLiveStartEvent() {
                for (IlinkLive.Callback callback : mCallbacks.values()) {
                    callback.onLiveStartEvent();
                }
            }

            @Override
            public void onLiveStopEvent() {
                for (IlinkLive.Callback callback : mCallbacks.values()) {
                    callback.onLiveStopEvent();
                }
            }

            @Override
            public void onRequestUploadLogfilesEvent(byte[] logParam) {
                for (IlinkLive.Callback callback : mCallbacks.values()) {
                    callback.onRequestUploadLogfilesEvent(logParam);
                }
            }

            @Override
            public void onRtmpReportDataEvent(byte[] data) {
                for (IlinkLive.Callback callback : mCallbacks.values()) {
                    callback.onRtmpReportDataEvent(data);
                }
            }

            @Override
            public void onRtmpStateNotifyEvent(int rtmpState) {
                for (IlinkLive.Callback callback : mCallbacks.values()) {
                    callback.onRtmpStateNotifyEvent(rtmpState);
                }
            }

            @Override
            public void onRtmpUrlUpdateEvent(String rtmpPublishUrl) {
                for (IlinkLive.Callback callback : mCallbacks.values()) {
                    callback.onRtmpUrlUpdateEvent(rtmpPublishUrl);
                }
            }

            @Override
            public void onSendTransferRequestComplete(long requestId, String response) {
                for (IlinkLive.Callback callback : mCallbacks.values()) {
                    callback.onSendTransferRequestComplete(requestId, response);
                }
            }

            @Override
            public void onThirdAppLoginComplete(long requestId, int errorCode) {
                for (IlinkLive.Callback callback : mCallbacks.values()) {
                    callback.onThirdAppLoginComplete(requestId, errorCode);
                }
            }

            @Override
            public void onUploadMediaFileComplete(long requestId, String appResponse) {
                for (IlinkLive.Callback callback : mCallbacks.values()) {
                    callback.onUploadMediaFileComplete(requestId, appResponse);
                }
            }

            @Override
            public void onUploadMediaFileProgress(long requestId, long current, long total) {
                for (IlinkLive.Callback callback : mCallbacks.values()) {
                    callback.onUploadMediaFileProgress(requestId, current, total);
                }
            }

            @Override
            public void onVideoBitrateAdjustEvent(int bitrate) {
                for (IlinkLive.Callback callback : mCallbacks.values()) {
                    callback.onVideoBitrateAdjustEvent(bitrate);
                }
            }

            @Override
            public void onVideoEncodeAdjustEvent(byte[] bundleData) {
                for (IlinkLive.Callback callback : mCallbacks.values()) {
                    callback.onVideoEncodeAdjustEvent(bundleData);
                }
            }
        });
    }

    /**
     * Sets the given callback directly on the SDK in place of the dispatcher, so registered
     * listeners get no events until AddIlinkLiveCallback runs again.
     */
    @Deprecated
    public void SetIlinkLiveCallback(IlinkLive.Callback callback) {
// 监听IlinkLive SDK的接口回调
        ilinklive.setCallback(callback);
    }

    public void RemoveCallback(IlinkLive.Callback callback) {
        // Removes only when the stored entry is this exact object; another instance of the same
        // class stays registered.
        if (callback != null && mCallbacks.get(callback.getClass().getName()) == callback) {
            mCallbacks.remove(callback.getClass().getName());
        }
    }

    /**
     * Returns the live map, not a copy, so changes made through it change who receives dispatched
     * events.
     */
    public HashMap<String, IlinkLive.Callback> getmCallbacks() {
        return mCallbacks;
    }

    /**
     * 向IlinkLive发送H.264编码数据
     *
     * @param data H.264数据
     */
    public void SendH264VideoData(ByteBuffer data, boolean isKeyFrame, long pts) {
        // Like the other send methods, the data is silently dropped when no SDK is active.
        if (ilinklive != null) {
            ilinklive.sendH264VideoData(data, isKeyFrame, pts);
        }
    }

    /**
     * 向IlinkLive发送AAC编码数据
     */
    public void SendAACAudioData(ByteBuffer data) {
        if (ilinklive != null) {
            ilinklive.sendAACAudioData(data);
        }
    }

    /**
     * 向IlinkLive发送PCM采样数据
     */
    public void SendPCMAudioData(ByteBuffer data) {
        if (ilinklive != null) {
            ilinklive.sendAudioData(data);
        }
    }

    /**
     * 向IlinkLive发送RGBA视频数据
     */
    public void SendRGBAVideoData(ByteBuffer data, int width, int height, boolean hasAlpha, int rotateDegree) {
        if (ilinklive != null) {
            ilinklive.sendRGBAVideoData(data, width, height, hasAlpha, rotateDegree);
        }
    }
}
