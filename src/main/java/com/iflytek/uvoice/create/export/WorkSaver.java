/*
 * Saves a work identified by workId as a local file, in the works directory for mode 0 or the
 * camera directory for mode 1, and skips the download when a non-empty file is already there.
 * Otherwise it starts a download with DownloadManager and receives the callbacks itself, passing
 * each one to the UI thread, but only when the context is an Activity. A waiting dialog shows
 * progress, and closing it cancels the download. On completion, mode 1 adds the file to the
 * gallery, and both modes then report through showResult. The fields downloadTask, waitingDialog
 * and filePath are shared between these callbacks.
 */
package com.iflytek.uvoice.create.export;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.system.StoragePaths;
import com.iflytek.common.util.FileHelper;
import com.iflytek.common.util.PathUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonbizhelper.download.DownloadBatch;
import com.iflytek.commonbizhelper.download.BatchCallback;
import com.iflytek.commonbizhelper.download.DownloadManager;
import com.iflytek.commonbizhelper.download.TaskListener;
import com.iflytek.commonbizhelper.download.source.UrlSource;
import com.iflytek.controlview.dialog.MessageDialog;

import java.io.File;

public class WorkSaver implements BatchCallback {

	private Context context;
	private SaveListener listener;
	private UrlSource downloadTask;
	private String folder;
	private String workId;

	private String relativePath;
	private String rootDir;
	private String filePath;
	private int mode;
	private WaitingDialog waitingDialog;

	public WorkSaver(Context context) {
		this.context = context;
	}

	public WorkSaver(Context context, SaveListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * A blank id returns at once, without any dialog, toast or listener call.
	 */
	public void save(String folder, String id, int mode) {
		if (StringUtils.isNotBlank(id)) {
			this.folder = folder;
			this.workId = id;
			this.mode = mode;

			// Has to follow the field assignments above, because it reads folder, workId and mode.
			resolvePaths();

			File file = new File(filePath);
			// A zero-length file counts as not saved, so it is downloaded again.
			if (file.exists() && file.length() > 0) {
				showResult();
			} else {
				startDownload();
			}
		}
	}

	private void startDownload() {
		// The relative path and root directory passed here are the same two parts that make up
		// filePath, so the finished download is the file that showResult and addToGallery later
		// use.
		downloadTask = new UrlSource("102", workId, relativePath, rootDir);
		DownloadManager.getInstance().start(context, downloadTask, this, null);
	}

	private void showResult() {
		// Mode 0 offers to open the saved file, while any other mode reports to the listener or,
		// with no listener, shows a toast.
		if (mode == 0) {
			String pathString = "peiyinge" + File.separator + "works/";
			MessageDialog mDialog = new MessageDialog(context, "", "已经为你保存至存储卡/" + pathString, "查看作品", "取消", false,
					false);
			mDialog.setListener(new MessageDialog.ButtonListener() {

				@Override
				public void onConfirm() {
					FileHelper.openFile(context, new File(filePath));
				}

				@Override
				public void onCancel() {
					// do nothing
				}
			});
			mDialog.show();
		} else {
			if (listener != null) {
				listener.onAlreadySaved();
			} else {
				Toast.makeText(context.getApplicationContext(), "已保存至相册", Toast.LENGTH_LONG).show();
			}
		}
	}

	private void resolvePaths() {
		// Joins the two parts with no separator, so folder must carry its own trailing one: for
		// example, folder "a/" and a workId ending in "x.mp3" give "a/x.mp3".
		relativePath = folder + PathUtils.getFileNameFromUrl(workId);

		// A mode other than 0 or 1 leaves rootDir as it was from an earlier save, or null on the
		// first call, which the concatenation below turns into the text "null".
		if (mode == 0) {
			rootDir = StoragePaths.getInstance().getWorksDir();
		} else if (1 == mode) {
			rootDir = StoragePaths.getInstance().getCameraDir();
		}

		filePath = rootDir + relativePath;
	}

    private void showWaitingDialog() {
        // Creates a dialog only when none is showing, so repeated onStart calls do not stack
        // dialogs.
        if (waitingDialog == null || !waitingDialog.isShowing()) {
            waitingDialog = new WaitingDialog(context, context.getResources().getString(R.string.download_waiting_tips));
            waitingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Runs on any dismissal, both from the cancel button and from
					// dismissWaitingDialog, so closing the dialog also stops the download if one
					// is still held.
					cancelDownload();
					waitingDialog = null;
					
				}
			});
            waitingDialog.show();
        }
    }
	
	/**
	 * Nulling downloadTask means a second call does nothing, rather than cancelling the same task
	 * again.
	 */
	private void cancelDownload() {
		if (downloadTask != null) {
			DownloadManager.getInstance().cancel(downloadTask);
			downloadTask = null;
		}
	}
	
    private void dismissWaitingDialog() {
        if (waitingDialog != null) {
            waitingDialog.dismiss();
            waitingDialog = null;
        }
    }

	@Override
	public void onStart(DownloadBatch dChain, TaskListener listener) {
		// With a context that is not an Activity, every callback does nothing, so no dialog, toast
		// or listener call happens.
		if (context instanceof Activity) {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (waitingDialog == null || !waitingDialog.isShowing()) {
						showWaitingDialog();
					}
				}
			});
		}

	}

	@Override
	public void onError(DownloadBatch dChain, int errorCode, TaskListener listener) {
		if (context instanceof Activity) {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismissWaitingDialog();

					Toast.makeText(context.getApplicationContext(), R.string.download_failed, Toast.LENGTH_LONG).show();

					downloadTask = null;
					// The qualifier is needed because the callback's own listener parameter
					// shadows the field.
					if (WorkSaver.this.listener != null) {
						WorkSaver.this.listener.onFailed();
					}
				}
			});
		}

	}

	@Override
	public void onProgress(DownloadBatch dChain, final long done, final long total, TaskListener listener) {
		if (context instanceof Activity) {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// total may be unknown (0) before the download reports its size
					int p = total > 0 ? (int) (done * 100 / total) : 0;
					if (waitingDialog != null) {
						waitingDialog.setProgress(p);
					}
				}
			});
		}

	}

	@Override
	public void onComplete(DownloadBatch task, TaskListener listener) {
		if (context instanceof Activity) {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismissWaitingDialog();
					downloadTask = null;
					// Only mode 1 registers the file with the gallery, and it does so before
					// showResult, so the file is added before the user is told.
					if (1 == mode) {
						FileHelper.addToGallery(context, filePath);
					}
					showResult();
				}
			});
		}
	}

	/**
	 * onFailed follows a download error, while onAlreadySaved is called in any mode other than 0,
	 * both when the file already existed and after a fresh download.
	 */
	public interface SaveListener {
		void onFailed();

		void onAlreadySaved();
	}
}
