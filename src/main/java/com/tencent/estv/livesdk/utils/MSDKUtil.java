/*
 * Reaches a game's login and share library through reflection. Each entry point tries the V3 API
 * (WGPlatform) first and moves to the V5 API classes when any V3 step throws, such as a missing
 * class or method. getMidasParam collects openId, openKey, pf and pfKey from the login record.
 * getMsdkUrl and getMsdkParam fetch encoded URL parameters, falling back to the static MSDK_PARAM
 * set through setMsdkParam. sharePicture and shareMiniApp fetch an image and pass it to the
 * library's share calls. Failures in the fallback path are only logged.
 */
package com.tencent.estv.livesdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.estv.livesdk.gameproc.callmethod.MidasParam;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class MSDKUtil {
    /**
     * Externally supplied query string shared by getMsdkParam and getMsdkUrl. It is used only when
     * the library returns nothing, and an empty value means no fallback.
     */
    private static String MSDK_PARAM = "";

    /**
     * Downloads the image (10 s connect, 40 s read), re-encodes it as PNG into Box/ShareImage.png
     * under the external files dir and returns its absolute path. The same file is overwritten on
     * every call, and any exception returns "".
     */
    private static String downloadImage(Context context, String imageUrl) {
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(imageUrl).openConnection();
            urlConnection.setRequestProperty("Accept", "*/*");
            urlConnection.setConnectTimeout(10 * 1000);
            urlConnection.setReadTimeout(40 * 1000);
            InputStream inputStream = urlConnection.getInputStream();
            // A response that cannot be decoded gives a null bitmap; the later compress call then
            // throws and the method returns "".
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            urlConnection.disconnect();

            File externalFilesDir = context.getExternalFilesDir(null);

            File shareDir = new File(externalFilesDir, "Box");
            shareDir.delete();
            if (!shareDir.exists()) {
                boolean mkdir = shareDir.mkdir();
                if (!mkdir) {
                    return "";
                }
            }

            File shareFile = new File(shareDir, "ShareImage.png");
            // try-with-resources closes the stream even when compress throws; the outer catch then
            // returns "".
            try (FileOutputStream fileOutputStream = new FileOutputStream(shareFile)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.flush();
            }

            return shareFile.getAbsolutePath();
        } catch (Exception e) {
            L.e("ShareFunc", "download image error : " + e.getMessage());
            return "";
        }
    }

    /**
     * The V3 path creates a LoginRet, has WGGetLoginRecord fill it, and reads open_id, platform
     * and the tokens from it. isV3 becomes true only when that whole path completes. Fields set
     * before a V3 failure stay set unless the V5 path overwrites them.
     */
    public static MidasParam getMidasParam() {
        MidasParam midasParam = new MidasParam();
        try {
            L.i("livesdk_getMidasParam", "getMidasParam info v3");
            Class<?> LoginRetClass = Class.forName("com.tencent.msdk.api.LoginRet");
            Object LoginRet = LoginRetClass.newInstance();

            Class wgPlatform = Class.forName("com.tencent.msdk.api.WGPlatform");
            Method getLoginRecord = wgPlatform.getDeclaredMethod("WGGetLoginRecord", LoginRetClass);
            getLoginRecord.invoke(null, LoginRet);

            Field openid = LoginRetClass.getField("open_id");
            Field platform = LoginRetClass.getField("platform");
            midasParam.openId = (String) openid.get(LoginRet);
            L.i("livesdk_getMidasParam", "getMidasParam info v3 openid " + midasParam.openId);

            // The token type follows the login platform: platform 2 reads token type 2, and
            // platform 1 reads token type 3. Any other platform leaves openKey unset.
            Method getTokenByType = LoginRetClass.getDeclaredMethod("getTokenByType", Integer.TYPE);
            int platformValue = (Integer) platform.get(LoginRet);
            if (platformValue == 2) {
                midasParam.openKey = (String) getTokenByType.invoke(LoginRet, 2);
            } else if (platformValue == 1) {
                midasParam.openKey = (String) getTokenByType.invoke(LoginRet, 3);
            }
            L.i("livesdk_getMidasParam", "getMidasParam info v3 openKey "
                    + (StringUtils.isEmpty(midasParam.openKey) ? "empty" : "***"));

            Method getPf = wgPlatform.getDeclaredMethod("WGGetPf", String.class);
            // pf is queried with an empty string argument.
            midasParam.pf = (String) getPf.invoke(null, "");
            L.i("livesdk_getMidasParam", "getMidasParam info v3 pf " + midasParam.pf);

            Method getPfKey = wgPlatform.getDeclaredMethod("WGGetPfKey");
            midasParam.pfKey = (String) getPfKey.invoke(null);
            L.i("livesdk_getMidasParam", "getMidasParam info v3 pfKey "
                    + (StringUtils.isEmpty(midasParam.pfKey) ? "empty" : "***"));

            midasParam.isV3 = true;
        } catch (Exception e) {
            // The V5 path gets the login result from the static MSDKLogin.getLoginRet and reads
            // openID, pf and pfKey straight from its fields.
            try {
                Class<?> MSDKLoginClass = Class.forName("com.tencent.gcloud.msdk.api.login.MSDKLogin");
                Method getLoginRet = MSDKLoginClass.getDeclaredMethod("getLoginRet");
                Object LoginRet = getLoginRet.invoke(null);
                Class LoginRetClass = Class.forName("com.tencent.gcloud.msdk.api.login.MSDKLoginRet");
                Field openIdField = LoginRetClass.getDeclaredField("openID");
                Field pfField = LoginRetClass.getDeclaredField("pf");
                Field pfkeyField = LoginRetClass.getDeclaredField("pfKey");
                midasParam.openId = (String) openIdField.get(LoginRet);
                L.i("livesdk_getMidasParam", "getMidasParam info v5 openId " + midasParam.openId);

                midasParam.pf = (String) pfField.get(LoginRet);
                L.i("livesdk_getMidasParam", "getMidasParam info v5 pf " + midasParam.pf);

                midasParam.pfKey = (String) pfkeyField.get(LoginRet);
                L.i("livesdk_getMidasParam", "getMidasParam info v5 pfKey "
                        + (StringUtils.isEmpty(midasParam.pfKey) ? "empty" : "***"));

                Field loginRetPlatFormStr = LoginRetClass.getDeclaredField("channel");
                String platform = (String) loginRetPlatFormStr.get(LoginRet);
                // The channel is compared in lower case. "wechat" reads the token field, and "qq"
                // reads pay_token from the channelInfo JSON. Other channels leave openKey unset,
                // and a null channel skips openKey entirely.
                if (platform != null) {
                    platform = platform.toLowerCase();
                    if (platform.equals("wechat")) {
                        Field openKeyField = LoginRetClass.getDeclaredField("token");
                        midasParam.openKey = (String) openKeyField.get(LoginRet);
                    } else if (platform.equals("qq")) {
                        Field openKeyField = LoginRetClass.getDeclaredField("channelInfo");
                        String channelInfo = (String) openKeyField.get(LoginRet);
                        // If channelInfo is not valid JSON this throws; the error is logged below
                        // and the fields already read stay set.
                        JSONObject openKeyJson = new JSONObject(channelInfo);
                        midasParam.openKey = openKeyJson.optString("pay_token");
                    } else {
                        L.i("livesdk_getMidasParam", "getMidasParam info v5 openKey is null");
                    }
                    L.i("livesdk_getMidasParam", "getMidasParam info v5 openKey "
                            + (StringUtils.isEmpty(midasParam.openKey) ? "empty" : "***"));
                } else {
                    L.i("livesdk_getMidasParam", "getMidasParam info v5 loginRetPlatFormStr is null");
                }

            } catch (Exception e1) {
                // V5 errors are only logged, so the caller can get a MidasParam with null fields
                // and isV3 false.
                L.e("livesdk_getMidasParam", e1.getMessage());
            }
        }

        return midasParam;
    }

    /**
     * Asks getMsdkUrl to encode a placeholder base ending in "?" and strips that base, leaving
     * only the query string. For example, "<base>a=1&b=2" becomes "a=1&b=2". If nothing remains,
     * MSDK_PARAM is returned.
     */
    public static String getMsdkParam() {
        String params = getMsdkUrl("https://estv.example/?").replace("https://estv.example/?", "");
        if (StringUtils.isEmpty(params)) {
            L.d("livesdk_getMsdkParams", "外部设置:" + params);
            params = MSDK_PARAM;
        }
        return params;
    }

    /**
     * Tries V3 WGGetEncodeUrl, then V5 getEncodeUrl. If both fail, result stays "" before the
     * fallback below.
     */
    public static String getMsdkUrl(String url) {
        String result = "";
        try {
            Class wgPlatform = Class.forName("com.tencent.msdk.api.WGPlatform");
            Method getEncodeUrl = wgPlatform.getDeclaredMethod("WGGetEncodeUrl", String.class);
            result = (String) getEncodeUrl.invoke(null, url);
            L.d("livesdk_getMsdkParams", "V3版本:" + (StringUtils.isEmpty(result) ? "empty" : "received"));
        } catch (Exception e) {
            try {
                Class MSDKWebViewClass = Class.forName("com.tencent.gcloud.msdk.api.webview.MSDKWebView");
                Method getEncodeUrl = MSDKWebViewClass.getDeclaredMethod("getEncodeUrl", String.class);
                result = (String) getEncodeUrl.invoke(null, url);
                L.d("livesdk_getMsdkParams", "V5版本:" + (StringUtils.isEmpty(result) ? "empty" : "received"));
            } catch (Exception e1) {
                L.d("livesdk_getMsdkParams", "获取MSDK_PARAMS失败");
            }
        }
        // MSDK 未返回时使用外部设置的参数拼接
        if (StringUtils.isEmpty(result) && StringUtils.isNotEmpty(MSDK_PARAM)) {
            String param;
            // url must be non-empty here, since substring(length - 1) throws on an empty string.
            // Joining rule: a url ending in "?" gets the param appended directly, one containing
            // "?" elsewhere gets "&", and any other url gets "?". Example: "x?a=1" with "b=2"
            // gives "x?a=1&b=2".
            if ("?".equals(url.substring(url.length() - 1))) {
                param = url + MSDK_PARAM;
            } else {

                if (url.contains("?")) {
                    param = url + "&" + MSDK_PARAM;
                } else {
                    param = url + "?" + MSDK_PARAM;
                }
            }
            result = param;
        }
        return result;
    }

    public static void setMsdkParam(String param) {
        MSDK_PARAM = param;
    }

    /**
     * The V3 path handles only channel 1 and 2, and scene 1 or 2 picks the enum constant by name.
     * Any other channel does nothing in V3 without throwing, so V5 is not tried. V5 runs only when
     * some V3 step throws.
     */
    public static void shareMiniApp(Context context, int channel, int scene, String title, String desc, String imageUrl, String url, String appid, String path) {
        L.d("livesdk_shareMiniApp", "   type:" + channel + "    scene:" + scene);
        try {
            L.d("livesdk_shareMiniApp", "V3版本");
            Class wgPlatformClaz = Class.forName("com.tencent.msdk.api.WGPlatform");

            if (channel == 1) {
                //QQ
                Class qqSceneClaz = Class.forName("com.tencent.msdk.api.eQQScene");
                Object[] objects = qqSceneClaz.getEnumConstants();
                Object eQQScene = null;

                // The loop keeps the last matching constant. A scene other than 1 or 2 leaves
                // null, and null is what gets passed to the share call.
                for (Object obj : objects) {
                    if ((scene == 1 && obj.toString().contains("QQScene_QZone")) || (scene == 2 && obj.toString().contains("QQScene_Session"))) {
                        eQQScene = obj;
                    }
                }

                // Channel 1 passes a local file path from downloadImage, while channel 2 below
                // passes PNG bytes fetched in memory.
                String imagePath = downloadImage(context, imageUrl);

                Method sendToQQMiniAppMethod = wgPlatformClaz.getDeclaredMethod("WGSendToQQWithMiniApp", qqSceneClaz,
                        String.class, String.class, String.class, String.class, int.class, String.class, String.class, int.class);
                sendToQQMiniAppMethod.invoke(null, eQQScene, title, desc, url, imagePath, 0, appid, path, 0);
            } else if (channel == 2) {
                HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(imageUrl).openConnection();
                // The in-memory fetch uses 2 s timeouts. An undecodable image gives a null bitmap,
                // compress throws, and control moves to the V5 path.
                httpURLConnection.setConnectTimeout(2 * 1000);
                httpURLConnection.setReadTimeout(2 * 1000);
                InputStream inputStream = httpURLConnection.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                httpURLConnection.disconnect();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                byte[] data = byteArrayOutputStream.toByteArray();

                Class wxSceneClaz = Class.forName("com.tencent.msdk.api.eWechatScene");
                Object[] objects = wxSceneClaz.getEnumConstants();
                Object eWXScene = null;

                for (Object obj : objects) {
                    if ((scene == 1 && obj.toString().contains("WechatScene_Timeline")) || (scene == 2 && obj.toString().contains("WechatScene_Session"))) {
                        eWXScene = obj;
                    }
                }

                Method sendToWXMiniAppMethod = wgPlatformClaz.getDeclaredMethod("WGSendToWXWithMiniApp", wxSceneClaz,
                        String.class, String.class, byte[].class, int.class, String.class,
                        String.class, String.class, boolean.class, String.class, String.class);
                sendToWXMiniAppMethod.invoke(null, eWXScene, title, desc, data, data.length, url, appid, path, false, "", "");
                byteArrayOutputStream.close();
                bitmap.recycle();
            }
        } catch (Exception e1) {
            try {
                L.d("livesdk_shareMiniApp", "V5版本");

                // The V5 request is built by setting public fields on MSDKFriendReqInfo. type
                // comes from the static FRIEND_REQ_MINI_APP constant, and thumbPath receives the
                // raw imageUrl, not a downloaded file.
                Class friendRef = Class.forName("com.tencent.gcloud.msdk.api.friend.MSDKFriendReqInfo");
                Object friendRefObj = friendRef.newInstance();
                Field FRIEND_REQ_MINI_APP = friendRef.getField("FRIEND_REQ_MINI_APP");
                Field typeField = friendRef.getField("type");
                typeField.set(friendRefObj, FRIEND_REQ_MINI_APP.get(friendRef));
                Field titleField = friendRef.getField("title");
                titleField.set(friendRefObj, title);
                Field descField = friendRef.getField("desc");
                descField.set(friendRefObj, desc);
                Field thumbPathField = friendRef.getField("thumbPath");
                thumbPathField.set(friendRefObj, imageUrl);
                Field linkField = friendRef.getField("link");
                linkField.set(friendRefObj, url);
                Field extraJsonField = friendRef.getField("extraJson");
                JSONObject extraJsonObj = new JSONObject();
                // extraJson keys depend on the channel: channel 1 sends the mini app id, path and
                // webpage url, and every other channel sends weapp_id and a media tag.
                if (channel == 1) {
                    extraJsonObj.put("mini_appid", appid);
                    extraJsonObj.put("mini_path", path);
                    extraJsonObj.put("mini_webpage_url", url);
                    extraJsonObj.put("mini_program_type", 3);
                } else {
                    extraJsonObj.put("weapp_id", appid);
                    extraJsonObj.put("media_tag_name", "WGSendToWXWithMiniApp");
                    extraJsonObj.put("mini_program_type", 0);
                }
                String extraJson = extraJsonObj.toString();
                extraJsonField.set(friendRefObj, extraJson);

                // Channel 1 targets "QQ" and any other channel targets "WeChat"; scene 1 calls
                // share and any other scene calls sendMessage. Example: channel 2, scene 1 calls
                // share(info, "WeChat").
                String loginRetWXPlatFormStr = "WeChat";
                if (channel == 1) {
                    loginRetWXPlatFormStr = "QQ";
                }
                String methodName = "sendMessage";
                if (scene == 1) {
                    methodName = "share";
                }
                Class msdkFriendClaz = Class.forName("com.tencent.gcloud.msdk.api.friend.MSDKFriend");
                Method sendMessage = msdkFriendClaz.getDeclaredMethod(methodName, friendRef, String.class);
                sendMessage.invoke(null, friendRefObj, loginRetWXPlatFormStr);
            } catch (Exception e) {
                L.d("livesdk_sharePicture", "shareMiniApp error : " + e.getMessage());
            }
        }
    }

    public static void sharePicture(Context context, String imageUrl, int channel, int scene) {
        L.d("livesdk_sharePicture", "picture ： " + imageUrl + "   type:" + channel + "    scene:" + scene);
        // The download runs once, outside the try, so both paths use the same path. A failed
        // download passes "" on.
        String imagePath = downloadImage(context, imageUrl);

        try {
            L.d("livesdk_sharePicture", "V3版本:" + imagePath);
            Class<?> wgPlatformClaz = Class.forName("com.tencent.msdk.api.WGPlatform");

            // Same scene matching as shareMiniApp, and a channel other than 1 or 2 does nothing in
            // V3.
            if (channel == 1) {
                //QQ
                Class qqSceneClaz = Class.forName("com.tencent.msdk.api.eQQScene");
                Object[] objects = qqSceneClaz.getEnumConstants();
                Object eQQScene = null;

                for (Object obj : objects) {
                    if ((scene == 1 && obj.toString().contains("QQScene_QZone")) || (scene == 2 && obj.toString().contains("QQScene_Session"))) {
                        eQQScene = obj;
                    }
                }

                Method sendToPhotoMethod = wgPlatformClaz.getDeclaredMethod("WGSendToQQWithPhoto", qqSceneClaz, String.class);
                sendToPhotoMethod.invoke(null, eQQScene, imagePath);
            } else if (channel == 2) {
                Class wgSceneClaz = Class.forName("com.tencent.msdk.api.eWechatScene");
                Object[] objects = wgSceneClaz.getEnumConstants();
                Object eWXScene = null;

                for (Object obj : objects) {
                    if ((scene == 1 && obj.toString().contains("WechatScene_Timeline")) || (scene == 2 && obj.toString().contains("WechatScene_Session"))) {
                        eWXScene = obj;
                    }
                }

                Method sendToPhotoMethod = wgPlatformClaz.getDeclaredMethod("WGSendToWeixinWithPhotoPath", wgSceneClaz,
                        String.class, String.class, String.class, String.class);
                // Channel 2 passes a fixed tag string and two empty strings alongside the image
                // path.
                sendToPhotoMethod.invoke(null, eWXScene, "WGSendToWeixinWithPhoto", imagePath, "", "");
            }

        } catch (Exception e1) {
            try {
                L.d("livesdk_sharePicture", "V5版本:" + imagePath);
                // The V5 request carries the FRIEND_REQ_IMG type and the downloaded imagePath. The
                // channel and scene pick the target and method exactly as in shareMiniApp.
                Class friendRefClaz = Class.forName("com.tencent.gcloud.msdk.api.friend.MSDKFriendReqInfo");
                Object friendRefObj = friendRefClaz.newInstance();
                Field FRIEND_REQ_IMG = friendRefClaz.getField("FRIEND_REQ_IMG");
                Field typeField = friendRefClaz.getField("type");
                typeField.set(friendRefObj, FRIEND_REQ_IMG.get(friendRefClaz));
                Field imagePathField = friendRefClaz.getField("imagePath");
                imagePathField.set(friendRefObj, imagePath);

                String loginRetWXPlatFormStr = "WeChat";
                if (channel == 1) {
                    loginRetWXPlatFormStr = "QQ";
                }
                String methodName = "sendMessage";
                if (scene == 1) {
                    methodName = "share";
                }
                Class msdkFriendClaz = Class.forName("com.tencent.gcloud.msdk.api.friend.MSDKFriend");
                Method sendMessage = msdkFriendClaz.getDeclaredMethod(methodName, friendRefClaz, String.class);
                sendMessage.invoke(null, friendRefObj, loginRetWXPlatFormStr);
                L.d("livesdk_getMsdkParams", "V5版本:" + imagePath);
            } catch (Exception e) {
                L.d("livesdk_sharePicture", "sharePicture error : " + e.getMessage());
            }
        }
    }

    // 目前总是视为包含关键参数
    public static boolean checkMsdkParamContainsKeyParam(String url, String param) {
        return true;
    }

}
