/*
 * Adapts the banner library's ImageLoader so banner images load through ImageLoadUtils, passing
 * font_bg_main_default as the drawable resource.
 */
package com.dalnezo.makefont.main.utils;

import android.content.Context;
import android.widget.ImageView;

import com.dalnezo.makefont.R;
import com.dalnezo.makefont.commutil.ImageLoadUtils;
import com.youth.banner.loader.ImageLoader;

public class ImageLoadUtil {

    public static class GlideImageLoader extends ImageLoader {
        private static final long serialVersionUID = -3942716152062213124L;

        @Override
        public void displayImage(Context context, Object obj, ImageView imageView)  {
            // Each banner item must be a String; any other type throws ClassCastException here.
            ImageLoadUtils.displayImageWithResId(context, imageView, (String)obj, R.drawable.font_bg_main_default);
        }
    }

 }
