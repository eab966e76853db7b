/*
 * Shares content from a game call: call parses the JSON parameters into the fields, then hands
 * picture and mini-program shares to MSDKUtil, or builds a QQ or WeChat web-page share itself, and
 * reports a result through callback. The fields written in call are read later by sendToQQ and
 * sendToWeixin, so call must run first, and each call overwrites the values of the last. The QQ
 * path reaches its share classes only by reflection. The WeChat path may download a thumbnail and
 * then posts the send request to the Activity's UI thread.
 */
package com.tencent.estv.livesdk.gameproc.callmethod;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.estv.livesdk.IPluginController;
import com.tencent.estv.livesdk.service.ESTPluginStarter;
import com.tencent.estv.livesdk.utils.MSDKUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareFunGameCaller extends BaseGameCaller {

    /**
     * Only scene 1 or 2 lets the direct paths share anything; 1 selects Qzone for QQ and the
     * timeline for WeChat, 2 the friend or chat share.
     */
    private int scene;
    private String title;
    private String summary;
    private String targetUrl;
    private String imageUrl;
    /**
     * Passed both to the reflective createInstance call and to the WeChat API factory and
     * registration.
     */
    private String appid;

    public ShareFunGameCaller(String callId, IPluginController controller) {
        super(callId, controller);
    }

    /**
     * Every required key is read with getInt or getString, so a missing or mistyped key throws
     * JSONException, and -1 with its message is reported before any share starts; optString gives
     * shareMethod the default "2" and the mini-program keys an empty string.
     */
    @Override
    public void call(String params, byte[] buffer) {
        try {
            Context context = ESTPluginStarter.getInstance().getContext();
            // Both direct share paths need an Activity. Without one the method reports -1 and
            // shares nothing.
            if (!(context instanceof Activity)) {
                callback(-1, "context is not an Activity");
                return;
            }
            Activity activity = (Activity) context;
            JSONObject jsonObject = new JSONObject(params);
            int type = jsonObject.getInt("type");
            //type=1 qq
            //type=2 wx
            scene = jsonObject.getInt("scene");
            appid = jsonObject.getString("appId");
            title = jsonObject.getString("title");
            summary = jsonObject.getString("desc");
            targetUrl = jsonObject.getString("url");
            imageUrl = jsonObject.getString("imgUrl");
            //分享方式 1:MSDK分享图片 2:网页分享 3:MSDK小程序分享
            String shareMethod = jsonObject.optString("shareMethod", "2");
            String miniAppAppId = jsonObject.optString("miniAppAppId");
            String miniAppPath = jsonObject.optString("miniAppPath");

            // The values "1" and "3" go to MSDKUtil whatever type and scene hold; only other
            // values, the default "2" among them, reach the type check, where a type other than 1
            // or 2 shares nothing.
            if ("1".equals(shareMethod)) {
                MSDKUtil.sharePicture(context, imageUrl, type, scene);
            } else if ("3".equals(shareMethod)) {
                MSDKUtil.shareMiniApp(context, type, scene, title, summary, imageUrl, targetUrl, miniAppAppId, miniAppPath);
            } else if (type == 1) {
                sendToQQ(activity);
            } else if (type == 2) {
                sendToWeixin(activity);
            }
            // Code 0 is sent once dispatch returns; the helpers catch their own exceptions, so
            // failures inside them never change this result.
            callback(0, "");
        } catch (JSONException e) {
            callback(-1, "exception:" + e.getMessage());
        }
    }

    /**
     * Loading the SDK by name means the code builds without it on the classpath; a missing class
     * or method throws, and the outer catch ends the method with nothing reported.
     */
    private void sendToQQ(Activity activity) {
        try {
            if (scene == 1 || scene == 2) {
                Bundle params = new Bundle();
                // Scene 1 takes the image as a string list, empty when imageUrl is empty, while
                // scene 2 takes a single image string; both use req_type 1.
                if (scene == 1) {
                    ArrayList<String> list = new ArrayList<>();
                    if (!TextUtils.isEmpty(imageUrl)) {
                        list.add(imageUrl);
                    }
                    params.putInt("req_type", 1);
                    params.putString("title", title);
                    params.putString("summary", summary);
                    params.putString("targetUrl", targetUrl);
                    params.putStringArrayList("imageUrl", list);
                } else {
                    params.putInt("req_type", 1); //分享图文到QQ的类型
                    params.putString("title", title);   //分享的标题
                    params.putString("summary", summary);  //  输分享的摘要
                    params.putString("targetUrl", targetUrl); //这条分享消息被好友点击后的跳转URL
                    params.putString("imageUrl", imageUrl);        //分享的图片URL
                }
                Class<?> tencentClass = Class.forName("com.tencent.tauth.Tencent");
                Method createInstanceMethod = tencentClass.getDeclaredMethod("createInstance", String.class, Context.class);
                // createInstance is static, so invoke gets a null receiver; a null result stops
                // the share silently.
                Object tencentObj = createInstanceMethod.invoke(null, appid, activity);
                if (tencentObj == null) return;

                Class<?> iUiListenerClass = Class.forName("com.tencent.tauth.IUiListener");
                // A dynamic proxy stands in for the listener interface because it cannot be named
                // at compile time; each of its methods returns null, so share results are ignored.
                Object iUiListenerObj = Proxy.newProxyInstance(
                        iUiListenerClass.getClassLoader(),
                        new Class[]{iUiListenerClass},
                        new InvocationHandler() {
                            @Override
                            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                                return null;
                            }
                        }
                );

                // The method lookup must list the listener interface as the third parameter type,
                // or getDeclaredMethod throws and nothing is shared.
                if (scene == 1) {
                    Method share = tencentClass.getDeclaredMethod("shareToQzone", Activity.class, Bundle.class, iUiListenerClass);
                    share.invoke(tencentObj, activity, params, iUiListenerObj);
                } else {
                    Method share = tencentClass.getDeclaredMethod("shareToQQ", Activity.class, Bundle.class, iUiListenerClass);
                    share.invoke(tencentObj, activity, params, iUiListenerObj);
                }
            }
        } catch (Exception ignore) {
        }
    }


    /**
     * The thumbnail download runs on the thread that invoked call, before the send is posted to
     * the UI thread.
     */
    private void sendToWeixin(final Activity act) {
        try {
            if (scene == 1 || scene == 2) {
                final WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = targetUrl;
                final WXMediaMessage wxMediaMessage = new WXMediaMessage(webpage);
                wxMediaMessage.mediaObject = webpage;
                wxMediaMessage.title = title;
                wxMediaMessage.description = summary;
                // thumbData stays null when imageUrl does not start with "http" after trimming and
                // lowercasing, or when download, decoding or compression throws, since that inner
                // catch drops the error and the message goes without a thumbnail.
                wxMediaMessage.thumbData = null;
                if (imageUrl != null && imageUrl.toLowerCase().trim().startsWith("http")) {
                    try {
                        URL url = new URL(imageUrl);
                        //打开连接
                        HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                        //设置连接超时时间
                        urlConn.setConnectTimeout(2 * 1000);
                        //设置读取超时时间
                        urlConn.setReadTimeout(2 * 1000);
                        Bitmap bitmap;
                        //得到输入流
                        try (InputStream inputStream = urlConn.getInputStream()) {
                            //获取一个Bitmap
                            bitmap = BitmapFactory.decodeStream(inputStream);
                        } finally {
                            // In finally, so the connection is released even when reading or
                            // decoding throws.
                            urlConn.disconnect();
                        }

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        wxMediaMessage.thumbData = baos.toByteArray();
                        baos.close();
                        // The pixels can be freed here because their PNG bytes are already copied
                        // into thumbData.
                        bitmap.recycle();
                    } catch (Exception e) {
                    }
                }
                // scene and appid are read from the fields when the Runnable runs, not when it is
                // posted.
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = "msdkwebpage";
                        req.message = wxMediaMessage;
                        // Only 1 or 2 reach here, so 1 maps to the timeline and 2 to the chat
                        // session.
                        req.scene = 1 == scene ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                        // A new API instance is created and registered with appid for each share
                        // before sendReq.
                        IWXAPI api = WXAPIFactory.createWXAPI(act, appid, false);
                        api.registerApp(appid);
                        api.sendReq(req);
                    }
                });
            }
        } catch (Exception ignore) {
        }
    }
}
