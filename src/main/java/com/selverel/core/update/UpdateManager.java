/*
 * The constructor stores every input, and the worker thread reads those fields afterwards without
 * changing them. doDownload must be called on a thread that can show dialogs; its positive button
 * calls startDownload, which shows a progress dialog and starts a worker running download. The
 * worker posts the result to a main-looper Handler, which closes the progress dialog and calls the
 * callback. Only the "以后再说" button calls onCancel, and it is never added for a forced update.
 */
package com.selverel.core.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 新版本下载：先弹出新版本提示框（版本号、更新内容），用户确认后在后台线程把 url 指向的文件
 * 下载到 savePath/fileName，完成后在主线程通过 IUpdateDownloadCallback 回报结果；
 * 用户选择“以后再说”时回调 onCancel（强制更新时没有这个按钮）。
 * The data goes first to fileName + ".tmp" and is renamed when complete, so a failed download
 * never leaves a partial file under the final name.
 */
public class UpdateManager {

	private static final String TAG = "UpdateManager";

	/**
	 * Connecting may take 15 s and each read 30 s, so a stalled server ends as a failure instead
	 * of blocking the worker forever.
	 */
	private static final int CONNECT_TIMEOUT = 15000;

	private static final int READ_TIMEOUT = 30000;

	private Context mContext = null;
	private IUpdateDownloadCallback mCallback = null;
	private String mUrl = null;
	private String mSavePath = null;
	private String mFileName = null;
	private UpdateEntity mEntity = null;

	/**
	 * Bound to the main looper whatever thread builds the manager, so every callback runs on the
	 * main thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public UpdateManager(Context context, IUpdateDownloadCallback callback, String url,
			String savePath, String fileName, UpdateEntity entity) {
		mContext = context;
		mCallback = callback;
		mUrl = url;
		mSavePath = savePath;
		mFileName = fileName;
		mEntity = entity;
	}

	/**
	 * 弹出新版本提示框，确认后开始下载（后台线程）
	 */
	public void doDownload() {
		// 页面已关闭时不再弹框
		if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
			return;
		}
		// A missing entity or field shows as empty; with no version the title is the prefix
		// followed by a bare "V".
		String version = mEntity != null && mEntity.version != null ? mEntity.version : "";
		String description = mEntity != null && mEntity.description != null ? mEntity.description : "";
		// Only the exact string "1" forces the update, and a null entity is never forced.
		boolean force = mEntity != null && "1".equals(mEntity.isForceUpdate);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("发现新版本 V" + version);
		builder.setMessage(description);
		// Back and outside taps cannot dismiss it, so one of the buttons decides; when forced, the
		// only choice is to update.
		builder.setCancelable(false);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				startDownload();
			}
		});
		if (!force) {
			builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (mCallback != null) {
						mCallback.onCancel();
					}
				}
			});
		}
		builder.create().show();
	}

	private void startDownload() {
		final ProgressDialog progress = new ProgressDialog(mContext);
		progress.setMessage("正在下载新版本...");
		// Not cancelable either, so once started the download cannot be abandoned from the screen.
		progress.setCancelable(false);
		progress.show();
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread; null means failure and goes to onFailed.
				final String path = download();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The dialog may already be gone, for example when its screen closed
						// during the download.
						if (progress.isShowing()) {
							progress.dismiss();
						}
						// With no callback the result is dropped once the dialog is closed.
						if (mCallback == null) {
							return;
						}
						if (path != null) {
							mCallback.onSuccess(path);
						} else {
							mCallback.onFailed();
						}
					}
				});
			}
		}, "UpdateManager-download");
		t.start();
	}

	/**
	 * @return 文件全路径，失败返回 null
	 */
	private String download() {
		// Any null or empty argument fails at once, without touching the network.
		if (mUrl == null || mUrl.length() == 0 || mSavePath == null || mSavePath.length() == 0
				|| mFileName == null || mFileName.length() == 0) {
			return null;
		}
		File dir = new File(mSavePath);
		// The folder is created when missing; if it cannot be made, download fails.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return null;
		}
		File target = new File(dir, mFileName);
		File temp = new File(dir, mFileName + ".tmp");
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(mUrl).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setInstanceFollowRedirects(true);
			// getResponseCode performs the request, and any code other than 200 counts as a
			// failure.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "download failed, http " + code);
				return null;
			}
			in = conn.getInputStream();
			out = new FileOutputStream(temp);
			// Copies in 8 KiB chunks until read returns -1 at end of stream.
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
			// Closed before the rename so the data is complete on disk, and set to null so the
			// finally block does not close it again.
			out.close();
			out = null;
			// An old file under the final name is removed first, because File.renameTo does not
			// reliably replace an existing file on every platform.
			if (target.exists() && !target.delete()) {
				return null;
			}
			if (!temp.renameTo(target)) {
				return null;
			}
			return target.getAbsolutePath();
		} catch (IOException e) {
			Log.e(TAG, "download failed", e);
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// ignore
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// ignore
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
			// After a successful rename the temp file no longer exists, so this only removes what
			// a failed or partial download left behind.
			if (temp.exists()) {
				temp.delete();
			}
		}
	}
}
