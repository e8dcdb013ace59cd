/*
 * Wraps Log.d, passing an empty string instead of a null message.
 */
package com.selverel.app.aeon.util;

import android.util.Log;

public class LogUtil {

	public static void d(String tag, String str) {
		if (str == null) {
			str = "";
		}
		Log.d(tag, str);
	}

}
