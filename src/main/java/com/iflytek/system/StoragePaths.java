/*
 * Builds the app's storage paths: a root folder on external storage named after the app,
 * subfolders for audio cache, config, music and media, and working folders inside the context's
 * cache directory. The root lives in static fields that the constructor sets, so every instance
 * and every getter shares the most recently constructed root. getInstance lazily makes a default
 * instance. Many getters pass through ensureDir, which creates the folder on demand. Recursive
 * size and delete helpers and a free-space check complete the file.
 */
package com.iflytek.system;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.iflytek.common.util.Md5Utils;
import com.iflytek.device.DeviceChecks;

import java.io.File;

public class StoragePaths {
	private static StoragePaths instance = null;

	public static String appDir;
	/**
	 * Runs at class initialization, when appDir has no value yet, so activeDir stays null until a
	 * constructor runs.
	 */
	private static String activeDir = appDir;
	
	private String externalRoot;

	public StoragePaths(String appName) {
		if(TextUtils.isEmpty(appName)){
			appName = "peiyinge";
		}
		
		externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
		// These static fields are overwritten here. For example, root "/storage/emulated/0/" and
		// name "peiyinge" give "/storage/emulated/0/peiyinge/".
		appDir = externalRoot + appName + File.separator;
		activeDir = appDir;
	}
	
	public static StoragePaths getInstance() {
		if (instance == null) {
			// A later direct constructor call still replaces the shared root.
			instance = new StoragePaths("peiyinge");
		}

		return instance;
	}
	
	public static File getCacheFile(Context context, String name) {
		String path = null;

		// Prefers the external cache when media is mounted or storage is built in. It falls back
		// to the internal cache when getExternalCacheDir returns null.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !isStorageRemovable()) {
			File file = externalCacheDir(context);

			if (file != null) {
				path = file.getPath();
			} else {
				path = context.getCacheDir().getPath();
			}
		} else {
			path = context.getCacheDir().getPath();
		}

