/*
 * Static settings store over one SharedPreferences file. init opens the file once, and every
 * getter and setter goes through the private string and boolean helpers, or through direct int
 * calls, on that single instance. Mall, city and category choices, the member's profile and login
 * state, the merchant login and the two message switches each live under their own key. Every
 * write is committed immediately.
 */
package com.selverel.app.aeon.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置，保存在 SharedPreferences 文件 "aeon_settings" 中。
 * Must be initialised with init before any getter or setter is used. String values default to
 * "", the login flags to false and both message switches to true.
 */
public class SpfsUtil {

	/**
	 * SharedPreferences 文件名
	 */
	public static final String SPFS_NAME = "aeon_settings";

	/**
	 * These constants are the stored key names; renaming one leaves values saved under the old
	 * name unreadable.
	 */
	public static final String KEY_MALL_ID = "mallid";
	public static final String KEY_MALL_NAME = "mallname";
	public static final String KEY_CITY_ID = "cityid";
	public static final String KEY_CITY_NAME = "cityname";
	public static final String KEY_CATEGORY_ID = "categoryid";
	public static final String KEY_CATEGORY_NAME = "categoryname";

	public static final String KEY_USER_ID = "userid";
	public static final String KEY_USER_NAME = "username";
	public static final String KEY_PASSWORD = "password";
	public static final String KEY_MOBILE_PHONE = "mobilephone";
	public static final String KEY_SEX = "sex";
	public static final String KEY_AGE = "age";
	public static final String KEY_FAMILY = "family";
	public static final String KEY_PROVINCE_ID = "provinceid";
	public static final String KEY_DISTRICT_ID = "districtid";
	public static final String KEY_ADDRESS = "address";
	public static final String KEY_EMAIL = "email";
	public static final String KEY_CURRENT_MALLID = "current_mallid";
	public static final String KEY_CREATE_TIME = "createtime";
	public static final String KEY_UPDATE_TIME = "updatetime";
	public static final String KEY_IS_LOGIN = "islogin";

	public static final String KEY_SHOP_IS_LOGIN = "shop_islogin";
	public static final String KEY_SHOP_USER_ID = "shop_userid";
	public static final String KEY_SHOP_USER_NAME = "shop_username";
	public static final String KEY_SHOP_USER_PWD = "shop_userpwd";
	public static final String KEY_SHOP_USER_TYPE = "shop_usertype";
	public static final String KEY_SHOP_ID = "shopid";

	public static final String KEY_MESSAGE_OPEN = "message_open";
	public static final String KEY_MESSAGE_OPEN_BG = "message_open_bg";

	/**
	 * Null until init runs; every accessor below uses it without a check, so a call before init
	 * throws NullPointerException.
	 */
	private static SharedPreferences mSpfs = null;

	private SpfsUtil() {
	}

	/**
	 * 初始化，在 Application.onCreate 中调用
	 */
	public static void init(Context context) {
		// Opened through the application context when there is one, so the instance is not tied to
		// the lifetime of the caller.
		mSpfs = context.getApplicationContext() != null
				? context.getApplicationContext().getSharedPreferences(SPFS_NAME, Context.MODE_PRIVATE)
				: context.getSharedPreferences(SPFS_NAME, Context.MODE_PRIVATE);
	}

	private static String getString(String key) {
		// A missing key gives "", so callers never see null.
		String value = mSpfs.getString(key, "");
		return value == null ? "" : value;
	}

	private static void putString(String key, String value) {
		// Null is stored as "", which matches what getString returns for a missing key; commit
		// writes to disk before returning.
		mSpfs.edit().putString(key, value == null ? "" : value).commit();
	}

	private static boolean getBoolean(String key, boolean def) {
		return mSpfs.getBoolean(key, def);
	}

	private static void putBoolean(String key, boolean value) {
		// Each setter commits its own edit, so setting several values makes several separate
		// writes.
		mSpfs.edit().putBoolean(key, value).commit();
	}

	// ---------------- 商场、城市、分类 ----------------

	public static String getMallId() {
		// Getters and setters in this section map one to one onto the keys above and behave like
		// getString and putString.
		return getString(KEY_MALL_ID);
	}

	public static void setMallId(String mallId) {
		putString(KEY_MALL_ID, mallId);
	}

	public static String getMallName() {
		return getString(KEY_MALL_NAME);
	}

	public static void setMallName(String mallName) {
		putString(KEY_MALL_NAME, mallName);
	}

	public static String getCityId() {
		return getString(KEY_CITY_ID);
	}

	public static void setCityId(String cityId) {
		putString(KEY_CITY_ID, cityId);
	}

	public static String getCityName() {
		return getString(KEY_CITY_NAME);
	}

	public static void setCityName(String cityName) {
		putString(KEY_CITY_NAME, cityName);
	}

	public static String getCategoryId() {
		return getString(KEY_CATEGORY_ID);
	}

	public static void setCategoryId(String categoryId) {
		putString(KEY_CATEGORY_ID, categoryId);
	}

	public static String getCategoryName() {
		return getString(KEY_CATEGORY_NAME);
	}

