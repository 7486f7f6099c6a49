/*
 * A crop screen started through startForResult. onCreate validates the extras, decodes the image
 * and builds the layout in code, and CropView shows the image under a frame with a fixed aspect
 * ratio. CropView takes drag and scale calls from a CropHelper, applies them to one Matrix, and
 * re-clamps that matrix with keepCovered so the frame stays filled. On confirm, getCroppedBitmap
 * renders the framed region at the requested size, and saveCrop writes it as a JPEG.
 */
package com.iflytek.commonbizhelper.cropimage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 按固定宽高比裁剪图片：拖动、缩放图片，使裁剪框内为所需区域，
 * 确定后按 cropWidth x cropHeight 保存为 JPEG。
 */
public class CropImageActivity extends Activity implements View.OnClickListener {

	private static final String EXTRA_CROP_WIDTH = "crop_width";
	private static final String EXTRA_CROP_HEIGHT = "crop_height";
	private static final String EXTRA_INPUT = "input";
	private static final String EXTRA_OUTPUT = "output";

	/**
	 * @param from        当前activity
	 * @param cropWidth   裁剪结果宽度
	 * @param cropHeight  裁剪结果高度
	 * @param inputPath   待裁剪图片位置
	 * @param outputPath  裁剪结果存储位置
	 * @param requestCode 请求码
	 */
	public static void startForResult(Activity from, int cropWidth, int cropHeight, String inputPath, String outputPath, int requestCode) {
		Intent intent = new Intent(from, CropImageActivity.class);
		intent.putExtra(EXTRA_CROP_WIDTH, cropWidth);
		intent.putExtra(EXTRA_CROP_HEIGHT, cropHeight);
		intent.putExtra(EXTRA_INPUT, inputPath);
		intent.putExtra(EXTRA_OUTPUT, outputPath);
		from.startActivityForResult(intent, requestCode);
	}

	private int cropWidth;
	private int cropHeight;
	private String inputPath;
	private String outputPath;

