/* Part of the stand-in for the app's backend servers (see StubServer): cities, malls, home, ads, coupons, events, favourites, company pages and flash sales. */
package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stub.server.StubServer.DATA;
import static stub.server.StubServer.fail;
import static stub.server.StubServer.ok;
import static stub.server.StubServer.route;
import static stub.server.StubServer.status;

/**
 * Home area: cities and malls, ads, coupons and events (lists, details, applications with codes,
 * favourites), the user's coupons and favourites, the mall's info pages, flash sales, company texts,
 * plain HTML pages and the Wi-Fi portal's status/logout pages.
 *
 * Data keys owned here: cities, malls, ads, coupons, events, categories, sorts, company, flashsales.
 * Reads (never writes) GuideRoutes' shops and activities for names in favourites, ads and shares.
 *
 * An application (State.applications(userId)) made here is a JSONObject:
 * voucherCode, type ("coupon" or "event"), id (coupon/event id), userId, mobile, mallId, shopId, title,
 * timeStr, couponExplain, icon, begin, end (yyyy-MM-dd), applyTime, isUsed (0). Its QR text in the app is
 * "aeon:" + voucherCode + "," + type. A code counts as used once it is in State.USED_CODES (or isUsed is 1).
 */
final class HomeRoutes {

	private HomeRoutes() {
	}

	static final int PAGE_SIZE = 10;

	/** deviceId -> mallId chosen with selectedDefaultMall. */
	static final Map<String, String> DEVICE_MALL = new LinkedHashMap<String, String>();
	/** Wi-Fi clients (mac, or "*" when none is sent) that logged out through disconn.php. */
	static final Set<String> WIFI_LOGGED_OUT = new LinkedHashSet<String>();

	/**
	 * Applications their users deleted: gone from State.APPLICATIONS (so the code no longer validates),
	 * but still counted, so a user cannot apply for the same item again and the stock stays taken.
	 */
	static final List<JSONObject> DELETED_APPLICATIONS = new ArrayList<JSONObject>();

	private static int codeSeq = 0;

	static void register() {
		route(HomeRoutes::cityList, "v1/location/citylist.json");
		route(HomeRoutes::bdCity, "v1/location/bdcity.json");
		route(HomeRoutes::searchMallByCity, "searchMallByCity");
		route(HomeRoutes::selectedDefaultMall, "selectedDefaultMall");
		route(HomeRoutes::searchMallExist, "searchMallExist");
		route(HomeRoutes::searchAdvertise, "searchAdvertise");
		route(HomeRoutes::homeRecommend, "searchHomeCouponRecommend");
		route(HomeRoutes::searchEvents, "searchEvents");
		route(HomeRoutes::couponSearch, "coupon/search.json");
		route(HomeRoutes::eventSearch, "event/search.json");
		route(HomeRoutes::sortList, "v1/metadata/sort.json");
		route(HomeRoutes::categoryList, "meta/categorylist.json");
		route(HomeRoutes::mallPortal, "mall/portal.json");
		route(HomeRoutes::mallInfo, "mall/info.json");
		route(HomeRoutes::mallRecommend, "mall/recommend.json");
		route(HomeRoutes::mallList, "mall/malllist.json");
		route(HomeRoutes::flashSale, "flashsale/search.json");
		route(HomeRoutes::couponDetail, "searchCouponDetail");
		route(HomeRoutes::eventDetail, "searchEventDetail");
		route(HomeRoutes::applyCoupon, "applyCoupon");
		route(HomeRoutes::addCollection, "addCollection");
		route(HomeRoutes::share, "share");
		route(HomeRoutes::searchMyCoupon, "searchMyCoupon");
		route(HomeRoutes::deleteMyActivity, "deleteMyActivity");
		route(HomeRoutes::searchMyCollection, "searchMyCollection");
		route(HomeRoutes::favoriteInfo, "v1/account/favoriteinfo.json");
		route(HomeRoutes::cancelFavorite, "v1/account/cancelfavorite.json");
		route(HomeRoutes::myTicketList, "v1/account/myticketlist.json");
		route(HomeRoutes::aboutUse, "aboutUse");
		route(HomeRoutes::companyInfo, "searchCompanyInfo");
		route(req -> page("免责声明", text("disclaimer")), "disclaimers.html");
		route(req -> page("用户使用协议", text("tos")), "v1/metadata/tos.html");
		route(req -> page("秒杀秘籍", text("flashbuyhelp")), "v1/metadata/flashbuyhelp.html");
		route(HomeRoutes::wifiStatus, "status.php");
		route(HomeRoutes::wifiLogout, "auth/disconn.php", "disconn.php");
	}

	// ------------------------------------------------------------------ cities and malls

	/** Hot cities for the city grid: {"status":true,"errorCode":"0","citylist":[{cityid,cityname}]}. */
	static Object cityList(StubServer.Req req) {
		JSONArray list = new JSONArray();
		for (JSONObject c : items("cities")) {
			if (c.getBooleanValue("hot")) {
				JSONObject o = new JSONObject(true);
				o.put("cityid", c.getString("cityid"));
				o.put("cityname", c.getString("cityname"));
				list.add(o);
			}
		}
		JSONObject out = status(true);
		out.put("errorCode", "0");
		out.put("citylist", list);
		return out;
	}

	/** A located city name -> its id: {"status":true,"cityid","cityname"}, or status false. */
	static Object bdCity(StubServer.Req req) {
		JSONObject city = city(req.get("cityname"));
		if (city == null) {
			JSONObject out = status(false);
			out.put("errorCode", "404");
			out.put("message", "暂不支持该城市：" + req.get("cityname"));
			return out;
		}
		JSONObject out = status(true);
		out.put("cityid", city.getString("cityid"));
		out.put("cityname", city.getString("cityname"));
		return out;
	}

	/**
	 * Every city that has malls, each with its malls; the requested city (area = name or
	 * id; blank = the device's default mall's city) comes first, marked isDefault "1".
	 */
	static Object searchMallByCity(StubServer.Req req) {
		JSONObject want = city(req.get("area"));
		if (want == null && isBlank(req.get("area"))) {
			JSONObject mall = mall(DEVICE_MALL.get(req.get("deviceId")));
			want = mall == null ? null : city(mall.getString("cityid"));
		}
		JSONArray out = new JSONArray();
		for (JSONObject c : items("cities")) {
			JSONArray malls = new JSONArray();
			for (JSONObject m : items("malls")) {
				if (c.getString("cityid").equals(m.getString("cityid"))) {
					JSONObject o = new JSONObject(true);
					o.put("id", m.getString("id"));
					o.put("name", m.getString("name"));
					malls.add(o);
				}
			}
			if (malls.isEmpty()) {
				continue;
			}
			boolean def = want != null && want.getString("cityid").equals(c.getString("cityid"));
			JSONObject o = new JSONObject(true);
			o.put("cityCode", c.getString("cityid"));
			o.put("cityName", c.getString("cityname"));
			o.put("isDefault", def ? "1" : "0");
			o.put("list", malls);
			if (def) {
				out.add(0, o);
			} else {
				out.add(o);
			}
		}
		return ok(out);
	}

