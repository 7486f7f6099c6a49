/*
 * Shows a bitmap under a mask overlay, lets the user drag it with one finger and scale or rotate
 * it with two, and cuts out the poi region. Calls must come in order: setClipConfig, then setMask
 * (initMask reads the view size and sets scale and maskOrigin), then setImage (updateImageMatrix
 * uses all three). Touches rebuild imageMatrix from a snapshot taken at each down, keeping it only
 * if the corners stay sane. getClip draws the image with that matrix into a view-sized bitmap,
 * crops the poi rectangle and scales it back to poi pixel size.
 */
package com.iflytek.commonbizhelper.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.ExifInterface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.iflytek.common.util.log.AppLogger;
import com.iflytek.domain.bean.videocreate.Poi_data;

/**
 * 截图控件：
 *	1. 截图方式： 1. 单指移动，2. 双指缩放，3. 双指旋转
 *	2. 按遮罩层与poi区域截取图片，并缩放至poi区域大小
 */
public class TouchClipView extends View {

	/**
	 * Holds the view size, the linked poi and a mask size scaled from a 390x468 mask designed for
	 * a 1280x720 view.
	 */
	public static class ClipConfig {
		private final int maxWidth = 1280;
		private final int maxHeight = 720;
		private final int orgMaskWidth = 390;
		private final int orgMaskHeight = 468;
		
		private int viewWidth = maxWidth;
		private int viewHeight = maxHeight;
		private int maskWidth = orgMaskWidth;
		private int maskHeight = orgMaskHeight;
		private boolean fitInside = false;
		private Poi_data.Poi poiData;
		
		/**
		 * 
		 * @param viewWidth	宽度
		 * @param viewHeight 高度
		 * @param poiData 相关联poi
		 * @param fitInside 为true时取宽高比例中的较大值，否则取较小值
		 */
		public ClipConfig(int viewWidth, int viewHeight, Poi_data.Poi poiData, boolean fitInside) {
			this.viewWidth = viewWidth;
			this.viewHeight = viewHeight;
			this.poiData = poiData;
			this.fitInside = fitInside;
			
			computeMaskSize();
		}

		/**
		 * 计算遮罩层大小：
		 * 1. 当前分辨率除以<code>maxWidth</code>和<code>maxHeight</code>得到宽高比例；
		 * 		fitInside时取两者中的较大值，否则取较小值
		 * 2. 按该比例放大原始遮罩层的宽度和高度。
		 */
		private void computeMaskSize() {
			// Example: a 1080x1920 view gives widthRate 0.84375 and heightRate 2.667; without
			// fitInside the smaller wins, so the mask is 329x394.
			float widthRate = (float)((viewWidth*1.0)/maxWidth);
			float heightRate = (float)((viewHeight*1.0)/maxHeight);
			float plat = 1.0f;
			if (fitInside) {
				if (widthRate > heightRate) {
					plat = widthRate;
				} else {
					plat = heightRate;
				}
			} else {
				if (widthRate < heightRate) {
					plat = widthRate;
				} else {
					plat = heightRate;
				}
			}
			maskWidth = (int) (plat*orgMaskWidth);
			maskHeight = (int) (plat*orgMaskHeight);
		}

		@Override
		public String toString() {
			return "TouchClipView Config{" +
					", viewWidth=" + viewWidth +
					", viewHeight=" + viewHeight +
					", bFitOrInside=" + fitInside +
					", OrginalMaskWidth=" + orgMaskWidth +
					", OrginalMaskHeight=" + orgMaskHeight +
					"}";
		}
	}

	// 遮罩层边界
	private final PointF maskOrigin = new PointF();
	// 遮罩层
	private Bitmap maskBitmap;
	/**
	 * Scales the mask bitmap to the view width and moves it to maskOrigin; rebuilt by initMask.
	 */
	private Matrix maskMatrix = new Matrix();
	
	private Bitmap image;
	private PointF imageOrigin = new PointF();// 图片当前左上角位置
	private Matrix imageMatrix = new Matrix();// 图片处理对应矩阵
	private final Matrix tempMatrix = new Matrix();// 临时矩阵，处理图片变换
	/**
	 * Snapshot of imageMatrix at each down or pointer-down; every move starts again from it, so
	 * changes are measured from the gesture start and never pile up.
	 */
	private final Matrix startMatrix = new Matrix();// 起始图片处理矩阵

	private PointF rotationCenter;
	private final PointF downPoint = new PointF(); // 单指按下位置坐标
	private final PointF midPoint = new PointF();// 多点触摸中心点

