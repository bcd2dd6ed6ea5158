/*
 * Static helpers that load remote URLs or drawable resources into ImageViews, mostly through Glide
 * and in two cases through Picasso. Every Glide URL load passes through buildGlideModel, which
 * turns http(s) strings into a GlideUrl with the rewritten address and a Referer header. The
 * Picasso loads get the same rewrite and header from an interceptor on a lazily built, shared
 * Picasso instance. Methods differ in the RequestOptions they apply (error image, cache policy,
 * signature, transform) and in whether the bitmap is post-processed in a custom target before it
 * is set. The GIF helpers reach into Glide's internal decoder by reflection to sum frame delays.
 */
package com.dalnezo.makefont.commutil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.dalnezo.makefont.AppConfig;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.ExecutionException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ImageLoadUtils {

  /**
   * 显示带占位图的图片
   */
  public static void displayImageWithPlaceholder(ImageView imageView, String url,
                                                 Drawable errorDrawable) {

    // The error drawable is shown only when the load fails; nothing is shown while loading, and
    // the result fades in.
    RequestOptions requestOptions = new RequestOptions()
        .error(errorDrawable);

    Glide.with(imageView.getContext()).load(buildGlideModel(url)).apply(requestOptions)
        .transition(new DrawableTransitionOptions().crossFade())
        .into(imageView);
  }

  /**
   * Any exception thrown while building or starting the request is caught and printed, for example
   * Glide rejecting a destroyed activity context; defRes appears only when the load itself fails.
   */
  public static void displayImageWithResId(Context context, final ImageView imageView, String url,
                                        int defRes) {
    try {
      RequestOptions requestOptions = new RequestOptions()
              .error(defRes);

      Glide.with(context).load(buildGlideModel(url)).apply(requestOptions)
              .transition(new DrawableTransitionOptions().crossFade()).into(imageView);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  public static void displayImageWithTransform(Context context, final ImageView imageView,
                                               String url, int errorResId, int columns,
                                               String fontName) {
    // override(SIZE_ORIGINAL) keeps the source dimensions. The columns value in the signature
    // gives each column count its own cache entry in memory and on disk, so a preview transformed
    // for 3 columns is not reused for 4.
    RequestOptions requestOptions = new RequestOptions().error(errorResId)
        .override(Target.SIZE_ORIGINAL)
        .diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(false)
        .signature(new ObjectKey(columns))
        .transform(new com.dalnezo.makefont.commutil.PreviewBitmapTransform(columns, fontName));

    Glide.with(context).load(buildGlideModel(url)).apply(requestOptions)
        .transition(new DrawableTransitionOptions().crossFade()).into(imageView);
  }

  /**
   * 带可选裁剪功能的图片
   */
  public static void displayImageWithOptionalCrop(Context context, ImageView imageView, String url,
      int errorResId, boolean isCropCircle) {
    // Caching is off at both levels, so every call downloads again; isCropCircle chooses circle
    // crop, otherwise center crop is applied.
    RequestOptions requestOptions = new RequestOptions()
        .error(errorResId)
        .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
        .transform(isCropCircle ? new CircleCropTransform() : new com.bumptech.glide.load.resource.bitmap.CenterCrop());
    Glide.with(context).load(buildGlideModel(url)).apply(requestOptions)
        .transition(new DrawableTransitionOptions().crossFade())
        .into(imageView);
  }

  /**
   * 加载app内部资源图片
   *
   * @param resId drawable id
   */
  public static void displayResourceImage(Context context, ImageView imageView, int resId) {
    // The application context ties the request to the app lifetime rather than an activity, and
    // skipping the transition makes local resources appear at once.
    Glide.with(context.getApplicationContext()).load(resId)
        .transition(new DrawableTransitionOptions().dontTransition()).into(imageView);
  }

  public static void displayImageWithPlaceholderId(ImageView imageView, int
                                                           placeholderResId, String url) {
    // The same placeholderResId serves both as the image shown while loading and as the one left
    // after a failure.
    Glide.with(MainApplication.getInstance()).load(buildGlideModel(url))
            .placeholder(placeholderResId).error(placeholderResId).into(imageView);
  }

  /**
   * 通过加GlideSignature 实现 网上下载图片的本地更新
   * @param imgUrl 图片url
   * @param defRes 加载时候的默认图
   * @param signatureId 图片的唯一标识符,最好使用版本号
   */
  public static void displayImageWithSignature(Context context, final ImageView imageView, String
          imgUrl, int defRes,
                                               Long signatureId) {
    // String.valueOf makes the key a string, so a null signatureId becomes the key "null". Passing
    // a new value, such as a higher version number, makes Glide miss its caches and fetch the
    // image again.
    RequestOptions requestOptions = new RequestOptions()
                .signature(new ObjectKey(String.valueOf(signatureId))).error(defRes);
    Glide.with(context).load(buildGlideModel(imgUrl)).apply(requestOptions)
            .transition(new DrawableTransitionOptions().crossFade()).into(imageView);
  }

  /**
   * 同步加载bitmap
   */
  public static Bitmap loadBitmap(String url) {
    // SIZE_ORIGINAL for both sides asks Glide for the full decoded size.
    return ImageLoadUtils.loadBitmapOfSize(url, Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
  }

  public static Bitmap loadBitmapOfSize(String url, int width, int height) {
    // submit starts the load and get blocks the calling thread until it finishes, so this belongs
    // on a background thread.
    FutureTarget<Bitmap> futureTarget = Glide.with(MainApplication.getInstance()).asBitmap()
        .load(buildGlideModel(url)).submit(width, height);
    // Stays null when the wait is interrupted or the load fails, so callers must handle a null
    // result.
    Bitmap resource = null;
    try {
      resource = futureTarget.get();
    } catch (InterruptedException | ExecutionException e) {
      e.printStackTrace();
    }
    return resource;
  }

  /**
   * 按比例显示image
   */
  public static void displayScaledBitmap(Context context, final ImageView imageView, String url,
      Drawable errorDrawable) {
    // The URL is stored as a tag so the callback below can tell whether the view has since been
    // rebound to another URL, as recycled list items are; url + "" turns null into "null" on both
    // sides of the comparison.
    imageView.setTag(R.id.adapter_item_object, url + "");
    RequestOptions requestOptions = new RequestOptions()
        .skipMemoryCache(false)
        .error(errorDrawable);

    Glide.with(context).asBitmap().load(buildGlideModel(url)).apply(requestOptions).into(new com.bumptech.glide.request.target.SimpleTarget() {
      @Override
      public void onResourceReady(Object resource, Transition transition) {
        applyBitmap((Bitmap) resource, transition);
      }

      public void applyBitmap(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
        // Drops a result whose URL the view no longer shows.
        if (("" + url).equals((String) imageView.getTag(R.id.adapter_item_object))) {
          // Width is 0 before layout, and in that case the bitmap is shown uncropped.
          if (imageView.getWidth() > 0) {
            try {
              // Compares the height the bitmap would have if scaled to the view width against the
              // view height. When it is taller, the top slice of height bitmapWidth * viewHeight /
              // viewWidth is kept. Example: a 400x1000 bitmap in a 200x300 view gives 1000*200/400
              // = 500 > 300, so the top 400x600 region is kept, matching the view's 2:3 ratio.
              if (resource.getHeight() * imageView.getWidth() / resource
                  .getWidth() > imageView.getHeight()) {
                int targetWidth =
                    resource.getWidth() * imageView.getHeight() / imageView.getWidth();
                resource = Bitmap
                    .createBitmap(resource, 0, 0, resource.getWidth(), targetWidth);
              }
            } catch (Exception ex) {
              // A failed crop is only printed, and the original bitmap is still set below.
              ex.printStackTrace();
            }
          }
          imageView.setImageBitmap(resource);
        }
      }
    });
  }

  public static void displayImageAndToggleView(Context context,
      final ImageView imageView, final View toggleView, String url,
      Drawable errorDrawable, final boolean destWrapContent, final int destWidth,
      final int destHeight) {

    // Disk cache is off; the memory cache stays on.
    RequestOptions requestOptions = new RequestOptions()
        .diskCacheStrategy(DiskCacheStrategy.NONE)
        .skipMemoryCache(false)
        .error(errorDrawable);

    Glide.with(context).asBitmap().load(buildGlideModel(url)).apply(requestOptions).into(
        new com.bumptech.glide.request.target.SimpleTarget() {
          @Override
          public void onResourceReady(Object resource, Transition transition) {
            applyBitmap((Bitmap) resource, transition);
          }

          // In wrap-content mode the whole bitmap is shown and the view height is forced to
          // destHeight; otherwise the bitmap goes through BitmapUtils.cropToAspect with the
          // destination size. toggleView is hidden in the first mode and shown in the second.
          public void applyBitmap(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
            Bitmap bitmap = destWrapContent ? resource
                : BitmapUtils.cropToAspect(resource, destWidth, destHeight);
            imageView.setImageBitmap(bitmap);
            if (destWrapContent) {
              // Assumes the view already has layout params; requestLayout makes the new height
              // take effect.
              ViewGroup.LayoutParams lp = imageView.getLayoutParams();
              lp.height = destHeight;
              imageView.requestLayout();
            }
            toggleView.setVisibility(destWrapContent ? View.GONE : View.VISIBLE);
          }
        });
  }

  public static void displayImageWithFixedHeight(Context context,
      final ImageView imageView, String url,
      Drawable errorDrawable, final int height) {

    RequestOptions requestOptions = new RequestOptions()
        .diskCacheStrategy(DiskCacheStrategy.NONE)
        .skipMemoryCache(false)
        .error(errorDrawable);

    Glide.with(context).asBitmap().load(buildGlideModel(url)).apply(requestOptions).into(
        new com.bumptech.glide.request.target.SimpleTarget() {
          @Override
          public void onResourceReady(Object resource, Transition transition) {
            applyBitmap((Bitmap) resource, transition);
          }

          public void applyBitmap(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
            // Sets the view height to the given value and derives the width from the bitmap ratio
            // using integer division. For example, height 100 with a 300x150 bitmap gives width
            // 100*300/150 = 200.
            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
            lp.height = height;
            lp.width = height * resource.getWidth() / resource.getHeight();
            imageView.requestLayout();
            imageView.setImageBitmap(resource);
          }
        });
  }

  public static void loadImage(Context context, ImageView imageView, String url) {
    // Uses Glide's defaults: no error image, cache policy or transition is set.
    Glide.with(context).load(buildGlideModel(url)).into(imageView);
  }

  public static void loadImage(Context context, ImageView imageView, String url, int defRes) {
    // Delegates so that this overload shares displayImageWithResId's error image and exception
    // handling.
    displayImageWithResId(context, imageView, url, defRes);
  }

  public static void displayImageDiskCached(Context context, ImageView imageView, String url) {
    // DiskCacheStrategy.ALL keeps both the original data and the transformed result on disk.
    RequestOptions requestOptions = new RequestOptions()
        .diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(false);
    Glide.with(context).load(buildGlideModel(url)).apply(requestOptions)
        .transition(new DrawableTransitionOptions().crossFade()).into(imageView);
  }

  /**
   * 使用Picasso加载图片并应用变换
   */
  public static void displayProductImage(Context context, ImageView imageView,
      String imgPath, int transformValue) {
    // Null or empty paths are logged and nothing is loaded, leaving the view's current image as it
    // is.
    if (TextUtils.isEmpty(imgPath)) {
      Logger.logError("dev", "displayImageViewForProductEditFont imgUrl is empty .");
      return;
    }
    // The shared Picasso instance gives this request the URL rewrite and Referer header from its
    // interceptor.
    getPicasso().load(imgPath)
        .transform(new PicassoTransform(transformValue))
        .into(imageView);
  }

  /**
   * 使用Picasso加载图片
   */
  public static void displayImageWithPicasso(Context context, ImageView imageView, String url,
      int errorResId) {
    // Same empty-URL guard as displayProductImage, with the same log text.
    if (TextUtils.isEmpty(url)) {
      Logger.logError("dev", "displayImageViewForProductEditFont imgUrl is empty .");
      return;
    }
    getPicasso().load(url)
        .error(errorResId)
        .into(imageView);
  }

  /**
   * Built lazily by getPicasso from the application instance and shared by every Picasso load.
   * volatile lets the double-checked initialisation publish a fully built instance to other
   * threads.
   */
  @SuppressLint("StaticFieldLeak")
  private static volatile Picasso picasso = null;

  /**
   * 带Referer请求头的Picasso单例
   */
  private static Picasso getPicasso() {
    // The unlocked check avoids synchronising after the first call, and the second check inside
    // the lock stops two threads from each building an instance.
    if (picasso == null) {
      synchronized (Picasso.class) {
        if (picasso == null) {
          Picasso.Builder builder = new Picasso.Builder(MainApplication.getInstance());
          OkHttpClient okHttpClient = new OkHttpClient.Builder()
              .addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                  Request request = chain.request();
                  Request newRequest = request.newBuilder().url(AppConfig.serverUrl(request.url().toString()))
                      .header("Referer", "https://cdn.example")
                      .build();
                  return chain.proceed(newRequest);
                }
              })
              .build();
          picasso = builder.downloader(new OkHttp3Downloader(okHttpClient)).build();
        }
      }
    }
    return picasso;
  }

  public static void displayScaledImage(Context context,
                                        final ImageView imageView, String url,
                                        int errorDrawable, final float scale1, Object imgsign) {
    // String.valueOf(imgsign) as the signature lets callers force a reload by passing a new value;
    // a null imgsign gives the key "null".
    RequestOptions requestOptions = new RequestOptions()
            .signature(new ObjectKey(String.valueOf(imgsign)))
            .error(errorDrawable);

    Glide.with(context).asBitmap().load(buildGlideModel(url)).apply(requestOptions).into(
            new com.bumptech.glide.request.target.SimpleTarget() {
              @Override
              public void onResourceReady(Object resource, Transition transition) {
                applyBitmap((Bitmap)resource,transition);
              }

              public void applyBitmap(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                // Rescales only when the factor differs from 1. The matrix scales both axes with
                // filtering, so a 200x100 bitmap with scale1 0.5 becomes 100x50; with 1 the loaded
                // bitmap is shown as is.
                if (scale1 != 1) {
                  int width = resource.getWidth();
                  int height = resource.getHeight();
                  Matrix matrix = new Matrix();
                  matrix.postScale(scale1, scale1);
                  Bitmap newbmp = Bitmap.createBitmap(resource, 0, 0, width, height, matrix, true);
                  imageView.setImageBitmap(newbmp);
                } else {
                  imageView.setImageBitmap(resource);
                }
              }
            });
  }

  /**
   * 加载表情包挂件 加载判断显示 R.id.expression_pendant_ready
   */
  public static void displayImageWithSizeAndTag(Context context, final ImageView imageView, String imgUrl, int iconWid, int iconHei) {
    // override fixes the decoded size at iconWid x iconHei. The listener marks the view with the
    // expression_pendant_ready tag once a resource arrives, and leaves the tag unchanged on
    // failure. Both callbacks return false, so Glide still sets the drawable or handles the error
    // itself.
    RequestOptions requestOptions = new RequestOptions().override(iconWid, iconHei);
    Glide.with(context).load(buildGlideModel(imgUrl)).apply(requestOptions)
            .transition(new DrawableTransitionOptions().crossFade())
            .listener(new RequestListener<Drawable>() {
              @Override
              public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                          boolean isFirstResource) {
                return false;
              }

              @Override
              public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                             DataSource dataSource, boolean isFirstResource) {
                imageView.setTag(R.id.expression_pendant_ready,true);
                return false;
              }
            })
            .into(imageView);
  }

  /**
   * 添加监听加载图片
   */
  public static void displayImageWithListener(Context context, ImageView imageView, String
      url, RequestListener<Drawable> requestListener) {
    // If the caller's listener returns true, Glide does not set the result on the view itself.
    Glide.with(context).load(buildGlideModel(url)).listener(requestListener).into(imageView);
  }

  /**
   * 加载不进入磁盘缓存的 图片
   */
  public static void displayImageNoDiskCache(Context context, final ImageView imageView,
                                        String url, int placeHolderResId) {
    // Only the disk cache is disabled; the memory cache stays at Glide's default, and
    // placeHolderResId is used only as the error image.
    RequestOptions requestOptions = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
            .error(placeHolderResId);
    Glide.with(context).load(buildGlideModel(url)).apply(requestOptions)
            .transition(new DrawableTransitionOptions().crossFade()).into(imageView);
  }


  public static void displayResourceDirect(Context context, ImageView imageView, int resId) {
    // asGif decodes the resource as an animated GIF, and dontTransform leaves its frames unscaled
    // and uncropped.
    RequestOptions requestOptions = new RequestOptions().dontTransform();
    Glide.with(context).asGif().load(resId)
            .apply(requestOptions).into(imageView);
  }


  /**
   * Called once the single playback started by playGifOnce should have finished.
   */
  public interface OnAnimationEnd {
    void onAnimationEnd();
  }

  /**
   * Plays a GIF resource once and calls onAnimationEnd after its total frame time plus one second.
   * GifDrawable exposes no per-frame delay, so the listener walks private fields by reflection and
   * calls getDelay for each frame index.
   */
  public static void playGifOnce(Context context, int resId, ImageView imageView, final OnAnimationEnd onAnimationEnd) {
    RequestOptions requestOptions = new RequestOptions().dontTransform();
    Glide.with(context).asGif().load(resId)
            .apply(requestOptions)
            .listener(new RequestListener<GifDrawable>() {
              @Override
              public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable>
                      target, boolean isFirstResource) {
                return false;
              }

              @Override
              public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable>
                      target, DataSource dataSource, boolean isFirstResource) {
                try {
                  // The playing drawable is kept on the view under the adapter_item_object tag,
                  // where other code can reach it.
                  imageView.setTag(R.id.adapter_item_object, resource);
                  // GifDrawable.state holds a GifState, whose frameLoader holds the GifDecoder.
                  // These lookups depend on Glide's internal names, and any mismatch throws one of
                  // the exceptions caught below.
                  Field field = GifDrawable.class.getDeclaredField("state");
                  field.setAccessible(true);
                  Field field2 = Class.forName("com.bumptech.glide.load.resource.gif.GifDrawable$GifState").getDeclaredField("frameLoader");
                  field2.setAccessible(true);
                  Field field3 = Class.forName("com.bumptech.glide.load.resource.gif.GifFrameLoader").getDeclaredField("gifDecoder");
                  field3.setAccessible(true);
                  Class GifDecoderClassType = Class.forName("com.bumptech.glide.gifdecoder" +
                          ".GifDecoder");

                  Object gifState = field.get(resource);
                  Object gifFrameLoader = field2.get(gifState);
                  GifDecoder gifDecoder = (GifDecoder) field3.get(gifFrameLoader);
                  Method method = GifDecoderClassType.getDeclaredMethod("getDelay", int.class);
                  method.setAccessible(true);
                  resource.setLoopCount(1);//这句把重复次数设置1次， 写一个监听即可。
                  int time = 0;
                  int frameCount = resource.getFrameCount();
                  // Sums per-frame delays in milliseconds. Three frames of 100 ms give 300, so the
                  // callback runs 1300 ms after the resource is ready.
                  for (int i = 0; i < frameCount; i++) {
                    int delay = (int) method.invoke(gifDecoder, new Object[]{i});

                    time = time + delay;
                  }
                  // 所有帧时长之和再多等1秒后回调
                  imageView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                      if (onAnimationEnd != null) {
                        onAnimationEnd.onAnimationEnd();
                      }
                    }
                  }, time + 1000);
                } catch (NoSuchFieldException e) {
                  // On a reflection failure the trace is printed and no callback is posted, while
                  // the GIF is still shown because false is returned.
                  e.printStackTrace();
                } catch (ClassNotFoundException e) {
                  e.printStackTrace();
                } catch (NoSuchMethodException e) {
                  e.printStackTrace();
                } catch (IllegalAccessException e) {
                  e.printStackTrace();
                } catch (InvocationTargetException e) {
                  e.printStackTrace();
                }
                return false;
              }
            })
            .into(imageView);
  }


  /**
   * Receives a GIF's summed frame delay in milliseconds.
   */
  public interface OnDurationCallback {
    void onDurationComputed(int duration);
  }

  /**
   * Same reflection walk as playGifOnce, but the raw sum goes to the callback at once rather than
   * through a delayed post. The memory cache is skipped, so each call gets a freshly decoded
   * drawable.
   */
  public static void playGifWithDuration(Context context, int resId, ImageView imageView, final OnDurationCallback callback) {
    RequestOptions requestOptions = new RequestOptions().dontTransform().skipMemoryCache(true);
    Glide.with(context).asGif().load(resId)
            .apply(requestOptions)
            .listener(new RequestListener<GifDrawable>() {
              @Override
              public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable>
                      target, boolean isFirstResource) {
                Logger.logError("dev", "loadWriteGif onLoadFailed");
                return false;
              }

              @Override
              public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable>
                      target, DataSource dataSource, boolean isFirstResource) {
                try {
                  Field field = GifDrawable.class.getDeclaredField("state");
                  field.setAccessible(true);
                  Field field2 = Class.forName("com.bumptech.glide.load.resource.gif.GifDrawable$GifState").getDeclaredField("frameLoader");
                  field2.setAccessible(true);
                  Field field3 = Class.forName("com.bumptech.glide.load.resource.gif.GifFrameLoader").getDeclaredField("gifDecoder");
                  field3.setAccessible(true);
                  Class GifDecoderClassType = Class.forName("com.bumptech.glide.gifdecoder" +
                          ".GifDecoder");

                  Object gifState = field.get(resource);
                  Object gifFrameLoader = field2.get(gifState);
                  GifDecoder gifDecoder = (GifDecoder) field3.get(gifFrameLoader);
                  Method method = GifDecoderClassType.getDeclaredMethod("getDelay", int.class);
                  method.setAccessible(true);
                  resource.setLoopCount(1);//这句把重复次数设置1次， 写一个监听即可。
                  int duration = 0;
                  int frameCount = resource.getFrameCount();
                  for (int i = 0; i < frameCount; i++) {
                    int delay = (int) method.invoke(gifDecoder, new Object[]{i});

                    duration = duration + delay;
                  }
                  if (callback != null) {
                    callback.onDurationComputed(duration);
                  }
                } catch (Exception e) {
                  // Every exception is caught here, and on failure the callback is never called.
                  e.printStackTrace();
                }
                return false;
              }
            })
            .into(imageView);
  }


  /**
   * http图片需要添加 Referer 请求头
   */
  private static Object buildGlideModel(String url) {
    // Null, empty and non-http strings, such as local paths, go to Glide unchanged. Anything
    // starting with "http", including https, becomes a GlideUrl whose address comes from
    // AppConfig.serverUrl and which sends a Referer header with each network request Glide makes
    // for it.
    if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
      return url;
    }

    return new GlideUrl(AppConfig.serverUrl(url), new LazyHeaders.Builder()
        .addHeader("Referer", "https://cdn.example")
        .build());
  }

}
