/*
 * Makes tile images for a product from its screenshot file and writes them as PNG files at prefix
 * plus a fixed file name. Each method returns a ProductImage holding that path and the tile's
 * size. createSquareTile pads wide screenshots into a white square and then scales the result.
 * createRectangleTile crops tall screenshots to their top square and rewrites all other
 * screenshots as a whole.
 */
package com.dalnezo.makefont.commutil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;

import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.commbean.Product;
import com.dalnezo.makefont.commbean.ProductImage;

public class ProductImageFactory {

	/**
	 * 创建方形tile
	 * */
	public static ProductImage createSquareTile(String prefix, String screenshotPath) {
		ProductImage productImage = new ProductImage();
		productImage.setImageUrl(prefix + "squareTileImage.png");

		Bitmap bitmap;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Decodes at half width and half height, so a 1080x720 file loads as 540x360.
		opts.inSampleSize = 2;
		bitmap = BitmapFactory.decodeFile(screenshotPath, opts);
		if (bitmap == null) {
			return null;
		}

		// 缩放截图并保存
		if (bitmap.getWidth() > bitmap.getHeight()) {
			// Wide images are centred vertically on a white square whose side equals the width. A
			// 540x360 image is drawn 90 pixels down, leaving 90-pixel white bands above and below
			// it. Tall or square images skip this step.
			Bitmap bitmap1 = Bitmap.createBitmap(bitmap.getWidth(),
					bitmap.getWidth(), Bitmap.Config.RGB_565);
			bitmap1.eraseColor(Color.WHITE);
			Canvas canvas = new Canvas(bitmap1);
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			Paint paint = new Paint();
			canvas.drawBitmap(bitmap, 0,
					(bitmap.getWidth() - bitmap.getHeight()) / 2, paint);
			canvas.save();
			canvas.restore();
			bitmap.recycle();
			bitmap = bitmap1;
		}

		bitmap = BitmapUtils.scaleByRatio(bitmap, 380f, 380f);

		// The method returns null if decoding, scaling or writing fails, so callers have to check
		// the result.
		if (bitmap == null) {
			return null;
		}
		try {
			BitmapUtils.writePngFile(bitmap, productImage.getImageUrl(), 100);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		productImage.setImageWidth(bitmap.getWidth());
		productImage.setImageHeight(bitmap.getHeight());
		return productImage;
	}

	public static ProductImage createRectangleTile(String prefix, Product product) {
		ProductImage result = new ProductImage();
		result.setImageUrl(prefix + "rectangleTileImage.png");

		// The stored screenshot size decides the branch, not the size of the file on disk.
		if (product.getScreenshot().getImageHeight() > product.getScreenshot()
				.getImageWidth()) {
			// 从原图顶部裁剪一块边长为图宽的正方形区域
			BitmapRegionDecoder bitmapRegionDecoder = null;
			try {
				bitmapRegionDecoder = BitmapRegionDecoder
						.newInstance(product.getScreenshot().getImageUrl(), false);
				// The rectangle runs from (0,0) to (width,width), which is the top square of the
				// image.
				Rect rect = new Rect();
				rect.right = bitmapRegionDecoder.getWidth();
				rect.bottom = bitmapRegionDecoder.getWidth();
				Bitmap bitmap = bitmapRegionDecoder.decodeRegion(rect,
						new BitmapFactory.Options());
				BitmapUtils.writePngFile(bitmap, result.getImageUrl(), 100);

				result.setImageWidth(bitmap.getWidth());
				result.setImageHeight(bitmap.getHeight());
			} catch (Exception e) {
				// Errors are only logged. The result is still returned with its path set, but its
				// size is not set by this method.
				Logger.logError("cyl", "createRectangleImage:" + e.getMessage());
			} finally {
				if (bitmapRegionDecoder != null) {
					bitmapRegionDecoder.recycle();
				}
			}
		} else {
			Bitmap bitmap;
			try {
				bitmap = BitmapFactory.decodeFile(product.getScreenshot()
						.getImageUrl());
				BitmapUtils.writePngFile(bitmap, result.getImageUrl(), 100);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// In this branch the size is copied from the screenshot's stored size, even if
			// decoding or writing failed.
			result.setImageWidth(product.getScreenshot().getImageWidth());
			result.setImageHeight(product.getScreenshot().getImageHeight());
		}
		return result;
	}

}
