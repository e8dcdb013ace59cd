package com.selverel.core.path;

import android.content.Context;

/**
 * 路径工具：全局唯一入口，委托给 PathImpl。
 * Until init is called every getter returns "", so no folder is created from an unknown root.
 * Calling init again replaces the paths with ones computed for the new context.
 */
public class CorePathUtil implements IPath {

	private static CorePathUtil instance = null;

	/**
	 * Null until init; every getter checks it instead of throwing.
	 */
	private IPath mPath = null;

	private CorePathUtil() {
	}

	/**
	 * Lazily created; synchronized so two threads cannot each create an instance.
	 */
	public static synchronized CorePathUtil getInstance() {
		if (instance == null) {
			instance = new CorePathUtil();
		}
		return instance;
	}

	/**
	 * 初始化，在 Application.onCreate 中调用
	 *
	 * @param context 上下文
	 */
	public synchronized void init(Context context) {
		// Each call builds a new PathImpl from this context and drops the earlier one.
		mPath = new PathImpl(context);
	}

	/**
	 * 是否已经初始化
	 */
	public boolean isInit() {
		return mPath != null;
	}

	@Override
	public String getRootPath() {
		return mPath == null ? "" : mPath.getRootPath();
	}

	@Override
	public String getSDRootPath() {
		return mPath == null ? "" : mPath.getSDRootPath();
	}

	@Override
	public String getCachePath() {
		return mPath == null ? "" : mPath.getCachePath();
	}

	@Override
	public String getSystemPath() {
		return mPath == null ? "" : mPath.getSystemPath();
	}

	@Override
	public String getLogPath() {
		return mPath == null ? "" : mPath.getLogPath();
	}

	@Override
	public String getDownPath() {
		return mPath == null ? "" : mPath.getDownPath();
	}

	@Override
	public String getAppPath() {
		return mPath == null ? "" : mPath.getAppPath();
	}

	@Override
	public String getImportPath() {
		return mPath == null ? "" : mPath.getImportPath();
	}

	@Override
	public String getExportPath() {
		return mPath == null ? "" : mPath.getExportPath();
	}
}
