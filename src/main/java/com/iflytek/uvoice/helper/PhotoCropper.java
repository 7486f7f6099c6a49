/*
 * Drives an image flow through activity results: pick an image from the gallery (request 503),
 * save it as a JPEG at an output path, open TouchClipImgActivity to crop it (request 502), then
 * decode an image and hand it to CropListener. The owning activity must forward its
 * onActivityResult calls here. State set by startPicking or startCropExisting (activity, paths,
 * poi, imageFile) is read when the results arrive. startCropExisting skips picking and goes
 * straight to cropping an image that is already saved.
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
import com.iflytek.commonbizhelper.cropimage.TouchClipImgActivity;
import com.iflytek.common.util.StringUtils;
import com.iflytek.device.DeviceChecks;
import com.iflytek.domain.bean.videocreate.Poi_data;
import com.iflytek.system.StoragePaths;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class PhotoCropper
{
    private Activity activity;
    private Poi_data.Poi poi;
    private String title;
    private String imagePath; // 原图
    private String outputPath; // 裁剪后结果图
    private CropListener listener;

    /**
     * Set from imagePath just before the picker or cropper is launched; a null value when a result
     * arrives means neither start method got that far, and the result is rejected with a toast.
     */
    private File imageFile = null;

    /**
     * 创建实例
     * @param listener 事件侦听器
     */
    public PhotoCropper(CropListener listener)
    {
        this.listener = listener;
    }

    /**
     * 启动选择图片界面
     * @param activity
     * @param title
     * @param poi
     * @param originImgPath
     */
    public void startPicking(Activity activity, String title, Poi_data.Poi poi, String originImgPath)
    {
        // Returns silently when the activity or the source path is missing, and earlier state
        // stays in place.
        if(activity==null || StringUtils.isBlank(originImgPath))
        {
            return;
        }
        this.activity = activity;
        this.imagePath = originImgPath;
        this.title = title;
        this.poi = poi;
        // A width or height that is not positive becomes 594 by 339, and the poi object passed in
        // is changed in place.
        if(this.poi.width <= 0)
            this.poi.width = 594;

        if(this.poi.height <= 0)
            this.poi.height = 339;

        // Any failure to launch the picker, such as no app handling the intent, ends in a toast.
        try
        {
            Intent intent = createPickIntent();
            activity.startActivityForResult(intent, 503);
        }
        catch(Exception e)
        {
            showToast(R.string.cant_open_DCIM);
        }
    }

    /**
     * 启动裁剪现有图片界面
     * @param activity
     * @param title
     * @param poi
     * @param existingImagePath
     * @param originImgPath
     */
    public void startCropExisting(Activity activity, String title, Poi_data.Poi poi, String existingImagePath, String originImgPath)
    {
        if(activity==null || StringUtils.isBlank(existingImagePath) ||StringUtils.isBlank(originImgPath))
        {
            return;
        }
        this.activity = activity;
        this.outputPath = existingImagePath;
        this.imagePath = originImgPath;
        File file = new File(this.outputPath);
        // Cropping starts only when the existing image is a non-empty file; otherwise nothing
        // happens and no callback follows.
        if(file.exists() && file.length() > 0)
        {
            // This original-path file is the one decoded when the crop screen returns with 502.
            imageFile = new File(this.imagePath);
            if(poi.width <= 0)
                poi.width = 594;

            if(poi.height <= 0)
                poi.height = 339;

            TouchClipImgActivity.start(this.activity, title, poi, existingImagePath, originImgPath, 502);
        }
    }

    /**
     * 从Uri读取图片，内存不足时降低采样率重新读取
     * @param selectedImageUri
     * @return
     */
    private Bitmap loadBitmap(Uri selectedImageUri)
    {
        // Decodes at full size first; on OutOfMemoryError it retries at inSampleSize 4, a quarter
        // of each dimension. A second OutOfMemoryError shows a toast and returns null, and a
        // missing file on the first open returns null with no toast.
        InputStream is = null;
        ContentResolver resContentResolver = activity.getContentResolver();
        BitmapFactory.Options options = null;
        Bitmap bmp = null;
        try
        {
            options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inPurgeable = true;
            options.inInputShareable = true;
            is = resContentResolver.openInputStream(selectedImageUri);
            bmp = BitmapFactory.decodeStream(is, null, options);
        }
        catch(FileNotFoundException e)
        {
            e.printStackTrace();
            return null;
        }
        catch(OutOfMemoryError e)
        {
            try
            {
                if(is != null)
                {
                    is = resContentResolver.openInputStream(selectedImageUri);
                }
                options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inPurgeable = true;
                options.inInputShareable = true;
                options.inSampleSize = 4;
                bmp = BitmapFactory.decodeStream(is, null, options);
            }
            catch(FileNotFoundException e1)
            {
                e1.printStackTrace();
                bmp = null;
            }
            catch(OutOfMemoryError e1)
            {
                showToast(R.string.get_pic_failed);
                return null;
            }
        }
        finally
        {
            // Runs on the early returns as well, closing the stream held in is.
            if(is != null)
            {
                try
                {
                    is.close();
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        // Any null result that reached this point shows get_pic_failed, including a missing file
        // on the retry.
        if(bmp == null)
        {
            showToast(R.string.get_pic_failed);
        }

        return bmp;
    }

    private void showToast(int messageId)
    {
        if(activity != null)
        {
            Toast.makeText(activity.getApplicationContext(), messageId, Toast.LENGTH_LONG).show();
        }
    }

    private Intent createPickIntent()
    {
        // Setting imageFile here lets the later picker and crop results pass their null check.
        imageFile = new File(imagePath);

        Intent leftToRightIntent = null;
        // Galaxy Nexus devices get a generic ACTION_GET_CONTENT image chooser; other devices pick
        // directly from external media images.
        if(!DeviceChecks.isGalaxyNexus())
        {
            leftToRightIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        else
        {
            leftToRightIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
            leftToRightIntent.setType("image/*");
        }

        return leftToRightIntent;
    }

    private String createImageFileName()
    {
        // The quoted IMG is literal, giving names of the form IMG_yyyyMMdd_HHmmss.jpg in the
        // default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.getDefault());
        Date date = new Date(System.currentTimeMillis());
        return sdf.format(date) + ".jpg";
    }

    /**
     * Activity的onActivityResult接口
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results other than RESULT_OK, such as the user cancelling, are ignored and fire no
        // callback.
        if(resultCode == Activity.RESULT_OK)
        {
            // Request 501 crops imagePath in place, passing it as both the working image and the
            // original.
            if(requestCode == 501)
            {
                if(imageFile == null)
                {
                    showToast(R.string.start_crop_failed);
                    return;
                }

                TouchClipImgActivity.start(activity, title, poi, imagePath, imagePath, 502);
            }
            else if(requestCode == 503)
            {
                if(imageFile == null)
                {
                    showToast(R.string.start_crop_failed);
                    return;
                }

				/*
                    显示裁剪界面之前，先将选中的图片保存到输出路径。
				 */
                if(data != null)
                {
                    // Both branches run the same save-then-crop steps.
                    if(!DeviceChecks.isGalaxyNexus())
                    {
                        try
                        {
                            Bitmap bmp = loadBitmap(data.getData());
                            // With no output path set yet, a new timestamped file in the crop
                            // directory is used; a path kept from an earlier call is reused and
                            // overwritten.
                            if(StringUtils.isBlank(outputPath))
                                outputPath = StoragePaths.getInstance().getCropImgDir() + createImageFileName();
                            File desFile = new File(outputPath);
                            FileOutputStream dst = new FileOutputStream(desFile);
                            // When decoding failed, the output file is still created but nothing
                            // is written to it, and the crop screen still opens.
                            if(bmp != null)
                            {
                                // Quality 100 keeps JPEG loss small before the crop screen reads
                                // the file back.
                                bmp.compress(Bitmap.CompressFormat.JPEG, 100, dst);
                                dst.close();
                                bmp.recycle();
                            }
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                            showToast(R.string.start_crop_failed);
                        }

                        // Launched even after an exception, since the catch only shows a toast.
                        TouchClipImgActivity.start(activity, title, poi, outputPath, imagePath, 502);
                    }
                    else
                    {
                        try
                        {
                            Bitmap bmp = loadBitmap(data.getData());
                            if(StringUtils.isBlank(outputPath))
                                outputPath = StoragePaths.getInstance().getCropImgDir() + createImageFileName();
                            File desFile = new File(outputPath);
                            FileOutputStream dst = new FileOutputStream(desFile);
                            if(bmp != null)
                            {
                                bmp.compress(Bitmap.CompressFormat.JPEG, 100, dst);
                                dst.close();
                                bmp.recycle();
                            }
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                            showToast(R.string.start_crop_failed);
                        }
                        TouchClipImgActivity.start(activity, title, poi, outputPath, imagePath, 502);
                    }
                }
            }
            else if(requestCode == 502)
            {
                if(imageFile == null)
                {
                    showToast(R.string.start_crop_failed);
                    return;
                }

                // The bitmap given to the listener is decoded from imageFile, which holds
                // imagePath, while outputPath and imagePath are passed as the file and origin
                // paths.
                Uri selectedImageUri = Uri.fromFile(imageFile);
                Bitmap bmp = loadBitmap(selectedImageUri);
                // No callback fires if decoding fails or no listener was given.
                if(bmp != null && listener != null)
                {
                    listener.onCropped(bmp, outputPath, imagePath);
                }
            }
        }
    }

    /**
     * 底图裁剪之后的结果回调接口
     */
    public static interface CropListener
    {
        /**
         * 裁剪完成事件
         * @param bitmap 裁剪后的图片
         * @param filePath 裁剪后的文件路径
         * @param originPath 原始图片文件地址
         */
        public void onCropped(Bitmap bitmap, String filePath, String originPath);
    }
}
