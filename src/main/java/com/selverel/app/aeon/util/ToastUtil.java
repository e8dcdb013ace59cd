/*
 * Keeps an application context set by init and shows short toasts with it. Both show overloads do
 * nothing until init has run, so early calls are dropped rather than failing.
 */
package com.selverel.app.aeon.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 全局提示，使用 Application 上下文，调用前需 init
 */
public class ToastUtil {

	private static Context mContext = null;

	private ToastUtil() {
	}

	public static void init(Context context) {
		// The application context lives as long as the process, so holding it in a static field
		// does not keep an activity alive; the passed context is kept only when it has none.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * 显示短时间提示；未初始化时什么也不做
	 */
	public static void show(String msg) {
		if (mContext == null) {
			return;
		}
		// A null message is shown as an empty toast rather than passed on.
		Toast.makeText(mContext, msg == null ? "" : msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示字符串资源
	 */
	public static void show(int resId) {
		if (mContext == null) {
			return;
		}
		Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
	}
}