	/** Saves the chosen mall for the device (and as the account's mallid when a user is sent). */
	static Object selectedDefaultMall(StubServer.Req req) {
		JSONObject mall = mall(firstParam(req, "mallId", "mallid"));
		if (mall == null) {
			return fail("商场不存在");
		}
		if (!isBlank(req.get("deviceId"))) {
			DEVICE_MALL.put(req.get("deviceId"), mall.getString("id"));
		}
		JSONObject user = State.USERS.get(req.get("userId"));
		if (user != null) {
			// the account's mall, which login answers as current_mallid
			user.put("mallid", mall.getString("id"));
		}
		return ok("已切换到" + mall.getString("name"));
	}

	/** result "1" when the city (area) has malls. */
	static Object searchMallExist(StubServer.Req req) {
		JSONObject city = city(req.get("area"));
		if (city != null && !StubServer.where("malls", "cityid", city.getString("cityid")).isEmpty()) {
			return ok(city.getString("cityname"));
		}
		return fail("当前城市暂无商场");
	}

	/** The mall's ads: [{action, infoid, icon}]. */
	static Object searchAdvertise(StubServer.Req req) {
		JSONObject mall = mall(req.get("mallid"));
		if (mall == null) {
			return fail("请先选择商场");
		}
		JSONArray out = new JSONArray();
		for (JSONObject ad : mallItems("ads", mall)) {
			JSONObject o = new JSONObject(true);
			o.put("action", ad.getString("action"));
			o.put("infoid", ad.getString("infoid"));
			o.put("icon", ad.getString("icon"));
			o.put("title", ad.getString("title"));
			out.add(o);
		}
		return ok(out);
	}

	/** Hot malls of a city (cityid; blank = all), paged by page: {"status":true,"malllist":[{id,title,img}]}. */
	static Object mallList(StubServer.Req req) {
		JSONObject city = city(req.get("cityid"));
		List<JSONObject> malls = new ArrayList<JSONObject>();
		for (JSONObject m : items("malls")) {
			if (city == null || city.getString("cityid").equals(m.getString("cityid"))) {
				malls.add(m);
			}
		}
		JSONArray list = new JSONArray();
		for (JSONObject m : page(malls, req.getInt("page", 1))) {
			JSONObject o = new JSONObject(true);
			o.put("id", m.getString("id"));
			o.put("title", m.getString("name"));
			o.put("img", m.getString("img"));
			list.add(o);
		}
		JSONObject out = status(!malls.isEmpty());
		out.put("malllist", list);
		return out;
	}

	/** The mall's name, flash-sale tip and focus ads: {"status","mallname","fashsale","focus":[{icon,infoid,action}]}. */
	static Object mallInfo(StubServer.Req req) {
		JSONObject mall = mall(req.get("mallid"));
		if (mall == null) {
			JSONObject out = status(false);
			out.put("message", "商场不存在");
			return out;
		}
		JSONArray focus = new JSONArray();
		for (JSONObject ad : mallItems("ads", mall)) {
			JSONObject o = new JSONObject(true);
			o.put("icon", ad.getString("icon"));
			o.put("infoid", ad.getString("infoid"));
			o.put("action", ad.getString("action"));
			focus.add(o);
		}
		JSONObject out = status(true);
		out.put("mallname", mall.getString("name"));
		out.put("fashsale", flashTip(mall));
		out.put("focus", focus);
		return out;
	}

	/**
	 * The mall's portal: data[0].homead = its ads, data[1].activity = the malls of its city,
	 * data[2].homerecommend = its recommended coupons and events, each list as AdvertiseData.
	 */
	static Object mallPortal(StubServer.Req req) {
		JSONObject mall = mall(req.get("mallid"));
		if (mall == null) {
			JSONObject out = status(false);
			out.put("message", "商场不存在");
			return out;
		}
		JSONArray ads = new JSONArray();
		for (JSONObject ad : mallItems("ads", mall)) {
			JSONObject o = new JSONObject(true);
			o.put("infoid", ad.getString("infoid"));
			o.put("title", ad.getString("title"));
			o.put("action", ad.getString("action"));
			o.put("icon", ad.getString("icon"));
			ads.add(o);
		}
		JSONArray malls = new JSONArray();
		for (JSONObject m : items("malls")) {
			if (m.getString("cityid").equals(mall.getString("cityid"))) {
				JSONObject o = new JSONObject(true);
				o.put("infoid", m.getString("id"));
				o.put("title", m.getString("name"));
				o.put("name", m.getString("name"));
				o.put("action", "mall");
				o.put("icon", m.getString("img"));
				malls.add(o);
			}
		}
		JSONArray rec = new JSONArray();
		for (Target t : recommended(mall)) {
			JSONObject o = new JSONObject(true);
			o.put("infoid", t.id());
			o.put("title", t.item.getString("title"));
			o.put("action", t.type);
			o.put("icon", t.item.getString("icon"));
			o.put("is_prize", 0);
			o.put("name", shopName(t.item));
			o.put("team_price", t.item.getString("team_price"));
			o.put("date", timeStr(t.item));
			rec.add(o);
		}
		JSONArray data = new JSONArray();
		data.add(section("homead", ads));
		data.add(section("activity", malls));
		data.add(section("homerecommend", rec));
		JSONObject out = status(true);
		out.put("data", data);
		return out;
	}

	private static JSONObject section(String name, JSONArray list) {
		JSONObject inner = status(true);
		inner.put("data", list);
		JSONObject o = new JSONObject(true);
		o.put(name, inner);
		return o;
	}

	/** The mall's text and map position: {info, latitude, longitude}. */
	static Object aboutUse(StubServer.Req req) {
		JSONObject mall = mall(req.get("mallid"));
		if (mall == null) {
			return fail("商场不存在");
		}
		JSONObject o = new JSONObject(true);
		o.put("info", mall.getString("name") + "\n地址：" + mall.getString("address") + "\n电话：" + mall.getString("telephone")
				+ "\n" + mall.getString("info"));
		o.put("latitude", mall.getString("latitude"));
		o.put("longitude", mall.getString("longitude"));
		return ok(o);
	}