		return new File(path + File.separator + name);
	}
	
	/**
	 * Returns true for an existing directory. A regular file at the path is deleted first, and the
	 * result of mkdirs is returned.
	 */
	public static boolean ensureDir(String path) {
		File f = new File(path);

		if (f.exists()) {
			if (f.isDirectory()) {
				return true;
			} else {
				f.delete();
			}
		}

		return f.mkdirs();
	}
	

    @SuppressLint("NewApi")
	public static File externalCacheDir(Context context) {
		return context.getExternalCacheDir();
	}
    
    
    @SuppressLint("NewApi")
	public static boolean isStorageRemovable() {
		return Environment.isExternalStorageRemovable();
	}
	
	
	public String getWorksCacheDir(Context context) {
		String wcd = context.getCacheDir().getAbsolutePath() + "workscache/";
		// The result is ignored; the path is returned even if creation failed.
		ensureDir(wcd);
		return wcd;
	}
	
	/**
	 * Hashes the uri with MD5 and appends the extension, adding a dot if it lacks one, so "mp3"
	 * becomes ".mp3". A null uri or hash gives null.
	 */
	public String buildFileName(String uri, String extension) {
		String result = null;

		if (uri != null) {
			result = Md5Utils.md5(uri);
			if (result != null) {
				if (extension != null) {
					if (!extension.startsWith(".")) {
						extension = "." + extension;
					}
					result += extension;
				}
			}
		}

		return result;
	}
	
	public String buildTempName(String url, String wcid, String sid) {
		// The key joins wcid, sid, "@" and url, then is hashed into audio_cache with no extension.
		String fileName = wcid + sid + "@" + url;
		return getAudioCacheFile(fileName, null);
	}
	
	
	/**
	 * Removes only files. Directories are walked but left in place, empty.
	 */
	public void deleteRecursively(File file) {
		if (file.isFile()) {
			file.delete();
		} else if (file.isDirectory()) {
			File[] flist = file.listFiles();
			if (flist != null && flist.length != 0) {
				for (int i = 0; i < flist.length; i++) {
					deleteRecursively(flist[i]);
				}
			}
		}
	}
	
	/**
	 * A path that is neither a file nor a directory, such as a missing one, contributes 0.
	 */
	public long folderSize(File directory) {
		long length = 0;
		if (directory.isFile()) {
			length += directory.length();
		} else if (directory.isDirectory()) {
			File[] files = directory.listFiles();
			if (files != null && files.length != 0) {
				for (File file : files) {
					length += folderSize(file);
				}
			}
		}
		return length;
	}
	
	public String getRootDir() {
		return activeDir;
	}
	
	public String getVideoTempDir(Context context) {
		// 视频临时文件目录
		String videoTempDir = context.getCacheDir().getAbsolutePath() + "/videotemp/";
		ensureDir(videoTempDir);
		return videoTempDir;
	}
	
	public String getAudioCacheFile(String url, String format) {
		String dir = activeDir + "audio_cache/";
		ensureDir(dir);

		return dir + buildFileName(url, format);
	}

	public String getConfigDir() {
		String dir = activeDir + "config" + File.separator;
		// Returns null when the folder cannot be created.
		if (ensureDir(dir))
			return dir;
		else
			return null;

	}
	
	public String getVideoZipCacheDir(Context context) {
		String dir = context.getExternalFilesDir(null).getAbsolutePath() + "/videozip/";
		ensureDir(dir);
		return dir;
	}
	
	
	/**
	 * Builds the path without creating the folder; ensureRingDir creates it.
	 */
	public String getRingDir() {
		return activeDir + "ring/";
	}
	
	public String getWorksDir() {
		return activeDir + "works/";
	}
	
	public String getAudioSampleDir() {
		return activeDir + "audioSample/";
	}
	
	public String getBgMusicDir(){
		String dir = activeDir + "bgmusic/";
		ensureDir(dir);
		
		return dir;
	}

	//相对根目录的相对目录
	public String getBgMusicRelativePath() {
		// A fixed path, not derived from the root, so it matches only while the app name is
		// "peiyinge".
		return "/peiyinge/bgmusic";
		
	} 
	
	public String getVideoZipDir() {
		String dir = activeDir + "videozip/";
		ensureDir(dir);
		return dir;
	}
	
	
	public boolean ensureRingDir() {
		return ensureDir(getRingDir());
	}

	
	public boolean isExternalStorageAvailable() {
		// The -1 failure value from getAvailableSpace counts as unavailable.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && getAvailableSpace() > 0;
	}
	
	/*
     * 获取外部存储可用空间大小
     */
	
	public long getAvailableSpace() {
	    // Returned unchanged if StatFs throws.
	    long availableSpace = -1L;
	    if(Build.VERSION.SDK_INT < 18 ){
	    	  try {
	  	            StatFs stat = new StatFs(
	  	                    Environment.getExternalStorageDirectory().getPath());
	  	            @SuppressWarnings("deprecation")
					long blockSize = stat.getBlockSize();
	  	            @SuppressWarnings("deprecation")
					long availableBlock = stat.getAvailableBlocks();
	  	            availableSpace = availableBlock*blockSize;
	  	        } catch (Exception e) {
	  	            e.printStackTrace();
	  	        } 
	    }else{
	    	  try {
	  	           File path = Environment.getExternalStorageDirectory();
	  	            StatFs stat = new StatFs(path.getPath());
	  	            long blockSize;
	  	        
	  	            blockSize = stat.getBlockSizeLong();
	  	            long availableBlock = stat.getAvailableBlocksLong();
	  	            availableSpace = availableBlock*blockSize;
	  	        } catch (Exception e) {
	  	            e.printStackTrace();
	  	        } 
	    }
	    return availableSpace;
	}
	
	
	/**
     * 获取音频缓存目录
     */
	
	public String getAudioCacheDir() {
		// Unlike getAudioCacheFile, this does not create the folder.
		return activeDir + "audio_cache/";
	}
	
	public String getCropImgDir() {
		String dir = activeDir + "cropimg/";
		ensureDir(dir);
		return dir;
	}
	

	public String getAppSubDir() {
		String dir = activeDir + "app/";
		ensureDir(dir);
		return dir;
	}
	
	public String getCameraDir() {
		// The checks run in order, so the MX-model check comes before the general Meizu check.
		// Other devices get DCIM/camera/.
		if (DeviceChecks.isVivo()) {
			return externalRoot + "相机/";
		}else if (DeviceChecks.isMeizuMxModel()) {
			return externalRoot + "Camera" + File.separator + "Video/";
		}else if(DeviceChecks.isMeizu()){
			return externalRoot + "DCIM" + File.separator + "Video/";
		} else {
			return externalRoot + "DCIM" + File.separator + "camera/";
		}
	}
	
}
