package com.tencent.ilinklive.interfaces;

import java.nio.ByteBuffer;
import java.util.HashMap;

public class IlinkliveInstance {
    public final static String TAG = "IlinkLiveInstance";

    // 单例静态内部方法
    public static class SingletonLoader {
        public static IlinkliveInstance singletonStatic = new IlinkliveInstance();
    }

    private IlinkliveInstance() {
    }

    public static IlinkliveInstance getInstance() {
        return SingletonLoader.singletonStatic;
    }

    public IlinkLive ilinklive = null;
    public String ilinkAppid = "";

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
            AddIlinkLiveCallback(mCallbacks.values().iterator().next());
        }
    }

    public void UninitIlinkLive() {
        if (ilinklive != null) {
            ilinklive.unInit();
            ilinklive.onDestroy();
            ilinkAppid = "";
            ilinklive = null;
        }

        mCallbacks.clear();
    }

    public void AddIlinkLiveCallback(IlinkLive.Callback callback) {
        if (mCallbacks != null) {
            mCallbacks.put(callback.getClass().getName(), callback);
        }
        if (ilinklive == null) {
            return;
        }
// 监听IlinkLive SDK的接口回调，分发给所有已注册的回调
        ilinklive.setCallback(new IlinkLive.Callback() {
            @Override
            public void onAuthorizationExpiredEvent() {
                for (IlinkLive.Callback callback : mCallbacks.values()) {
                    callback.onAuthorizationExpiredEvent();
                }
            }

            @Override
            public void onAutoLoginComplete(long code, int i) {
                for (IlinkLive.Callback callback : mCallbacks.values()) {
                    callback.onAutoLoginComplete(code, i);
                }
            }

            @Override
            public void onFinderCloseLiveComplete(long i, String s) {
                for (IlinkLive.Callback callback : mCallbacks.values()) {
                    callback.onFinderCloseLiveComplete(i, s);
                }
            }

            @Override
            public void onFinderCreateLiveComplete(long i, String s) {
                for (IlinkLive.Callback callback : mCallbacks.values()) {
                    callback.onFinderCreateLiveComplete(i, s);
                }
            }

            @Override
            public void onFinderInitComplete(long i, String s) {
                for (IlinkLive.Callback callback : mCallbacks.values()) {
                    callback.onFinderInitComplete(i, s);
                }
            }

            @Override
            public void onFinderJoinLiveComplete(long i, String s) {
                for (IlinkLive.Callback callback : mCallbacks.values()) {
                    callback.onFinderJoinLiveComplete(i, s);
                }
            }

            @Override
            public void onFinderLivePrepareComplete(long i, String s) {
                for (IlinkLive.Callback callback : mCallbacks.values()) {
                    callback.onFinderLivePrepareComplete(i, s);
                }
            }

            @Override
            public void onFinderSetAnchorStatusComplete(long i, String s) {
                for (IlinkLive.Callback callback : mCallbacks.values()) {
                    callback.onFinderSetAnchorStatusComplete(i, s);
                }
            }

            @Override
            public void onJsAutoLoginComplete(long i, String s) {
                for (IlinkLive.Callback callback : mCallbacks.values()) {
                    callback.onJsAutoLoginComplete(i, s);
                }
            }

            @Override
            public void onJsLogoutComplete(long i, String s) {
                for (IlinkLive.Callback callback : mCallbacks.values()) {
                    callback.onJsLogoutComplete(i, s);
                }
            }

            @Override
            public void onJsSendAppRequestComplete(long i, String s) {
                for (IlinkLive.Callback callback : mCallbacks.values()) {
                    callback.onJsSendAppRequestComplete(i, s);
                }
            }

            @Override
            public void onJsThirdAppLoginComplete(long i, String s) {
                for (IlinkLive.Callback callback : mCallbacks.values()) {
                    callback.onJsThirdAppLoginComplete(i, s);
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
            public void onRequestUploadLogfilesEvent(byte[] bytes) {
                for (IlinkLive.Callback callback : mCallbacks.values()) {
                    callback.onRequestUploadLogfilesEvent(bytes);
                }
            }

            @Override
            public void onRtmpReportDataEvent(byte[] bytes) {
                for (IlinkLive.Callback callback : mCallbacks.values()) {
                    callback.onRtmpReportDataEvent(bytes);
                }
            }

            @Override
            public void onRtmpStateNotifyEvent(int i) {
                for (IlinkLive.Callback callback : mCallbacks.values()) {
                    callback.onRtmpStateNotifyEvent(i);
                }
            }

            @Override
            public void onRtmpUrlUpdateEvent(String s) {
                for (IlinkLive.Callback callback : mCallbacks.values()) {
                    callback.onRtmpUrlUpdateEvent(s);
                }
            }

            @Override
            public void onSendTransferRequestComplete(long i, String s) {
                for (IlinkLive.Callback callback : mCallbacks.values()) {
                    callback.onSendTransferRequestComplete(i, s);
                }
            }

            @Override
            public void onThirdAppLoginComplete(long i, int i2) {
                for (IlinkLive.Callback callback : mCallbacks.values()) {
                    callback.onThirdAppLoginComplete(i, i2);
                }
            }

            @Override
            public void onUploadMediaFileComplete(long i, String s) {
                for (IlinkLive.Callback callback : mCallbacks.values()) {
                    callback.onUploadMediaFileComplete(i, s);
                }
            }

            @Override
            public void onUploadMediaFileProgress(long i, long i2, long i3) {
                for (IlinkLive.Callback callback : mCallbacks.values()) {
                    callback.onUploadMediaFileProgress(i, i2, i3);
                }
            }

            @Override
            public void onVideoBitrateAdjustEvent(int i) {
                for (IlinkLive.Callback callback : mCallbacks.values()) {
                    callback.onVideoBitrateAdjustEvent(i);
                }
            }

            @Override
            public void onVideoEncodeAdjustEvent(byte[] bytes) {
                for (IlinkLive.Callback callback : mCallbacks.values()) {
                    callback.onVideoEncodeAdjustEvent(bytes);
                }
            }
        });
    }

    @Deprecated
    public void SetIlinkLiveCallback(IlinkLive.Callback callback) {
// 监听IlinkLive SDK的接口回调
        ilinklive.setCallback(callback);
    }

    public void RemoveCallback(IlinkLive.Callback callback) {
        if (callback != null && mCallbacks.get(callback.getClass().getName()) == callback) {
            mCallbacks.remove(callback.getClass().getName());
        }
    }

    public HashMap<String, IlinkLive.Callback> getmCallbacks() {
        return mCallbacks;
    }

    /**
     * 向IlinkLive发送H.264编码数据
     *
     * @param reportData H.264数据
     */
    public void SendH264VideoData(ByteBuffer reportData, boolean isKeyFrame, long frameIndex) {
        if (ilinklive != null) {
            ilinklive.sendH264VideoData(reportData, isKeyFrame, frameIndex);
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
    public void SendRGBAVideoData(ByteBuffer reportData, int datalen, int width, boolean isLandScape, int height) {
        if (ilinklive != null) {
            ilinklive.sendRGBAVideoData(reportData, datalen, width, isLandScape, height);
        }
    }
}
