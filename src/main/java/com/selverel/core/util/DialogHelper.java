/*
 * Shows a short toast with the given context; a null context shows nothing, and a null message
 * shows an empty toast.
 */
package com.selverel.core.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 对话框、提示工具
 */
public class DialogHelper {

	private DialogHelper() {
	}

	/**
	 * 显示短时间的提示
	 */
	public static void showToastShort(Context context, String msg) {
		if (context == null) {
			return;
		}
		Toast.makeText(context, msg == null ? "" : msg, Toast.LENGTH_SHORT).show();
	}
}