	public static void setCategoryName(String categoryName) {
		putString(KEY_CATEGORY_NAME, categoryName);
	}

	// ---------------- 会员 ----------------

	public static String getUserId() {
		// Also the source of getSign while the member is logged in.
		return getString(KEY_USER_ID);
	}

	public static void setUserId(String userId) {
		putString(KEY_USER_ID, userId);
	}

	public static String getUserName() {
		return getString(KEY_USER_NAME);
	}

	public static void setUserName(String userName) {
		putString(KEY_USER_NAME, userName);
	}

	public static void setPassWord(String passWord) {
		putString(KEY_PASSWORD, passWord);
	}

	public static String getMobilePhone() {
		return getString(KEY_MOBILE_PHONE);
	}

	public static void setMobilePhone(String mobilePhone) {
		putString(KEY_MOBILE_PHONE, mobilePhone);
	}

	public static void setSex(String sex) {
		putString(KEY_SEX, sex);
	}

	public static void setAge(String age) {
		putString(KEY_AGE, age);
	}

	public static void setFamily(String family) {
		putString(KEY_FAMILY, family);
	}

	public static void setProvinceId(String provinceId) {
		putString(KEY_PROVINCE_ID, provinceId);
	}

	public static void setDistrictId(String districtId) {
		putString(KEY_DISTRICT_ID, districtId);
	}

	public static void setAddress(String address) {
		putString(KEY_ADDRESS, address);
	}

	public static void setEmail(String email) {
		putString(KEY_EMAIL, email);
	}

	public static void setCurrent_Mallid(String currentMallid) {
		putString(KEY_CURRENT_MALLID, currentMallid);
	}

	public static void setCreateTime(String createTime) {
		putString(KEY_CREATE_TIME, createTime);
	}

	public static void setUpdateTime(String updateTime) {
		putString(KEY_UPDATE_TIME, updateTime);
	}

	/**
	 * 会员是否已登录
	 */
	public static boolean isLogin() {
		return getBoolean(KEY_IS_LOGIN, false);
	}

	public static void setLogin(boolean isLogin) {
		// Changes only the flag; the stored user id and profile stay as they are.
		putBoolean(KEY_IS_LOGIN, isLogin);
	}

	/**
	 * 登录凭证（v1 接口的 sign 参数）：会员已登录时为登录返回的用户 id，未登录时为 ""。
	 * No caller stores a separate token, so the sign is derived from the login state.
	 */
	public static String getSign() {
		// For example, when logged in with user id "123" this gives "123"; after setLogin(false)
		// it gives "" even though the id is still stored.
		return isLogin() ? getUserId() : "";
	}

	// ---------------- 商户 ----------------

	/**
	 * 商户是否已登录
	 */
	public static boolean isShopLogin() {
		// Independent of the member login flag, so a member and a merchant can both be recorded as
		// logged in.
		return getBoolean(KEY_SHOP_IS_LOGIN, false);
	}

	public static void setShopLogin(boolean isLogin) {
		putBoolean(KEY_SHOP_IS_LOGIN, isLogin);
	}

	/**
	 * 商户用户 id，未登录时为 0
	 */
	public static int getShopUserId() {
		// Stored as an int, unlike the string member id, so it must be read and written with the
		// int calls here.
		return mSpfs.getInt(KEY_SHOP_USER_ID, 0);
	}

	public static void setShopUserId(int shopUserId) {
		// Written with its own commit, like the string setters.
		mSpfs.edit().putInt(KEY_SHOP_USER_ID, shopUserId).commit();
	}

	public static void setShopUserName(String shopUserName) {
		putString(KEY_SHOP_USER_NAME, shopUserName);
	}

	public static void setShopUserPwd(String shopUserPwd) {
		putString(KEY_SHOP_USER_PWD, shopUserPwd);
	}

	public static String getShopUserType() {
		return getString(KEY_SHOP_USER_TYPE);
	}

	public static void setShopUserType(String shopUserType) {
		putString(KEY_SHOP_USER_TYPE, shopUserType);
	}

	/**
	 * 商户所属店铺 id，未登录时为 0
	 */
	public static int getShopId() {
		return mSpfs.getInt(KEY_SHOP_ID, 0);
	}

	public static void setShopId(int shopId) {
		mSpfs.edit().putInt(KEY_SHOP_ID, shopId).commit();
	}

	// ---------------- 消息推送开关 ----------------

	/**
	 * 消息推送是否打开（设置页的开关），默认打开
	 */
	public static boolean messageIsOpen() {
		return getBoolean(KEY_MESSAGE_OPEN, true);
	}

	public static void openMessage(boolean isOpen) {
		// Read back by messageIsOpen; it is independent of the background switch below.
		putBoolean(KEY_MESSAGE_OPEN, isOpen);
	}

	/**
	 * 后台服务中的推送开关，默认打开
	 */
	public static boolean messageIsOpenBg() {
		return getBoolean(KEY_MESSAGE_OPEN_BG, true);
	}

	public static void openMessageBg(boolean isOpen) {
		// Stored under a separate key from the settings-page switch, so the two can disagree.
		putBoolean(KEY_MESSAGE_OPEN_BG, isOpen);
	}
}
