/*
 * Connects a web page running in a WebView with a native live-streaming SDK and the host's live
 * controller. A JS call reaches JsBridge.invokeHandler, which looks up the function name in
 * methodIds and posts a Bundle holding "param" and "callbackid" to messageHandler; handleMessage
 * then calls the SDK, calls the host, or answers on its own. Each SDK completion callback returns
 * through sendCallback, which posts SEND_CALLBACK, so the reply script is built on the handler's
 * thread and run on the host activity's UI thread. Stream events from the SDK go to the host's
 * live controller, and image picking and cropping keep their state in the chooseCallbackId,
 * disableCrop and cropFilePath fields between activity results.
 */
package app.ilink.bridge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.webkit.JavascriptInterface;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.tencent.ilink.loguploaderins.IlinkloguploaderManager;
import com.tencent.ilink.loguploaderins.manager.IlinkLogUploaderIns;
import com.tencent.ilinklive.interfaces.IlinkLive;
import com.tencent.ilinklive.interfaces.IlinkliveInstance;
import com.tencent.mars.ilink.xlog.Log;
import com.tencent.wx.gamelive.JalneVelLive;

import app.ilink.live.task.CloseWebViewTask;
import live.task.PrepareRtmpPushTask;
import live.task.StartPublishTask;
import jalnevel.jsbridge.OverlayController;
import jalnevel.jsbridge.SetVisibilityTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor registers this instance only as the log uploader's callback. The
 * IlinkLive.Callback methods below fire only once some other code registers it with the live SDK.
 */
public final class IlinkLiveBridge implements IlinkLogUploaderIns.Callback, IlinkLive.Callback {

    /**
     * Inner, non-static instance, so each JS call reaches this bridge's own messageHandler. It is
     * the object meant to be exposed to the page.
     */
    public JsBridge jsBridge = new JsBridge();
    public Context context;
    /**
     * Stored by the chooseImage case so that later picker or crop results, and
     * returnEmptyLocalIds, can answer the same JS call. A second chooseImage overwrites it, so
     * only the latest pending request can be answered. It is 0 if chooseImage never ran.
     */
    public long chooseCallbackId;
    public String sourcePath;
    /**
     * Set by startCrop to the public Pictures path that names the crop output. On Q and later only
     * its file name is used, as the display name of a new media store row.
     */
    public String cropFilePath;
    /**
     * Read from the "disable_crop" key of the chooseImage param. It becomes false when the param
     * is missing, is not JSON, or lacks the key.
     */
    public boolean disableCrop = false;
    /**
     * Static and shared by every bridge instance; it maps JS function names to message codes. A
     * name that is absent gets an immediate err_code -1 reply instead of a posted message.
     */
    public static final Map<String, Integer> methodIds = new HashMap<>();

    static {
        methodIds.put("finderH5ExtTransfer", MessageType.H5_FINDER_H5_EXTTRANSFER);
        methodIds.put("finderH5Init", MessageType.H5_FINDER_H5_INIT);
        methodIds.put("finderH5PrepareLive", MessageType.H5_FINDER_LIVE_PREPARE);
        methodIds.put("finderH5CreateLive", MessageType.H5_FINDER_CREATE_LIVE);
        methodIds.put("finderH5CloseLive", MessageType.H5_FINDER_CLOSE_LIVE);
        methodIds.put("finderH5JoinLive", MessageType.H5_FINDER_JOIN_LIVE);
        methodIds.put("finderH5SetAnchorStatus", MessageType.H5_FINDER_SET_ANCHOR_STATUS);
        methodIds.put("finderH5CloseWebView", MessageType.H5_FINDER_CLOSEWEBVIEW);
        methodIds.put("finderH5HideWebView", MessageType.H5_FINDER_HIDEWEBVIEW);
        methodIds.put("log", MessageType.H5_LOG);
        methodIds.put("chooseImage", MessageType.H5_CHOOSE_IMAGE);
        methodIds.put("uploadMediaFile", MessageType.H5_UPLOAD_MEDIA_FILE);
        methodIds.put("getJsapiVersion", MessageType.H5_GETJSAPIVERSION);
        // the handler has no case for the three camera entries:
        methodIds.put("switchToHardwareCamera", MessageType.H5_SWITCHTO_HARDWARECAMERA);
        methodIds.put("switchToFrontCamera", MessageType.H5_SWITCHTO_FRONTCAMERA);
        methodIds.put("switchToBackCamera", MessageType.H5_SWITCHTO_BACKCAMERA);
        methodIds.put("sendAppRequest", MessageType.H5_SENDAPPREQUEST);
        methodIds.put("autoLogin", MessageType.H5_AUTOLOGIN);
        methodIds.put("requireAuthorize", MessageType.H5_REQUIREAUTHORIZE);
        methodIds.put("logout", MessageType.H5_LOGOUT);
    }

    /**
     * H5转发请求完成
     *
     * @param callbackId 回调id
     * @param param      回调数据
     */
    @Override
    public void onSendTransferRequestComplete(long callbackId, String param) {
        Log.i("IlinkLiveImpl", "onSendTransferRequestComplete");
        sendCallback(callbackId, param);
    }

    /**
     * H5初始化交互
     *
     * @param callbackId 回调id
     * @param param      回调数据
     */
    @Override
    public void onFinderInitComplete(long callbackId, String param) {
        Log.i("IlinkLiveImpl", "onFinderInit");
        sendCallback(callbackId, param);
    }

