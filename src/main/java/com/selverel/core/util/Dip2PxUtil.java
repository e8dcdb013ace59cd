package com.selverel.core.util;

import android.content.Context;

/**
 * dip 与 px 的换算
 */
public class Dip2PxUtil {

	private Dip2PxUtil() {
	}

	/**
	 * dip 转为 px（四舍五入）
	 */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds half up for positive values, e.g. 3dp at density 1.5: 4.5 + 0.5 = 5
		// px.
		return (int) (dipValue * scale + 0.5f);
	}
}
