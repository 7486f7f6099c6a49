/*
 * Runs a crop screen. It checks the mask path, image path and POI passed in by start, shows the
 * mask, and decodes the image on a worker thread. The decoded image then passes through handler to
 * TouchClipView on the main thread. Confirm takes the view's crop and writes it to the output path
 * on another worker thread, then returns a result intent; back cancels. clipView gets its
 * ClipConfig before the mask and the image reach it.
 */
package com.iflytek.commonbizhelper.cropimage;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.iflytek.commonbizhelper.R;
import com.iflytek.common.util.PathUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.log.AppLogger;
import com.iflytek.system.ScreenUtils;
import com.iflytek.domain.bean.videocreate.Poi_data;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 1. 实现镜像移动，缩放，旋转
 * 2. 实现截图，以及按比例缩放
 */
public class TouchClipImgActivity extends Activity implements View.OnClickListener {

	/**
	 * The clip path is stored under both "clip_img_path" and "input". The POI travels as a
	 * Serializable, and the format as the enum name "JPEG", which onCreate parses back with
	 * valueOf.
	 */
	public static void start (Activity from, String maskIamgePath, Poi_data.Poi poidata, String clipIamgePath, String outPutPath, int requestCode) {
		Intent intent = new Intent(from, TouchClipImgActivity.class);
		intent.putExtra("mask_img_path", maskIamgePath);
		intent.putExtra("clip_img_path", clipIamgePath);
		intent.putExtra("clip_poi_data", poidata);
		intent.putExtra("input", clipIamgePath);
		intent.putExtra("output", outPutPath);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		from.startActivityForResult(intent, requestCode);
	}
	
	private View backButton;
	private View confirmButton;
	private TouchClipView clipView;
	
    // format of the output
    private Bitmap.CompressFormat outputFormat = Bitmap.CompressFormat.JPEG;
	
	// 待剪辑图片路径
	private String clipImagePath;
	// 遮罩层
	private String maskImagePath;
	// 相关联poi
	private Poi_data.Poi poiData;
	
	private Uri inputUri;
	private String inputPath;
   private String outputPath;
	// 剪切图片
	private Bitmap clipBitmap;
	
	// 屏幕大小
	private int viewWidth, viewHeight;
	