	private float initialDistance = 1f;// 多点触摸距离
	private float initialAngle = 0;// 多点触摸夹角
	/**
	 * Mode 2 is entered when a second finger lands.
	 */
	private int touchMode = 0; // 0:无; 1:拖动; 2:旋转，缩放

	private ClipConfig clipConfig;
	private PorterDuffXfermode xfermode;
	private Paint paint;
	/**
	 * View pixels per mask bitmap pixel, set by initMask; poi coordinates are multiplied by it to
	 * reach view coordinates. It stays 0 until setMask runs.
	 */
	private float scale = 0.0f;// 遮罩层缩放比例
	/**
	 * Poi angle applied in updateImageMatrix and undone in getDisplayShot.
	 */
	private int rotation = 0; // 图像旋转角度
	// 剪切框位置
	private float cropLeft;
	/**
	 * cropLeft and cropTop are the top-left of the poi rectangle in view coordinates.
	 */
	private float cropTop;

	public TouchClipView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public TouchClipView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TouchClipView(Context context) {
		super(context);
	}
	
	/**
	 * Afterwards image is null, so touches are ignored and onDraw skips the image.
	 */
	public void release() {
		recycleMask();
		if (image != null) {
			image.recycle();
			image = null;
		}
	}

	/*
	 * 
	 *	接口
	 * 
	 */
	public void setImage(Bitmap bitmap, ExifInterface exifInterface) {
		// Needs setClipConfig and setMask called first; updateImageMatrix reads clipConfig, scale
		// and maskOrigin.
		image = bitmap;
		updateImageMatrix(exifInterface);
		invalidate();
	}
	
	public void setClipConfig(ClipConfig config) {
		clipConfig = config;
		AppLogger.log("TouchClipView", "clipConfig = " + config);
	}
	
	public Bitmap getClip() {
		return getDisplayShot();
	}
	
	/*
	 * 
	 *	具体实现
	 * 
	 */
	private void updateImageMatrix(ExifInterface exifInterface) {
		imageMatrix = new Matrix();
		
		int imageWidth = image.getWidth();
		int imageHeight = image.getHeight();
		// 缩放比例
		float widthRate = clipConfig.poiData.width / (imageWidth*1.0f) * scale ;
		float heightRate = clipConfig.poiData.height / (imageHeight*1.0f) * scale ;
		float plat = 1.0f;
		if (clipConfig.fitInside) {
			if (widthRate > heightRate) {
				plat = widthRate;
			} else {
				plat = heightRate;
			}
		} else {
			if (widthRate < heightRate) {
				plat = widthRate;
			} else {
				plat = heightRate;
			}
		}
		// Never shrink the image below a fifth of its size.
		plat = plat<0.2 ? 0.2f : plat;
		// bmp scale
		imageMatrix.postScale(plat, plat);
		// Poi x and y are treated as the rectangle's center, so half the width and height are
		// taken off before scaling and offsetting by maskOrigin.
		cropLeft = maskOrigin.x + (clipConfig.poiData.x - clipConfig.poiData.width / 2) * scale;
		cropTop = maskOrigin.y + (clipConfig.poiData.y - clipConfig.poiData.height / 2) * scale;
		// set positoin and scale it 
		imageOrigin.x = maskOrigin.x + clipConfig.poiData.x * scale
						- (imageWidth*plat)/2;
		imageOrigin.y = maskOrigin.y + clipConfig.poiData.y * scale
						- (imageHeight*plat)/2;
		
		// imageOrigin is the poi center minus half the scaled image, so the image's center lands
		// on the poi center.
		imageMatrix.postTranslate(imageOrigin.x, imageOrigin.y);
		
		// handle rotation
		if (exifInterface != null) {
			// Rotation is applied only when an ExifInterface is passed; the angle comes from the
			// poi and turns about the poi center.
			rotation = (int)clipConfig.poiData.angle;
			rotationCenter = new PointF(maskOrigin.x + clipConfig.poiData.x * scale,
					maskOrigin.y + clipConfig.poiData.y * scale);  
			if (rotation != 0) {
				imageMatrix.postRotate(rotation, rotationCenter.x, rotationCenter.y);
			}
		}
		AppLogger.log("TouchClipView", "scale = "+plat+"  x = " + imageOrigin.x +" y = " + imageOrigin.y + " degrees=" + rotation);
		
	}

	// 缩放规则，几何组合，旋转

