/*
 * Resolves each request in order: the shared memory cache on the calling thread, then on a pool
 * thread a cache file that still decodes, then an HTTP download whose bytes are written to a file
 * only once they decode. sImageViews holds the url each ImageView currently wants. DisplayImage
 * sets it, and LoadTask checks it twice: before loading, and again on the main thread before
 * setting the bitmap. A cache file that no longer decodes is deleted and fetched again. clearCache
 * and getFileCacheSize work on the same directory.
 */
package com.selverel.app.aeon.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.selverel.core.util.EncodeUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载：内存缓存 -> 文件缓存 -> 网络。
 * Downloads run on a small background pool and the bitmap is set on the main thread, but only if
 * the ImageView still waits for the same url (a reused list row that was asked for another url in
 * the meantime is left alone). On a miss the view keeps whatever it showed until the load is set.
 * The memory cache and the pool are shared by all instances; the file cache lives in
 * <cacheDir>/imageloader, one file per url named by the url's MD5.
 */
public class ImageLoader {

	private static final String TAG = "ImageLoader";

	/**
	 * 文件缓存目录名
	 */
	public static final String CACHE_DIR_NAME = "imageloader";

	/**
	 * Timeouts are in milliseconds: 15 seconds to connect and 30 seconds for a blocked read.
	 */
	private static final int CONNECT_TIMEOUT = 15000;

	private static final int READ_TIMEOUT = 30000;

	/**
	 * 内存缓存：最多使用 1/8 可用内存，按字节计算
	 */
	private static final LruCache<String, Bitmap> sMemoryCache = new LruCache<String, Bitmap>(
			(int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
		// The budget is one eighth of the heap limit in bytes, capped at Integer.MAX_VALUE; with a
		// 256 MB limit it is 33554432 bytes. Each entry costs its pixel bytes, so a 200 by 100
		// ARGB_8888 bitmap with 800 bytes per row counts as 80000, and the least recently used
		// entries are evicted once the total passes the budget.
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};

	/**
	 * At most three loads run at once, and further tasks wait in the pool's queue.
	 */
	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3);

	/**
	 * 每个 ImageView 当前等待的 url
	 */
	private static final Map<ImageView, String> sImageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	/**
	 * Bound to the main looper, because setImageBitmap has to run on the UI thread.
	 */
	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	private final File mCacheDir;

	/**
	 * An instance only fixes its cache directory under the app's cache dir; a failed mkdirs is not
	 * reported here, and writeFile tries to create the directory again before each write.
	 */
	public ImageLoader(Context context) {
		mCacheDir = new File(context.getCacheDir(), CACHE_DIR_NAME);
		if (!mCacheDir.isDirectory()) {
			mCacheDir.mkdirs();
		}
	}

	/**
	 * 显示图片：内存中有则立即显示，否则在后台从文件缓存或网络加载。空 url 什么也不做。
	 */
	public void DisplayImage(String url, ImageView imageView) {
		if (imageView == null) {
			return;
		}
		// A blank url clears the view's wanted entry, so a load still running for that view finds
		// no url in isReused and does not set its bitmap; the image the view already shows is left
		// as it is.
		if (url == null || url.trim().length() == 0) {
			sImageViews.remove(imageView);
			return;
		}
		// Recorded before the cache lookup, so even a memory hit replaces an earlier url, and a
		// pending load for that earlier url no longer lands on this view.
		sImageViews.put(imageView, url);
		Bitmap bitmap = sMemoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// Each miss submits its own task; two requests for one url are not merged, though the
		// later one may find the cache file the earlier one wrote.
		sExecutor.submit(new LoadTask(url, imageView));
	}

	/**
	 * 清除内存缓存和文件缓存
	 */
	public void clearCache() {
		sMemoryCache.evictAll();
		// Only the entries listed directly in the cache directory are deleted, and failed deletes
		// are ignored; listFiles returns null when the directory is missing, leaving nothing to
		// delete.
		File[] files = mCacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	/**
	 * 文件缓存大小，单位 K（向下取整）
	 */
	public long getFileCacheSize() {
		long size = 0;
		File[] files = mCacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				size += f.length();
			}
		}
		// Integer division floors the result: 3000 bytes in total gives 2.
		return size / 1024;
	}

	/**
	 * A url always maps to the same file name, the EncodeUtils MD5 of its UTF-8 text, so each url
	 * has at most one cache file.
	 */
	private File getCacheFile(String url) {
		return new File(mCacheDir, EncodeUtils.getMD5(url, "UTF-8"));
	}

	/**
	 * Runs on a pool thread from LoadTask, and returns null when neither the file nor the download
	 * gives a decodable image.
	 */
	private Bitmap loadBitmap(String url) {
		File file = getCacheFile(url);
		if (file.isFile()) {
			Bitmap b = BitmapFactory.decodeFile(file.getAbsolutePath());
			if (b != null) {
				return b;
			}
			// A file that no longer decodes is removed and the url is downloaded again, so a
			// damaged file does not block the image for good.
			file.delete();
		}
		byte[] data = download(url);
		if (data == null) {
			return null;
		}
		Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);
		// Bytes are written only when they decode, so data that is not an image never enters the
		// file cache.
		if (b != null) {
			writeFile(file, data);
		}
		return b;
	}

	private byte[] download(String url) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setInstanceFollowRedirects(true);
			// Any status other than 200 counts as failure, and no body is read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			// The whole body is buffered in memory before it is decoded.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} catch (Exception e) {
			// Any failure, including a malformed url or a timeout, is logged and reported as null.
			Log.w(TAG, "download " + url + " failed: " + e);
			return null;
		} finally {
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
		}
	}

	private void writeFile(File file, byte[] data) {
		// The directory is created again here if it is missing at write time.
		if (!mCacheDir.isDirectory()) {
			mCacheDir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(data);
		} catch (IOException e) {
			Log.w(TAG, "write cache failed: " + e);
			// A failed write deletes the file, so no partial file is left behind.
			file.delete();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}

	private static boolean isReused(ImageView imageView, String url) {
		String wanted = sImageViews.get(imageView);
		// True when the view no longer wants any url or now wants a different one; a row that
		// asked for A and then for B makes the task for A return true.
		return wanted == null || !wanted.equals(url);
	}

	private class LoadTask implements Runnable {
		private final String url;
		private final ImageView imageView;

		LoadTask(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}

		@Override
		public void run() {
			// Checked before loading, so a view that has moved on costs no file read or download.
			if (isReused(imageView, url)) {
				return;
			}
			final Bitmap bitmap = loadBitmap(url);
			if (bitmap == null) {
				return;
			}
			// Cached even if the view has moved on by now, so the next request for this url is a
			// memory hit.
			sMemoryCache.put(url, bitmap);
			sHandler.post(new Runnable() {
				@Override
				public void run() {
					// Checked again on the main thread, because the view may have been given
					// another url while the download ran.
					if (!isReused(imageView, url)) {
						imageView.setImageBitmap(bitmap);
					}
				}
			});
		}
	}
}
