package com.selverel.core.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;
import android.util.Log;

import java.io.File;

/**
 * 更新工具
 */
public class UpdateUtils {

	private static final String TAG = "UpdateUtils";

	/**
	 * 安装包的 MIME 类型
	 */
	public static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

	private UpdateUtils() {
	}

	/**
	 * 调起系统安装器安装 apk
	 *
	 * @param context 上下文
	 * @param path    apk 全路径
	 * @return 是否已经发出安装请求（文件不存在或没有安装器时为 false）
	 */
	public static boolean installApk(Context context, String path) {
		// Returns false without touching StrictMode when the path is missing or names a folder.
		if (context == null || path == null) {
			return false;
		}
		File apk = new File(path);
		if (!apk.isFile()) {
			return false;
		}
		// The installer is handed a file:// uri; this app ships no FileProvider, so the
		// file-uri exposure check is relaxed for this call.
		StrictMode.VmPolicy oldPolicy = StrictMode.getVmPolicy();
		try {
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(apk), APK_MIME_TYPE);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Throws when no installer handles the MIME type; caught below and reported as false.
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			Log.e(TAG, "install apk failed", e);
			return false;
		} finally {
			// The earlier policy comes back on every path, so the relaxed policy lasts only for
			// this startActivity.
			StrictMode.setVmPolicy(oldPolicy);
		}
	}
}