	/**
	 * 多点处理
	 */
	private void handleMove(MotionEvent event) {
		// Scale is the ratio of current to initial finger spacing and rotation the change in
		// finger angle, both about the midpoint taken at pointer-down: spacing 100 to 150 gives
		// 1.5, angle 10 to 40 degrees gives 30.
		if (touchMode == 2) {
			// 处理图片缩放与旋转
			tempMatrix.set(startMatrix);
			float newDistance = computeSpacing(event);
			float scale = newDistance / initialDistance;

			tempMatrix.postScale(scale, scale, midPoint.x, midPoint.y);

			float newAngle = computeAngle(event);
			float degrees = newAngle - initialAngle;
			tempMatrix.postRotate(degrees, midPoint.x, midPoint.y);

		} else if (touchMode == 1) {
			tempMatrix.set(startMatrix);
			tempMatrix.postTranslate(event.getX() - downPoint.x,
					event.getY() - downPoint.y);
		}
		// A rejected pose is dropped, so the image stays at its last valid pose.
		if (isMatrixValid(tempMatrix)) {
			imageMatrix.set(tempMatrix);
			invalidate();
		}

	}

	/**
	 * 检查变换后矩阵是否有效
	 */
	private boolean isMatrixValid(Matrix matrix) {
		// 左上=（0，0），右下=（x，y)
		final int imageWidth = image.getWidth();
		final int imageHeight = image.getHeight();
		
		// The four image corners are mapped through the affine part of the matrix; the perspective
		// row is ignored.
		float[] values = new float[9];
		matrix.getValues(values);
		// matrix * point
		float x1 = values[0] * 0 + values[1] * 0 + values[2];
		float y1 = values[3] * 0 + values[4] * 0 + values[5];
		float x2 = values[0] * imageWidth + values[1] * 0 + values[2];
		float y2 = values[3] * imageWidth + values[4] * 0 + values[5];
		float x3 = values[0] * 0 + values[1] * imageHeight + values[2];
		float y3 = values[3] * 0 + values[4] * imageHeight + values[5];
		float x4 = values[0] * imageWidth + values[1] * imageHeight + values[2];
		float y4 = values[3] * imageWidth + values[4] * imageHeight + values[5];
		
		// The mapped top edge must be at least a tenth of the mask width (39 px for a 390 px mask,
		// integer division) and at most ten times the image width.
		if (Math.sqrt((x1 - x2) * (x1 - x2) + ((y1 - y2) * (y1 - y2))) < clipConfig.maskWidth/10
				|| Math.sqrt((x1 - x2) * (x1 - x2) + ((y1 - y2) * (y1 - y2))) > imageWidth*10) {
			return false;
		}
		// The mapped left edge is bounded the same way by mask height and image height.
		if (Math.sqrt((x1 - x3) * (x1 - x3) + ((y1 - y3) * (y1 - y3))) < clipConfig.maskHeight/10
				|| Math.sqrt((x1 - x3) * (x1 - x3) + ((y1 - y3) * (y1 - y3))) > imageHeight*10) {
			return false;
		}
		
		float minX = min(x1, x2, x3, x4);
		float maxX = max(x1, x2, x3, x4);
		// Rejects the pose when the image lies wholly left of x=1 or right of the view.
		if (maxX < 1 || minX > clipConfig.viewWidth-1) {
			return false;
		}
		
		float minY = min(y1, y2, y3, y4);
		float maxY = max(y1, y2, y3, y4);
		// Same test on the vertical axis.
		if (maxY < 1 || minY > clipConfig.viewHeight-1) {
			return false;
		}
		return true;
	}
	
	/**
	 * number[0] is compared with itself first; an empty call throws.
	 */
	private float min(float... number){
		float result = number[0];
		for(float i : number){
			result = result < i ? result : i;
		}
		return result;
	}
	
	private float max(float... number){
		float result = number[0];
		for(float i : number){
			result = result > i ? result : i;
		}
		return result;
	}

	/**
	 * Needs at least two pointers; only indices 0 and 1 are used.
	 */
	private void computeMidpoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	private float computeSpacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * atan2 gives the direction from pointer 1 to pointer 0, from -180 to 180 degrees.
	 */
	private float computeAngle(MotionEvent event) {
		double delta_x = (event.getX(0) - event.getX(1));
		double delta_y = (event.getY(0) - event.getY(1));
		double radians = Math.atan2(delta_y, delta_x);
		return (float) Math.toDegrees(radians);
	}
	
	/**
	 * The old mask is recycled first; clipConfig must already be set.
	 */
	public void setMask(Bitmap bitmap){
		recycleMask();
		maskBitmap = bitmap;
		initMask();
		invalidate();
		
	}
	
