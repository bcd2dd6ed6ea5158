package com.dalnezo.makefont.commutil;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.commutil.http.StringUtil;

import java.io.File;

/**
 * Saves the incoming preview to filePath once, then hands it to the parent transform sized to one
 * square grid cell.
 */
public class PreviewBitmapTransform extends CenterCrop
{

    private int columnCount;
    private String filePath;

    PreviewBitmapTransform( int columnCount , String filePath )
    {
        this.columnCount = columnCount;
        this.filePath = filePath;
    }

    @Override
    protected Bitmap transform( BitmapPool pool , Bitmap toTransform , int outWidth , int outHeight )
    {
        // keep a copy of the full-size preview on disk the first time it is loaded
        if ( ! StringUtil.isEmpty( filePath ) && !new File( filePath ).exists() && toTransform .getWidth() == 500 )
        {
            try
            {
                // Saved only when filePath is set, no file exists there yet and the bitmap is
                // exactly 500 px wide; a failed save is only logged, and the bitmap is still
                // transformed.
                BitmapUtils.writePngFile( toTransform , filePath, 100 );
            }
            catch ( Exception e )
            {
                Logger.logError( "dev" , "GlideWritingPreviewTransform save file error:" + e .toString() );
            }
        }
        // cell size: screen width minus side paddings and per-column margins, split across the columns
        int width = ( MainApplication .getInstance() .getScreenWidth() - 2 * ScreenUtil .dpToPx( 15.0F ) - columnCount * ScreenUtil .dpToPx( 8.0F ))/ columnCount;
        // outWidth and outHeight are ignored, and columnCount must be at least 1. Example: a 1080
        // px screen at density 3 with 3 columns gives (1080 − 90 − 72) / 3 = 306 px per side.
        return super .transform( pool , toTransform , width , width );
    }
}