	private CropView cropView;
	private Button cancelButton;
	private Button confirmButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Missing size extras fall back to 594 x 339; inputPath must name an existing file, or the
		// activity finishes with RESULT_CANCELED.
		cropWidth = intent.getIntExtra(EXTRA_CROP_WIDTH, 594);
		cropHeight = intent.getIntExtra(EXTRA_CROP_HEIGHT, 339);
		inputPath = intent.getStringExtra(EXTRA_INPUT);
		outputPath = intent.getStringExtra(EXTRA_OUTPUT);
		if (cropWidth <= 0 || cropHeight <= 0 || inputPath == null || outputPath == null
				|| !new File(inputPath).isFile()) {
			Toast.makeText(getApplicationContext(), "剪裁参数错误", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		// The decode bounds are twice the screen width in both dimensions, and a null result
		// cancels the activity.
		Bitmap bitmap = BitmapUtils.decodeSampledFile(inputPath, screenWidth * 2, screenWidth * 2);
		if (bitmap == null) {
			Toast.makeText(getApplicationContext(), "裁剪失败，请重试", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);

		cropView = new CropView(this, bitmap, cropWidth, cropHeight);
		// A height of 0 with weight 1 lets the crop view take all the vertical space the button
		// bar leaves.
		root.addView(cropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout bar = new LinearLayout(this);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER);
		cancelButton = new Button(this);
		cancelButton.setText("取消");
		cancelButton.setOnClickListener(this);
		confirmButton = new Button(this);
		confirmButton.setText("确定");
		confirmButton.setOnClickListener(this);
		bar.addView(cancelButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		bar.addView(confirmButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		setContentView(root);
	}

	@Override
	public void onClick(View v) {
		if (v == cancelButton) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (v == confirmButton) {
			if (saveCrop()) {
				setResult(RESULT_OK, new Intent().putExtra(EXTRA_OUTPUT, outputPath));
			} else {
				Toast.makeText(getApplicationContext(), "裁剪失败，请重试", Toast.LENGTH_SHORT).show();
				setResult(RESULT_CANCELED);
			}
			finish();
		}
	}

	/**
	 * 将裁剪框内的图片按 cropWidth x cropHeight 写入 outputPath
	 */
	boolean saveCrop() {
		Bitmap result = cropView.getCroppedBitmap();
		if (result == null) {
			return false;
		}
		File file = new File(outputPath);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Quality 100 is the maximum JPEG quality, and compress's own result is returned, so
			// false from compress means failure.
			return result.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// result is a new bitmap separate from the displayed image, so recycling it leaves the
			// view intact; finally also runs after a failed compress.
			result.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (cropView != null) {
			// Frees the decoded image; cropView is null when onCreate finished early.
			cropView.release();
		}
	}

	/**
	 * 显示图片与裁剪框，图片可拖动、缩放，始终覆盖裁剪框
	 */
	static class CropView extends View implements GestureCallback {
		private final Bitmap image;
		/**
		 * The output's width over its height, about 1.75 for the default 594 x 339; the frame
		 * always keeps this ratio.
		 */
		private final float aspect;
		private final CropHelper helper;
		/**
		 * Maps image pixels to view coordinates; drag, scale and keepCovered all post their
		 * changes onto it.
		 */
		private final Matrix matrix = new Matrix();
		/**
		 * The crop frame in view coordinates, which stays empty until the first onSizeChanged.
		 */
		private final RectF frame = new RectF();
		private final Paint shadePaint = new Paint();
		private final Paint framePaint = new Paint();
		private final int outWidth;
		private final int outHeight;
		/**
		 * Makes the initial fit run only once, so later size changes keep the user's matrix and
		 * only recompute the frame.
		 */
		private boolean initialized = false;

		CropView(Context context, Bitmap image, int outWidth, int outHeight) {
			super(context);
			this.image = image;
			this.outWidth = outWidth;
			this.outHeight = outHeight;
			this.aspect = outWidth / (float) outHeight;
			helper = CropHelperFactory.createHelper(context, this);
			shadePaint.setColor(0x99000000);
			framePaint.setColor(Color.WHITE);
			framePaint.setStyle(Paint.Style.STROKE);
			framePaint.setStrokeWidth(2);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			if (w <= 0 || h <= 0) {
				return;
			}
			// 裁剪框：按宽高比居中，最多占 90%
			float maxW = w * 0.9f;
			float maxH = h * 0.9f;
			float fw = maxW;
			// A 1000 x 1600 view gives maxW 900 and fh = 900 / 1.75 ≈ 514, which fits under 1440,
			// so the frame is 900 x 514 and centered.
			float fh = fw / aspect;
			if (fh > maxH) {
				fh = maxH;
				fw = fh * aspect;
			}
			frame.set((w - fw) / 2, (h - fh) / 2, (w + fw) / 2, (h + fh) / 2);
			if (!initialized) {
				// 初始图片恰好覆盖裁剪框并居中
				float s = Math.max(fw / image.getWidth(), fh / image.getHeight());
				matrix.reset();
				matrix.postScale(s, s);
				matrix.postTranslate(frame.centerX() - image.getWidth() * s / 2, frame.centerY() - image.getHeight() * s / 2);
				initialized = true;
			}
			// Re-clamps after a resize, because the new frame might not be covered.
			keepCovered();
		}

		@Override
		public void drag(float dx, float dy) {
			matrix.postTranslate(dx, dy);
			keepCovered();
			invalidate();
		}

		@Override
		public void scale(float scaleFactor, float focusX, float focusY) {
			matrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
			keepCovered();
			invalidate();
		}

		/**
		 * 限制图片不小于裁剪框，且不留空白
		 */
		private void keepCovered() {
			if (frame.isEmpty()) {
				return;
			}
			RectF bounds = new RectF(0, 0, image.getWidth(), image.getHeight());
			matrix.mapRect(bounds);
			// A ratio above 1 means the image is smaller than the frame on that axis. Scaling by
			// the larger ratio around the frame center restores coverage, and the bounds are
			// mapped again for the shift below.
			float minScale = Math.max(frame.width() / bounds.width(), frame.height() / bounds.height());
			if (minScale > 1f) {
				matrix.postScale(minScale, minScale, frame.centerX(), frame.centerY());
				bounds.set(0, 0, image.getWidth(), image.getHeight());
				matrix.mapRect(bounds);
			}
			float dx = 0, dy = 0;
			// After the size fix the image spans at least the frame, so at most one side per axis
			// can show a gap. For example, bounds.left 80 against frame.left 50 gives dx = -30,
			// which shifts the image left until its edge meets the frame.
			if (bounds.left > frame.left) {
				dx = frame.left - bounds.left;
			} else if (bounds.right < frame.right) {
				dx = frame.right - bounds.right;
			}
			if (bounds.top > frame.top) {
				dy = frame.top - bounds.top;
			} else if (bounds.bottom < frame.bottom) {
				dy = frame.bottom - bounds.bottom;
			}
			matrix.postTranslate(dx, dy);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			return helper.handleTouchEvent(event);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawBitmap(image, matrix, null);
			int w = getWidth();
			int h = getHeight();
			// Four rectangles shade the area above, below, left and right of the frame without
			// drawing over it, and then the frame outline is stroked.
			canvas.drawRect(0, 0, w, frame.top, shadePaint);
			canvas.drawRect(0, frame.bottom, w, h, shadePaint);
			canvas.drawRect(0, frame.top, frame.left, frame.bottom, shadePaint);
			canvas.drawRect(frame.right, frame.top, w, frame.bottom, shadePaint);
			canvas.drawRect(frame, framePaint);
		}

		/**
		 * 裁剪框内的图片，缩放为输出尺寸
		 */
		Bitmap getCroppedBitmap() {
			if (image.isRecycled()) {
				return null;
			}
			if (frame.isEmpty()) {
				// 尚未布局：取图片中央的最大区域
				float fw = image.getWidth();
				float fh = fw / aspect;
				if (fh > image.getHeight()) {
					fh = image.getHeight();
					fw = fh * aspect;
				}
				frame.set(0, 0, fw, fh);
				matrix.reset();
				matrix.postTranslate(-(image.getWidth() - fw) / 2, -(image.getHeight() - fh) / 2);
			}
			Bitmap out = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(out);
			Matrix m = new Matrix(matrix);
			m.postTranslate(-frame.left, -frame.top);
			// Shifting by the frame's top-left corner and then scaling by output size over frame
			// size maps the frame exactly onto the output bitmap; a 900-wide frame with 594 output
			// pixels scales by 0.66.
			m.postScale(outWidth / frame.width(), outHeight / frame.height());
			Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
			canvas.drawBitmap(image, m, paint);
			return out;
		}

		void release() {
			// Guarded so that a second release does not fail; getCroppedBitmap returns null once
			// the image is recycled.
			if (!image.isRecycled()) {
				image.recycle();
			}
		}
	}
}
