/* Part of the stand-in for the app's backend servers (see StubServer): accounts, SMS codes, mobiles, messages, upgrades, log uploads, orders and the merchant's checks. */
package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stub.server.StubServer.Req;
import stub.server.StubServer.Route;

import static stub.server.HomeRoutes.page;

/**
 * Accounts, messages, upgrades and orders: member login/registration/passwords and SMS codes, the
 * merchant login and its coupon list and code validation, the v1 account paths (keyed by "sign",
 * see State.userBySign), push messages per device, the upgrade check with its apk, the crash-log
 * upload, and the flash-sale order paths. Data keys: users, merchants, messages, orders, versions.
 */
final class AccountRoutes {

	private AccountRoutes() {
	}

	/** Host the apk download URL names (one of the stand-in host names). */
	static final String HOST = "https://app.mall.example:8080";

	private static final SecureRandom RANDOM = new SecureRandom();
	/** "deviceId:msgId" of the messages already handed to a device as a notification (searchNewMsg systemMsg). */
	private static final Set<String> PUSHED = new LinkedHashSet<String>();

	static void register() {
		loadOrders();
		// members
		StubServer.route(AccountRoutes::login, "login");
		StubServer.route(AccountRoutes::registerCode, "getRegisterVerificationCode");
		StubServer.route(AccountRoutes::userRegister, "userRegister");
		StubServer.route(AccountRoutes::findPasswordCode, "getFindPasswrodVerificationCode");
		StubServer.route(AccountRoutes::findPassword, "findPassword");
		StubServer.route(AccountRoutes::modifyPassword, "modifyPassowrd");
		// v1 account paths (sign)
		StubServer.route(AccountRoutes::sendBindCode, "v1/sendsms/sendbindsmscode.json");
		StubServer.route(AccountRoutes::sendChangeCode, "v1/sendsms/sendchgsmscode.json");
		StubServer.route(AccountRoutes::bindMobile, "meta/bindmobile.json");
		StubServer.route(AccountRoutes::changeMobile, "v1/account/changemobile.json");
		StubServer.route(AccountRoutes::userInfo, "v1/account/userinfo.json");
		StubServer.route(AccountRoutes::saveUserInfo, "v1/account/saveuserinfo.json");
		// messages
		StubServer.route(AccountRoutes::searchNewMsg, "searchNewMsg");
		StubServer.route(AccountRoutes::searchMsg, "searchMsg");
		StubServer.route(AccountRoutes::updateMsgStatus, "updateMsgStatus");
		StubServer.route(AccountRoutes::searchMsgDetail, "searchMsgDetail");
		// upgrade, apk, crash log
		StubServer.route(AccountRoutes::upgrade, "upgrade");
		for (Object o : list("versions")) {
			StubServer.route(AccountRoutes::apk, "download/" + apkName((JSONObject) o));
		}
		routeLogUpload();
		// orders
		StubServer.route(AccountRoutes::myOrderList, "v1/account/myorderlist.json");
		StubServer.route(AccountRoutes::checkout, "v1/order/checkout.json");
		StubServer.route(AccountRoutes::orderConfirm, "v1/order/orderconfirm.json");
		StubServer.route(AccountRoutes::smsCodeVerify, "v1/sendsms/smscodeverify.json");
		StubServer.route(AccountRoutes::myOrderDetail, "v1/account/myorderdetail.json");
		// merchants
		StubServer.route(AccountRoutes::shopLogin, "shopLogin");
		StubServer.route(AccountRoutes::searchShopCoupons, "searchShopCoupons");
		StubServer.route(AccountRoutes::searchVerificationInfo, "searchVerificationInfo");
		StubServer.route(AccountRoutes::validateActivity, "validateActivity");
	}

	// ------------------------------------------------------------------ members

	/** mobilePhone + password (MD5) -> the account in BeanRespLogin's shape. */
	static Object login(Req req) {
		String mobile = req.get("mobilePhone").trim();
		JSONObject user = userByMobile(mobile);
		if (mobile.isEmpty()) {
			return StubServer.fail("请输入手机号");
		}
		if (user == null) {
			return StubServer.fail("该手机号尚未注册");
		}
		if (!user.getString("password").equalsIgnoreCase(req.get("password").trim())) {
			return StubServer.fail("密码错误");
		}
		return StubServer.ok(loginView(user));
	}

	/** mobilePhone of a new member -> a code by SMS only (userRegister checks it). */
	static Object registerCode(Req req) throws Exception {
		String mobile = req.get("mobilePhone").trim();
		if (!isMobile(mobile)) {
			return StubServer.fail("请输入正确的手机号码");
		}
		if (userByMobile(mobile) != null) {
			return StubServer.fail("该手机号已注册");
		}
		sendCode(mobile);
		return StubServer.ok(new JSONObject());
	}