	private ContentResolver contentResolver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_touch_clip_img);
		Intent intent = getIntent();
		if (intent != null) {
			// 获取传递参数
			maskImagePath = intent.getStringExtra("mask_img_path");
			clipImagePath = intent.getStringExtra("clip_img_path");
			poiData = (Poi_data.Poi)intent.getSerializableExtra("clip_poi_data");
			
			inputPath = intent.getStringExtra("input");
			outputPath = intent.getStringExtra("output");
			
			// The format is read only when an output path exists; an unknown name makes valueOf
			// throw.
			if (outputPath != null) {
				String formatString = intent.getStringExtra("outputFormat");
				if (formatString != null) {
					this.outputFormat = Bitmap.CompressFormat.valueOf(formatString);;
				}
			}
			
			// A data URI, if given, is later resolved to the original file path for the result.
			inputUri = intent.getData();
		}
		// 判断相关参数
		if (StringUtils.isBlank((CharSequence) maskImagePath) ||
				StringUtils.isBlank((CharSequence) clipImagePath) ||
				poiData == null) {
			// A missing mask, image path or POI closes the screen before any view is bound, which
			// leaves clipView null for onDestroy.
			Toast.makeText(getApplicationContext(), "剪裁参数错误", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// render layout
		backButton = findViewById(R.id.title_goback);
		confirmButton = findViewById(R.id.right_btn);
		clipView = (TouchClipView) findViewById(R.id.corp_iamge);
		backButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		// init data
		contentResolver = getContentResolver();
		viewWidth = ScreenUtils.getScreenSize(this).width;
		viewHeight = ScreenUtils.getScreenSize(this).height;
		clipView.setClipConfig(new TouchClipView.ClipConfig(viewWidth, viewHeight, poiData, true));
		
		// load mask load image
		loadMask();
		loadClipImage();
	}
	
	// 加载mask
	private void loadMask(){
		File maskImageFile = new File(maskImagePath);
		if (maskImageFile.exists()) {
			Bitmap maskBitmap = BitmapFactory.decodeFile(maskImagePath);
			clipView.setMask(maskBitmap);
		} 
	}
	
	// 加载待裁剪图片
	private void loadClipImage() {
		File clipFile = new File(clipImagePath);
		if (clipFile.exists()) {
			new Thread(new Runnable() {	
				@Override
				public void run() {
					// The width is passed for both bounds, so the pixel budget is a square of the
					// screen width: a screen 1080 wide allows 1,166,400 pixels.
					Bitmap bitmap = BitmapUtils.decodeSampledFile(clipImagePath, viewWidth, viewWidth);
					Message message = Message.obtain();
					message.what = 1;
					message.obj = bitmap;
					handler.sendMessage(message);
				}
			}).start();
		} else {
			AppLogger.log("cyli8", "待裁剪图片不存在");
		}
	}
	
	/**
	 * Built on the main thread along with the activity, so messages from the decode thread are
	 * handled there, where the view may be touched.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Bitmap bitmap = (Bitmap)msg.obj;
				ExifInterface exifInterface = null;
				try {
					// EXIF data is read from the same file and passed to the view; on IOException
					// it stays null.
					exifInterface = new ExifInterface(clipImagePath);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (bitmap != null) {
					clipView.setImage(bitmap, exifInterface);
				} else {
					Toast.makeText(getApplicationContext(), "裁剪失败，请重试", Toast.LENGTH_SHORT).show();
					finish();
				}
				break;
			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	});
	
	// 保存剪辑后图片
	private void saveClip() {
		// 获取剪辑图片
		clipBitmap = clipView.getClip();
		// A null or recycled crop shows an error and closes the screen with the default cancelled
		// result.
		if (clipBitmap != null && !clipBitmap.isRecycled()) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
				   // With no output path the thread does nothing and the screen stays open.
				   if (outputPath != null) {
		               OutputStream outputStream = null;
		               boolean saved = false;

		               try {
		                  Uri saveUri = Uri.fromFile(new File(outputPath));
		                  outputStream = contentResolver.openOutputStream(saveUri);

		                  if (outputStream != null) {
		                     // Saved at quality 100; a failed close also marks the save as failed,
		                     // which cancels the result.
		                     saved = clipBitmap.compress(outputFormat, 100, outputStream);
		                  }

		               } catch (IOException e) {
		                  e.printStackTrace();
		               } finally {
		                  if (outputStream != null) {
		                     try {
		                        outputStream.close();
		                     } catch (Exception e) {
		                        saved = false;
		                        e.printStackTrace();
		                     }
		                  }
		               }
		               if (!saved) {
		                  setResult(RESULT_CANCELED);
		                  finish();
		                  return;
		               }
		               Bundle extras = new Bundle();
		               if (inputUri != null) {
		                  /* 获取图片在存储卡中的路径 */
		                  try {
		                     String orgPath = PathUtils.getPath(TouchClipImgActivity.this, inputUri);
		                     extras.putString("orgPath", orgPath);
		                  } catch (Exception e) {
		                     e.printStackTrace();
		                  }
		               } else {
		                  extras.putString("orgPath", inputPath);
		               }
		               // The output path becomes the result intent's action. orgPath comes from
		               // the data URI when one was given, otherwise from the input extra.
		               setResult(RESULT_OK, new Intent(outputPath).putExtras(extras));
		               finish();
		            }
				}
			}).start();
		}else {
			Toast.makeText(getApplicationContext(), "裁剪失败，请重试", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// 释放资源
		if (clipView != null) {
			clipView.release();
		}
		
		// A non-null clipBitmap means a crop was taken; it is recycled after the view is released.
		if (clipBitmap != null) {
			clipBitmap.recycle();
		}
	}

	@Override
	public void onClick(View v) {
		// Back cancels without writing anything; confirm starts the save.
		if (v == backButton) {
			TouchClipImgActivity.this.setResult(RESULT_CANCELED);
			finish();
		} else if (v == confirmButton) {
			saveClip();
		}
	}
}