	/** The company's introduction, or its service terms with service=service: {info}. */
	static Object companyInfo(StubServer.Req req) {
		JSONObject o = new JSONObject(true);
		o.put("info", "service".equals(req.get("service")) ? text("service") : text("info"));
		o.put("hotline", text("hotline"));
		return ok(o);
	}

	// ------------------------------------------------------------------ coupon and event lists

	/** The mall's recommended coupons and events with the user's apply state (BeanRespHomeRecomme). */
	static Object homeRecommend(StubServer.Req req) {
		JSONObject mall = mall(req.get("mallid"));
		if (mall == null) {
			return fail("请先选择商场");
		}
		JSONArray out = new JSONArray();
		for (Target t : recommended(mall)) {
			out.add(recomme(t, req.get("userId")));
		}
		return ok(out);
	}

	/**
	 * The mall's coupons and events (BeanRespHomeRecomme), newest first, filtered by cateId, type
	 * (coupon/event), title words and shopid, PAGE_SIZE per currPageNum.
	 */
	static Object searchEvents(StubServer.Req req) {
		JSONObject mall = mall(req.get("mallid"));
		String shopId = firstParam(req, "shopid", "shopId");
		if (mall == null && isBlank(shopId)) {
			return fail("请先选择商场");
		}
		String type = req.get("type").trim();
		String cate = firstParam(req, "cateId", "cateid");
		String title = req.get("title").trim();
		List<Target> all = new ArrayList<Target>();
		for (String t : new String[] { "coupon", "event" }) {
			if (!isBlank(type) && !"0".equals(type) && !type.equals(t)) {
				continue;
			}
			for (JSONObject item : items(t + "s")) {
				if (mall != null && !mall.getString("id").equals(item.getString("mallId"))) {
					continue;
				}
				if (!isBlank(shopId) && !shopId.equals(item.getString("shopId"))) {
					continue;
				}
				if (!isBlank(cate) && !"0".equals(cate) && !cate.equals(item.getString("cateId"))) {
					continue;
				}
				if (!isBlank(title) && !matches(item, title)) {
					continue;
				}
				all.add(new Target(t, item));
			}
		}
		sortNewest(all);
		int pageNum = pageNum(req, "currPageNum");
		List<Target> page = page(all, pageNum);
		if (page.isEmpty()) {
			return fail(pageNum > 1 ? "没有更多了" : "暂无相关优惠");
		}
		JSONArray out = new JSONArray();
		for (Target t : page) {
			out.add(recomme(t, req.get("userId")));
		}
		return ok(out);
	}

	/** The mall's coupons by cateid, paged by page: {"status","couponlist":[CouponListData]}. */
	static Object couponSearch(StubServer.Req req) {
		JSONObject mall = mall(req.get("mallid"));
		if (mall == null) {
			JSONObject out = status(false);
			out.put("message", "请先选择商场");
			return out;
		}
		List<Target> all = filtered("coupon", mall, firstParam(req, "cateid", "cateId"), req.get("keyword"));
		int pageNum = pageNum(req, "page");
		JSONArray list = new JSONArray();
		for (Target t : page(all, pageNum)) {
			list.add(couponListData(t));
		}
		JSONObject out = status(!list.isEmpty() || pageNum > 1);
		if (list.isEmpty() && pageNum <= 1) {
			out.put("message", "暂无优惠券");
		}
		out.put("couponlist", list);
		return out;
	}

	/** The mall's events by cateid (optional sort), paged by page: {"status","infolist":[TodayListData]}. */
	static Object eventSearch(StubServer.Req req) {
		JSONObject mall = mall(req.get("mallid"));
		if (mall == null) {
			JSONObject out = status(false);
			out.put("message", "请先选择商场");
			return out;
		}
		List<Target> all = filtered("event", mall, firstParam(req, "cateid", "cateId"), req.get("keyword"));
		sortBy(all, req.get("sort"));
		return todayList(all, pageNum(req, "page"), "暂无活动");
	}

	/** The mall's recommended coupons (精品优惠), paged by page: {"status","infolist":[TodayListData]}. */
	static Object mallRecommend(StubServer.Req req) {
		JSONObject mall = mall(req.get("mallid"));
		if (mall == null) {
			JSONObject out = status(false);
			out.put("message", "商场不存在");
			return out;
		}
		List<Target> all = new ArrayList<Target>();
		for (JSONObject c : mallItems("coupons", mall)) {
			if (c.getBooleanValue("recommend")) {
				all.add(new Target("coupon", c));
			}
		}
		return todayList(all, pageNum(req, "page"), "暂无精品优惠");
	}

	private static Object todayList(List<Target> all, int pageNum, String none) {
		JSONArray list = new JSONArray();
		for (Target t : page(all, pageNum)) {
			JSONObject o = new JSONObject(true);
			o.put("id", t.id());
			o.put("icon", t.item.getString("icon"));
			o.put("title", t.item.getString("title"));
			o.put("name", shopName(t.item));
			o.put("date", timeStr(t.item));
			o.put("buy_count", applicationCount(t) + "人已申请");
			o.put("team_price", t.item.getString("team_price"));
			o.put("current_price", t.item.getString("team_price"));
			list.add(o);
		}
		JSONObject out = status(!list.isEmpty() || pageNum > 1);
		if (list.isEmpty() && pageNum <= 1) {
			out.put("message", none);
		}
		out.put("infolist", list);
		return out;
	}

	/** Sort keys for list screens: {"status","data":[{key,text}]}. */
	static Object sortList(StubServer.Req req) {
		JSONObject out = status(true);
		out.put("data", items("sorts"));
		return out;
	}

	/** Categories that have coupons or events in the mall (all when no mall): {"status","data":[{id,name}]}. */
	static Object categoryList(StubServer.Req req) {
		JSONObject mall = mall(req.get("mallid"));
		JSONArray out = new JSONArray();
		for (JSONObject c : items("categories")) {
			boolean used = mall == null;
			for (String t : new String[] { "coupons", "events" }) {
				for (JSONObject item : mall == null ? new ArrayList<JSONObject>() : mallItems(t, mall)) {
					used |= c.getString("id").equals(item.getString("cateId"));
				}
			}
			if (used) {
				JSONObject o = new JSONObject(true);
				o.put("id", c.getString("id"));
				o.put("name", c.getString("name"));
				out.add(o);
			}
		}
		JSONObject res = status(true);
		res.put("data", out);
		return res;
	}

