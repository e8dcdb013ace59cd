/* Part of the stand-in for the app's backend servers (see StubServer): in-memory state. */
package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in server's state, kept in memory: accounts (seeded from data.json "users" and "merchants"),
 * favourites, applications, orders, message status and used codes. Every area reads and writes it here.
 */
public final class State {

	private State() {
	}

	/** userId -> account (fields of data.json "users": userId, mobile, password (MD5), ...). */
	public static final Map<String, JSONObject> USERS = new LinkedHashMap<String, JSONObject>();
	/** shopId -> merchant account (data.json "merchants"). */
	public static final Map<String, JSONObject> MERCHANTS = new LinkedHashMap<String, JSONObject>();
	/** userId -> favourites, each "coupon:ID", "activity:ID", "event:ID" or "shop:ID". */
	public static final Map<String, Set<String>> FAVOURITES = new LinkedHashMap<String, Set<String>>();
	/** userId -> applications (coupons and activities applied for), each with a code a merchant validates. */
	public static final Map<String, List<JSONObject>> APPLICATIONS = new LinkedHashMap<String, List<JSONObject>>();
	/** orderId -> order. */
	public static final Map<String, JSONObject> ORDERS = new LinkedHashMap<String, JSONObject>();
	/** mobile -> last SMS code sent to it. */
	public static final Map<String, String> SMS_CODES = new LinkedHashMap<String, String>();
	/** message id -> "1" read / "2" deleted, per device or user key "who:msgId". */
	public static final Map<String, String> MESSAGE_STATUS = new LinkedHashMap<String, String>();
	/** Codes already validated by a merchant. */
	public static final Set<String> USED_CODES = new LinkedHashSet<String>();

	static void load(JSONObject data) {
		for (Object o : data.getJSONArray("users")) {
			JSONObject u = (JSONObject) o;
			USERS.put(u.getString("userId"), (JSONObject) u.clone());
		}
		JSONArray merchants = data.getJSONArray("merchants");
		if (merchants != null) {
			for (Object o : merchants) {
				JSONObject m = (JSONObject) o;
				MERCHANTS.put(m.getString("shopId"), (JSONObject) m.clone());
			}
		}
	}

	public static Set<String> favourites(String userId) {
		Set<String> s = FAVOURITES.get(userId);
		if (s == null) {
			s = new LinkedHashSet<String>();
			FAVOURITES.put(userId, s);
		}
		return s;
	}

	public static List<JSONObject> applications(String userId) {
		List<JSONObject> l = APPLICATIONS.get(userId);
		if (l == null) {
			l = new ArrayList<JSONObject>();
			APPLICATIONS.put(userId, l);
		}
		return l;
	}

	/**
	 * The account a request's "sign" names (the app's login token for the v1/... paths): a userId, or
	 * the mobile bound to an account. Null for a blank or unknown sign.
	 */
	public static JSONObject userBySign(String sign) {
		if (sign == null || sign.trim().isEmpty()) {
			return null;
		}
		String s = sign.trim();
		if (USERS.containsKey(s)) {
			return USERS.get(s);
		}
		for (JSONObject u : USERS.values()) {
			if (s.equals(u.getString("mobile"))) {
				return u;
			}
		}
		return null;
	}
}
