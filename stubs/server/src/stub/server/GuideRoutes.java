/* Part of the stand-in for the app's backend servers (see StubServer): mall guide, shops, floors, brands, activities and prizes. */
package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stub.server.AccountRoutes.statusFail;
import static stub.server.HomeRoutes.firstParam;
import static stub.server.HomeRoutes.page;
import static stub.server.HomeRoutes.pageNum;
import static stub.server.StubServer.fail;
import static stub.server.StubServer.ok;
import static stub.server.StubServer.route;
import static stub.server.StubServer.status;

/**
 * Guide area: the mall guide (shops by floor and name, brands, floors), a shop's detail and its
 * coupons/events, favourite shops, the mall's customer-gathering activities (lists, detail, sign-up with
 * a code, the sign-up form, the user's activities) and the lucky-draw prizes.
 *
 * Data keys owned here: shops (id, mallId, name, initial = pinyin initial, floor, address, telephone,
 * icon, recommendinfo), floors (mallId, name; in display order), activities (id, mallId, shopId ("" =
 * mall-wide), title, icon, content, couponExplain, book = takes sign-ups, amount = places, begin, end
 * (yyyy-MM-dd), sort), prizes (id, mallId, title, icon, begin, end, prizes, rule).
 *
 * A sign-up (applyActivity) is kept in State.applications(userId) in the form of HomeRoutes' applications:
 * voucherCode, type "activity", id, userId, mobile, mallId, shopId, title, timeStr, couponExplain, icon,
 * begin, end, applyTime, isUsed 0; a merchant validates it by its code (AccountRoutes), and it counts as
 * used once the code is in State.USED_CODES.
 *
 * Served elsewhere: shopapi/addCollection takes the same parameters as mallapi/addCollection and is
 * answered by HomeRoutes.addCollection (activityType 4 = "shop:ID"); event/search.json,
 * mall/recommend.json (Act_Store_List) and searchEventDetail (Act_Event_Detail) are HomeRoutes' too.
 */
final class GuideRoutes {

	private GuideRoutes() {
	}

	/** Floor names the mall guide sends for "every floor". */
	private static final String ALL_FLOORS = "全部";

	/** Sign-up forms sent to activity/attend.json: activity id -> the forms (field -> value). */
	static final Map<String, List<Map<String, String>>> ATTENDANCE = new LinkedHashMap<String, List<Map<String, String>>>();

	static void register() {
		route(GuideRoutes::mallGuide, "mallGruide");
		route(GuideRoutes::brands, "shop/shops.json");
		route(GuideRoutes::mallFloors, "mall/floor.json");
		route(GuideRoutes::floorShops, "shop/floorshop.json");
		route(GuideRoutes::activitySearch, "activity/search.json");
		route(GuideRoutes::shopDetail, "searchShopDetail");
		route(GuideRoutes::shopEvents, "shopapi/searchEvents");
		route(GuideRoutes::favoriteShops, "v1/account/favoriteshop.json");
		route(GuideRoutes::searchActivitys, "searchActivitys");
		route(GuideRoutes::activityDetail, "searchActivityDetail");
		route(GuideRoutes::applyActivity, "applyActivity");
		route(GuideRoutes::attend, "activity/attend.json");
		route(GuideRoutes::searchMyActivity, "searchMyActivity");
		route(GuideRoutes::prizeSearch, "prize/search.json");
		route(GuideRoutes::prizeDetail, "prize/detail.html");
	}

	// ------------------------------------------------------------------ mall guide, brands, floors

