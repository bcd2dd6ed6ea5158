/*
 * Keeps every bitmap delivered to the image loader's completion callback so that all of them can
 * be recycled later in one call. The other loading callbacks do nothing.
 */
package com.dalnezo.makefont.commutil;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class BitmapCollector implements ImageLoadingListener {

    private List<Bitmap> bitmaps;

    public BitmapCollector() {
        if(bitmaps == null) {
            bitmaps = new ArrayList<Bitmap>();
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // A null bitmap can be added here; recycleBitmaps skips it.
        bitmaps.add(loadedImage);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view,
                                FailReason failReason) {
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    /**
     * Recycles each collected bitmap that is not already recycled. The list keeps its entries, so
     * a second call finds them all recycled and changes nothing.
     */
    public void recycleBitmaps() {
        if(bitmaps.size() > 0) {
            for(int i = 0; i < bitmaps.size(); i++) {
                Bitmap bitmap = bitmaps.get(i);
                if(bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }

}
