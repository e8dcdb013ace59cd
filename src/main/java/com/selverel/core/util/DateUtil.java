package com.selverel.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtil {

	private DateUtil() {
	}

	/**
	 * 按格式格式化日期，如 getDateTime("yyyy-MM-dd", date)。A null date gives "".
	 *
	 * @param pattern SimpleDateFormat 格式
	 * @param date    日期
	 */
	public static String getDateTime(String pattern, Date date) {
		if (date == null) {
			return "";
		}
		// Locale.CHINA fixes month and weekday names; a new formatter per call, as
		// SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}
}
