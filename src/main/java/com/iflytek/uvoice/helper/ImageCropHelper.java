/*
 * Lets an activity pick a gallery image or take an existing file, crop it to a fixed size on
 * CropImageActivity, and get the decoded result through OnImageCroppedListener. startPick launches
 * the picker with request code 503; its result is copied into a JPEG at outputPath, which is then
 * handed to the crop screen with request code 502. startCrop skips the picker and launches 502
 * directly. The host activity must forward its onActivityResult calls here. The paths, crop size,
 * host activity and sourceFile live in fields that carry over from the start call to the result
 * call and on to later calls.
 */
package com.iflytek.uvoice.helper;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.commonbizhelper.cropimage.CropImageActivity;
import com.iflytek.common.util.StringUtils;
import com.iflytek.device.DeviceChecks;
import com.iflytek.system.StoragePaths;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ImageCropHelper {

  /**
   * Crop size defaults to 594 by 339. startPick replaces a value only when its argument is
   * positive, and the new value then stays for later picks; startCrop applies its own defaults
   * without changing these fields.
   */
  private int cropWidth = 594;
  private int cropHeight = 339;
  /**
   * When request 502 returns, the cropped bitmap is read back from sourcePath. outputPath is the
   * JPEG that a picked image is copied into. Once set, outputPath is reused by later picks, so
   * each pick overwrites the same file.
   */
  private String sourcePath, outputPath;

  private Activity hostActivity;
  /**
   * Stays null until startPick or startCrop runs. Every result branch checks it, so a result that
   * arrives before any start only shows a toast.
   */
  private File sourceFile = null;

  private OnImageCroppedListener listener;

  public ImageCropHelper(OnImageCroppedListener listener) {
    this.listener = listener;
  }

  /*
   * 创建选取图片的Intent，并记录裁剪结果的文件对象
   */
  private Intent createPickIntent() {

    // Records the file that the 502 branch later decodes.
    sourceFile = new File(sourcePath);

    Intent intent;
    if (!DeviceChecks.isGalaxyNexus()) {

      intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

    } else {
      intent = new Intent(Intent.ACTION_GET_CONTENT, null);
      intent.setType("image/*");
    }
    return intent;
  }


  /**
   * 将uri对应的图片解析为Bitmap，内存不足时缩小后再次解析
   *
   * @param selectedImage 图片uri
   * @return 解析出的图片，失败时为null
   */
  private Bitmap decodeBitmap(Uri selectedImage){

    ContentResolver cr = hostActivity.getContentResolver();
    Bitmap bitmap = null;
    boolean outOfMemory = false;
    // 首先按原尺寸解析图片
    InputStream stream = null;
    try {
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inPreferredConfig = Bitmap.Config.ARGB_8888;
      options.inPurgeable = true;
      options.inInputShareable = true;
      stream = cr.openInputStream(selectedImage);

      // decodeStream returns null for data it cannot decode. That null falls through to the toast
      // at the end, the same way a failed retry does.
      bitmap = BitmapFactory.decodeStream(stream, null, options);

    } catch (FileNotFoundException e) {
      e.printStackTrace();
      // A URI that cannot be opened returns here without a retry and without a toast.
      return null;
    } catch (OutOfMemoryError e) { // 内存溢出
      bitmap = null;
      outOfMemory = true;
    } finally {
      if (stream != null) {
        try {
          stream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    // The retry uses inSampleSize 4, which quarters each side: a 4000x3000 image decodes as
    // 1000x750, one sixteenth of the pixels. A second OutOfMemoryError leaves bitmap null.
    if (outOfMemory) {
      // 内存溢出时按1/4采样再次解析图片
      int defaultSample = 4;

      stream = null;
      try {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inSampleSize = defaultSample;
        stream = cr.openInputStream(selectedImage);
        bitmap = BitmapFactory.decodeStream(stream, null, options);
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      } catch (OutOfMemoryError e) {
        bitmap = null;
      } finally {
        if (stream != null) {
          try {
            stream.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    }
    if (bitmap == null) {
      showToast(R.string.get_pic_failed);
      return null;
    }
    return bitmap;
  }

  private final void showToast(int resId) {
    if (hostActivity != null) {
      Toast.makeText(hostActivity.getApplicationContext(), resId,
          Toast.LENGTH_LONG).show();
    }
  }


  private String createImageFileName() {
    // Produces a name made of IMG_, the local time as yyyyMMdd_HHmmss, and .jpg.
    Date now = new Date(System.currentTimeMillis());
    SimpleDateFormat sdf = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss",
        Locale.getDefault());
    return sdf.format(now) + ".jpg"; // 文件名称
  }


  /**
   * 在Activity的onActivityResult()中调用
   *
   * @param requestCode 请求码
   * @param resultCode 结果码
   * @param data 返回的数据
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only RESULT_OK is handled, so a cancelled pick or crop is ignored silently. Code 503 comes
    // from the picker and 502 from the crop screen. Code 501 crops sourcePath in place.
    if (resultCode == Activity.RESULT_OK) {
      if (requestCode == 501) {
        if (sourceFile == null) {
          showToast(R.string.start_crop_failed);
        } else {
          CropImageActivity.startForResult(hostActivity, cropWidth, cropHeight, sourcePath, sourcePath, 502);
        }
      } else if (requestCode == 503) {
        if (sourceFile == null) {
          showToast(R.string.start_crop_failed);
        } else {

          // A null data intent ends the flow without a toast or a crop.
          if (data != null) {
            if (!DeviceChecks.isGalaxyNexus()) {
              try {
                // Copies the picked content URI into a local JPEG at quality 100, so the crop
                // screen receives a file path.
                Bitmap photo = decodeBitmap(data.getData());
                if (StringUtils.isBlank(outputPath)) {
                  outputPath = StoragePaths.getInstance().getCropImgDir() + createImageFileName();
                }

                File file = new File(outputPath);
                FileOutputStream fout = new FileOutputStream(file);
                photo.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                fout.close();
                photo.recycle();

              } catch (Exception e) {
                e.printStackTrace();
                // A decode or write failure shows this toast. The crop screen is still launched
                // afterwards, using outputPath as it stands.
                showToast(R.string.start_crop_failed);
              }

              CropImageActivity.startForResult(hostActivity, cropWidth, cropHeight, outputPath, sourcePath, 502);

            } else {
              // These steps are the same as in the branch above.
              try {
                Bitmap photo = decodeBitmap(data.getData());

                if (StringUtils.isBlank(outputPath)) {
                  outputPath = StoragePaths.getInstance().getCropImgDir() + createImageFileName();
                }
                File file = new File(outputPath);
                FileOutputStream fout = new FileOutputStream(file);
                photo.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                fout.close();
                photo.recycle();

              } catch (Exception e) {
                e.printStackTrace();
                showToast(R.string.start_crop_failed);
              }

              CropImageActivity.startForResult(hostActivity, cropWidth, cropHeight, outputPath, sourcePath, 502);
            }
          }
        }

      } else if (requestCode == 502) {
        if (sourceFile == null) {
          showToast(R.string.start_crop_failed);
        } else {
          // decodeBitmap already shows a toast when it fails, so a null bitmap simply skips the
          // listener.
          Bitmap bitmap = decodeBitmap(Uri.fromFile(sourceFile));
          if (bitmap != null) {
            if (listener != null) {
              listener.onImageCropped(bitmap, outputPath, sourcePath);
            }
          }
        }
      }
    }
  }


  /**
   * 从相册选取图片并裁剪
   *
   * @param activity 当前activity，回调 需要的
   * @param cropWidth 裁剪区域的宽度, 默认594
   * @param cropHeight 裁剪区域的高度, 默认339
   * @param srcPath 裁剪结果存储位置
   */
  public void startPick(Activity activity, int cropWidth, int cropHeight, String srcPath) {
    // Invalid arguments return silently, leaving all earlier state in place.
    if (activity == null) {
      return;
    }
    if (StringUtils.isBlank(srcPath)) {
      return;
    }
    hostActivity = activity;
    this.sourcePath = srcPath;
    // A nonpositive value keeps the current field, which may come from an earlier call rather than
    // the default.
    if (cropWidth > 0) {
      this.cropWidth = cropWidth;
    }
    if (cropHeight > 0) {
      this.cropHeight = cropHeight;
    }

    try {
      // If no activity can handle the intent, the launch throws and the user sees this toast
      // instead.
      hostActivity.startActivityForResult(createPickIntent(), 503);
    } catch (Exception e) {
      showToast(R.string.cant_open_DCIM);
    }
  }

  /**
   * 直接裁剪图片，裁剪后状态与使用系统图片裁剪一致
   *
   * @param activity 当前activity，回调 需要的
   * @param cropWidth 裁剪区域的宽度, 默认594
   * @param cropHeight 裁剪区域的高度, 默认339
   * @param outputPath 待裁剪图片位置
   * @param sourcePath 裁剪结果存储位置
   */
  public void startCrop(Activity activity, int cropWidth, int cropHeight, String outputPath, String sourcePath) {
    if (activity == null) {
      return;
    }

    if (StringUtils.isBlank(outputPath)) {
      return;
    }

    if (StringUtils.isBlank(sourcePath)) {
      return;
    }

    hostActivity = activity;
    this.outputPath = outputPath;
    this.sourcePath = sourcePath;
    File file = new File(this.outputPath);
    // A missing or empty input file returns silently. By this point the paths are already stored,
    // but sourceFile is left as it was.
    if (!file.exists() || file.length() <= 0) {
      return;
    }
    sourceFile = new File(this.sourcePath);
    int h = cropHeight;
    int w = cropWidth;
    // These defaults apply only to this launch. Unlike startPick, they are not saved into the
    // fields.
    if (w <= 0)
      w = 594;
    if (h <= 0)
      h = 339;
    CropImageActivity.startForResult(hostActivity, w, h, outputPath, sourcePath, 502);
  }


  public interface OnImageCroppedListener {
    /**
     * Called only after a successful 502 crop. It receives the decoded crop along with the current
     * outputPath and sourcePath.
     */
    void onImageCropped(Bitmap bitmap, String outputPath, String sourcePath);
  }

}
