/*
 * Prepares bitmaps for the crop screen: it decodes a file to a pixel budget, re-encodes a copy,
 * releases an ImageView's bitmap and centre-crops to an exact size. decodeSampledFile reads only
 * the bounds first and then uses calculateInSampleSize before the real decode. cropBitmap either
 * scales and cuts out the middle, or letterboxes a smaller image on a new canvas.
 */
package com.iflytek.commonbizhelper.cropimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Bitmap 处理辅助工具类
 */
public class BitmapUtils {
	
	/**
	 * Only the shorter side counts: for 4000x3000 against 1080x1080, the width is larger, so
	 * round(3000/1080) gives 3. A shorter side under half the request rounds to 0.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				inSampleSize = Math.round((float)height / reqHeight); 
		    } else {
		         inSampleSize = Math.round((float)width / reqWidth); 
		    } 
		}
		return inSampleSize;
	}
	
	/**
	 * Re-encodes through an in-memory JPEG at quality 100, which gives a separately decoded bitmap
	 * with no alpha.
	 */
	public static Bitmap copyBitmap(Bitmap bitmap) {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
		InputStream is = new ByteArrayInputStream(outStream.toByteArray());
		return BitmapFactory.decodeStream(is, null, null);
	}
	
	public static Bitmap decodeSampledFile(String filePath, int width, int height) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		//Calculate sampleSize
		int pixelCount = width * height;
		// 4000x3000 is 12,000,000 pixels against 1,166,400 for 1080x1080, so it samples; files
		// within the budget decode at full size.
		if ((options.outWidth*options.outHeight) > pixelCount) {
			options.inSampleSize = calculateInSampleSize(options, width, height);
		} else {
			options.inSampleSize = 1;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}
	
	public static void recycleImageView(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable != null && drawable instanceof BitmapDrawable) {
				BitmapDrawable  bitmapDrawable = (BitmapDrawable)drawable;
				Bitmap bitmap = bitmapDrawable.getBitmap();
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
					// Clearing the view keeps it from drawing the bitmap that was just recycled.
					imageView.setImageBitmap(null);
				}
			}
		}
	}
	
	/**
	 * The matrix passed in is overwritten with the scale and must be non-null whenever scaling
	 * applies; checkSteps allows input to be recycled.
	 */
	public static Bitmap cropBitmap(Matrix matrix, final Bitmap input, int width, int height, boolean minimal, boolean checkSteps) {

		int dw = input.getWidth() - width;
		int dh = input.getHeight() - height;
		Bitmap output = null;

		// Scales so the image covers the target, then crops the centre: 2000x1000 into 500x500
		// scales by 500/1000 = 0.5 to 1000x500, and the crop starts at x = 250.
		if (minimal || (dw >= 0 && dh >= 0)) {
			float sx = input.getWidth();
			float sy = input.getHeight();

			if ((sx / sy) > ((float) width / height)) {
				sx = height / sy;
				sy = sx;
			} else {
				sy = width / sx;
				sx = sy;
			}
			if (sx < 0.9f || sx > 1.0f) {
				matrix.setScale(sx, sy);
			} else {
				matrix = null;
			}

			Bitmap temp;
			if (matrix != null) {
				temp = Bitmap.createBitmap(input, 0, 0, input.getWidth(), input.getHeight(), matrix, true);
			} else {
				temp = input;
			}

			if (checkSteps && temp != input) {
				input.recycle();
			}
			dw = Math.max(0, temp.getWidth() - width);
			dh = Math.max(0, temp.getHeight() - height);
			output = Bitmap.createBitmap(temp, dw / 2, dh / 2, width, height);

			if (output != temp && (checkSteps || temp != input)) {
				temp.recycle();
			}
		} else {
			// Smaller input is drawn centred and unscaled: 300x800 into 500x500 uses src
			// (0,150,300,650) and dst (100,0,400,500).
			output = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			final Canvas canvas = new Canvas(output);

			int l = Math.max(0, dw / 2);
			int r = Math.max(0, dh / 2);
			final Rect src = new Rect(l, r, l + Math.min(width, input.getWidth()), r + Math.min(height, input.getHeight()));

			l = (width - src.width()) / 2;
			r = (height - src.height()) / 2;

			final Rect dst = new Rect(l, r, width - l, height - r);
			canvas.drawBitmap(input, src, dst, null);
			if (checkSteps) {
				input.recycle();
			}
		}

		return output;
	}

}