	/** The registration form with the SMS code: a new account (the login shape), which can then log in. */
	static Object userRegister(Req req) {
		String mobile = req.get("mobilePhone").trim();
		if (!isMobile(mobile)) {
			return StubServer.fail("请输入正确的手机号码");
		}
		if (userByMobile(mobile) != null) {
			return StubServer.fail("该手机号已注册");
		}
		if (!codeOk(mobile, req.get("verificationCode"))) {
			return StubServer.fail("验证码错误");
		}
		String password = req.get("password").trim();
		if (password.isEmpty()) {
			return StubServer.fail("密码不能为空");
		}
		int max = 0;
		for (String id : State.USERS.keySet()) {
			try {
				max = Math.max(max, Integer.parseInt(id));
			} catch (NumberFormatException e) {
				// ids that are not numbers do not count
			}
		}
		JSONObject user = new JSONObject(true);
		user.put("userId", String.valueOf(max + 1));
		user.put("mobile", mobile);
		user.put("password", password.toLowerCase());
		for (String k : new String[] { "username", "sex", "age", "family", "provinceCode", "cityCode",
				"districtCode", "address", "email", "mallid" }) {
			user.put(k, req.get(k));
		}
		user.put("birthyear", "");
		user.put("birthmonth", "");
		user.put("birthday", "");
		user.put("createTime", now());
		user.put("updateTime", now());
		State.USERS.put(user.getString("userId"), user);
		State.SMS_CODES.remove(mobile);
		return StubServer.ok(loginView(user));
	}

	/**
	 * Two callers: Act_FrogetPwd sends JSON mobilePhone and reads result/msg;
	 * Act_Order_Submit sends the form field mobile and reads status/message. One answer carries both.
	 */
	static Object findPasswordCode(Req req) throws Exception {
		String mobile = req.params.containsKey("mobilePhone") ? req.get("mobilePhone").trim() : req.get("mobile").trim();
		if (mobile.isEmpty()) {
			return both(false, "手机号不能为空", null);
		}
		if (userByMobile(mobile) == null) {
			return both(false, "该手机号尚未注册", null);
		}
		sendCode(mobile);
		return both(true, "验证码已发送", new JSONObject());
	}

	/** mobilePhone + SMS code + newPassword (MD5) -> the password is replaced. */
	static Object findPassword(Req req) {
		String mobile = req.get("mobilePhone").trim();
		JSONObject user = userByMobile(mobile);
		if (user == null) {
			return StubServer.fail("该手机号尚未注册");
		}
		if (!codeOk(mobile, req.get("verificationCode"))) {
			return StubServer.fail("验证码错误");
		}
		String password = req.get("newPassword").trim();
		if (password.isEmpty()) {
			return StubServer.fail("新密码不能为空");
		}
		user.put("password", password.toLowerCase());
		user.put("updateTime", now());
		State.SMS_CODES.remove(mobile);
		return StubServer.ok("密码修改成功");
	}

	/** mobilePhone + oldPassword + newPassword (both MD5): refused when the old one does not match. */
	static Object modifyPassword(Req req) {
		JSONObject user = userByMobile(req.get("mobilePhone").trim());
		if (user == null) {
			return StubServer.fail("用户不存在，请重新登录");
		}
		if (!user.getString("password").equalsIgnoreCase(req.get("oldPassword").trim())) {
			return StubServer.fail("原密码错误");
		}
		String password = req.get("newPassword").trim();
		if (password.isEmpty()) {
			return StubServer.fail("新密码不能为空");
		}
		user.put("password", password.toLowerCase());
		user.put("updateTime", now());
		return StubServer.ok("密码修改成功");
	}

	// ------------------------------------------------------------------ v1 account paths (sign)

	/** sign + mobile (to bind): a code by SMS unless the mobile is another account's. */
	static Object sendBindCode(Req req) throws Exception {
		JSONObject user = State.userBySign(req.get("sign"));
		if (user == null) {
			return statusFail("请先登录");
		}
		String mobile = req.get("mobile").trim();
		String refused = checkNewMobile(user, mobile);
		if (refused != null) {
			return statusFail(refused);
		}
		sendCode(mobile);
		return statusOk("短信已发送");
	}

	/** sign + oldmobile (must be the bound one) + mobile (new): a code by SMS to the new mobile. */
	static Object sendChangeCode(Req req) throws Exception {
		JSONObject user = State.userBySign(req.get("sign"));
		if (user == null) {
			return statusFail("请先登录");
		}
		if (!req.get("oldmobile").trim().equals(user.getString("mobile"))) {
			return statusFail("原手机号不正确");
		}
		String mobile = req.get("mobile").trim();
		String refused = checkNewMobile(user, mobile);
		if (refused != null) {
			return statusFail(refused);
		}
		sendCode(mobile);
		return statusOk("短信已发送");
	}

	/** sign + mobile + verifycode: binds the mobile to the account. */
	static Object bindMobile(Req req) {
		JSONObject user = State.userBySign(req.get("sign"));
		if (user == null) {
			return statusFail("请先登录");
		}
		return setMobile(user, req, "绑定成功");
	}

	/** sign + oldmobile + mobile + verifycode: replaces the bound mobile; a wrong code is refused. */
	static Object changeMobile(Req req) {
		JSONObject user = State.userBySign(req.get("sign"));
		if (user == null) {
			return statusFail("请先登录");
		}
		if (!req.get("oldmobile").trim().equals(user.getString("mobile"))) {
			return statusFail("原手机号不正确");
		}
		return setMobile(user, req, "手机号已更换");
	}

