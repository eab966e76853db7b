/*
 * Stand-in for the ad SDK's image background helper (ad services are not rebuilt): decodes the
 * cached image file and sets it as the view's background when it exists.
 */
package com.qq.e.comm.plugin.base.media.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import java.io.File;

public class ImageBackgroundHelper {
    public static void setBackgroundImage(View view, File file) {
        Bitmap bitmap = file != null && file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
        if (bitmap != null) {
            view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
        }
    }
}