	/**
	 * The mall's flash sales of date (today/tomorrow or yyyy-MM-dd), one entry per time slot:
	 * {"status","infolist":[{point, list:[FashSale{id,icon,title,market_price,limit,targettime}]}]};
	 * targettime is the seconds left until the slot's start (or its end once running), 0 once ended.
	 */
	static Object flashSale(StubServer.Req req) {
		JSONObject mall = mall(req.get("mallid"));
		if (mall == null) {
			JSONObject out = status(false);
			out.put("message", "商场不存在");
			return out;
		}
		int day = dayOffset(req.get("date"));
		JSONArray list = new JSONArray();
		long now = System.currentTimeMillis();
		for (JSONObject slot : mallItems("flashsales", mall)) {
			if (slot.getIntValue("day") != day) {
				continue;
			}
			long start = at(day, slot.getString("start"));
			long end = at(day, slot.getString("end"));
			String point;
			long target;
			if (now >= end) {
				point = "已结束";
				target = end;
			} else if (now >= start) {
				point = "进行中";
				target = end;
			} else {
				point = (day == 0 ? "" : day == 1 ? "明日" : "") + slot.getString("start") + "开抢";
				target = start;
			}
			JSONArray products = new JSONArray();
			for (Object o : slot.getJSONArray("items")) {
				JSONObject it = (JSONObject) o;
				JSONObject c = find("coupons", it.getString("couponId"));
				if (c == null) {
					continue;
				}
				JSONObject f = new JSONObject(true);
				f.put("id", c.getString("id"));
				f.put("icon", c.getString("icon"));
				f.put("title", c.getString("title"));
				f.put("market_price", it.getString("market_price"));
				f.put("limit", it.getString("limit"));
				// seconds left until the slot starts (or ends, while running): the app counts down from it
				f.put("targettime", String.valueOf(Math.max(0, target - now) / 1000));
				products.add(f);
			}
			JSONObject entry = new JSONObject(true);
			entry.put("point", point);
			entry.put("title", slot.getString("start") + "-" + slot.getString("end"));
			entry.put("list", products);
			list.add(entry);
		}
		JSONObject out = status(!list.isEmpty());
		if (list.isEmpty()) {
			out.put("message", "暂无限时抢购");
		}
		out.put("infolist", list);
		return out;
	}

	// ------------------------------------------------------------------ details, applying, sharing

	/** One coupon (type coupon, or event when type says so) as BeanRespDiscount with the user's apply state. */
	static Object couponDetail(StubServer.Req req) {
		return detail(req, isBlank(req.get("type")) ? "coupon" : req.get("type"));
	}

	/** One event as BeanRespDiscount with the user's apply state. */
	static Object eventDetail(StubServer.Req req) {
		return detail(req, isBlank(req.get("type")) ? "event" : req.get("type"));
	}

	private static Object detail(StubServer.Req req, String type) {
		Target t = target(type, req.get("id"));
		if (t == null) {
			return fail("该优惠不存在或已下架");
		}
		JSONObject o = new JSONObject(true);
		o.put("id", Long.parseLong(t.id()));
		o.put("type", t.type);
		o.put("title", t.item.getString("title"));
		o.put("content", t.item.getString("content"));
		o.put("icon", t.item.getString("icon"));
		o.put("shopName", shopName(t.item));
		o.put("address", address(t.item));
		o.put("telephone", telephone(t.item));
		o.put("team_price", t.item.getString("team_price"));
		o.put("market_price", t.item.getString("market_price"));
		o.put("activityTime", timeStr(t.item));
		o.put("couponExplain", t.item.getString("couponExplain"));
		String[] state = applyState(t, req.get("userId"));
		o.put("isCoupon", Integer.parseInt(state[0]));
		o.put("reason", state[1]);
		return ok(o);
	}