    /**
     * H5获取直播准备信息
     *
     * @param callbackId 回调id
     * @param param      回调数据
     */
    @Override
    public void onFinderLivePrepareComplete(long callbackId, String param) {
        Log.i("IlinkLiveImpl", "onFinderLivePrepare");
        sendCallback(callbackId, param);
    }

    /**
     * H5创建直播
     *
     * @param callbackId 回调id
     * @param param      回调数据
     */
    @Override
    public void onFinderCreateLiveComplete(long callbackId, String param) {
        Log.i("IlinkLiveImpl", "onFinderCreateLiveComplete");
        sendCallback(callbackId, param);
    }

    /**
     * H5关闭直播间
     *
     * @param callbackId 回调id
     * @param param      回调数据
     */
    @Override
    public void onFinderCloseLiveComplete(long callbackId, String param) {
        Log.i("IlinkLiveImpl", "onFinderCloseLiveComplete");
        sendCallback(callbackId, param);
    }

    /**
     * H5加入直播间
     *
     * @param callbackId 回调id
     * @param param      回调数据
     */
    @Override
    public void onFinderJoinLiveComplete(long callbackId, String param) {
        Log.i("IlinkLiveImpl", "onFinderJoinLiveComplete");
        sendCallback(callbackId, param);
    }

    /**
     * 设置主播状态
     *
     * @param callbackId 回调id
     * @param param      回调数据
     */
    @Override
    public void onFinderSetAnchorStatusComplete(long callbackId, String param) {
        Log.i("IlinkLiveImpl", "onFinderSetAnchorStatusComplete");
        sendCallback(callbackId, param);
    }

    /**
     * H5上传媒体文件
     *
     * @param callbackId 回调id
     * @param param      回调数据
     */
    @Override
    public void onUploadMediaFileComplete(long callbackId, String param) {
        Log.v("IlinkLiveImpl", "onUploadMediaFileComplete");
        sendCallback(callbackId, param);
    }

    /**
     * H5上传媒体文件进度
     *
     * @param callbackId 回调id
     */
    @Override
    public void onUploadMediaFileProgress(long callbackId, long current, long total) {
        Log.v("IlinkLiveImpl", "onUploadMediaFileProgress");
        // do nothing
    }

    /**
     * jsapi透传转发
     *
     * @param callbackId 回调id
     * @param param      回调数据
     */
    @Override
    public void onJsSendAppRequestComplete(long callbackId, String param) {
        sendCallback(callbackId, param);
    }

    /**
     * jsapi第三方app免登
     *
     * @param callbackId 回调id
     * @param params     回调数据
     */
    @Override
    public void onJsThirdAppLoginComplete(long callbackId, String params) {
        sendCallback(callbackId, params);
    }

    /**
     * jsapi logout
     *
     * @param callbackId 回调id
     * @param params     回调数据
     */
    @Override
    public void onJsLogoutComplete(long callbackId, String params) {
        sendCallback(callbackId, params);
    }

    /**
     * jsapi auto login
     *
     * @param callbackId 回调id
     * @param params     回调数据
     */
    @Override
    public void onJsAutoLoginComplete(long callbackId, String params) {
        sendCallback(callbackId, params);
    }

    /**
     * Values used as Message.what. H5_TEST, LOGIN_COMPLETE_EVENT and SEND_CALLBACK have no entry
     * in methodIds, so only native code can post them, never the page.
     */
    public static class MessageType {
        static final int H5_TEST = 0;
        static final int LOGIN_COMPLETE_EVENT = 1;
        static final int H5_FINDER_H5_EXTTRANSFER = 11;
        static final int H5_FINDER_H5_INIT = 12;
        static final int H5_FINDER_LIVE_PREPARE = 13;
        static final int H5_FINDER_CREATE_LIVE = 14;
        static final int H5_FINDER_CLOSE_LIVE = 15;
        static final int H5_FINDER_JOIN_LIVE = 16;
        static final int H5_FINDER_SET_ANCHOR_STATUS = 17;
        static final int H5_FINDER_CLOSEWEBVIEW = 18;
        static final int H5_FINDER_HIDEWEBVIEW = 19;
        static final int H5_LOG = 20;
        static final int H5_CHOOSE_IMAGE = 21;
        static final int H5_UPLOAD_MEDIA_FILE = 22;
        static final int H5_GETJSAPIVERSION = 23;
        static final int H5_SWITCHTO_HARDWARECAMERA = 24;
        static final int H5_SWITCHTO_FRONTCAMERA = 25;
        static final int H5_SWITCHTO_BACKCAMERA = 26;
        static final int H5_SENDAPPREQUEST = 27;
        static final int H5_AUTOLOGIN = 28;
        static final int H5_REQUIREAUTHORIZE = 29;
        static final int H5_LOGOUT = 30;
        static final int SEND_CALLBACK = 10;
    }

