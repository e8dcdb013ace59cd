/*
 * Keeps one application context in a static field, set by init.
 */
package com.selverel.app.aeon.util;

import android.content.Context;

/**
 * 网络工具，保存 Application 上下文
 */
public class NetworkUtil {

	private static Context mContext = null;

	private NetworkUtil() {
	}

	/**
	 * 初始化，在 Application.onCreate 中调用
	 */
	public static void init(Context context) {
		// The application context is preferred so the static field does not keep an activity
		// alive; the given context is used only when there is no application context.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}
}
