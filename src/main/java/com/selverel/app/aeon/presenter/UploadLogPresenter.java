/*
 * Packs the newest log files into a zip, posts it to a server and reports the outcome. uploadLog
 * names the zip from the device ID and the current day and deletes any older zip of that name. It
 * then fills the zip through compressionForZip and zipFile and uploads it only if the file exists.
 * The response arrives after uploadLog has returned, and the handlers delete the zip and notify
 * IUploadLog.
 */
package com.selverel.app.aeon.presenter;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selverel.app.aeon.iview.IUploadLog;
import com.selverel.core.path.CorePathUtil;
import com.selverel.core.util.DateUtil;
import com.selverel.core.util.FileUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.Header;

public class UploadLogPresenter {
	private Context mContext = null;
	private IUploadLog mImpl = null;

	public UploadLogPresenter(Context context, IUploadLog impl) {
		this.mContext = context;
		this.mImpl = impl;
	}

	public void uploadLog() {
		// 1.将日志文件夹压缩
		// 2.将压缩包上传
		// 3.删除压缩包

		final String targetDir = CorePathUtil.getInstance().getLogPath();
		final TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();
		final String date = DateUtil.getDateTime("yyyyMMdd", new Date());
		// The name has the form <deviceId>_<yyyyMMdd>.zip, so uploads on the same day reuse one
		// file name, which is why any existing file is deleted first.
		final String zipFile = CorePathUtil.getInstance().getCachePath()
				+ deviceId + "_" + date + ".zip";

		// 先删除原来的压缩包,重新生成
		if (FileUtil.havaFile(zipFile)) {
			FileUtil.delFile(zipFile);
		}
		
		// 压缩文件夹
		compressionForZip(targetDir, zipFile);

		// 上传压缩后文件
		if (FileUtil.havaFile(zipFile)) {

			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			try {
				// The zip is sent as a multipart part named "fileLog".
				params.put("fileLog", new File(zipFile));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			String url = "https://app.shop.example:8080/mallapi//prize/search.json";
			client.post(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) { // 此方法执行失败
					try {
						FileUtil.delFile(zipFile);
						
						if (mImpl != null) {
							mImpl.upLoadError();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) { // 此方法执行成功 ，statusCode 成功标识
					// Only status 200 deletes the zip and reports success. Other success codes
					// leave the file in place and notify nobody.
					if (statusCode == 200) {
						try {
							String content = new String(responseBody, "utf-8");

							FileUtil.delFile(zipFile);
							
							if (mImpl != null) {
								mImpl.upLoadSuccess();
							}

						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}

			});

		}

	}

	// 将结果数据压缩成zip
	private void compressionForZip(String targetDir, String zipFileName) {
		File zip = new File(zipFileName);
		ZipOutputStream out = null;
		File f = new File(targetDir);
		try {
			out = new ZipOutputStream(new BufferedOutputStream(
					new FileOutputStream(zip), 
					1024)); 
			// An empty root path gives entries bare file names with no folder prefix.
			zipFile(f, out, "");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing in finally finishes the zip even when adding files failed part-way.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 压缩目录中最新的至多5个文件(按修改时间)
	private void zipFile(File resFile, ZipOutputStream zipout, String rootpath) {
		File[] fileList = resFile.listFiles();
		int fileNum = fileList.length;

		// Files are keyed by modification time so that lastKey is the newest. A key already taken
		// is bumped by one millisecond until it is free, so two files at 1000 get keys 1000 and
		// 1001.
		TreeMap<Long, File> tm = new TreeMap<Long, File>();
		Long tempLong;
		for (int i = 0; i < fileNum; i++) {
			tempLong = new Long(fileList[i].lastModified());
			while (tm.containsKey(tempLong)) { // 修改时间相同的文件各占一个键
				tempLong++;
			}
			tm.put(tempLong, fileList[i]);
		}

		java.io.File file = null;
		String strFileName = "";

		int minIndex = 0;
		// Only the newest five files are taken. For eight files minIndex is 3, and i runs from 7
		// down to 3, which gives five passes.
		if (fileNum > 5) {
			minIndex = fileNum - 5;
		}
		for (int i = fileNum - 1; i >= minIndex; i--) {
			// Each pass takes the newest remaining entry, and the finally block removes it so the
			// next pass sees the next newest.
			file = tm.get(tm.lastKey());
			String path = rootpath + (rootpath.trim().length() == 0 ? "" : File.separator) + file.getName();
			BufferedInputStream bin = null;

			try {
				strFileName = new String(path.getBytes("8859_1"), "GB2312");
				
				// Subdirectories are neither written nor descended into, yet each still uses one
				// of the five passes.
				if (!file.isDirectory()) {  //文件
					byte[] buffer = new byte[1024];
					bin = new BufferedInputStream(new FileInputStream(file), 1024);
					zipout.putNextEntry(new ZipEntry(strFileName));

					int realLength;
					while ((realLength = bin.read(buffer)) != -1) {
						zipout.write(buffer, 0, realLength);
					}
					zipout.flush();
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (bin != null) {
						bin.close();
					}

					if (zipout != null) {
						zipout.closeEntry();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}			
				tm.remove(tm.lastKey());
			}
		}
	}
}
