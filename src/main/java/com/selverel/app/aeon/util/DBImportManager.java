/*
 * The copy goes to a temporary file beside the target, which is renamed only after the whole
 * stream has been written, so a failed copy never leaves a partial database at DB_PATH. Every
 * failure is logged and reported as false. The finally block closes both streams and removes any
 * leftover temporary file.
 */
package com.selverel.app.aeon.util;

import android.content.Context;
import android.util.Log;

import com.selverel.app.aeon.R;
import com.selverel.app.aeon.db.DatabaseManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把打包在 res/raw/city.db 里的省市区数据库复制到 DatabaseManager.DB_PATH，
 * 供 DatabaseManager 打开。已存在且非空的文件不会被覆盖。
 */
public class DBImportManager {

	private static final String TAG = "DBImportManager";

	private Context mContext = null;

	public DBImportManager(Context context) {
		mContext = context;
	}

	/**
	 * 复制数据库
	 *
	 * @return 目标文件已就绪
	 */
	public boolean copyDatabase() {
		File target = new File(DatabaseManager.DB_PATH);
		// An existing non-empty file counts as done; an empty one is copied again.
		if (target.isFile() && target.length() > 0) {
			return true;
		}
		File parent = target.getParentFile();
		if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
			Log.e(TAG, "cannot create " + parent);
			return false;
		}
		File temp = new File(target.getPath() + ".tmp");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = mContext.getResources().openRawResource(R.raw.city);
			out = new FileOutputStream(temp);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
			// Closed and set to null here so the data is on disk before the rename and the finally
			// block does not close it a second time.
			out.close();
			out = null;
			// The rename's result is the method's result; the finally block still runs before the
			// method returns.
			return temp.renameTo(target);
		} catch (Exception e) {
			Log.e(TAG, "copy database failed", e);
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// ignore
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// ignore
				}
			}
			// After a successful rename the temporary file no longer exists, so this only removes
			// it after a failure.
			if (temp.exists()) {
				temp.delete();
			}
		}
	}
}
