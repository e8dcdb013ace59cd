/*
 * Checks strings against three fixed patterns. Each check rejects null and trims surrounding
 * spaces first, so " 13800138000 " passes isMobileNO.
 */
package com.selverel.app.aeon.util;

import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class Utils {

	/**
	 * 大陆手机号：1 开头，第二位 3-9，共 11 位数字
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * 1 开头的 11 位数字
	 */
	private static final Pattern MOBILE_11 = Pattern.compile("^1\\d{10}$");

	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	private Utils() {
	}

	/**
	 * 是否为手机号码（1 开头，第二位 3-9，共 11 位）
	 */
	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && MOBILE.matcher(mobiles.trim()).matches();
	}

	/**
	 * 是否为 1 开头的 11 位号码
	 */
	public static boolean is11MobileNO(String mobiles) {
		// Looser than isMobileNO: "12345678901" passes here but fails there, because its second
		// digit is 2.
		return mobiles != null && MOBILE_11.matcher(mobiles.trim()).matches();
	}

	/**
	 * 是否为邮箱地址
	 */
	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email.trim()).matches();
	}
}
