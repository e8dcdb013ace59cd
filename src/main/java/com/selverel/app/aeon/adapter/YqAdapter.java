/*
 * Turns server responses for coupons, favorite coupons, favorite shops and shop info into lists of
 * string-keyed maps for TodayListAdatpter, and one such list back into coupon objects. Each
 * forward converter returns null instead of an empty list when the response is null, has a false
 * status or has no items, and a null passed to the adapter's update clears it. Three converters
 * stamp each map with a type value, which the adapter uses to choose row icons and click
 * behaviour.
 */
package com.selverel.app.aeon.adapter;

import com.selverel.app.aeon.model.FavCoupon;
import com.selverel.app.aeon.model.FavShop;
import com.selverel.app.aeon.net.json.CouponListData;
import com.selverel.app.aeon.net.json.CouponListResult;
import com.selverel.app.aeon.net.json.ShopListData;
import com.selverel.app.aeon.net.json.ShopListResult;
import com.selverel.app.aeon.net.resp.FavShopResp;

import java.util.ArrayList;
import java.util.HashMap;

public class YqAdapter {

	/**
	 * These key strings match the constants of the same name in TodayListAdatpter, which reads the
	 * maps.
	 */
	public static final String KEY_ID = "id";
	public static final String KEY_IMG = "img";
	public static final String KEY_TITLE = "title";
	public static final String KEY_AREA = "area";
	public static final String KEY_ADDRESS = "address";
	static final String KEY_DATE = "date";
	public static final String KEY_CURRENTPRICE = "current_price";
	public static final String KEY_BUYCOUNT = "buy_count";
	public static final String KEY_IS_PRIZE = "is_prize";
	/**
	 * The adapter compares this entry's value with "coupon", "favorite_coupon" and
	 * "favorite_store".
	 */
	public static final String KEY_TYPE = "key_type";

	/**
	 * Plain coupon list: no type entry is set, so the adapter gives these rows no click handlers.
	 * The area slot holds the name, and is_prize is copied so prize rows show the prize layout.
	 */
	public static ArrayList<HashMap<String, String>> toCouponListMap(
			CouponListResult couponListResultData) {
		ArrayList<HashMap<String, String>> couponListData;
		if (couponListResultData == null || !couponListResultData.isStatus()
				|| couponListResultData.getCouponlist().size() == 0) {
			couponListData = null;
		} else {
			couponListData = new ArrayList<HashMap<String, String>>();
			for (CouponListData couponlistData : couponListResultData
					.getCouponlist()) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put(KEY_ID, couponlistData.getId());
				map.put(KEY_IMG, couponlistData.getIcon());
				map.put(KEY_TITLE, couponlistData.getTitle());
				map.put(KEY_AREA, couponlistData.getName());
				map.put(KEY_ADDRESS, couponlistData.getAddress());
				map.put(KEY_DATE, couponlistData.getDate());
				map.put(KEY_CURRENTPRICE, couponlistData.getTeam_price());
				map.put(KEY_IS_PRIZE, couponlistData.getIs_prize());
				couponListData.add(map);
			}
		}
		return couponListData;
	}

	/**
	 * Favorite coupons: the title comes from the subtitle and the caller's type is stamped on each
	 * row. No is_prize entry is set, so these rows always show the price.
	 */
	public static ArrayList<HashMap<String, String>> toCouponListMap(
			FavCoupon couponListResultData, String favoriteType) {
		ArrayList<HashMap<String, String>> couponListData;
		if (couponListResultData == null || !couponListResultData.isStatus()
				|| couponListResultData.getCouponlist().size() == 0) {
			couponListData = null;
		} else {
			couponListData = new ArrayList<HashMap<String, String>>();
			for (CouponListData couponlistData : couponListResultData
					.getCouponlist()) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put(KEY_ID, couponlistData.getId());
				map.put(KEY_IMG, couponlistData.getIcon());
				map.put(KEY_TITLE, couponlistData.getSubtitle());
				map.put(KEY_AREA, couponlistData.getArea());
				map.put(KEY_ADDRESS, couponlistData.getAddress());
				map.put(KEY_DATE, couponlistData.getDate());
				map.put(KEY_CURRENTPRICE, couponlistData.getTeam_price());
				map.put(KEY_TYPE, favoriteType);
				couponListData.add(map);
			}
		}
		return couponListData;
	}

	/**
	 * Favorite shops: the id comes from the shop id and the date slot holds the recommendation
	 * text. No price is set. The recommend-info entry gets a fixed non-empty string only so the
	 * adapter hides the time icon; its text is never displayed.
	 */
	public static ArrayList<HashMap<String, String>> toCouponListMap(
			FavShopResp shopResp, String favoriteType) {
		ArrayList<HashMap<String, String>> couponListData;
		if (shopResp == null || !shopResp.isStatus()
				|| shopResp.getShoplist().size() == 0) {
			couponListData = null;
		} else {
			couponListData = new ArrayList<HashMap<String, String>>();
			for (FavShop shop : shopResp.getShoplist()) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put(KEY_ID, shop.getShopid());
				map.put(KEY_IMG, shop.getIcon());
				map.put(KEY_TITLE, shop.getShopname());
				map.put(KEY_AREA, shop.getArea());
				map.put(KEY_DATE, shop.getRecommendinfo());
				map.put(KEY_TYPE, favoriteType);
				map.put(TodayListAdatpter.KEY_RECOMMEND_INFO, "asdf");
				couponListData.add(map);
			}
		}
		return couponListData;
	}

	public static ArrayList<HashMap<String, String>> toCouponListMap(
			ShopListResult couponListResultData, String type) {
		ArrayList<HashMap<String, String>> couponListData;
		if (couponListResultData == null || !couponListResultData.isStatus()
				|| couponListResultData.getInfolist().size() == 0) {
			couponListData = null;
		} else {
			couponListData = new ArrayList<HashMap<String, String>>();
			for (ShopListData couponlistData : couponListResultData
					.getInfolist()) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put(KEY_ID, couponlistData.getId());
				map.put(KEY_IMG, couponlistData.getIcon());
				map.put(KEY_TITLE, couponlistData.getSubtitle());
				// For type "coupon" the area slot shows the buy-count text, otherwise the area;
				// type is dereferenced, so it must not be null.
				map.put(KEY_AREA,
						(type.equals("coupon") ? couponlistData
								.getBuycount_str() : couponlistData.getArea()));
				map.put(KEY_DATE, couponlistData.getDate());
				map.put(KEY_CURRENTPRICE, couponlistData.getTeam_price());
				map.put(KEY_TYPE, type);

				couponListData.add(map);
			}
		}
		return couponListData;
	}

	/**
	 * Reverse conversion that copies only the id, area, date and image into new coupon objects;
	 * title, price and type are dropped. An empty input gives an empty list.
	 */
	public static ArrayList<CouponListData> toCouponListResult(
			ArrayList<HashMap<String, String>> couponListData) {
		ArrayList<CouponListData> couponList = new ArrayList<CouponListData>();
		for (HashMap<String, String> data : couponListData) {
			CouponListData item = new CouponListData();
			item.setId(data.get(YqAdapter.KEY_ID));
			item.setArea(data.get(YqAdapter.KEY_AREA));
			item.setDate(data.get(YqAdapter.KEY_DATE));
			item.setIcon(data.get(YqAdapter.KEY_IMG));
			couponList.add(item);
		}
		return couponList;
	}
}
