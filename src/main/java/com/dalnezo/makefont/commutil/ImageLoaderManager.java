/*
 * Configures the shared Universal Image Loader and keeps reusable DisplayImageOptions for
 * different kinds of pictures. init must run once with a context before ImageLoader displays
 * anything. It builds the option sets first, so the default set can go into the loader
 * configuration. initOptions builds each set while its field is null, and the getters call it on
 * demand. The sets differ in placeholder drawables, requested sample size, bitmap config and
 * whether results are cached.
 */
package com.dalnezo.makefont.commutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalnezo.makefont.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class ImageLoaderManager extends BitmapCollector
{

    /**
     * Private, so instances come only from getInstance.
     */
    private ImageLoaderManager()
    {
    }

    /**
     * Created on the first getInstance call.
     */
    private static ImageLoaderManager instance;

    public static ImageLoaderManager getInstance()
    {
        if ( instance == null )
        {
            instance = new ImageLoaderManager();
        }
        return instance;
    }

    /**
     * initOptions must run before the builder reads defaultOptions; otherwise defaultOptions would
     * still be null when passed in as the loader's default.
     */
    public void init( Context appContext )
    {
        initOptions();
        // Two worker threads at priority NORM_PRIORITY - 2 (5 - 2 = 3). LIFO means the most
        // recently queued image loads first. The LRU memory cache holds 1572864 bytes, that is 1.5
        // × 1048576, or 1.5 MiB. Disc cache files are named by the MD5 of the image URI, and
        // downloads go through RefererImageDownloader.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder( appContext )
                .threadPriority( Thread.NORM_PRIORITY - 2) //设置线程的优先级
                .threadPoolSize( 2 )
                .denyCacheImageMultipleSizesInMemory()
                .defaultDisplayImageOptions(defaultOptions)
                .discCacheFileNameGenerator( new Md5FileNameGenerator() )
                .tasksProcessingOrder( QueueProcessingType.LIFO )
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache( new LruMemoryCache( 1572864 ) )
                .memoryCacheSize( 1572864 )
                .imageDownloader( new RefererImageDownloader( appContext ))
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init( config );
    }

    /**
     * Each block tests its own field, so a call builds only the sets that are still null and
     * leaves existing ones untouched.
     */
    private void initOptions()
    {
        if ( null == defaultOptions )
        {
            BitmapFactory.Options ops1 = new BitmapFactory.Options();
            // Requests inSampleSize 8 in the decoding options, which in BitmapFactory terms means
            // 1/8 of the width and height. RGB_565 below stores 2 bytes per pixel, against 4 for
            // ARGB_8888, and keeps no alpha.
            ops1.inSampleSize = 8;
            // The normal placeholder covers loading, an empty URI and failure, and results are
            // cached both in memory and on disc.
            defaultOptions = new DisplayImageOptions.Builder()
                    .showStubImage( R.drawable.bg_onlineimg_default_normal )          //设置图片下载期间显示的图片
                    .showImageForEmptyUri( R.drawable.bg_onlineimg_default_normal )  //设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail( R.drawable.bg_onlineimg_default_normal )       //设置图片加载/解码过程中错误时候显示的图片
                    .decodingOptions( ops1 )
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig( Bitmap.Config.RGB_565 )
                    .cacheInMemory( true )//设置下载的图片是否缓存在内存中
                    .cacheOnDisc( true ) //设置下载的图片是否缓存在SD卡中
                    .build();                                  //创建配置过得DisplayImageOption对象
        }

        // Same as defaultOptions except that no stub image is set for the loading phase.
        if ( null == normalOptions )
        {
            BitmapFactory.Options ops1 = new BitmapFactory.Options();
            ops1.inSampleSize = 8;
            normalOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri( R.drawable.bg_onlineimg_default_normal )  //设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail( R.drawable.bg_onlineimg_default_normal )       //设置图片加载/解码过程中错误时候显示的图片
                    .decodingOptions( ops1 )
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig( Bitmap.Config.RGB_565 )
                    .cacheInMemory( true )//设置下载的图片是否缓存在内存中
                    .cacheOnDisc( true ) //设置下载的图片是否缓存在SD卡中
                    .build();                                  //创建配置过得DisplayImageOption对象
        }

        // Sample size 1 and ARGB_8888 keep full detail and alpha; the portrait placeholder covers
        // an empty URI and failure.
        if ( null == avatarOptions )
        {
            BitmapFactory.Options ops1 = new BitmapFactory.Options();
            ops1.inSampleSize = 1;
            avatarOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri( R.drawable.bg_onlineimg_default_userportrait )  //设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail( R.drawable.bg_onlineimg_default_userportrait )       //设置图片加载/解码过程中错误时候显示的图片
                    .decodingOptions( ops1 )
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig( Bitmap.Config.ARGB_8888 )
                    .cacheInMemory( true )//设置下载的图片是否缓存在内存中
                    .cacheOnDisc( true ) //设置下载的图片是否缓存在SD卡中
                    .build();                                  //创建配置过得DisplayImageOption对象
        }

        // Like avatarOptions but with the white portrait placeholder.
        if ( null == portraitWhiteOptions )
        {
            BitmapFactory.Options ops1 = new BitmapFactory.Options();
            ops1.inSampleSize = 1;
            portraitWhiteOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri( R.drawable.bg_onlineimg_default_userportrait_white )  //设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail( R.drawable.bg_onlineimg_default_userportrait_white )       //设置图片加载/解码过程中错误时候显示的图片
                    .decodingOptions( ops1 )
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig( Bitmap.Config.ARGB_8888 )
                    .cacheInMemory( true )//设置下载的图片是否缓存在内存中
                    .cacheOnDisc( true ) //设置下载的图片是否缓存在SD卡中
                    .build();                                  //创建配置过得DisplayImageOption对象
        }

        // Built with exactly the same settings as avatarOptions.
        if ( null == portraitOptions )
        {
            BitmapFactory.Options ops1 = new BitmapFactory.Options();
            ops1.inSampleSize = 1;
            portraitOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri( R.drawable.bg_onlineimg_default_userportrait )  //设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail( R.drawable.bg_onlineimg_default_userportrait )       //设置图片加载/解码过程中错误时候显示的图片
                    .decodingOptions( ops1 )
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig( Bitmap.Config.ARGB_8888 )
                    .cacheInMemory( true )//设置下载的图片是否缓存在内存中
                    .cacheOnDisc( true ) //设置下载的图片是否缓存在SD卡中
                    .build();                                  //创建配置过得DisplayImageOption对象
        }

        // A dedicated loading drawable shows while the image is fetched, and the normal
        // placeholder covers an empty URI or failure; otherwise it matches defaultOptions.
        if (stubFaceOptions == null )
        {
            BitmapFactory.Options ops1 = new BitmapFactory.Options();
            ops1.inSampleSize = 8;
            stubFaceOptions = new DisplayImageOptions.Builder()
                    .showStubImage(R.drawable.main_font_face_default_loading) //设置图片下载期间显示的图片
                    .showImageForEmptyUri(R.drawable.bg_onlineimg_default_normal)  //设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail(R.drawable.bg_onlineimg_default_normal)       //设置图片加载/解码过程中错误时候显示的图片
                    .decodingOptions(ops1)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                    .cacheOnDisc(true) //设置下载的图片是否缓存在SD卡中
                    .build();                                  //创建配置过得DisplayImageOption对象
        }

        // Uses the normal placeholders, like normalOptions, but at sample size 1 with ARGB_8888.
        if ( null == normalArgbOptions )
        {
            BitmapFactory.Options ops1 = new BitmapFactory.Options();
            ops1.inSampleSize = 1;
            normalArgbOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri( R.drawable.bg_onlineimg_default_normal)  //设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail( R.drawable.bg_onlineimg_default_normal)       //设置图片加载/解码过程中错误时候显示的图片
                    .decodingOptions( ops1 )
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig( Bitmap.Config.ARGB_8888 )
                    .cacheInMemory( true )//设置下载的图片是否缓存在内存中
                    .cacheOnDisc( true ) //设置下载的图片是否缓存在SD卡中
                    .build();                                  //创建配置过得DisplayImageOption对象
        }

        // Both memory and disc caching are off, so every display fetches and decodes the image
        // again.
        if ( null == uncachedOptions )
        {
            BitmapFactory.Options ops1 = new BitmapFactory.Options();
            ops1.inSampleSize = 1;
            uncachedOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri( R.drawable.bg_onlineimg_default_normal)  //设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail( R.drawable.bg_onlineimg_default_normal)       //设置图片加载/解码过程中错误时候显示的图片
                    .decodingOptions( ops1 )
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig( Bitmap.Config.ARGB_8888 )
                    .cacheInMemory( false )//设置下载的图片是否缓存在内存中
                    .cacheOnDisc( false ) //设置下载的图片是否缓存在SD卡中
                    .build();                                  //创建配置过得DisplayImageOption对象
        }

    }

    /**
     * The getters initialize lazily and work even if init was never called. ImageLoader itself
     * still needs init before it displays anything.
     */
    public DisplayImageOptions getDefaultOptions()
    {
        if ( null == defaultOptions )
        {
            // Fills every set that is still null, not only this one.
            initOptions();
        }
        return defaultOptions;
    }

    public DisplayImageOptions getNormalOptions()
    {
        if ( null == normalOptions )
        {
            initOptions();
        }
        return normalOptions;
    }

    public DisplayImageOptions getPortraitOptions()
    {
        if ( null == portraitOptions )
        {
            initOptions();
        }
        return portraitOptions;
    }

    /**
     * Null until initOptions runs, whether from init or from a getter.
     */
    private DisplayImageOptions defaultOptions;
    private DisplayImageOptions normalOptions;
    private DisplayImageOptions avatarOptions;
    private DisplayImageOptions portraitOptions;
    private DisplayImageOptions portraitWhiteOptions;
    private DisplayImageOptions stubFaceOptions;
    private DisplayImageOptions normalArgbOptions;
    private DisplayImageOptions uncachedOptions;
}