	private void recycleMask(){
		if (maskBitmap != null) {
			maskBitmap.recycle();
			maskBitmap = null;
		}
	}
	
	/**
	 * 初始化mask
	 */
	private void initMask() {
		maskMatrix = new Matrix();
		// Example: view width 1080 with a 540 px mask bitmap gives scale 2.
		scale = (clipConfig.viewWidth*1.0f) / (maskBitmap.getWidth());
		maskMatrix.postScale(scale, scale);
		maskOrigin.x = 0;
		// x is 0 because the scaled mask spans the whole view width; y uses the view height and
		// the unscaled bitmap height.
		maskOrigin.y = clipConfig.viewHeight / 2.0f -  maskBitmap.getHeight() / 2.0f;
		maskMatrix.postTranslate(maskOrigin.x , maskOrigin.y);
		AppLogger.log("TouchClipView", "maskLT x = " + maskOrigin.x +"  y=" + maskOrigin.y + "  scale = " + scale);
	}
	
	private Bitmap getDisplayShot() {
		AppLogger.log("TouchClipView", "getDisplayShot");
		Bitmap bitmap = Bitmap.createBitmap(clipConfig.viewWidth, clipConfig.viewHeight,
				Bitmap.Config.ARGB_8888);

		// Only the image is drawn here, with the poi angle turned back about the same center.
		Canvas mCanvas = new Canvas(bitmap);

		// handle rotation
		if (rotation != 0) {
			// 图片反向旋转
			imageMatrix.postRotate(-rotation, rotationCenter.x, rotationCenter.y);
		}
		
		// draw handled picture
		mCanvas.drawBitmap(image, imageMatrix, null);
		mCanvas.save(Canvas.ALL_SAVE_FLAG);
		mCanvas.restore();
		// The rectangle must lie inside the view-sized bitmap or createBitmap throws.
		final Bitmap shop = Bitmap.createBitmap(bitmap
				, (int) cropLeft
				, (int) cropTop
				, (int)(clipConfig.poiData.width * scale)
				, (int)(clipConfig.poiData.height * scale));
				
		AppLogger.log("TouchClipView", "getDisplayShot Done");
		// Example: poi 200x240 at scale 2 crops 400x480 and scales it to 200x240.
		return Bitmap.createScaledBitmap(shop, clipConfig.poiData.width, clipConfig.poiData.height, true);
	}
	/*
	 * 
	 *	重载函数
	 * 
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// The paint and xfermode are made once on first draw.
		if (paint == null) {
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setDither(true);
			paint.setFilterBitmap(false);
			paint.setStyle(Paint.Style.FILL);
			paint.setShader(null);
			xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP);
		}

		// Offscreen layer so DST_ATOP blends only with what this view draws.
		canvas.saveLayer(0, 0, clipConfig.viewWidth, clipConfig.viewHeight, null,
				Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
						| Canvas.FULL_COLOR_LAYER_SAVE_FLAG);
		canvas.save();

		// While touching, the whole image is drawn opaque and the mask that follows drops to alpha
		// 185.
		if (touchMode != 0 && image != null) {
			paint.setAlpha(255);
			canvas.drawBitmap(image, imageMatrix, paint);
			paint.setAlpha(185);
		}

		// draw mask
		if (maskBitmap != null) {
			canvas.drawBitmap(maskBitmap, maskMatrix, paint);
		}

		if (image != null) {
			// DST_ATOP keeps the mask only where the image covers it and puts the image beneath,
			// so the layer is transparent outside the image.
			paint.setXfermode(xfermode);
			canvas.drawBitmap(image, imageMatrix, paint);
			paint.setAlpha(255);
			paint.setXfermode(null);
		}

		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without an image, touches are still consumed so the gesture stream keeps coming here.
		if (image != null) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			// 第一个手指按下
			case MotionEvent.ACTION_DOWN:
				touchMode = 1;
				downPoint.x = event.getX();
				downPoint.y = event.getY();
				startMatrix.set(imageMatrix);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// The current matrix is snapshotted again so a drag switching to a pinch starts
				// from where it is.
				touchMode = 2;
				initialDistance = computeSpacing(event);
				initialAngle = computeAngle(event);
				computeMidpoint(midPoint, event);
				startMatrix.set(imageMatrix);
				break;
			case MotionEvent.ACTION_MOVE:
				handleMove(event);
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				// Lifting any finger ends the gesture, and later moves by the other finger match
				// neither mode.
				touchMode = 0;
				invalidate();
				break;
			}
		}
		return true;
	}
}