	/** mobile + verifycode: the mobile becomes the account's once it may be bound and its code checks out. */
	private static Object setMobile(JSONObject user, Req req, String done) {
		String mobile = req.get("mobile").trim();
		String refused = checkNewMobile(user, mobile);
		if (refused != null) {
			return statusFail(refused);
		}
		if (!codeOk(mobile, req.get("verifycode"))) {
			return statusFail("验证码错误");
		}
		State.SMS_CODES.remove(mobile);
		user.put("mobile", mobile);
		user.put("updateTime", now());
		return statusOk(done);
	}

	/** sign -> flat fields Act_Setting_Account reads (gender "1" male, "2" female). */
	static Object userInfo(Req req) {
		JSONObject user = State.userBySign(req.get("sign"));
		if (user == null) {
			return statusFail("请先登录");
		}
		JSONObject o = StubServer.status(true);
		o.put("username", str(user, "username"));
		o.put("email", str(user, "email"));
		o.put("mobile", str(user, "mobile"));
		o.put("gender", "女".equals(user.getString("sex")) ? "2" : "1");
		o.put("birthyear", str(user, "birthyear"));
		o.put("birthmonth", str(user, "birthmonth"));
		o.put("birthday", str(user, "birthday"));
		return o;
	}

	/** sign + email, gender, birthyear/month/day: stored on the account. */
	static Object saveUserInfo(Req req) {
		JSONObject user = State.userBySign(req.get("sign"));
		if (user == null) {
			return statusFail("请先登录");
		}
		String email = req.get("email").trim();
		if (!email.isEmpty() && !email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$")) {
			return statusFail("邮箱格式不正确");
		}
		user.put("email", email);
		String gender = req.get("gender").trim();
		if ("1".equals(gender)) {
			user.put("sex", "男");
		} else if ("2".equals(gender)) {
			user.put("sex", "女");
		}
		for (String k : new String[] { "birthyear", "birthmonth", "birthday" }) {
			if (req.params.containsKey(k)) {
				user.put(k, req.get(k).trim());
			}
		}
		user.put("updateTime", now());
		return statusOk("保存成功");
	}

	// ------------------------------------------------------------------ messages

	/**
	 * deviceId -> msg {"new": an unread, undeleted message exists for the device, "systemMsg": the newest
	 * message while unread and not yet handed to this device as a notification (handed once)}.
	 */
	static Object searchNewMsg(Req req) {
		String device = req.get("deviceId");
		JSONObject out = new JSONObject(true);
		boolean unread = false;
		JSONObject push = null;
		List<JSONObject> all = messages(device);
		for (JSONObject m : all) {
			if (!"1".equals(State.MESSAGE_STATUS.get(device + ":" + m.getString("id")))) {
				unread = true;
			}
		}
		if (!all.isEmpty()) {
			String newest = device + ":" + all.get(0).getString("id");
			if (!"1".equals(State.MESSAGE_STATUS.get(newest)) && !PUSHED.contains(newest)) {
				push = all.get(0);
			}
		}
		out.put("new", unread);
		if (push != null) {
			PUSHED.add(device + ":" + push.getString("id"));
			out.put("systemMsg", msgView(push));
		}
		return StubServer.ok(out);
	}

	/** deviceId + currPageNum (from 1) -> that page of the device's undeleted messages, newest first. */
	static Object searchMsg(Req req) {
		List<JSONObject> all = messages(req.get("deviceId"));
		JSONArray page = new JSONArray();
		for (JSONObject m : page(all, req.getInt("currPageNum", 1))) {
			page.add(msgView(m));
		}
		return StubServer.ok(page);
	}

	/** deviceId + id + status ("read"/"1" or "delete"/"2"): kept in State.MESSAGE_STATUS. */
	static Object updateMsgStatus(Req req) {
		String device = req.get("deviceId");
		JSONObject m = message(device, req.get("id").trim());
		if (m == null) {
			return StubServer.fail("消息不存在");
		}
		String status = req.get("status").trim();
		String value;
		if ("delete".equalsIgnoreCase(status) || "2".equals(status)) {
			value = "2";
		} else if ("read".equalsIgnoreCase(status) || "1".equals(status)) {
			value = "1";
		} else {
			return StubServer.fail("无效的状态");
		}
		State.MESSAGE_STATUS.put(device + ":" + m.getString("id"), value);
		return StubServer.ok("2".equals(value) ? "删除成功" : "已读");
	}

	/** deviceId + id -> the message (BeanPushMsg), marked read for the device. */
	static Object searchMsgDetail(Req req) {
		String device = req.get("deviceId");
		JSONObject m = message(device, req.get("id").trim());
		if (m == null) {
			return StubServer.fail("消息不存在");
		}
		State.MESSAGE_STATUS.put(device + ":" + m.getString("id"), "1");
		return StubServer.ok(msgView(m));
	}

	// ------------------------------------------------------------------ upgrade, apk, crash log

	/**
	 * VersionCode (the installed one) -> when data "versions" has a higher versionCode: result "1" with
	 * status/version/description/url (the apk this server serves)/isForceUpdate; otherwise result "0"
	 * (UpdatePresenter takes any result "1" as an update).
	 */
	static Object upgrade(Req req) {
		int installed = req.getInt("VersionCode", req.getInt("versionCode", 0));
		JSONObject latest = null;
		for (Object o : list("versions")) {
			JSONObject v = (JSONObject) o;
			if (latest == null || v.getIntValue("versionCode") > latest.getIntValue("versionCode")) {
				latest = v;
			}
		}
		if (latest == null || latest.getIntValue("versionCode") <= installed) {
			return StubServer.fail("已经是最新版本了");
		}
		JSONObject o = new JSONObject(true);
		o.put("status", "1");
		o.put("version", latest.getString("version"));
		o.put("versionCode", latest.getIntValue("versionCode"));
		o.put("description", str(latest, "description"));
		o.put("url", HOST + "/mallapi/download/" + apkName(latest));
		o.put("isForceUpdate", latest.containsKey("isForceUpdate") ? latest.getString("isForceUpdate") : "0");
		return StubServer.ok(o);
	}