	/**
	 * Applies the logged-in user (userId) for a coupon or event (couponId, type): refuses unknown users,
	 * unknown/closed/sold-out items and a second application; records one with a new code.
	 */
	static synchronized Object applyCoupon(StubServer.Req req) {
		String userId = req.get("userId");
		if (isBlank(userId)) {
			return fail("您还没有登录，请登录后再申请！");
		}
		JSONObject user = State.USERS.get(userId);
		if (user == null) {
			return fail("用户不存在，请重新登录");
		}
		Target t = target(req.get("type"), firstParam(req, "couponId", "id"));
		if (t == null) {
			return fail("该优惠不存在或已下架");
		}
		String[] state = applyState(t, userId);
		if (!"1".equals(state[0])) {
			return fail("0".equals(state[0]) ? "该活动无需申请，到店即可参加" : "已申请".equals(state[1]) ? "您已申请过该优惠"
					: "已领完".equals(state[1]) ? "该优惠已领完" : "未开始".equals(state[1]) ? "该优惠尚未开始" : "该优惠已结束");
		}
		String code = newCode();
		JSONObject app = new JSONObject(true);
		app.put("voucherCode", code);
		app.put("type", t.type);
		app.put("id", t.id());
		app.put("userId", userId);
		app.put("mobile", user.getString("mobile"));
		app.put("mallId", t.item.getString("mallId"));
		app.put("shopId", t.item.getString("shopId"));
		app.put("title", t.item.getString("title"));
		app.put("timeStr", timeStr(t.item));
		app.put("couponExplain", t.item.getString("couponExplain"));
		app.put("icon", t.item.getString("icon"));
		app.put("begin", t.item.getString("begin"));
		app.put("end", t.item.getString("end"));
		app.put("applyTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		app.put("isUsed", 0);
		State.applications(userId).add(app);
		return ok("申请成功，您的凭证号：" + code);
	}

	/**
	 * Adds a favourite for the user: activityType 1/event, 2/coupon, 3/activity, 4/shop, activityId.
	 * Refuses unknown users, unknown items and a favourite already kept.
	 */
	static synchronized Object addCollection(StubServer.Req req) {
		String userId = req.get("userId");
		if (isBlank(userId)) {
			return fail("您还没有登录，请登录后再收藏！");
		}
		if (!State.USERS.containsKey(userId)) {
			return fail("用户不存在，请重新登录");
		}
		String type = favType(firstParam(req, "activityType", "type"));
		String id = firstParam(req, "activityId", "id").trim();
		if (type == null || isBlank(id)) {
			return fail("收藏类型错误");
		}
		if (!exists(type, id)) {
			return fail("收藏的内容不存在");
		}
		Set<String> favs = State.favourites(userId);
		if (!favs.add(type + ":" + id)) {
			return fail("您已收藏过了");
		}
		return ok("收藏成功");
	}

	/** The page behind a share link (id, type coupon/event/activity/shop) as plain HTML. */
	static Object share(StubServer.Req req) {
		String type = isBlank(req.get("type")) ? "coupon" : req.get("type");
		String id = req.get("id");
		String title;
		String body;
		Target t = target(type, id);
		if (t != null) {
			title = t.item.getString("title");
			body = "<img src=\"" + t.item.getString("icon") + "\" style=\"width:100%\"/>"
					+ "<p>" + esc(shopName(t.item)) + " · " + esc(address(t.item)) + "</p>"
					+ "<p>活动时间：" + esc(timeStr(t.item)) + "</p>"
					+ "<div>" + t.item.getString("content") + "</div>";
		} else {
			JSONObject o = other(type, id);
			if (o == null) {
				return page("内容不存在", "<p>您分享的内容不存在或已下架。</p>");
			}
			title = str(o, "title", "name", "shopname");
			body = "<img src=\"" + str(o, "icon", "img") + "\" style=\"width:100%\"/>"
					+ "<p>" + esc("shop".equals(type) ? str(o, "floor", "address") : "活动时间：" + otherTime(o)) + "</p>"
					+ "<div>" + str(o, "content", "info", "recommendinfo", "couponExplain") + "</div>";
		}
		return page(title, body + "<p>下载" + esc(text("name")) + "App，查看更多优惠。</p>");
	}

	// ------------------------------------------------------------------ the user's coupons and favourites

	/**
	 * The user's coupon and event applications by status (0 unused, 1 used, 2 expired), paged by
	 * currPageNum (BeanRespMyDisCount).
	 */
	static Object searchMyCoupon(StubServer.Req req) {
		String userId = req.get("userId");
		if (isBlank(userId) || !State.USERS.containsKey(userId)) {
			return fail("请先登录");
		}
		int want = req.getInt("status", 0);
		List<JSONObject> mine = new ArrayList<JSONObject>();
		List<JSONObject> apps = new ArrayList<JSONObject>(State.applications(userId));
		Collections.reverse(apps);
		for (JSONObject a : apps) {
			String type = a.getString("type");
			if (("coupon".equals(type) || "event".equals(type)) && useState(a) == want) {
				mine.add(a);
			}
		}
		int pageNum = pageNum(req, "currPageNum");
		List<JSONObject> page = page(mine, pageNum);
		if (page.isEmpty()) {
			return fail(pageNum > 1 ? "没有更多了" : want == 1 ? "暂无已使用的优惠" : want == 2 ? "暂无已过期的优惠" : "暂无未使用的优惠");
		}
		JSONArray out = new JSONArray();
		for (JSONObject a : page) {
			JSONObject o = new JSONObject(true);
			o.put("voucherCode", a.getString("voucherCode"));
			o.put("type", a.getString("type"));
			o.put("id", a.getString("id"));
			o.put("title", a.getString("title"));
			o.put("timeStr", a.getString("timeStr"));
			o.put("couponExplain", a.getString("couponExplain"));
			o.put("icon", a.getString("icon"));
			o.put("isUsed", useState(a));
			out.add(o);
		}
		return ok(out);
	}

	/**
	 * Deletes the application with voucherCode (type "coupon" covers coupons and events, "activity"
	 * activities), whoever's it is.
	 */
	static synchronized Object deleteMyActivity(StubServer.Req req) {
		String code = req.get("voucherCode").trim();
		if (isBlank(code)) {
			return fail("凭证号不能为空");
		}
		String type = req.get("type");
		for (List<JSONObject> apps : State.APPLICATIONS.values()) {
			for (Iterator<JSONObject> it = apps.iterator(); it.hasNext();) {
				JSONObject a = it.next();
				if (code.equals(str(a, "voucherCode", "code", "verificationCode")) && sameFamily(type, a.getString("type"))) {
					it.remove();
					DELETED_APPLICATIONS.add(a);
					return ok("删除成功");
				}
			}
		}
		return fail("该凭证不存在或已删除");
	}

	/**
	 * The user's favourites by activityType (1 coupons and events, 2 coupons, 3 activities, 4 shops),
	 * latest first, paged by currPageNum (BeanRespMySave).
	 */
	static Object searchMyCollection(StubServer.Req req) {
		String userId = req.get("userId");
		if (isBlank(userId) || !State.USERS.containsKey(userId)) {
			return fail("请先登录");
		}
		String t = req.get("activityType").trim();
		List<String> types = new ArrayList<String>();
		if ("1".equals(t)) {
			types.add("coupon");
			types.add("event");
		} else if (favType(t) != null) {
			types.add(favType(t));
		} else {
			return fail("收藏类型错误");
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		List<String> favs = new ArrayList<String>(State.favourites(userId));
		Collections.reverse(favs);
		for (String f : favs) {
			int colon = f.indexOf(':');
			String type = f.substring(0, colon);
			String id = f.substring(colon + 1);
			if (!types.contains(type)) {
				continue;
			}
			JSONObject o = new JSONObject(true);
			o.put("id", id.matches("\\d{1,9}") ? Integer.valueOf(id) : id);
			o.put("type", type);
			Target target = target(type, id);
			if (target != null) {
				o.put("title", target.item.getString("title"));
				o.put("timeStr", timeStr(target.item));
				o.put("couponExplain", target.item.getString("couponExplain"));
				o.put("icon", target.item.getString("icon"));
			} else {
				JSONObject other = other(type, id);
				if (other == null) {
					continue;
				}
				o.put("title", str(other, "title", "name", "shopname"));
				o.put("timeStr", "shop".equals(type) ? "" : otherTime(other));
				o.put("couponExplain", "shop".equals(type) ? str(other, "floor", "address")
						: str(other, "couponExplain", "explain", "subtitle", "reason"));
				o.put("icon", str(other, "icon", "img"));
			}
			rows.add(o);
		}
		int pageNum = pageNum(req, "currPageNum");
		List<JSONObject> page = page(rows, pageNum);
		if (page.isEmpty()) {
			return fail(pageNum > 1 ? "没有更多了" : "暂无收藏");
		}
		return ok(new JSONArray(new ArrayList<Object>(page)));
	}

	/** The signed-in user's coupon and event favourites, paged by page: {"status","couponlist":[CouponListData]}. */
	static Object favoriteInfo(StubServer.Req req) {
		JSONObject user = userBySign(req);
		if (user == null) {
			JSONObject out = status(false);
			out.put("message", "请先登录");
			return out;
		}
		List<Target> favs = new ArrayList<Target>();
		List<String> keys = new ArrayList<String>(State.favourites(user.getString("userId")));
		Collections.reverse(keys);
		for (String f : keys) {
			int colon = f.indexOf(':');
			Target t = target(f.substring(0, colon), f.substring(colon + 1));
			if (t != null && f.startsWith(t.type + ":")) {
				favs.add(t);
			}
		}
		int pageNum = pageNum(req, "page");
		JSONArray list = new JSONArray();
		for (Target t : page(favs, pageNum)) {
			list.add(couponListData(t));
		}
		JSONObject out = status(!list.isEmpty());
		if (list.isEmpty()) {
			out.put("message", pageNum > 1 ? "没有更多了" : "暂无收藏");
		}
		out.put("couponlist", list);
		return out;
	}

	/** Removes the signed-in user's favourite (type coupon — also an event of that id — or shop/activity, id). */
	static synchronized Object cancelFavorite(StubServer.Req req) {
		JSONObject user = userBySign(req);
		if (user == null) {
			JSONObject out = status(false);
			out.put("message", "请先登录");
			return out;
		}
		Set<String> favs = State.favourites(user.getString("userId"));
		String type = favType(req.get("type"));
		String id = req.get("id").trim();
		boolean removed = type != null && favs.remove(type + ":" + id);
		if (!removed && "coupon".equals(type)) {
			removed = favs.remove("event:" + id);
		}
		JSONObject out = status(removed);
		out.put("message", removed ? "已取消收藏" : "该收藏不存在");
		out.put("couponlist", new JSONArray());
		return out;
	}

	/**
	 * The signed-in user's coupon applications by status (1 unused, 2 used, 3 expired), paged by page:
	 * {"status","ticketlist":[Coupon{productid,ticket_number,subtitle,expire_time,date_str,target_days}]}.
	 */
	static Object myTicketList(StubServer.Req req) {
		JSONObject user = userBySign(req);
		if (user == null) {
			JSONObject out = status(false);
			out.put("message", "请先登录");
			return out;
		}
		int want = req.getInt("status", 1) - 1;
		List<JSONObject> mine = new ArrayList<JSONObject>();
		List<JSONObject> apps = new ArrayList<JSONObject>(State.applications(user.getString("userId")));
		Collections.reverse(apps);
		for (JSONObject a : apps) {
			if ("coupon".equals(a.getString("type")) && useState(a) == want) {
				mine.add(a);
			}
		}
		JSONArray list = new JSONArray();
		for (JSONObject a : page(mine, pageNum(req, "page"))) {
			JSONObject o = new JSONObject(true);
			o.put("productid", a.getString("id"));
			o.put("ticket_number", a.getString("voucherCode"));
			o.put("subtitle", a.getString("title"));
			o.put("expire_time", a.getString("end"));
			o.put("date_str", a.getString("timeStr"));
			long days = daysLeft(a.getString("end"));
			o.put("target_days", days < 0 ? "已过期" : "剩余" + days + "天");
			list.add(o);
		}
		JSONObject out = status(true);
		out.put("total", mine.size());
		out.put("ticketlist", list);
		return out;
	}

	// ------------------------------------------------------------------ Wi-Fi portal

	/** Portal status check: "OK" while the client is logged out of the portal, else the internet's answer. */
	static Object wifiStatus(StubServer.Req req) {
		String who = isBlank(req.get("mac")) ? "*" : req.get("mac");
		boolean out = WIFI_LOGGED_OUT.contains(who) || WIFI_LOGGED_OUT.contains("*");
		return out ? "OK" : "Internal Server Error";
	}

	/** Portal logout: marks the client (mac) logged out and answers with the logged-out text. */
	static Object wifiLogout(StubServer.Req req) {
		WIFI_LOGGED_OUT.add(isBlank(req.get("mac")) ? "*" : req.get("mac"));
		return "<html><head><meta charset=\"utf-8\"/><title>Logout</title></head><body><p>Logout</p><p>您已断开"
				+ "AEONMALL-FREE-WiFi。</p></body></html>";
	}

	// ------------------------------------------------------------------ helpers

	/** A coupon or event with its type. */
	static final class Target {
		final String type;
		final JSONObject item;

		Target(String type, JSONObject item) {
			this.type = type;
			this.item = item;
		}

		String id() {
			return item.getString("id");
		}
	}

	/** type coupon/event (blank: coupon, then event) and id -> the item, or null. */
	static Target target(String type, String id) {
		if (isBlank(id)) {
			return null;
		}
		id = id.trim();
		if (isBlank(type) || "coupon".equals(type) || "2".equals(type)) {
			JSONObject c = find("coupons", id);
			if (c != null) {
				return new Target("coupon", c);
			}
		}
		if (isBlank(type) || "event".equals(type) || "1".equals(type)) {
			JSONObject e = find("events", id);
			if (e != null) {
				return new Target("event", e);
			}
		}
		return null;
	}

	/** BeanRespHomeRecomme of an item for the user. */
	static JSONObject recomme(Target t, String userId) {
		JSONObject o = new JSONObject(true);
		o.put("id", Integer.parseInt(t.id()));
		o.put("type", t.type);
		o.put("title", t.item.getString("title"));
		o.put("timeStr", timeStr(t.item));
		o.put("couponExplain", t.item.getString("couponExplain"));
		o.put("icon", t.item.getString("icon"));
		String[] state = applyState(t, userId);
		o.put("isCoupon", Integer.parseInt(state[0]));
		o.put("reason", state[1]);
		return o;
	}

	private static JSONObject couponListData(Target t) {
		JSONObject o = new JSONObject(true);
		o.put("id", t.id());
		o.put("icon", t.item.getString("icon"));
		o.put("title", t.item.getString("title"));
		o.put("subtitle", t.item.getString("subtitle"));
		o.put("name", shopName(t.item));
		o.put("area", shopName(t.item));
		o.put("address", address(t.item));
		o.put("date", timeStr(t.item));
		o.put("team_price", t.item.getString("team_price"));
		o.put("is_prize", "0");
		return o;
	}

	/**
	 * {isCoupon, reason}: "0" when the item takes no application, "2" with the reason when it is not
	 * open, already applied for by the user or sold out, else "1".
	 */
	static String[] applyState(Target t, String userId) {
		if ("event".equals(t.type) && !t.item.getBooleanValue("apply")) {
			return new String[] { "0", "" };
		}
		long now = System.currentTimeMillis();
		if (now < dayStart(t.item.getString("begin"))) {
			return new String[] { "2", "未开始" };
		}
		if (now >= dayStart(t.item.getString("end")) + 24L * 3600 * 1000) {
			return new String[] { "2", "已结束" };
		}
		if (!isBlank(userId)) {
			List<JSONObject> mine = new ArrayList<JSONObject>(State.applications(userId));
			for (JSONObject a : DELETED_APPLICATIONS) {
				if (userId.equals(a.getString("userId"))) {
					mine.add(a);
				}
			}
			for (JSONObject a : mine) {
				if (t.type.equals(a.getString("type")) && t.id().equals(a.getString("id"))) {
					return new String[] { "2", "已申请" };
				}
			}
		}
		if (t.item.containsKey("amount") && applicationCount(t) >= t.item.getIntValue("amount")) {
			return new String[] { "2", "已领完" };
		}
		return new String[] { "1", "" };
	}

	static int applicationCount(Target t) {
		int n = 0;
		List<List<JSONObject>> all = new ArrayList<List<JSONObject>>(State.APPLICATIONS.values());
		all.add(DELETED_APPLICATIONS);
		for (List<JSONObject> apps : all) {
			for (JSONObject a : apps) {
				if (t.type.equals(a.getString("type")) && t.id().equals(a.getString("id"))) {
					n++;
				}
			}
		}
		return n;
	}

	/** 0 unused, 1 used (validated), 2 expired. */
	static int useState(JSONObject app) {
		String code = str(app, "voucherCode", "code", "verificationCode");
		if (State.USED_CODES.contains(code) || app.getIntValue("isUsed") == 1) {
			return 1;
		}
		return daysLeft(app.getString("end")) < 0 ? 2 : 0;
	}

	/** A new numeric code no application or used code has. */
	static synchronized String newCode() {
		Set<String> taken = new LinkedHashSet<String>(State.USED_CODES);
		List<List<JSONObject>> all = new ArrayList<List<JSONObject>>(State.APPLICATIONS.values());
		all.add(DELETED_APPLICATIONS);
		for (List<JSONObject> apps : all) {
			for (JSONObject a : apps) {
				taken.add(str(a, "voucherCode", "code", "verificationCode"));
			}
		}
		String code;
		do {
			codeSeq++;
			code = String.valueOf(10000000 + codeSeq * 7919 % 9000000 + codeSeq / 9000000);
		} while (taken.contains(code));
		return code;
	}

	private static boolean sameFamily(String asked, String type) {
		if (isBlank(asked)) {
			return true;
		}
		if ("activity".equals(asked)) {
			return "activity".equals(type);
		}
		return "coupon".equals(type) || "event".equals(type);
	}

	/** 1/event, 2/coupon, 3/activity, 4/shop -> favourite type, else null. */
	static String favType(String t) {
		t = t == null ? "" : t.trim();
		if ("1".equals(t) || "event".equals(t)) {
			return "event";
		}
		if ("2".equals(t) || "coupon".equals(t)) {
			return "coupon";
		}
		if ("3".equals(t) || "activity".equals(t)) {
			return "activity";
		}
		if ("4".equals(t) || "shop".equals(t)) {
			return "shop";
		}
		return null;
	}

	private static boolean exists(String type, String id) {
		if ("coupon".equals(type) || "event".equals(type)) {
			return target(type, id) != null;
		}
		String list = "shop".equals(type) ? "shops" : "activities";
		// GuideRoutes' list: when it holds nothing yet the id cannot be checked.
		return DATA.getJSONArray(list) == null || DATA.getJSONArray(list).isEmpty() || other(type, id) != null;
	}

	/** An activity or shop of GuideRoutes' data by id, or null. */
	static JSONObject other(String type, String id) {
		String list = "shop".equals(type) ? "shops" : "activity".equals(type) ? "activities" : null;
		if (list == null || DATA.getJSONArray(list) == null) {
			return null;
		}
		for (JSONObject o : items(list)) {
			for (String k : new String[] { "id", "shopid", "shopId", "activityId" }) {
				if (id.equals(o.getString(k))) {
					return o;
				}
			}
		}
		return null;
	}

	private static String shopName(JSONObject item) {
		JSONObject shop = isBlank(item.getString("shopId")) ? null : other("shop", item.getString("shopId"));
		String name = shop == null ? "" : str(shop, "name", "shopname", "shopName");
		return isBlank(name) ? item.getString("shopName") : name;
	}

	private static String address(JSONObject item) {
		JSONObject mall = mall(item.getString("mallId"));
		JSONObject shop = isBlank(item.getString("shopId")) ? null : other("shop", item.getString("shopId"));
		String where = shop == null ? "" : str(shop, "address", "floor");
		String mallName = mall == null ? "" : mall.getString("name");
		if (!isBlank(where)) {
			return where.contains(mallName) ? where : mallName + " " + where;
		}
		if (mall == null) {
			return "";
		}
		// a mall-wide item (its "shop" is the mall itself) gets the mall's street address
		return mallName.equals(item.getString("shopName")) ? mall.getString("address") : mallName + "（" + mall.getString("address") + "）";
	}

	private static String telephone(JSONObject item) {
		JSONObject shop = isBlank(item.getString("shopId")) ? null : other("shop", item.getString("shopId"));
		String tel = shop == null ? "" : str(shop, "telephone", "tel", "phone");
		if (!isBlank(tel)) {
			return tel;
		}
		JSONObject mall = mall(item.getString("mallId"));
		return mall == null ? "" : mall.getString("telephone");
	}

	/** An activity's time: its timeStr/activityTime, else from begin and end. */
	private static String otherTime(JSONObject o) {
		String t = str(o, "timeStr", "activityTime", "date");
		return isBlank(t) && !isBlank(o.getString("begin")) && !isBlank(o.getString("end")) ? timeStr(o) : t;
	}

	/** "2025.01.01-2027.12.31". */
	static String timeStr(JSONObject item) {
		return item.getString("begin").replace('-', '.') + "-" + item.getString("end").replace('-', '.');
	}

	private static List<Target> recommended(JSONObject mall) {
		List<Target> out = new ArrayList<Target>();
		for (String t : new String[] { "coupon", "event" }) {
			for (JSONObject item : mallItems(t + "s", mall)) {
				if (item.getBooleanValue("recommend")) {
					out.add(new Target(t, item));
				}
			}
		}
		sortNewest(out);
		return out;
	}

	private static List<Target> filtered(String type, JSONObject mall, String cate, String keyword) {
		List<Target> out = new ArrayList<Target>();
		for (JSONObject item : mallItems(type + "s", mall)) {
			if (!isBlank(cate) && !"0".equals(cate) && !cate.equals(item.getString("cateId"))) {
				continue;
			}
			if (!isBlank(keyword) && !matches(item, keyword)) {
				continue;
			}
			out.add(new Target(type, item));
		}
		return out;
	}

	private static boolean matches(JSONObject item, String words) {
		String hay = item.getString("title") + " " + item.getString("shopName") + " " + item.getString("couponExplain");
		for (String w : words.trim().split("\\s+")) {
			if (!hay.toLowerCase().contains(w.toLowerCase())) {
				return false;
			}
		}
		return true;
	}

	/** Running items first, then not yet begun, then ended; within each the newest (later begin) first, then by id. */
	private static void sortNewest(List<Target> list) {
		Collections.sort(list, new Comparator<Target>() {
			public int compare(Target a, Target b) {
				int c = phase(a) - phase(b);
				if (c != 0) {
					return c;
				}
				c = b.item.getString("begin").compareTo(a.item.getString("begin"));
				return c != 0 ? c : Long.compare(Long.parseLong(a.id()), Long.parseLong(b.id()));
			}
		});
	}

	/** sort key new (newest first), price (lowest team price first), hot (most applications first); else data order. */
	private static void sortBy(List<Target> list, String key) {
		if ("new".equals(key)) {
			sortNewest(list);
		} else if ("price".equals(key)) {
			Collections.sort(list, new Comparator<Target>() {
				public int compare(Target a, Target b) {
					return Double.compare(price(a), price(b));
				}
			});
		} else if ("hot".equals(key)) {
			Collections.sort(list, new Comparator<Target>() {
				public int compare(Target a, Target b) {
					return applicationCount(b) - applicationCount(a);
				}
			});
		}
	}

	/** 0 running, 1 not begun, 2 ended. */
	private static int phase(Target t) {
		long now = System.currentTimeMillis();
		if (now < dayStart(t.item.getString("begin"))) {
			return 1;
		}
		return now >= dayStart(t.item.getString("end")) + 24L * 3600 * 1000 ? 2 : 0;
	}

	private static double price(Target t) {
		try {
			return Double.parseDouble(t.item.getString("team_price"));
		} catch (RuntimeException e) {
			return Double.MAX_VALUE;
		}
	}

	/** The flash-sale tip of the mall's today: the running slot, the next one, or none. */
	private static String flashTip(JSONObject mall) {
		long now = System.currentTimeMillis();
		String next = null;
		boolean any = false;
		for (JSONObject slot : mallItems("flashsales", mall)) {
			if (slot.getIntValue("day") != 0) {
				continue;
			}
			any = true;
			long start = at(0, slot.getString("start"));
			long end = at(0, slot.getString("end"));
			if (now >= start && now < end) {
				return "限时抢购进行中，" + slot.getString("end") + "结束";
			}
			if (now < start && (next == null || slot.getString("start").compareTo(next) < 0)) {
				next = slot.getString("start");
			}
		}
		if (next != null) {
			return "限时抢购今日" + next + "开抢";
		}
		return any ? "今日限时抢购已结束" : "暂无限时抢购";
	}

	/** "today"/"0" -> 0, "tomorrow"/"1" -> 1, yyyy-MM-dd -> days from today. */
	private static int dayOffset(String date) {
		date = date == null ? "" : date.trim();
		if (isBlank(date) || "today".equals(date) || "0".equals(date)) {
			return 0;
		}
		if ("tomorrow".equals(date) || "1".equals(date)) {
			return 1;
		}
		long d = dayStart(date);
		if (d < 0) {
			return 0;
		}
		return (int) Math.round((d - dayStart(new SimpleDateFormat("yyyy-MM-dd").format(new Date()))) / 86400000.0);
	}

	/** Epoch millis of HH:mm on today + day. */
	private static long at(int day, String hhmm) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, day);
		String[] p = hhmm.split(":");
		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(p[0]));
		c.set(Calendar.MINUTE, Integer.parseInt(p[1]));
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	private static long dayStart(String yyyyMMdd) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").parse(yyyyMMdd).getTime();
		} catch (ParseException | NullPointerException e) {
			return -1;
		}
	}

	/** Whole days from today to the end date (0 on the last day, negative once past). */
	private static long daysLeft(String end) {
		long e = dayStart(end);
		long today = dayStart(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		return e < 0 ? 0 : Math.round((e - today) / 86400000.0);
	}

	/** The user a request's sign names (State.userBySign: a userId or a bound mobile); null when none. */
	static JSONObject userBySign(StubServer.Req req) {
		return State.userBySign(req.get("sign"));
	}

	/** City by id or by name. */
	static JSONObject city(String nameOrId) {
		if (isBlank(nameOrId)) {
			return null;
		}
		String n = nameOrId.trim();
		for (JSONObject c : items("cities")) {
			if (n.equals(c.getString("cityid")) || n.equals(c.getString("cityname"))) {
				return c;
			}
		}
		return null;
	}

	static JSONObject mall(String id) {
		return isBlank(id) ? null : find("malls", id.trim());
	}

	private static JSONObject find(String list, String id) {
		return StubServer.find(list, "id", id);
	}

	private static List<JSONObject> mallItems(String list, JSONObject mall) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : items(list)) {
			if (mall.getString("id").equals(o.getString("mallId"))) {
				out.add(o);
			}
		}
		return out;
	}

	static List<JSONObject> items(String list) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray a = DATA.getJSONArray(list);
		if (a != null) {
			for (Object o : a) {
				out.add((JSONObject) o);
			}
		}
		return out;
	}

	static int pageNum(StubServer.Req req, String name) {
		return Math.max(1, req.getInt(name, 1));
	}

	static <T> List<T> page(List<T> all, int pageNum) {
		int from = (Math.max(1, pageNum) - 1) * PAGE_SIZE;
		if (from >= all.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
	}

	/** The first of the names that the request carries. */
	static String firstParam(StubServer.Req req, String... names) {
		for (String n : names) {
			if (!isBlank(req.get(n))) {
				return req.get(n);
			}
		}
		return "";
	}

	static String str(JSONObject o, String... keys) {
		for (String k : keys) {
			String v = o.getString(k);
			if (!isBlank(v)) {
				return v;
			}
		}
		return "";
	}

	private static String text(String key) {
		JSONObject company = DATA.getJSONObject("company");
		return company == null ? "" : str(company, key);
	}

	private static String page(String title, String body) {
		if (!body.trim().startsWith("<")) {
			body = "<p>" + esc(body) + "</p>";
		}
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/><meta name=\"viewport\" content=\"width=device-width\"/>"
				+ "<title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}
}