    /**
     * The handler uses the no-argument constructor, so it binds to the looper of the thread that
     * builds the bridge. Every case below runs there, one message at a time, in posting order.
     */
    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Only NullPointerException is caught. Examples are a message whose obj is not set, a
            // null SDK instance, or a null param string passed to JSONObject. The error is logged
            // and the JS call gets no reply. Other runtime exceptions, such as a failed cast, are
            // not caught here.
            try {
                Log.d("IlinkLiveImpl", "开始handleMessage");
                Bundle bundle = (Bundle) msg.obj;
                switch (msg.what) {
                    // Answers with a fixed JSON object. No JS name maps to code 0, so only native
                    // code can reach this case.
                    case MessageType.H5_TEST: {
                        Log.d("IlinkLiveImpl", "functionname:" + bundle.getString("functionname"));
                        Log.d("IlinkLiveImpl", "Callbackid:" + bundle.getInt("callbackid"));
                        sendCallback(bundle.getInt("callbackid"), "{\"key\":\"hello\"}");
                        break;

                    }
                    // Posted by both onAutoLoginComplete and onThirdAppLoginComplete. Only errcode
                    // travels in the bundle, so the result reaches LiveContext with 0 and an empty
                    // string, and no JS callback id is kept.
                    case MessageType.LOGIN_COMPLETE_EVENT: {
                        Log.d("IlinkLiveImpl", "Receive login complete:" + bundle.getInt("errcode"));
                        LiveContext.Holder.INSTANCE.onLoginComplete(bundle.getInt("errcode"), 0, "");
                        break;
                    }
                    // Each finder case passes the callback id and the raw param string to the SDK
                    // unchanged. The SDK answers through the matching on...Complete method above,
                    // which sends the reply with the same id.
                    case MessageType.H5_FINDER_H5_EXTTRANSFER: {
                        IlinkliveInstance.getInstance().ilinklive.sendTransferRequest(bundle.getLong("callbackid"), bundle.getString("param"));
                        break;
                    }
                    case MessageType.H5_FINDER_H5_INIT: {
                        IlinkliveInstance.getInstance().ilinklive.finderInit(bundle.getLong("callbackid"));
                        break;
                    }
                    case MessageType.H5_FINDER_LIVE_PREPARE: {
                        IlinkliveInstance.getInstance().ilinklive.finderLivePrepare(bundle.getLong("callbackid"), bundle.getString("param"));
                        break;
                    }
                    case MessageType.H5_FINDER_CREATE_LIVE: {
                        IlinkliveInstance.getInstance().ilinklive.finderCreateLive(bundle.getLong("callbackid"), bundle.getString("param"));
                        break;
                    }
                    // The host's local stream is stopped before the SDK is asked to close the live
                    // room. The SDK close call runs whether or not a host listener is set.
                    case MessageType.H5_FINDER_CLOSE_LIVE: {
                        LiveHostListener listener = LiveContext.Holder.INSTANCE.liveHostListener;
                        if (listener != null) {
                            // This cast requires the listener to be a
                            // JalneVelLive.IlinkLiveCallback. Any other implementation throws
                            // ClassCastException, which the handler's catch does not cover.
                            JalneVelLive.IlinkLiveCallback callback = (JalneVelLive.IlinkLiveCallback) listener;
                            Log.i("JalneVelLive", "IlinkLiveCallback: onPublishStop");
                            callback.gameLive.stopLive();
                            Log.i("JalneVelLive", "onPublishStop end");
                        }
                        IlinkliveInstance.getInstance().ilinklive.finderCloseLive(bundle.getLong("callbackid"), bundle.getString("param"));
                        break;
                    }
                    case MessageType.H5_FINDER_JOIN_LIVE: {
                        IlinkliveInstance.getInstance().ilinklive.finderJoinLive(bundle.getLong("callbackid"), bundle.getString("param"));
                        break;
                    }
                    case MessageType.H5_FINDER_SET_ANCHOR_STATUS: {
                        IlinkliveInstance.getInstance().ilinklive.finderSetAnchorStatus(bundle.getLong("callbackid"), bundle.getString("param"));
                        break;
                    }
                    // No reply is sent to the page. CloseWebViewTask runs 200 ms later through a
                    // new Handler on this same looper, not at once.
                    case MessageType.H5_FINDER_CLOSEWEBVIEW: {
                        Log.w("IlinkLiveImpl", "h5 require to close webview");
                        LiveHostListener listener = LiveContext.Holder.INSTANCE.liveHostListener;
                        if (listener != null) {
                            JalneVelLive.IlinkLiveCallback callback = (JalneVelLive.IlinkLiveCallback) listener;
                            Log.i("JalneVelLive", "IlinkLiveCallback: onRequestCloseWebView");
                            new Handler().postDelayed(new CloseWebViewTask(callback), 200L);
                        }
                        break;
                    }
                    // The controller's context must be an Activity, because the visibility change
                    // is sent to that activity's UI thread. Nothing happens when no controller
                    // view exists.
                    case MessageType.H5_FINDER_HIDEWEBVIEW: {
                        Log.w("IlinkLiveImpl", "h5 require to hide webview");
                        LiveHostListener listener = LiveContext.Holder.INSTANCE.liveHostListener;
                        if (listener != null) {
                            JalneVelLive.IlinkLiveCallback callback = (JalneVelLive.IlinkLiveCallback) listener;
                            Log.i("JalneVelLive", "IlinkLiveCallback: onRequestHideWebView");
                            if (callback.gameLive.mLiveControllerView != null) {
                                OverlayController controller = callback.gameLive.mLiveControllerView;
                                ((Activity) controller.context).runOnUiThread(new SetVisibilityTask(controller, false));
                            }
                        }
                        break;
                    }
                    // The param must be JSON with "level" and "msg". Any level other than the four
                    // named ones logs as verbose. Bad JSON or a missing key is printed and
                    // dropped, and this call never sends a JS reply.
                    case MessageType.H5_LOG: {
                        String params = bundle.getString("param");
                        try {
                            JSONObject jsonObject = new JSONObject(params);
                            String level = jsonObject.getString("level");
                            switch (level) {
                                case "info":
                                    Log.i("H5", jsonObject.getString("msg"));
                                    break;
                                case "debug":
                                    Log.d("H5", jsonObject.getString("msg"));
                                    break;
                                case "error":
                                    Log.e("H5", jsonObject.getString("msg"));
                                    break;
                                case "warn":
                                    Log.w("H5", jsonObject.getString("msg"));
                                    break;
                                default:
                                    Log.v("H5", jsonObject.getString("msg"));
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    // The id is kept in a field, not the bundle, because the answer arrives later
                    // through an activity result.
                    case MessageType.H5_CHOOSE_IMAGE: {
                        chooseCallbackId = bundle.getLong("callbackid");
                        try {
                            String params = bundle.getString("param");
                            JSONObject jsonObject = new JSONObject(params);
                            disableCrop = jsonObject.getBoolean("disable_crop");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            disableCrop = false;
                        }
                        // Permission is checked when cropping is disabled or the SDK level is
                        // below Q (29). For example, a Q device with disable_crop false opens the
                        // picker at once, while the same device with disable_crop true must first
                        // hold WRITE_EXTERNAL_STORAGE.
                        if (disableCrop || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            if (ContextCompat.checkSelfPermission(LiveContext.Holder.INSTANCE.hostContext, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                                Intent intent = new Intent(Intent.ACTION_PICK,
                                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                intent.setType("image/*");
                                LiveContext.Holder.INSTANCE.startActivityForResult(intent, JalneVelLive.REQUEST_PICK_IMAGE);
                            } else {
                                // Without the permission, the host asks for it under
                                // REQUEST_STORAGE_PERMISSION. The picker is not opened on this
                                // path and no reply is sent, so the JS call stays pending.
                                String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};
                                LiveHostListener listener = LiveContext.Holder.INSTANCE.liveHostListener;
                                if (listener != null) {
                                    JalneVelLive.IlinkLiveCallback callback = (JalneVelLive.IlinkLiveCallback) listener;
                                    Log.i("JalneVelLive", "IlinkLiveCallback: onRequestPermission");
                                    callback.gameLive.requestPermissions(permissions[0], JalneVelLive.REQUEST_STORAGE_PERMISSION);
                                }
                            }
                        } else {
                            Intent intent = new Intent(Intent.ACTION_PICK,
                                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("image/*");
                            LiveContext.Holder.INSTANCE.startActivityForResult(intent, JalneVelLive.REQUEST_PICK_IMAGE);
                        }
                        break;
                    }
                    // The "localId" value must be longer than the prefix that is cut off. A
                    // shorter string makes substring throw IndexOutOfBoundsException. That error
                    // and bad JSON both produce a reply with err_msg "get filepath err" and an
                    // empty mediaUrl.
                    case MessageType.H5_UPLOAD_MEDIA_FILE: {
                        try {
                            String params = bundle.getString("param");
                            JSONObject jsonObject = new JSONObject(params);
                            String localpath = jsonObject.getString("localId");
                            // strip the fixed-length scheme prefix of the local id
                            localpath = localpath.substring(22);
                            Log.d("IlinkLiveImpl", "upload file path: " + localpath);
                            IlinkliveInstance.getInstance().ilinklive.uploadMediaFile(bundle.getLong("callbackid"), localpath);
                        } catch (JSONException | IndexOutOfBoundsException e) {
                            e.printStackTrace();
                            long callbackId = bundle.getLong("callbackid");
                            JSONObject errorObject = new JSONObject();
                            try {
                                errorObject.put("err_msg", "get filepath err");
                                errorObject.put("mediaUrl", "");
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            sendCallback(callbackId, errorObject.toString());
                        }
                        break;
                    }
                    // Answered here without calling the SDK. It builds the same script as
                    // SEND_CALLBACK, but with a fixed {"version":2} object.
                    case MessageType.H5_GETJSAPIVERSION: {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("version", 2);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        LiveContext liveContext = LiveContext.Holder.INSTANCE;
                        // The reply is placed into the script as a raw JS expression, so it must
                        // be a valid literal. For example, id 5 and {"version":2} give
                        // invokeCallbackHandler(5, {"version":2}). The typeof guard turns the
                        // script into a no-op when the page has no bridge object.
                        String script = String.format("typeof WeixinJSBridge !== 'undefined' && WeixinJSBridge.invokeCallbackHandler(%d, %s)",
                                bundle.getLong("callbackid"), jsonObject.toString());
                        // With no WebView the reply is dropped without any log. The hostContext
                        // must be an Activity to reach its UI thread.
                        if (liveContext.webView != null) {
                            ((Activity) liveContext.hostContext).runOnUiThread(new JsEvaluateRunnable(liveContext, script));
                        }
                        break;
                    }
                    case MessageType.H5_SENDAPPREQUEST: {
                        IlinkliveInstance.getInstance().ilinklive.jsSendAppRequest(bundle.getLong("callbackid"), bundle.getString("param"));
                        break;
                    }
                    case MessageType.H5_AUTOLOGIN: {
                        IlinkliveInstance.getInstance().ilinklive.jsAutoLogin(bundle.getLong("callbackid"));
                        break;
                    }
                    case MessageType.H5_LOGOUT: {
                        IlinkliveInstance.getInstance().ilinklive.jsLogout(bundle.getLong("callbackid"));
                        break;
                    }
                    // Authorization is handed to LiveContext, not the SDK. Any answer for this id
                    // depends on that code calling back.
                    case MessageType.H5_REQUIREAUTHORIZE: {
                        LiveContext.Holder.INSTANCE.requestAuthorize(bundle.getLong("callbackid"));
                        break;
                    }
                    // Every reply sent through sendCallback ends here, so script evaluation always
                    // starts on the handler's thread and then moves to the UI thread. Replies keep
                    // the order in which they were posted.
                    case MessageType.SEND_CALLBACK: {
                        LiveContext liveContext = LiveContext.Holder.INSTANCE;
                        String script = String.format("typeof WeixinJSBridge !== 'undefined' && WeixinJSBridge.invokeCallbackHandler(%d, %s)",
                                bundle.getLong("callbackid"), bundle.getString("param"));
                        if (liveContext.webView != null) {
                            ((Activity) liveContext.hostContext).runOnUiThread(new JsEvaluateRunnable(liveContext, script));
                        }
                        break;
                    }
                    // Reached by codes that methodIds maps but no case handles. The JS call then
                    // gets no reply.
                    default: {
                        Log.e("IlinkLiveImpl", "unknown msg");
                        break;
                    }
                }
            } catch (NullPointerException e) {
                Log.e("IlinkLiveImpl", "Exception: " + e.toString());
            }
        }

    };

    /**
     * Posts instead of evaluating directly, so SDK callback threads and the JS bridge thread can
     * call it. The reply is queued behind any messages already waiting on messageHandler.
     */
    public void sendCallback(long callbackId, String param) {
        Message msg = new Message();
        msg.what = MessageType.SEND_CALLBACK;
        Bundle bundle = new Bundle();
        bundle.putLong("callbackid", callbackId);
        bundle.putString("param", param);
        msg.obj = bundle;
        messageHandler.sendMessage(msg);
    }

    /**
     * 注入到WebView中的事件桥
     */
    public class JsBridge {

        /**
         * JS调用执行的方法
         */
        @JavascriptInterface
        public void invokeHandler(String functionName, String params, long callbackId) {

            // The WebView calls @JavascriptInterface methods on its own background thread, not the
            // main thread. That is why the work is posted to messageHandler. Full params are
            // logged here through the platform log, not the SDK logger.
            android.util.Log.d("IlinkLiveImpl", "invokeHandler: " + functionName + ", para: " + params + ", callbackid: " + callbackId);
            if (methodIds.containsKey(functionName)) {
                Message msg = new Message();
                // The containsKey check above ensures that get returns a non-null Integer.
                // Unboxing it therefore cannot throw.
                msg.what = methodIds.get(functionName);
                Bundle bundle = new Bundle();
                bundle.putString("param", params);
                bundle.putLong("callbackid", callbackId);
                msg.obj = bundle;
                messageHandler.sendMessage(msg);
            } else {
                // A name that is not supported is answered at once with err_code -1 and the name
                // in err_msg. The reply still passes through the handler like every other reply.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("err_code", -1);
                    jsonObject.put("err_msg", "Not supported this function yet:" + functionName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sendCallback(callbackId, jsonObject.toString());
            }
        }

    }

    /**
     * The log uploader callback is registered before the context is stored. A log event that
     * arrives during construction could therefore see context still null.
     */
    public IlinkLiveBridge(Context context) {
        IlinkloguploaderManager.INSTANCE.createIlinkloguploaderInterfaceManager().getIlinkLogUploaderIns().setCallback(this);
        this.context = context;
    }

    /**
     * Answers the pending chooseImage with {"localIds":[]}, the empty form of its result.
     * startCrop uses it when preparing the crop fails. It targets whatever chooseCallbackId was
     * stored last.
     */
    public final void returnEmptyLocalIds() {
        JSONObject jsonObject = new JSONObject();
        JSONArray localIds = new JSONArray();
        try {
            jsonObject.put("localIds", localIds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendCallback(chooseCallbackId, jsonObject.toString());
    }

    /**
     * Moves a file: it copies in 1 KB chunks, and both streams close before the source is deleted.
     * It returns false only when the source is missing. An IOException propagates and leaves the
     * source in place, and the result of delete is ignored.
     */
    public boolean copyFile(String oldPath, String newPath) throws IOException {
        File old = new File(oldPath);
        Log.i("IlinkLiveImpl", "going to copy file old: " + oldPath + ", new:" + newPath);
        if (!old.exists()) {
            Log.e("IlinkLiveImpl", "old file not exit: " + oldPath);
            return false;
        }

        try (InputStream is = new FileInputStream(oldPath);
             FileOutputStream fos = new FileOutputStream(newPath)) {
            byte[] buffer = new byte[1024];
            int byteread = 0;
            while ((byteread = is.read(buffer)) != -1) {
                fos.write(buffer, 0, byteread);
            }
        }
        old.delete();
        return true;
    }

    /**
     * Copies an image by finding it in the media store by display name, not by path. If more than
     * one row has that name, the last row read wins. When remove is true, every row with that name
     * and the file at oldPath are deleted.
     */
    public boolean copyFromMediaStore(String oldPath, String newPath, boolean remove) throws IOException {
        // The name is the last path segment; for example, "/a/b/img.jpg" gives "img.jpg". A path
        // with no slash leaves filename null, which is then used as the query argument.
        int index = oldPath.lastIndexOf("/");
        String filename = null;
        if (index != -1) {
            filename = oldPath.substring(index + 1);
        }

        Log.d("IlinkLiveImpl", "filename:" + filename + "   oldPath: " + oldPath);
        Uri externaluri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] columns = new String[]{android.provider.MediaStore.Images.Media._ID};
        String selection = android.provider.MediaStore.Images.ImageColumns.DISPLAY_NAME + "= ?";
        String[] args = new String[]{filename};
        Cursor cursor = LiveContext.Holder.INSTANCE.hostContext.getContentResolver().query(externaluri, columns, selection, args, null);

        if (cursor != null) {
            int cidx = cursor.getColumnIndexOrThrow(android.provider.MediaStore.Images.Media._ID);
            Uri contentUri = null;
            // Each row overwrites contentUri, so only the id of the final matching row is used.
            while (cursor.moveToNext()) {
                Log.d("IlinkLiveImpl", "corsor move to next");
                long id = cursor.getLong(cidx);
                contentUri = ContentUris.withAppendedId(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            }
            cursor.close();
            if (contentUri != null) {
                Log.i("IlinkLiveImpl", "uri:" + contentUri);
                byte[] buffer = new byte[1024];
                int byteread = 0;
                int size = 0;
                // The resolver stream lets the copy read through the media store instead of
                // opening oldPath directly. size counts only the bytes written, for logging.
                try (InputStream is = LiveContext.Holder.INSTANCE.hostContext.getContentResolver().openInputStream(contentUri);
                     FileOutputStream fos = new FileOutputStream(newPath)) {
                    while ((byteread = is.read(buffer)) != -1) {
                        size += byteread;
                        fos.write(buffer, 0, byteread);
                    }
                }
                if (remove) {
                    Log.i("IlinkLiveImpl", "going to delete old file!");
                    // "_display_name" is the column behind DISPLAY_NAME. This delete therefore
                    // removes every image row with that name, not only the row that was copied.
                    String deleteSelection = "_display_name = ?";
                    String[] selectionArgs = {filename};
                    LiveContext.Holder.INSTANCE.hostContext.getContentResolver().delete(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, deleteSelection, selectionArgs);
                    File old = new File(oldPath);
                    old.delete();
                }
                Log.i("IlinkLiveImpl", "finish copy file old: " + oldPath + ", new:" + newPath + ", size:" + size);
                return true;
            }
            Log.e("IlinkLiveImpl", "contentUri not found: " + oldPath);
            return false;
        }
        Log.e("IlinkLiveImpl", "cursor not found match: " + oldPath);
        return false;

    }

    /**
     * Only URIs that start with that exact provider prefix are copied, into a new file under
     * public Pictures. A URI for the copy is returned, and every other URI comes back unchanged.
     * On N and later the host must declare a FileProvider with authority packageName +
     * ".ilink.fileprovider", or getUriForFile throws IllegalArgumentException.
     */
    public Uri resolveGooglePhotoUri(Uri imageuri) throws IOException {
        String imagePath = imageuri.toString();
        if (imagePath.startsWith("content://com.google.android.apps.photos.contentprovider")) {
            Log.i("IlinkLiveImpl", "chose from google photo:" + imagePath);

            String path = createPicturePath();
            byte[] buffer = new byte[1024];
            int byteread = 0;
            int size = 0;
            try (InputStream is = LiveContext.Holder.INSTANCE.hostContext.getContentResolver().openInputStream(imageuri);
                 FileOutputStream fos = new FileOutputStream(path)) {
                while ((byteread = is.read(buffer)) != -1) {
                    size += byteread;
                    fos.write(buffer, 0, byteread);
                }
            }
            Log.i("IlinkLiveImpl", "finish copy file: " + imagePath + ", new:" + path + ", size:" + size);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageuri = FileProvider.getUriForFile(LiveContext.Holder.INSTANCE.hostContext, LiveContext.Holder.INSTANCE.hostContext.getPackageName() + ".ilink.fileprovider", new File(path));
            } else {
                imageuri = Uri.fromFile(new File(path));
            }
        }
        return imageuri;
    }

    /**
     * Starts the system crop activity for the chosen image. Its result returns under
     * REQUEST_CROP_IMAGE and is handled elsewhere. An IOException while resolving or copying the
     * source answers the pending chooseImage with empty localIds.
     */
    public void startCrop(Uri imageuri) {
        Uri destinationUri;
        // These values serve as both the aspect ratio and the output size. 768:1024 reduces to
        // 3:4, and the output asked for is 768×1024 pixels.
        int ASPECT_X = 768;
        int ASPECT_Y = 1024;
        try {
            imageuri = resolveGooglePhotoUri(imageuri);
            cropFilePath = createPicturePath();
            // On Q and later the output is a new media store JPEG row named after cropFilePath's
            // file name. The crop then writes to that content URI, not to cropFilePath. Below Q it
            // writes to a file URI of cropFilePath.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                int index = cropFilePath.lastIndexOf("/");
                String filename = null;
                if (index != -1) {
                    filename = cropFilePath.substring(index + 1);
                }
                ContentValues contentValues = new ContentValues();
                contentValues.put(android.provider.MediaStore.Images.ImageColumns.DISPLAY_NAME, filename);
                contentValues.put(android.provider.MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
                destinationUri = LiveContext.Holder.INSTANCE.hostContext.getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            } else {
                destinationUri = Uri.fromFile(new File(cropFilePath));
            }

            Intent intent = new Intent("com.android.camera.action.CROP");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // setFlags replaces any existing flags with write access, and addFlags then adds
                // read access. The crop activity therefore gets both on N and later.
                intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            Log.i("IlinkLiveImpl", "crop to save: " + cropFilePath);

            intent.setDataAndType(imageuri, "image/*");
            intent.putExtra("aspectX", ASPECT_X);
            intent.putExtra("aspectY", ASPECT_Y);
            intent.putExtra("outputX", ASPECT_X);
            intent.putExtra("outputY", ASPECT_Y);
            intent.putExtra("scale", true);
            // "return-data" is false, so the result is not returned as a bitmap in the intent. The
            // cropped image is only written to EXTRA_OUTPUT.
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, destinationUri);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", false);

            LiveContext.Holder.INSTANCE.startActivityForResult(intent, JalneVelLive.REQUEST_CROP_IMAGE);
        } catch (IOException e) {
            e.printStackTrace();
            returnEmptyLocalIds();
        }
    }

    /**
     * The name comes from a timestamp down to milliseconds, with parts joined by underscores. Two
     * calls in the same millisecond return the same path. The Pictures directory is not created
     * here.
     */
    public final String createPicturePath() {
        String timeStamp = new SimpleDateFormat("yyyy_MM_dd_hh_mm_ss_SSS").format(new Date());
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + timeStamp + ".jpg";
    }

    /**
     * Builds a path under LiveContext's tempPicDir in a "tmppic" subfolder, creating the folder
     * when it is missing. The result of mkdirs is ignored, so the returned path can point into a
     * folder that does not exist.
     */
    public final String createTempPicPath() {
        String dir = LiveContext.Holder.INSTANCE.tempPicDir;
        String timeStamp = new SimpleDateFormat("yyyy_MM_dd_hh_mm_ss_SSS").format(new Date());
        File tmpDirFile = new File(dir, "tmppic");
        if (!tmpDirFile.exists()) {
            tmpDirFile.mkdirs();
        }
        return tmpDirFile.toString() + File.separator + timeStamp + ".jpg";
    }

    /**
     * 自动登录结果，转到主线程处理
     *
     * @param errcode 错误码
     */
    @Override
    public void onAutoLoginComplete(long callbackId, int errcode) {
        // The callbackId is dropped; only errcode is posted, so the result reaches LiveContext and
        // not a JS callback. onThirdAppLoginComplete below does the same.
        Message msg = new Message();
        msg.what = MessageType.LOGIN_COMPLETE_EVENT;
        Bundle bundle = new Bundle();
        bundle.putInt("errcode", errcode);
        msg.obj = bundle;
        messageHandler.sendMessage(msg);
    }

    /**
     * 第三方app免登结果，转到主线程处理
     *
     * @param callbackId 回调id
     * @param errcode    错误码
     */
    @Override
    public void onThirdAppLoginComplete(long callbackId, int errcode) {
        Message msg = new Message();
        msg.what = MessageType.LOGIN_COMPLETE_EVENT;
        Bundle bundle = new Bundle();
        bundle.putInt("errcode", errcode);
        msg.obj = bundle;
        messageHandler.sendMessage(msg);
    }

    /**
     * 请求上报log文件
     */
    @Override
    public void onRequestUploadLogfilesEvent(byte[] params) {
        Log.i("IlinkLiveImpl", "onRequestUploadLogfilesEvent");
        // The SDK's params are handed to the uploader unchanged. The upload result returns through
        // onUploadLogCompleteEvent.
        IlinkloguploaderManager.INSTANCE.getIlinkloguploaderInterfaceManager().getIlinkLogUploaderIns().startUploadLog(params);
    }

    /**
     * 上报log文件后的结果
     *
     * @param errcode 错误码
     */
    @Override
    public void onUploadLogCompleteEvent(int errcode) {
        // Sends {"type":"uploadLogStatus","code":errcode} to the page through the host's invokeJs.
        // This runs directly, not through messageHandler. Nothing is sent when there is no
        // listener.
        Log.i("IlinkLiveImpl", "onUploadLogCompleteEvent errcode:" + errcode);
        LiveHostListener listener = LiveContext.Holder.INSTANCE.liveHostListener;
        if (listener != null) {
            JalneVelLive.IlinkLiveCallback callback = (JalneVelLive.IlinkLiveCallback) listener;
            Log.i("JalneVelLive", "IlinkLiveCallback: onUploadLogComplete");
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("type", "uploadLogStatus");
                jsonObject.put("code", errcode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callback.gameLive.invokeJs(jsonObject.toString());
        }
    }

    /**
     * 推流地址更新
     */
    @Override
    public void onRtmpUrlUpdateEvent(String params) {
        Log.v("IlinkLiveImpl", "onRtmpUrlUpdateEvent:" + params);
        LiveHostListener listener = LiveContext.Holder.INSTANCE.liveHostListener;
        if (listener != null) {
            JalneVelLive.IlinkLiveCallback callback = (JalneVelLive.IlinkLiveCallback) listener;
            Log.i("JalneVelLive", "IlinkLiveCallback: onLiveRtmpUrlUpdate: rtmpurl: " + params);
            // A URL update that arrives while the state is STARTING or LIVING is ignored here.
            // Otherwise PrepareRtmpPushTask runs on the host activity's UI thread, so mContext
            // must be an Activity.
            if (callback.gameLive.mState != JalneVelLive.LiveState.LIVE_STATE_STARTING
                    && callback.gameLive.mState != JalneVelLive.LiveState.LIVE_STATE_LIVING) {
                ((Activity) callback.gameLive.mContext).runOnUiThread(new PrepareRtmpPushTask(callback, params));
            }
        }
    }

    /**
     * 直播开始，未在开播或直播中时在主线程开始推流
     */
    @Override
    public void onLiveStartEvent() {
        Log.v("IlinkLiveImpl", "onOnLiveStartEvent");
        LiveHostListener listener = LiveContext.Holder.INSTANCE.liveHostListener;
        if (listener != null) {
            JalneVelLive.IlinkLiveCallback callback = (JalneVelLive.IlinkLiveCallback) listener;
            Log.i("JalneVelLive", "IlinkLiveCallback: onLiveStart");
            // Uses the same state guard as the URL update. A start event while already starting or
            // live does not start a second publish.
            if (callback.gameLive.mState != JalneVelLive.LiveState.LIVE_STATE_STARTING
                    && callback.gameLive.mState != JalneVelLive.LiveState.LIVE_STATE_LIVING) {
                ((Activity) callback.gameLive.mContext).runOnUiThread(new StartPublishTask(callback));
            }
        }
    }

    /**
     * 直播停止，仅记录日志
     */
    @Override
    public void onLiveStopEvent() {
        Log.v("IlinkLiveImpl", "onOnLiveStopEvent");
        LiveHostListener listener = LiveContext.Holder.INSTANCE.liveHostListener;
        if (listener != null) {
            JalneVelLive.IlinkLiveCallback callback = (JalneVelLive.IlinkLiveCallback) listener;
            Log.i("JalneVelLive", "IlinkLiveCallback: onLiveStop");
        }
    }

    /**
     * 推流状态通知，状态为0时让编码器出关键帧并累计重连次数
     */
    @Override
    public void onRtmpStateNotifyEvent(int result) {
        // Each zero result asks for a key frame and adds 1 to mReconnectCount.
        // onRtmpReportDataEvent sets the count back to 0 while live. For example, three zeros with
        // no report between them leave it at 3.
        Log.i("IlinkLiveImpl", "onRtmpStateNotifyEvent events:" + result);
        LiveHostListener listener = LiveContext.Holder.INSTANCE.liveHostListener;
        if (listener != null) {
            JalneVelLive.IlinkLiveCallback callback = (JalneVelLive.IlinkLiveCallback) listener;
            if (callback.gameLive.mVideoEncoder != null && result == 0) {
                callback.gameLive.mVideoEncoder.requestKeyFrame(true);
                callback.gameLive.mReconnectCount++;
            }
        }
    }

    /**
     * 编码器码率变化
     */
    @Override
    public void onVideoBitrateAdjustEvent(int bitrate) {
        Log.i("IlinkLiveImpl", "onVideoBitrateAdjustEvent bitrate:" + bitrate);
        LiveHostListener listener = LiveContext.Holder.INSTANCE.liveHostListener;
        if (listener != null) {
            JalneVelLive.IlinkLiveCallback callback = (JalneVelLive.IlinkLiveCallback) listener;
            // The SDK's bitrate goes to the encoder unchanged. Without an encoder the event is
            // only logged.
            if (callback.gameLive.mVideoEncoder != null) {
                callback.gameLive.mVideoEncoder.adjustBitrate(bitrate);
            }
        }
    }

    /**
     * 编码参数调整，force_keyframe为true时让编码器出关键帧
     */
    @Override
    public void onVideoEncodeAdjustEvent(byte[] params) {
        Log.i("IlinkLiveImpl", "onVideoEncodeAdjustEvent");
        // The bytes are decoded with the platform default charset, which is UTF-8 on Android. A
        // missing "force_keyframe" key throws JSONException, which is printed, and no key frame is
        // requested.
        String data = new String(params);
        LiveHostListener listener = LiveContext.Holder.INSTANCE.liveHostListener;
        if (listener != null) {
            JalneVelLive.IlinkLiveCallback callback = (JalneVelLive.IlinkLiveCallback) listener;
            Log.i("JalneVelLive", "==onVideoEncodeAdjustEvent: " + data);
            try {
                if (new JSONObject(data).getBoolean("force_keyframe") && callback.gameLive.mVideoEncoder != null) {
                    callback.gameLive.mVideoEncoder.requestKeyFrame(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rtmp推流数据上报，直播中时转给H5
     */
    @Override
    public void onRtmpReportDataEvent(byte[] params) {

        Log.i("IlinkLiveImpl", "onRtmpReportDataEvent");
        String data = new String(params);
        LiveHostListener listener = LiveContext.Holder.INSTANCE.liveHostListener;
        if (listener != null) {
            JalneVelLive.IlinkLiveCallback callback = (JalneVelLive.IlinkLiveCallback) listener;
            // Reports are forwarded only in the LIVING state. The SDK's JSON gains "type" and
            // "mute" keys, which replace any keys already using those names. A successful forward
            // resets mReconnectCount, while bad JSON drops the report and keeps the count.
            if (callback.gameLive.mState == JalneVelLive.LiveState.LIVE_STATE_LIVING) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    jsonObject.put("type", "stream_info");
                    jsonObject.put("mute", callback.gameLive.mIsMute);
                    Log.i("JalneVelLive", "onRtmpReportDataEvent: " + jsonObject.toString());
                    callback.gameLive.invokeJs(jsonObject.toString());
                    callback.gameLive.mReconnectCount = 0;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends a fixed authorization_expired event to the page through invokeJs. It is called
     * directly, without passing through messageHandler like the request replies do.
     */
    @Override
    public void onAuthorizationExpiredEvent() {
        LiveHostListener listener = LiveContext.Holder.INSTANCE.liveHostListener;
        if (listener != null) {
            ((JalneVelLive.IlinkLiveCallback) listener).gameLive.invokeJs("{\"type\":\"authorization_expired\"}");
        }
    }
}
