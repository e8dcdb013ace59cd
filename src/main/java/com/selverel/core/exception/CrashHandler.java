/*
 * Handles uncaught exceptions for the whole process. init keeps the application context and
 * remembers the handler installed before it, which is used only when there is no exception or no
 * context. Otherwise uncaughtException writes the report through saveCrashInfoToFile, schedules
 * the relaunch through AlarmManager and then kills its own process. The report's directory comes
 * from CorePathUtil, so before that is initialised the report only reaches logcat.
 */
package com.selverel.core.exception;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import com.selverel.app.aeon.activity.MainActivity;
import com.selverel.core.path.CorePathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

/**
 * 全局异常捕获：把异常信息写入日志目录下的 crash-yyyyMMdd-HHmmss.log，
 * 再安排 MainActivity 带着 "exception" 参数重新启动（MainActivity 看到该参数会上传日志目录）。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";

	/**
	 * 重启 MainActivity 时带的参数名，MainActivity 据此上传错误日志
	 */
	public static final String EXTRA_EXCEPTION = "exception";

	/**
	 * 崩溃日志文件名前缀
	 */
	public static final String CRASH_FILE_PREFIX = "crash-";

	/**
	 * 重启延时（毫秒）
	 */
	public static final long RESTART_DELAY = 1000;

	/**
	 * Created lazily under the lock in getInstance, so every caller shares one handler and one
	 * remembered previous handler.
	 */
	private static CrashHandler instance = null;

	private Context mContext = null;

	/**
	 * The handler that was the default before init; uncaughtException only passes exceptions to it
	 * on the fallback path.
	 */
	private Thread.UncaughtExceptionHandler mDefaultHandler = null;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * 注册为默认的未捕获异常处理器
	 */
	public void init(Context context) {
		// The application context outlives any activity, which matters because this singleton is
		// kept for the whole process.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Without this check a second init would record this handler as its own predecessor, and
		// the fallback path would call itself without end.
		if (current != this) {
			mDefaultHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// With no context nothing can be saved or restarted, so the exception goes to the earlier
		// handler; when there is none, the method returns without further action.
		if (ex == null || mContext == null) {
			if (mDefaultHandler != null) {
				mDefaultHandler.uncaughtException(thread, ex);
			}
			return;
		}
		// The alarm must be registered before killProcess ends the process; the alarm itself
		// outlives the process and relaunches MainActivity.
		saveCrashInfoToFile(ex);
		restartApp();
		Process.killProcess(Process.myPid());
	}

	/**
	 * 安排 MainActivity 带 "exception" 参数重新启动
	 */
	private void restartApp() {
		try {
			Intent intent = new Intent(mContext, MainActivity.class);
			intent.putExtra(EXTRA_EXCEPTION, true);
			// NEW_TASK is needed because the start comes from a non-activity context; CLEAR_TASK
			// makes the relaunch begin with a fresh task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			// CANCEL_CURRENT drops any earlier pending intent with request code 0, so the one that
			// fires carries this Intent and its extra.
			PendingIntent pi = PendingIntent.getActivity(mContext, 0, intent,
					PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
			if (am != null) {
				// RTC uses wall-clock time, so the relaunch is due one second (RESTART_DELAY)
				// after now.
				am.set(AlarmManager.RTC, System.currentTimeMillis() + RESTART_DELAY, pi);
			}
		} catch (Exception e) {
			// A failed restart is only logged, so the crash still goes on to killProcess.
			Log.e(TAG, "restart failed", e);
		}
	}

	/**
	 * 把异常信息（设备信息 + 堆栈）保存到日志目录
	 *
	 * @param ex 异常
	 * @return 文件全路径，保存失败时返回 null
	 */
	public String saveCrashInfoToFile(Throwable ex) {
		if (ex == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		Date now = new Date();
		// The same Date feeds this line and the file name, so a report's time line and its
		// crash-yyyyMMdd-HHmmss.log name always agree.
		sb.append("time=").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now)).append("\n");
		if (mContext != null) {
			try {
				PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
				sb.append("versionName=").append(pi.versionName).append("\n");
				sb.append("versionCode=").append(pi.versionCode).append("\n");
			} catch (Exception e) {
				// 获取不到版本信息时忽略
			}
		}
		sb.append("model=").append(Build.MODEL).append("\n");
		sb.append("sdk=").append(Build.VERSION.SDK_INT).append("\n");
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		ex.printStackTrace(pw);
		pw.close();
		sb.append(sw.toString());
		// The report reaches logcat even when no file can be written below.
		Log.e(TAG, sb.toString());

		String dir = CorePathUtil.getInstance().getLogPath();
		// CorePathUtil returns "" before init, so a blank directory means the report is kept only
		// in logcat and null is returned.
		if (StringUtils.isBlank(dir)) {
			return null;
		}
		String fileName = CRASH_FILE_PREFIX
				+ new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(now) + ".log";
		File file = new File(dir, fileName);
		Writer writer = null;
		try {
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				// The result of mkdirs is not checked; if the folder still does not exist, opening
				// the stream throws and the catch returns null.
				parent.mkdirs();
			}
			// Opened in append mode, so two crashes in the same second, which get the same name,
			// end up one after the other in one file.
			writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
			writer.write(sb.toString());
			writer.flush();
			// The finally block still closes the writer after this return value is fixed.
			return file.getAbsolutePath();
		} catch (IOException e) {
			Log.e(TAG, "save crash info failed", e);
			return null;
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}
}
