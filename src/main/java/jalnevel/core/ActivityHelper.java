/*
 * Finds the host game engine's current Activity and copies bundled assets into the app cache.
 * getActivity reads the Activity through reflection, choosing the engine class by engineType, and
 * keeps the first non-null result in a static field that later calls reuse. copyAssetsToCache
 * walks an asset path recursively, making cache directories and copying each file whose cached
 * copy is missing or empty. Both methods print failures instead of throwing them.
 */
package jalnevel.core;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ActivityHelper {
    /**
     * Shared by every caller once set; while it is null, each getActivity call repeats the
     * reflective lookup.
     */
    public static Activity cachedActivity = null;

    // engineType: 0 = Unity, 1 = Cocos2d-x
    public static Activity getActivity(int engineType) {
        // Any failed or unknown lookup leaves the cache null, so the next call tries again; for
        // example, engineType 2 matches neither branch and stores null.
        if (cachedActivity == null) {
            Activity activity = null;
            try {
                if (engineType == 0) {
                    Class<?> unityPlayerClazz = Class.forName("com.unity3d.player.UnityPlayer");
                    Field currentActivity = unityPlayerClazz.getDeclaredField("currentActivity");
                    // The field is static, so the object passed to get is ignored and the class is
                    // given only to fill the argument.
                    activity = (Activity) currentActivity.get(unityPlayerClazz);
                } else if (engineType == 1) {
                    Class<?> cocos2dActivityClazz = Class.forName("org.cocos2dx.lib.Cocos2dxActivity");
                    Method getContext = cocos2dActivityClazz.getMethod("getContext");
                    // getContext is static, so invoke ignores its target argument; the returned
                    // object is cast to Activity and fails if it is not one.
                    activity = (Activity) getContext.invoke(cocos2dActivityClazz);
                }
                cachedActivity = activity;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return cachedActivity;
    }

    /**
     * Returns true once the whole tree under filePath is in the cache directory under the same
     * relative path, and false as soon as any nested copy hits an IOException.
     */
    public static boolean copyAssetsToCache(Context context, String filePath) {
        try {
            //获取assets文件夹下的所有文件及目录
            String[] aFiles = context.getAssets().list(filePath);
            // A path that lists no entries is treated as a single file, so an empty asset
            // directory goes to the file branch.
            if (aFiles.length > 0) {//如果是目录
                //创建文件夹
                File fileDir = new File(context.getCacheDir().getAbsolutePath() + File.separator + filePath);
                // Creates the mirrored directory, and any missing parents, before its children are
                // copied into it.
                fileDir.mkdirs();
                //遍历该目录
                for (String fileName : aFiles) {
                    String subFilePath = filePath + File.separator + fileName;//获取子文件路径

                    // Stops at the first child that fails, so entries after it are not copied.
                    if (!copyAssetsToCache(context, subFilePath)) {//递归调用
                        return false;
                    }
                    //获取文件路径
                    filePath = subFilePath.substring(0, subFilePath.lastIndexOf(File.separator));
                }
            } else {//如果是文件

                //读取文件
                InputStream inputStream = context.getAssets().open(filePath);
                //输出到文件
                File aPathFile = new File(context.getCacheDir().getAbsolutePath() + File.separator + filePath);
                // An existing non-empty copy is kept, so a file is copied at most once; a
                // zero-length leftover gets rewritten.
                if (aPathFile.exists() && aPathFile.length() > 0) {
                    inputStream.close();
                    return true;
                }
                // Both the asset stream and the output file close when the block ends, even when a
                // read or write throws.
                try (inputStream; FileOutputStream fos = new FileOutputStream(aPathFile)) {
                    // Copies in 1 KB chunks, writing only the byteCount bytes that each read
                    // filled.
                    byte[] buffer = new byte[1024];
                    int byteCount;
                    while ((byteCount = inputStream.read(buffer)) != -1) {
                        fos.write(buffer, 0, byteCount);
                    }
                    fos.flush();//刷新缓冲区
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