	/**
	 * mallid, floor ("", "all" or 全部: every floor), name (words of the shop name), currPageNum ->
	 * BeanRespMallGuide {floors: 全部 + the mall's floors, mallid, shopList: [{shopid, name, address, icon}]},
	 * HomeRoutes.PAGE_SIZE shops a page in floor order; an empty page is refused with a message.
	 */
	static Object mallGuide(StubServer.Req req) {
		JSONObject mall = HomeRoutes.mall(req.get("mallid"));
		if (mall == null) {
			return fail("请先选择商场");
		}
		String floor = req.get("floor").trim();
		boolean all = isBlank(floor) || "all".equalsIgnoreCase(floor) || ALL_FLOORS.equals(floor);
		String name = req.get("name").trim();
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject shop : shopsOf(mall)) {
			if (!all && !floor.equalsIgnoreCase(shop.getString("floor"))) {
				continue;
			}
			if (!isBlank(name) && !nameMatches(shop, name)) {
				continue;
			}
			found.add(shop);
		}
		int pageNum = pageNum(req, "currPageNum");
		List<JSONObject> page = page(found, pageNum);
		if (page.isEmpty()) {
			if (pageNum > 1) {
				return fail("没有更多店铺了");
			}
			return fail(!isBlank(name) ? "没有找到相关店铺" : all ? "该商场暂无店铺信息" : "该楼层暂无店铺");
		}
		JSONArray floors = new JSONArray();
		floors.add(ALL_FLOORS);
		floors.addAll(floorsOf(mall));
		JSONArray list = new JSONArray();
		for (JSONObject shop : page) {
			JSONObject o = new JSONObject(true);
			o.put("shopid", Integer.parseInt(shop.getString("id")));
			o.put("name", shop.getString("name"));
			o.put("address", shop.getString("address"));
			o.put("icon", shop.getString("icon"));
			list.add(o);
		}
		JSONObject o = new JSONObject(true);
		o.put("floors", floors);
		o.put("mallid", Integer.parseInt(mall.getString("id")));
		o.put("shopList", list);
		return ok(o);
	}

	/**
	 * mallid -> ShopBrandResp {status, shoplist: [{shopid, shopname, sortLetters = pinyin initial}]} of every
	 * shop of the mall, by initial ("#" last).
	 */
	static Object brands(StubServer.Req req) {
		JSONObject mall = HomeRoutes.mall(req.get("mallid"));
		if (mall == null) {
			return statusFail("商场不存在");
		}
		List<JSONObject> shops = shopsOf(mall);
		Collections.sort(shops, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				String x = initial(a), y = initial(b);
				if (!x.equals(y)) {
					return "#".equals(x) ? 1 : "#".equals(y) ? -1 : x.compareTo(y);
				}
				return a.getString("id").compareTo(b.getString("id"));
			}
		});
		JSONArray list = new JSONArray();
		for (JSONObject shop : shops) {
			JSONObject o = new JSONObject(true);
			o.put("shopid", shop.getString("id"));
			o.put("shopname", shop.getString("name"));
			o.put("sortLetters", initial(shop));
			list.add(o);
		}
		JSONObject out = status(true);
		out.put("shoplist", list);
		return out;
	}

	/** mallid -> {status, mallfloor: [the mall's floor names]}; refused for an unknown mall or one without floors. */
	static Object mallFloors(StubServer.Req req) {
		JSONObject mall = HomeRoutes.mall(req.get("mallid"));
		if (mall == null) {
			return statusFail("商场不存在");
		}
		List<String> floors = floorsOf(mall);
		if (floors.isEmpty()) {
			return statusFail("该商场暂无楼层信息");
		}
		JSONObject out = status(true);
		out.put("mallfloor", floors);
		return out;
	}

	/** mallid + floor -> FloorShopResp {status, floorshop: [{shopid, shopname}]}; a floor without shops is refused. */
	static Object floorShops(StubServer.Req req) {
		JSONObject mall = HomeRoutes.mall(req.get("mallid"));
		if (mall == null) {
			return statusFail("商场不存在");
		}
		String floor = req.get("floor").trim();
		JSONArray list = new JSONArray();
		for (JSONObject shop : shopsOf(mall)) {
			if (floor.equalsIgnoreCase(shop.getString("floor"))) {
				JSONObject o = new JSONObject(true);
				o.put("shopid", shop.getString("id"));
				o.put("shopname", shop.getString("name"));
				list.add(o);
			}
		}
		JSONObject out = status(!list.isEmpty());
		if (list.isEmpty()) {
			out.put("message", "该楼层没有店铺信息");
		}
		out.put("floorshop", list);
		return out;
	}

	// ------------------------------------------------------------------ shops

	/** shopId -> BeanRespShopDetail {shopid, name, icon, floor, address}; unknown shop refused. */
	static Object shopDetail(StubServer.Req req) {
		JSONObject shop = shop(firstParam(req, "shopId", "shopid"));
		if (shop == null) {
			return fail("该店铺不存在");
		}
		JSONObject o = new JSONObject(true);
		o.put("shopid", Long.parseLong(shop.getString("id")));
		o.put("name", shop.getString("name"));
		o.put("icon", shop.getString("icon"));
		o.put("floor", shop.getString("floor"));
		o.put("address", shop.getString("address"));
		return ok(o);
	}

	/**
	 * shopid + type (event: 促销活动, coupon: 优惠券; blank: both) + currPageNum + userId -> that page of the
	 * shop's coupons/events as BeanRespHomeRecomme with the user's apply state (whatever mall is selected:
	 * the shop names its own mall), running first, newest first; an empty page is refused.
	 */
	static Object shopEvents(StubServer.Req req) {
		JSONObject shop = shop(firstParam(req, "shopid", "shopId"));
		if (shop == null) {
			return fail("该店铺不存在");
		}
		String type = req.get("type").trim();
		List<HomeRoutes.Target> all = new ArrayList<HomeRoutes.Target>();
		for (String t : new String[] { "event", "coupon" }) {
			if (!isBlank(type) && !type.equals(t)) {
				continue;
			}
			for (JSONObject item : HomeRoutes.items(t + "s")) {
				if (shop.getString("id").equals(item.getString("shopId"))) {
					all.add(new HomeRoutes.Target(t, item));
				}
			}
		}
		Collections.sort(all, new Comparator<HomeRoutes.Target>() {
			public int compare(HomeRoutes.Target a, HomeRoutes.Target b) {
				int c = phase(a.item) - phase(b.item);
				if (c != 0) {
					return c;
				}
				c = b.item.getString("begin").compareTo(a.item.getString("begin"));
				return c != 0 ? c : Long.compare(Long.parseLong(a.id()), Long.parseLong(b.id()));
			}
		});
		int pageNum = pageNum(req, "currPageNum");
		List<HomeRoutes.Target> page = page(all, pageNum);
		if (page.isEmpty()) {
			return fail(pageNum > 1 ? "没有更多了" : "coupon".equals(type) ? "该店铺暂无优惠券" : "该店铺暂无促销活动");
		}
		JSONArray out = new JSONArray();
		for (HomeRoutes.Target t : page) {
			out.add(HomeRoutes.recomme(t, req.get("userId")));
		}
		return ok(out);
	}

	/**
	 * sign (State.userBySign) + page -> FavShopResp {status, shoplist: [{shopid, icon, shopname, area,
	 * recommendinfo}]} of the user's "shop:ID" favourites, latest first; status false (with a message) when
	 * the sign names nobody or the page is empty.
	 */
	static Object favoriteShops(StubServer.Req req) {
		JSONObject user = State.userBySign(req.get("sign"));
		if (user == null) {
			return statusFail("请先登录");
		}
		List<JSONObject> shops = new ArrayList<JSONObject>();
		List<String> favs = new ArrayList<String>(State.favourites(user.getString("userId")));
		Collections.reverse(favs);
		for (String f : favs) {
			if (f.startsWith("shop:")) {
				JSONObject shop = shop(f.substring("shop:".length()));
				if (shop != null) {
					shops.add(shop);
				}
			}
		}
		int pageNum = pageNum(req, "page");
		JSONArray list = new JSONArray();
		for (JSONObject shop : page(shops, pageNum)) {
			JSONObject mall = HomeRoutes.mall(shop.getString("mallId"));
			JSONObject o = new JSONObject(true);
			o.put("shopid", shop.getString("id"));
			o.put("icon", shop.getString("icon"));
			o.put("shopname", shop.getString("name"));
			o.put("area", (mall == null ? "" : mall.getString("name") + " ") + shop.getString("address"));
			o.put("recommendinfo", shop.getString("recommendinfo"));
			list.add(o);
		}
		JSONObject out = status(!list.isEmpty());
		if (list.isEmpty()) {
			out.put("message", pageNum > 1 ? "没有更多了" : "暂无收藏的店铺");
		}
		out.put("shoplist", list);
		return out;
	}

	// ------------------------------------------------------------------ activities

	/** mallid -> JikeResp {status, data: [JikeItem]} of the mall's activities (sign-up state without a user). */
	static Object activitySearch(StubServer.Req req) {
		JSONObject mall = HomeRoutes.mall(req.get("mallid"));
		JSONArray data = new JSONArray();
		if (mall == null) {
			JSONObject out = statusFail("请先选择商场");
			out.put("data", data);
			return out;
		}
		for (JSONObject a : activitiesOf(mall, "")) {
			data.add(jikeItem(a, req.get("userId")));
		}
		JSONObject out = status(true);
		out.put("data", data);
		return out;
	}

	/**
	 * mallid + title (words) + currPageNum + userId -> that page of the mall's activities as BeanRespJike
	 * {id, title, icon, book, reason} with the user's sign-up state; an empty page is refused.
	 */
	static Object searchActivitys(StubServer.Req req) {
		JSONObject mall = HomeRoutes.mall(req.get("mallid"));
		if (mall == null) {
			return fail("请先选择商场");
		}
		String title = req.get("title").trim();
		int pageNum = pageNum(req, "currPageNum");
		List<JSONObject> page = page(activitiesOf(mall, title), pageNum);
		if (page.isEmpty()) {
			return fail(pageNum > 1 ? "没有更多了" : isBlank(title) ? "该商场暂无活动" : "没有找到相关活动");
		}
		JSONArray out = new JSONArray();
		for (JSONObject a : page) {
			JSONObject o = new JSONObject(true);
			o.put("id", Integer.parseInt(a.getString("id")));
			o.put("title", a.getString("title"));
			o.put("icon", a.getString("icon"));
			String[] state = bookState(a, req.get("userId"));
			o.put("book", Integer.parseInt(state[0]));
			o.put("reason", state[1]);
			out.add(o);
		}
		return ok(out);
	}

	/** id + userId -> JikeItem {id, title, content, icon, book, reason}; unknown activity refused. */
	static Object activityDetail(StubServer.Req req) {
		JSONObject a = activity(firstParam(req, "id", "activityId"));
		if (a == null) {
			return fail("该活动不存在或已下架");
		}
		return ok(jikeItem(a, req.get("userId")));
	}

	/**
	 * userId + activityId: signs the logged-in user up for the activity and records the application with a
	 * new code (see the class comment). Refuses unknown users and activities, activities without sign-up,
	 * not begun or ended ones, full ones, and a second sign-up.
	 */
	static synchronized Object applyActivity(StubServer.Req req) {
		String userId = req.get("userId").trim();
		if (isBlank(userId)) {
			return fail("您还没有登录，请登录后再申请！");
		}
		JSONObject user = State.USERS.get(userId);
		if (user == null) {
			return fail("用户不存在，请重新登录");
		}
		JSONObject a = activity(firstParam(req, "activityId", "id"));
		if (a == null) {
			return fail("该活动不存在或已下架");
		}
		String[] state = bookState(a, userId);
		if (!"1".equals(state[0])) {
			if ("0".equals(state[0])) {
				return fail("该活动无需报名，到场即可参加");
			}
			return fail("已报名".equals(state[1]) ? "您已报名过该活动" : "报名失败：" + state[1]);
		}
		String code = HomeRoutes.newCode();
		JSONObject app = new JSONObject(true);
		app.put("voucherCode", code);
		app.put("type", "activity");
		app.put("id", a.getString("id"));
		app.put("userId", userId);
		app.put("mobile", user.getString("mobile"));
		app.put("mallId", a.getString("mallId"));
		app.put("shopId", a.getString("shopId"));
		app.put("title", a.getString("title"));
		app.put("timeStr", timeStr(a));
		app.put("couponExplain", a.getString("couponExplain"));
		app.put("icon", a.getString("icon"));
		app.put("begin", a.getString("begin"));
		app.put("end", a.getString("end"));
		app.put("applyTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		app.put("isUsed", 0);
		State.applications(userId).add(app);
		return ok("报名成功，您的凭证号：" + code);
	}

	/**
	 * The sign-up form (form body: id + one field per label) of an activity: kept in ATTENDANCE. Refuses an
	 * unknown activity, one not taking sign-ups now (not begun, ended or full: a form takes a place too), an
	 * empty form and the same form sent twice.
	 */
	static synchronized Object attend(StubServer.Req req) {
		JSONObject a = activity(req.get("id"));
		if (a == null) {
			return both(false, "该活动不存在或已下架");
		}
		String[] state = bookState(a, "");
		if (!"1".equals(state[0])) {
			return both(false, "0".equals(state[0]) ? "该活动无需报名，到场即可参加" : "报名失败：" + state[1]);
		}
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (Map.Entry<String, String> e : req.params.entrySet()) {
			if (!"id".equals(e.getKey())) {
				if (isBlank(e.getValue())) {
					return both(false, "请填写完整信息！");
				}
				form.put(e.getKey(), e.getValue().trim());
			}
		}
		if (form.isEmpty()) {
			return both(false, "请填写完整信息！");
		}
		List<Map<String, String>> forms = ATTENDANCE.get(a.getString("id"));
		if (forms == null) {
			forms = new ArrayList<Map<String, String>>();
			ATTENDANCE.put(a.getString("id"), forms);
		}
		if (forms.contains(form)) {
			return both(false, "您已提交过报名信息");
		}
		forms.add(form);
		return both(true, "报名信息提交成功");
	}

	/**
	 * status (0 unused, 1 used, 2 expired) + userId + currPageNum -> that page of the user's activity
	 * sign-ups, latest first, as BeanRespActivity; refused for an unknown user and an empty page.
	 */
	static Object searchMyActivity(StubServer.Req req) {
		String userId = req.get("userId").trim();
		if (isBlank(userId) || !State.USERS.containsKey(userId)) {
			return fail("请先登录");
		}
		int want = req.getInt("status", 0);
		List<JSONObject> mine = new ArrayList<JSONObject>();
		List<JSONObject> apps = new ArrayList<JSONObject>(State.applications(userId));
		Collections.reverse(apps);
		for (JSONObject app : apps) {
			if ("activity".equals(app.getString("type")) && HomeRoutes.useState(app) == want) {
				mine.add(app);
			}
		}
		int pageNum = pageNum(req, "currPageNum");
		List<JSONObject> page = page(mine, pageNum);
		if (page.isEmpty()) {
			return fail(pageNum > 1 ? "没有更多了" : want == 1 ? "暂无已使用的活动" : want == 2 ? "暂无已过期的活动" : "暂无未使用的活动");
		}
		JSONArray out = new JSONArray();
		for (JSONObject app : page) {
			JSONObject a = activity(app.getString("id"));
			JSONObject src = a == null ? app : a;
			JSONObject o = new JSONObject(true);
			o.put("id", Long.parseLong(app.getString("id")));
			o.put("title", app.getString("title"));
			o.put("couponExplain", app.getString("couponExplain"));
			o.put("activityTime", app.getString("timeStr"));
			o.put("icon", app.getString("icon"));
			o.put("voucherCode", app.getString("voucherCode"));
			o.put("isUsed", want);
			o.put("isvalid", want == 0 ? 1 : 0);
			o.put("mallid", Integer.parseInt(app.getString("mallId")));
			o.put("add_time", millis(app.getString("applyTime"), "yyyy-MM-dd HH:mm:ss"));
			o.put("begintime", millis(src.getString("begin"), "yyyy-MM-dd"));
			o.put("endtime", millis(src.getString("end"), "yyyy-MM-dd"));
			o.put("book", a != null && a.getBooleanValue("book") ? 1 : 0);
			o.put("bookAmount", a == null ? 0 : applicationCount(a));
			o.put("total", a == null ? 0 : a.getIntValue("amount"));
			o.put("amount", a == null ? 0 : a.getIntValue("amount"));
			o.put("display", 1);
			o.put("sort", a == null ? 0 : a.getIntValue("sort"));
			out.add(o);
		}
		return ok(out);
	}

	// ------------------------------------------------------------------ prizes

	/**
	 * (mallid) -> LuckActivitiesReq {status, infolist: [{id, title, prize_status, icon}]}: the prizes (of the
	 * mall when one is given), running first, then coming, then ended; prize_status says which, with dates.
	 */
	static Object prizeSearch(StubServer.Req req) {
		String mallId = req.get("mallid").trim();
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (JSONObject p : HomeRoutes.items("prizes")) {
			if (isBlank(mallId) || mallId.equals(p.getString("mallId"))) {
				all.add(p);
			}
		}
		Collections.sort(all, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				int c = phase(a) - phase(b);
				return c != 0 ? c : b.getString("begin").compareTo(a.getString("begin"));
			}
		});
		JSONArray list = new JSONArray();
		for (JSONObject p : all) {
			JSONObject o = new JSONObject(true);
			o.put("id", p.getString("id"));
			o.put("title", p.getString("title"));
			o.put("prize_status", prizeStatus(p));
			o.put("icon", p.getString("icon"));
			list.add(o);
		}
		JSONObject out = status(!list.isEmpty());
		if (list.isEmpty()) {
			out.put("message", "暂无抽奖活动");
		}
		out.put("infolist", list);
		return out;
	}

	/** id (+ userId) -> the prize's HTML page: its mall, dates, state, prizes and rule. */
	static Object prizeDetail(StubServer.Req req) {
		JSONObject p = StubServer.find("prizes", "id", req.get("id").trim());
		if (p == null) {
			return html("活动不存在", "<p>该抽奖活动不存在或已下架。</p>");
		}
		JSONObject mall = HomeRoutes.mall(p.getString("mallId"));
		StringBuilder b = new StringBuilder();
		b.append("<img src=\"").append(p.getString("icon")).append("\" style=\"width:100%\"/>");
		if (mall != null) {
			b.append("<p>").append(esc(mall.getString("name"))).append("</p>");
		}
		b.append("<p>活动时间：").append(esc(timeStr(p))).append("</p>");
		b.append("<p>状态：").append(esc(prizeStatus(p))).append("</p>");
		b.append("<h4>奖品设置</h4><ul>");
		JSONArray prizes = p.getJSONArray("prizes");
		if (prizes != null) {
			for (Object o : prizes) {
				b.append("<li>").append(esc(String.valueOf(o))).append("</li>");
			}
		}
		b.append("</ul><h4>活动规则</h4><p>").append(esc(p.getString("rule"))).append("</p>");
		return html(p.getString("title"), b.toString());
	}

	// ------------------------------------------------------------------ helpers

	static JSONObject shop(String id) {
		return isBlank(id) ? null : StubServer.find("shops", "id", id.trim());
	}

	static JSONObject activity(String id) {
		return isBlank(id) ? null : StubServer.find("activities", "id", id.trim());
	}

	/** The mall's shops in floor order (the mall's floors list), then by address. */
	private static List<JSONObject> shopsOf(JSONObject mall) {
		final List<String> floors = floorsOf(mall);
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject shop : HomeRoutes.items("shops")) {
			if (mall.getString("id").equals(shop.getString("mallId"))) {
				out.add(shop);
			}
		}
		Collections.sort(out, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				int c = floorIndex(floors, a) - floorIndex(floors, b);
				return c != 0 ? c : a.getString("address").compareTo(b.getString("address"));
			}
		});
		return out;
	}

	private static int floorIndex(List<String> floors, JSONObject shop) {
		int i = floors.indexOf(shop.getString("floor"));
		return i < 0 ? floors.size() : i;
	}

	/** The mall's floor names in data order. */
	private static List<String> floorsOf(JSONObject mall) {
		List<String> out = new ArrayList<String>();
		for (JSONObject f : HomeRoutes.items("floors")) {
			if (mall.getString("id").equals(f.getString("mallId")) && !out.contains(f.getString("name"))) {
				out.add(f.getString("name"));
			}
		}
		return out;
	}

	private static boolean nameMatches(JSONObject shop, String words) {
		String hay = (shop.getString("name") + " " + shop.getString("initial")).toLowerCase();
		for (String w : words.toLowerCase().split("\\s+")) {
			if (!hay.contains(w)) {
				return false;
			}
		}
		return true;
	}

	/** "A".."Z" from the data's pinyin initial, "#" when it has none. */
	private static String initial(JSONObject shop) {
		String s = shop.getString("initial");
		if (isBlank(s)) {
			return "#";
		}
		char c = Character.toUpperCase(s.trim().charAt(0));
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
	}

	/** The mall's activities whose title holds every word: running first, then coming, then ended; by sort. */
	private static List<JSONObject> activitiesOf(JSONObject mall, String title) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject a : HomeRoutes.items("activities")) {
			if (!mall.getString("id").equals(a.getString("mallId"))) {
				continue;
			}
			boolean match = true;
			for (String w : title.trim().toLowerCase().split("\\s+")) {
				if (!w.isEmpty() && !(a.getString("title") + " " + a.getString("couponExplain")).toLowerCase().contains(w)) {
					match = false;
				}
			}
			if (match) {
				out.add(a);
			}
		}
		Collections.sort(out, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				int c = phase(a) - phase(b);
				return c != 0 ? c : a.getIntValue("sort") - b.getIntValue("sort");
			}
		});
		return out;
	}

	private static JSONObject jikeItem(JSONObject a, String userId) {
		JSONObject o = new JSONObject(true);
		o.put("id", Long.parseLong(a.getString("id")));
		o.put("title", a.getString("title"));
		o.put("content", a.getString("content"));
		o.put("icon", a.getString("icon"));
		String[] state = bookState(a, userId);
		o.put("book", Integer.parseInt(state[0]));
		o.put("reason", state[1]);
		return o;
	}

	/**
	 * {book, reason}: "0" when the activity takes no sign-up; "2" with 未开始, 已结束, 已报名 (this user) or
	 * 名额已满; else "1".
	 */
	static String[] bookState(JSONObject a, String userId) {
		if (!a.getBooleanValue("book")) {
			return new String[] { "0", "" };
		}
		int phase = phase(a);
		if (phase == 1) {
			return new String[] { "2", "未开始" };
		}
		if (phase == 2) {
			return new String[] { "2", "已结束" };
		}
		if (!isBlank(userId)) {
			for (JSONObject app : State.applications(userId.trim())) {
				if ("activity".equals(app.getString("type")) && a.getString("id").equals(app.getString("id"))) {
					return new String[] { "2", "已报名" };
				}
			}
		}
		int amount = a.getIntValue("amount");
		if (amount > 0 && applicationCount(a) + attendCount(a) >= amount) {
			return new String[] { "2", "名额已满" };
		}
		return new String[] { "1", "" };
	}

	/** Sign-ups (applications) of every user for the activity. */
	static int applicationCount(JSONObject a) {
		int n = 0;
		for (List<JSONObject> apps : State.APPLICATIONS.values()) {
			for (JSONObject app : apps) {
				if ("activity".equals(app.getString("type")) && a.getString("id").equals(app.getString("id"))) {
					n++;
				}
			}
		}
		return n;
	}

	private static int attendCount(JSONObject a) {
		List<Map<String, String>> forms = ATTENDANCE.get(a.getString("id"));
		return forms == null ? 0 : forms.size();
	}

	/** 0 running, 1 not begun, 2 ended (by begin/end days; the end day still counts). */
	static int phase(JSONObject item) {
		long now = System.currentTimeMillis();
		long begin = millis(item.getString("begin"), "yyyy-MM-dd");
		long end = millis(item.getString("end"), "yyyy-MM-dd");
		if (begin > 0 && now < begin) {
			return 1;
		}
		return end > 0 && now >= end + 24L * 3600 * 1000 ? 2 : 0;
	}

	private static String prizeStatus(JSONObject p) {
		switch (phase(p)) {
		case 1:
			return "未开始，" + p.getString("begin").replace('-', '.') + "开始";
		case 2:
			return "已结束";
		default:
			return "进行中，" + p.getString("end").replace('-', '.') + "截止";
		}
	}

	/** "2025.01.01-2027.12.31", as HomeRoutes gives coupons and events. */
	static String timeStr(JSONObject item) {
		return item.getString("begin").replace('-', '.') + "-" + item.getString("end").replace('-', '.');
	}

	private static long millis(String text, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(text).getTime();
		} catch (ParseException | NullPointerException e) {
			return 0;
		}
	}

	/** {"result":"1"/"0","status":true/false,"msg":text} for callers that read msg only. */
	private static JSONObject both(boolean ok, String msg) {
		JSONObject o = ok ? ok(msg) : fail(msg);
		o.put("status", ok);
		return o;
	}

	private static String html(String title, String body) {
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