	/** download/aeon-VERSION.apk -> a small zip built for that version. */
	static Object apk(Req req) throws Exception {
		String name = req.path.substring(req.path.lastIndexOf('/') + 1);
		for (Object o : list("versions")) {
			JSONObject v = (JSONObject) o;
			if (apkName(v).equals(name)) {
				// The zip holds only a manifest, so unlike a real upgrade download it cannot be
				// installed.
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				ZipOutputStream zip = new ZipOutputStream(bytes);
				zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
				zip.write(("Manifest-Version: 1.0\nVersion-Name: " + v.getString("version") + "\nVersion-Code: "
						+ v.getIntValue("versionCode") + "\n").getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
				zip.close();
				return bytes.toByteArray();
			}
		}
		return null;
	}

	/**
	 * UploadLogPresenter posts its zipped logs as multipart field fileLog to mallapi//prize/search.json,
	 * the path whose GET lists prizes (another area's route). A multipart POST there is stored under
	 * target/uploads (system property stub.uploads) and answered result "1"; anything else goes to the
	 * route registered before (Routes registers this area last).
	 */
	static void routeLogUpload() {
		for (String key : new String[] { "prize/search.json", "mallapi/prize/search.json" }) {
			final Route before = StubServer.ROUTES.get(key);
			if (before == null && !key.equals("prize/search.json")) {
				continue;
			}
			StubServer.route(req -> {
				if ("POST".equalsIgnoreCase(req.method) && isMultipart(req.body)) {
					return uploadLog(req);
				}
				return before == null ? null : before.handle(req);
			}, key);
		}
	}

	static Object uploadLog(Req req) throws Exception {
		byte[] body = req.body;
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String boundary = text.substring(0, text.indexOf("\r\n"));
		File dir = new File(System.getProperty("stub.uploads", "target/uploads"));
		dir.mkdirs();
		JSONArray saved = new JSONArray();
		int at = 0;
		while (true) {
			int start = text.indexOf(boundary, at);
			if (start < 0) {
				break;
			}
			int headersEnd = text.indexOf("\r\n\r\n", start);
			int next = text.indexOf("\r\n" + boundary, headersEnd < 0 ? start : headersEnd);
			if (headersEnd < 0 || next < 0) {
				break;
			}
			String headers = text.substring(start, headersEnd);
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			if (name.find() && file.find()) {
				String fileName = new File(file.group(1)).getName();
				if (fileName.isEmpty()) {
					fileName = name.group(1);
				}
				fileName = fileName.replaceAll("[^\\w.\\-]", "_");
				byte[] content = new byte[next - (headersEnd + 4)];
				System.arraycopy(body, headersEnd + 4, content, 0, content.length);
				File out = new File(dir, System.currentTimeMillis() + "_" + fileName);
				Files.write(out.toPath(), content);
				JSONObject f = new JSONObject(true);
				f.put("field", name.group(1));
				f.put("file", out.getName());
				f.put("size", content.length);
				saved.add(f);
			}
			at = next + 2;
		}
		if (saved.isEmpty()) {
			return StubServer.fail("没有收到日志文件");
		}
		return StubServer.ok(saved);
	}

	static boolean isMultipart(byte[] body) {
		String head = new String(body, 0, Math.min(body.length, 2048), StandardCharsets.ISO_8859_1);
		return head.startsWith("--") && head.contains("Content-Disposition: form-data");
	}

	// ------------------------------------------------------------------ orders

	/** sign + status (1 unpaid, 2 paid) + page -> OrderListResp (total, count, orderlist). */
	static Object myOrderList(Req req) {
		JSONObject user = State.userBySign(req.get("sign"));
		if (user == null) {
			return statusFail("请先登录");
		}
		String status = req.get("status").trim();
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject o : State.ORDERS.values()) {
			if (user.getString("userId").equals(o.getString("userId"))
					&& (status.isEmpty() || status.equals(o.getString("status")))) {
				mine.add(o);
			}
		}
		Collections.sort(mine, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return str(b, "buytime").compareTo(str(a, "buytime"));
			}
		});
		JSONArray list = new JSONArray();
		for (JSONObject o : page(mine, req.getInt("page", 1))) {
			JSONObject product = product(o.getString("productid"));
			JSONObject v = new JSONObject(true);
			v.put("orderid", o.getString("orderid"));
			v.put("productid", o.getString("productid"));
			v.put("subtitle", product == null ? str(o, "subtitle") : product.getString("title"));
			v.put("totalprice", money(price(product, o).multiply(new BigDecimal(o.getIntValue("productnum")))));
			v.put("status_str", "2".equals(o.getString("status")) ? "已付款" : "待付款");
			v.put("icon", product == null ? str(o, "icon") : str(product, "icon"));
			list.add(v);
		}
		JSONObject out = StubServer.status(true);
		out.put("total", mine.size());
		out.put("count", list.size());
		out.put("orderlist", list);
		return out;
	}

	/** sign + productid -> OrderConfirm: price, quantity (of an unpaid order, else the minimum), limits, bound mobile. */
	static Object checkout(Req req) {
		JSONObject user = State.userBySign(req.get("sign"));
		if (user == null) {
			return statusFail("请先登录");
		}
		JSONObject product = product(req.get("productid").trim());
		if (product == null) {
			return statusFail("商品不存在");
		}
		if (ended(product)) {
			return statusFail("该商品已下架");
		}
		JSONObject unpaid = unpaidOrder(user, product.getString("id"));
		int num = unpaid == null ? 1 : unpaid.getIntValue("productnum");
		BigDecimal price = price(product, null);
		JSONObject out = StubServer.status(true);
		out.put("productnum", num);
		out.put("productprice", money(price));
		out.put("totalprice", money(price.multiply(new BigDecimal(num))));
		out.put("mobile", str(user, "mobile"));
		out.put("once_min", 1);
		out.put("once_max", onceMax(product));
		return out;
	}

	/**
	 * sign + productid + buynums -> OrderSubmit (orderid, price, isfree, expire): the user's unpaid order of
	 * that product takes the new quantity, or a new unpaid order is made; a free one is paid at once.
	 */
	static Object orderConfirm(Req req) {
		JSONObject user = State.userBySign(req.get("sign"));
		if (user == null) {
			return statusFail("请先登录");
		}
		JSONObject product = product(req.get("productid").trim());
		if (product == null) {
			return statusFail("商品不存在");
		}
		if (ended(product)) {
			return statusFail("该商品已下架");
		}
		if (str(user, "mobile").isEmpty()) {
			return statusFail("请先绑定手机号");
		}
		int num = req.getInt("buynums", 0);
		int max = onceMax(product);
		if (num < 1 || num > max) {
			return statusFail("购买数量须在1到" + max + "之间");
		}
		BigDecimal total = price(product, null).multiply(new BigDecimal(num));
		JSONObject order = unpaidOrder(user, product.getString("id"));
		if (order == null) {
			order = new JSONObject(true);
			String id;
			do {
				id = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()).substring(0, 8)
						+ String.format("%06d", RANDOM.nextInt(1000000));
			} while (State.ORDERS.containsKey(id));
			order.put("orderid", id);
			order.put("userId", user.getString("userId"));
			order.put("productid", product.getString("id"));
			State.ORDERS.put(id, order);
		}
		order.put("productnum", num);
		order.put("buytime", now());
		boolean free = total.signum() == 0;
		order.put("status", free ? "2" : "1");
		JSONObject out = StubServer.status(true);
		out.put("orderid", order.getString("orderid"));
		out.put("price", money(total));
		out.put("isfree", free);
		out.put("expire", str(product, "end"));
		return out;
	}

	/** mobile + verifycode (sent by getFindPasswrodVerificationCode) -> status; the code is used up. */
	static Object smsCodeVerify(Req req) {
		String key = req.get("mobile").trim();
		if (!codeOk(key, req.get("verifycode"))) {
			return statusFail("验证码错误");
		}
		State.SMS_CODES.remove(key);
		return statusOk("验证成功");
	}

	/** sign + orderid -> OrderDetail (status "2" paid) of one of the user's orders. */
	static Object myOrderDetail(Req req) {
		JSONObject user = State.userBySign(req.get("sign"));
		if (user == null) {
			return statusFail("请先登录");
		}
		JSONObject o = State.ORDERS.get(req.get("orderid").trim());
		if (o == null || !user.getString("userId").equals(o.getString("userId"))) {
			return statusFail("订单不存在");
		}
		JSONObject product = product(o.getString("productid"));
		JSONObject v = new JSONObject(true);
		v.put("orderid", o.getString("orderid"));
		v.put("subtitle", product == null ? str(o, "subtitle") : product.getString("title"));
		v.put("productnum", o.getIntValue("productnum"));
		v.put("totalprice", money(price(product, o).multiply(new BigDecimal(o.getIntValue("productnum")))));
		v.put("buytime", str(o, "buytime"));
		v.put("status", o.getString("status"));
		return v;
	}

	// ------------------------------------------------------------------ merchants

	/** userName + password (MD5) -> BeanRespLoginShop (id, userName, password, shopId, userType). */
	static Object shopLogin(Req req) {
		String name = req.get("userName").trim();
		JSONObject merchant = null;
		for (JSONObject m : State.MERCHANTS.values()) {
			if (name.equalsIgnoreCase(m.getString("userName"))) {
				merchant = m;
			}
		}
		if (name.isEmpty()) {
			return StubServer.fail("请输入用户名");
		}
		if (merchant == null) {
			return StubServer.fail("商户账号不存在");
		}
		if (!merchant.getString("password").equalsIgnoreCase(req.get("password").trim())) {
			return StubServer.fail("密码错误");
		}
		JSONObject v = new JSONObject(true);
		v.put("id", merchant.getIntValue("id"));
		v.put("userName", merchant.getString("userName"));
		v.put("password", merchant.getString("password"));
		v.put("shopId", merchant.getIntValue("shopId"));
		v.put("userType", str(merchant, "userType"));
		return StubServer.ok(v);
	}

	/**
	 * shopid + status (0 not begun, 1 running, 2 ended, by begin/end dates) + currPageNum -> that page of the
	 * shop's coupons, events and activities (BeanRespMyShopCoupon); amount = codes validated, bookAmount = applications.
	 * An empty page is refused ("no more"), as Act_ShopManager expects.
	 */
	static Object searchShopCoupons(Req req) {
		String shopId = req.get("shopid").trim();
		if (noShop(shopId)) {
			return StubServer.fail("请先登录商户账号");
		}
		int status = req.getInt("status", 1);
		String today = LocalDate.now().toString();
		List<JSONObject> items = new ArrayList<JSONObject>();
		final Map<JSONObject, String> typeOf = new java.util.IdentityHashMap<JSONObject, String>();
		for (String listName : new String[] { "coupons", "events", "activities" }) {
			for (Object o : list(listName)) {
				JSONObject c = (JSONObject) o;
				if (!shopId.equals(c.getString("shopId"))) {
					continue;
				}
				typeOf.put(c, "coupons".equals(listName) ? "coupon" : "events".equals(listName) ? "event" : "activity");
				String begin = day(str(c, "begin")), end = day(str(c, "end"));
				int s = !begin.isEmpty() && today.compareTo(begin) < 0 ? 0
						: !end.isEmpty() && today.compareTo(end) > 0 ? 2 : 1;
				if (s == status) {
					items.add(c);
				}
			}
		}
		List<JSONObject> page = page(items, req.getInt("currPageNum", 1));
		if (page.isEmpty()) {
			return StubServer.fail(req.getInt("currPageNum", 1) > 1 ? "没有更多了" : "暂无相关优惠");
		}
		JSONArray out = new JSONArray();
		for (JSONObject c : page) {
			int booked = 0, used = 0;
			for (List<JSONObject> apps : State.APPLICATIONS.values()) {
				for (JSONObject a : apps) {
					String type = str(a, "type");
					if (c.getString("id").equals(itemId(a)) && (type.isEmpty() || type.equals(typeOf.get(c)))) {
						booked++;
						if (used(codeOf(a), a)) {
							used++;
						}
					}
				}
			}
			JSONObject v = new JSONObject(true);
			v.put("title", c.getString("title"));
			v.put("timeStr", timeStr(c));
			v.put("icon", str(c, "icon"));
			v.put("amount", used);
			v.put("bookAmount", booked);
			out.add(v);
		}
		return StubServer.ok(out);
	}

	/** shopid + verificationCode (+ type) -> BeanRespValidate of the application behind the code; unknown code refused. */
	static Object searchVerificationInfo(Req req) {
		if (noShop(req.get("shopid"))) {
			return StubServer.fail("请先登录商户账号");
		}
		String code = req.get("verificationCode").trim();
		Object[] found = application(code, req.get("type").trim());
		if (found == null) {
			return StubServer.fail("无效的凭证码");
		}
		JSONObject app = (JSONObject) found[1];
		JSONObject item = item(app);
		String refused = notThisShop(req.get("shopid").trim(), item, app);
		if (refused != null) {
			return StubServer.fail(refused);
		}
		JSONObject user = State.USERS.get(found[0]);
		JSONObject v = new JSONObject(true);
		v.put("title", item != null ? item.getString("title") : str(app, "title"));
		v.put("verificationCode", code);
		v.put("timeStr", item != null ? timeStr(item) : str(app, "timeStr"));
		v.put("phone", user == null ? "" : str(user, "mobile"));
		v.put("isvalid", used(code, app) || ended(item != null ? item : app) ? 0 : 1);
		return StubServer.ok(v);
	}

	/**
	 * id (merchant user of that shop) + shopid + verificationCode: marks the code used (State.USED_CODES, and
	 * isUsed 1 on the application); refused when unknown, used, expired or not the shop's.
	 */
	static Object validateActivity(Req req) {
		if (noShop(req.get("shopid"))) {
			return StubServer.fail("请先登录商户账号");
		}
		JSONObject merchant = null;
		for (JSONObject m : State.MERCHANTS.values()) {
			if (req.get("id").trim().equals(m.getString("id"))) {
				merchant = m;
			}
		}
		if (merchant == null || !req.get("shopid").trim().equals(merchant.getString("shopId"))) {
			return StubServer.fail("商户账号无效，请重新登录");
		}
		String code = req.get("verificationCode").trim();
		Object[] found = application(code, req.get("type").trim());
		if (found == null) {
			return StubServer.fail("无效的凭证码");
		}
		JSONObject app = (JSONObject) found[1];
		JSONObject item = item(app);
		String refused = notThisShop(req.get("shopid").trim(), item, app);
		if (refused != null) {
			return StubServer.fail(refused);
		}
		if (used(code, app)) {
			return StubServer.fail("该凭证已使用");
		}
		if (ended(item != null ? item : app)) {
			return StubServer.fail("该凭证已过期");
		}
		State.USED_CODES.add(code);
		app.put("isUsed", 1);
		app.put("usedTime", now());
		app.put("validatedBy", req.get("id"));
		return StubServer.ok("验证成功");
	}

	// ------------------------------------------------------------------ helpers

	/** A shopid the app sends when no merchant is logged in ("" or 0). */
	static boolean noShop(String shopId) {
		return shopId == null || shopId.trim().isEmpty() || "0".equals(shopId.trim());
	}

	static JSONArray list(String key) {
		JSONArray a = StubServer.DATA.getJSONArray(key);
		return a == null ? new JSONArray() : a;
	}

	static void loadOrders() {
		for (Object o : list("orders")) {
			JSONObject order = (JSONObject) o;
			if (!State.ORDERS.containsKey(order.getString("orderid"))) {
				State.ORDERS.put(order.getString("orderid"), (JSONObject) order.clone());
			}
		}
	}

	static String str(JSONObject o, String key) {
		String v = o == null ? null : o.getString(key);
		return v == null ? "" : v;
	}

	static boolean isMobile(String mobile) {
		return mobile != null && mobile.matches("^1\\d{10}$");
	}

	static JSONObject userByMobile(String mobile) {
		if (mobile == null || mobile.isEmpty()) {
			return null;
		}
		for (JSONObject u : State.USERS.values()) {
			if (mobile.equals(u.getString("mobile"))) {
				return u;
			}
		}
		return null;
	}

	/** Null when the mobile may be bound to this account, else why not. */
	static String checkNewMobile(JSONObject user, String mobile) {
		if (!isMobile(mobile)) {
			return "请输入正确的手机号码";
		}
		JSONObject owner = userByMobile(mobile);
		if (owner != null && owner != user) {
			return "该手机号已被其他账号绑定";
		}
		if (owner == user) {
			return "该手机号已绑定当前账号";
		}
		return null;
	}

	/** A fresh random 6-digit code for the mobile, kept in State.SMS_CODES and sent through the SMS gateway. */
	static String sendCode(String mobile) throws Exception {
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		State.SMS_CODES.put(mobile, code);
		StubServer.sendSms(mobile, code);
		return code;
	}

	/** Whether the code is the last one sent to the mobile. */
	static boolean codeOk(String key, String code) {
		String sent = State.SMS_CODES.get(key == null ? "" : key.trim());
		return sent != null && code != null && sent.equals(code.trim());
	}


	/** BeanRespLogin's shape. */
	static JSONObject loginView(JSONObject u) {
		JSONObject v = new JSONObject(true);
		v.put("uid", u.getString("userId"));
		v.put("username", str(u, "username"));
		v.put("password", str(u, "password"));
		v.put("mobilePhone", str(u, "mobile"));
		v.put("sex", str(u, "sex"));
		v.put("age", str(u, "age"));
		v.put("family", str(u, "family"));
		v.put("provinceCode", str(u, "provinceCode"));
		v.put("districtCode", str(u, "districtCode"));
		v.put("address", str(u, "address"));
		v.put("email", str(u, "email"));
		int mall = 0;
		try {
			mall = Integer.parseInt(str(u, "mallid").trim());
		} catch (NumberFormatException e) {
			// no mall chosen
		}
		v.put("current_mallid", mall);
		v.put("createTime", str(u, "createTime"));
		v.put("updateTime", str(u, "updateTime"));
		return v;
	}

	static JSONObject statusOk(String message) {
		JSONObject o = StubServer.status(true);
		o.put("message", message);
		return o;
	}

	static JSONObject statusFail(String message) {
		JSONObject o = StubServer.status(false);
		o.put("message", message);
		return o;
	}

	/** result/msg and status/message at once (for paths two callers read differently). */
	static JSONObject both(boolean ok, String message, Object payload) {
		JSONObject o = new JSONObject(true);
		o.put("result", ok ? "1" : "0");
		o.put("msg", ok && payload != null ? payload : message);
		o.put("status", ok);
		o.put("message", message);
		return o;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The device's messages that it has not deleted, newest first. */
	static List<JSONObject> messages(String device) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Object o : list("messages")) {
			JSONObject m = (JSONObject) o;
			String target = str(m, "deviceId");
			if ((target.isEmpty() || target.equals(device))
					&& !"2".equals(State.MESSAGE_STATUS.get(device + ":" + m.getString("id")))) {
				out.add(m);
			}
		}
		Collections.sort(out, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.getLongValue("createTime"), a.getLongValue("createTime"));
			}
		});
		return out;
	}

	static JSONObject message(String device, String id) {
		for (JSONObject m : messages(device)) {
			if (m.getString("id").equals(id)) {
				return m;
			}
		}
		return null;
	}

	/** BeanPushMsg's shape. */
	static JSONObject msgView(JSONObject m) {
		JSONObject v = new JSONObject(true);
		v.put("id", m.getIntValue("id"));
		v.put("title", m.getString("title"));
		v.put("content", m.getString("content"));
		v.put("createTime", m.getLongValue("createTime"));
		return v;
	}

	static String apkName(JSONObject version) {
		return "aeon-" + version.getString("version") + ".apk";
	}

	/** A product of an order: the coupon with that id (sold at its team_price). */
	static JSONObject product(String id) {
		return id == null || id.isEmpty() ? null : StubServer.find("coupons", "id", id);
	}

	static BigDecimal price(JSONObject product, JSONObject order) {
		String p = product != null ? str(product, "team_price") : str(order, "productprice");
		try {
			return new BigDecimal(p.trim());
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}
	}

	static String money(BigDecimal v) {
		BigDecimal s = v.setScale(2, java.math.RoundingMode.HALF_UP).stripTrailingZeros();
		return s.scale() < 0 ? s.setScale(0).toPlainString() : s.toPlainString();
	}

	/** "每人限N份" of the product's flash sale, else 5. */
	static int onceMax(JSONObject product) {
		for (Object o : list("flashsales")) {
			JSONArray items = ((JSONObject) o).getJSONArray("items");
			for (Object i : items == null ? new JSONArray() : items) {
				JSONObject item = (JSONObject) i;
				if (product.getString("id").equals(item.getString("couponId"))) {
					Matcher m = Pattern.compile("(\\d+)").matcher(str(item, "limit"));
					if (m.find()) {
						return Math.max(1, Integer.parseInt(m.group(1)));
					}
				}
			}
		}
		return 5;
	}

	static JSONObject unpaidOrder(JSONObject user, String productId) {
		for (JSONObject o : State.ORDERS.values()) {
			if (user.getString("userId").equals(o.getString("userId")) && productId.equals(o.getString("productid"))
					&& "1".equals(o.getString("status"))) {
				return o;
			}
		}
		return null;
	}

	/** "yyyy-MM-dd" of a date or date-time text, or "". */
	static String day(String s) {
		return s != null && s.length() >= 10 ? s.substring(0, 10) : "";
	}

	static String beginOf(JSONObject item) {
		for (String k : new String[] { "begin", "startTime", "start", "beginTime" }) {
			if (!str(item, k).isEmpty()) {
				return str(item, k);
			}
		}
		return "";
	}

	static String endOf(JSONObject item) {
		for (String k : new String[] { "end", "endTime", "expire" }) {
			if (!str(item, k).isEmpty()) {
				return str(item, k);
			}
		}
		return "";
	}

	static boolean ended(JSONObject item) {
		String end = day(endOf(item));
		return !end.isEmpty() && LocalDate.now().toString().compareTo(end) > 0;
	}

	static String timeStr(JSONObject item) {
		if (!str(item, "timeStr").isEmpty()) {
			return str(item, "timeStr");
		}
		return day(beginOf(item)) + "至" + day(endOf(item));
	}

	/** The code of an application (as applyCoupon/applyActivity keep it). */
	static String codeOf(JSONObject app) {
		for (String k : new String[] { "verificationCode", "voucherCode", "code" }) {
			if (!str(app, k).isEmpty()) {
				return str(app, k);
			}
		}
		return "";
	}

	/** The coupon/event/activity id an application is for. */
	static String itemId(JSONObject app) {
		for (String k : new String[] { "couponId", "activityId", "eventId", "itemId", "id" }) {
			if (!str(app, k).isEmpty()) {
				return str(app, k);
			}
		}
		return "";
	}

	/**
	 * {userId, application} of the application with this code, or null; one of the type the QR code names
	 * ("coupon", "event", "activity") is taken first.
	 */
	static Object[] application(String code, String type) {
		if (code == null || code.isEmpty()) {
			return null;
		}
		Object[] any = null;
		for (Map.Entry<String, List<JSONObject>> e : State.APPLICATIONS.entrySet()) {
			for (JSONObject a : e.getValue()) {
				if (code.equals(codeOf(a))) {
					if (type == null || type.isEmpty() || type.equals(str(a, "type"))) {
						return new Object[] { e.getKey(), a };
					}
					if (any == null) {
						any = new Object[] { e.getKey(), a };
					}
				}
			}
		}
		return any;
	}

	/** Whether a code was validated: in State.USED_CODES, or its application says isUsed 1. */
	static boolean used(String code, JSONObject app) {
		return State.USED_CODES.contains(code) || (app != null && app.getIntValue("isUsed") == 1);
	}

	/** The coupon, event or activity an application is for, by its type ("coupon", "event", "activity"). */
	static JSONObject item(JSONObject app) {
		String id = itemId(app);
		String type = str(app, "type");
		String[] lists = "activity".equals(type) ? new String[] { "activities" }
				: "event".equals(type) ? new String[] { "events" }
				: "coupon".equals(type) ? new String[] { "coupons" }
				: new String[] { "coupons", "events", "activities" };
		for (String l : lists) {
			if (StubServer.DATA.getJSONArray(l) != null) {
				JSONObject found = StubServer.find(l, "id", id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Null when the merchant's shop may validate the item (its own, or a mall-wide one of its shop's mall), else why not. */
	static String notThisShop(String shopId, JSONObject item, JSONObject app) {
		if (shopId.isEmpty()) {
			return null;
		}
		String itemShop = item == null ? str(app, "shopId") : str(item, "shopId");
		if (itemShop.isEmpty() && item != null) {
			itemShop = str(item, "shopid");
		}
		if (itemShop.equals(shopId)) {
			return null;
		}
		if (itemShop.isEmpty()) {
			// a mall-wide item: any shop of that mall
			JSONObject shop = StubServer.DATA.getJSONArray("shops") == null ? null : StubServer.find("shops", "id", shopId);
			String mall = item == null ? str(app, "mallId") : str(item, "mallId");
			if (shop == null || mall.isEmpty() || mall.equals(str(shop, "mallId"))) {
				return null;
			}
			return "该凭证不属于本商场";
		}
		return "该凭证不属于本店";
	}
}
