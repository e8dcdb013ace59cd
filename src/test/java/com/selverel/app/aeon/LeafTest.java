/*
 * Exercises single app pieces apart from the screens that use them. The two Volley request types
 * go onto the application's shared queue via send, and each check waits in waitFor until a
 * listener has filled an AtomicReference. The database test deletes the copied city database,
 * re-copies it from the raw resource, and walks province, then city, then district with ORMLite
 * query builders, each level filtered by the code picked at the level above. The remaining tests
 * check EncodeUtils' MD5 text, where CrashHandler writes its file, and that SLog's clean-up keeps
 * or deletes log files by their last-modified age.
 */
package com.selverel.app.aeon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.j256.ormlite.stmt.QueryBuilder;
import com.selverel.app.aeon.app.HuibaoApplication;
import com.selverel.app.aeon.db.DatabaseManager;
import com.selverel.app.aeon.db.bean.BeanCity;
import com.selverel.app.aeon.db.bean.BeanDistrict;
import com.selverel.app.aeon.db.bean.BeanProvince;
import com.selverel.app.aeon.net.GsonRequest;
import com.selverel.app.aeon.net.PostParamsReqest;
import com.selverel.app.aeon.net.json.MallListData;
import com.selverel.app.aeon.net.json.MallListResult;
import com.selverel.app.aeon.util.DBImportManager;
import com.selverel.core.exception.CrashHandler;
import com.selverel.core.log.SLog;
import com.selverel.core.path.CorePathUtil;
import com.selverel.core.util.EncodeUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The leaf logic the jobs rest on: the two Volley request classes against the stand-in server, the bundled
 * city database copied and read as the address screen reads it, the password MD5, the crash file, the log clean-up.
 */
public class LeafTest extends AppTest {

	/**
	 * Endpoints for the request tests. NO_PATH is expected to answer 404, and HTML_PAGE is
	 * expected to answer with a body that is not JSON, as failuresReachTheErrorListener asserts.
	 */
	private static final String MALL_LIST = "https://app.mall.example:8080/mallapi//mall/malllist.json";
	private static final String USER_INFO = "https://app.mall.example:8080/mallapi//v1/account/userinfo.json";
	private static final String HTML_PAGE = "https://app.mall-api.example:8080/mallapi/disclaimers.html";
	private static final String NO_PATH = "https://app.mall.example:8080/mallapi//v1/no/such/path.json";

	@Test
	public void requestsTurnRepliesIntoTheirBeans() throws Exception {
		// ShopFragment's mall list for 广州 (city 3), as it builds the URL
		final AtomicReference<MallListResult> malls = new AtomicReference<MallListResult>();
		// The error listener stores an empty MallListResult so that waitFor also ends on failure;
		// the assertions below then report the failure instead of the test hanging.
		send(new GsonRequest<MallListResult>(Request.Method.GET, MALL_LIST + "?iosversion=1&cityid=3&page=0", null,
				r -> malls.set(r), e -> malls.set(new MallListResult()), MallListResult.class));
		waitFor("mall list", () -> malls.get() != null);
		assertTrue(malls.get().isStatus());
		List<String> titles = new ArrayList<String>();
		for (MallListData m : malls.get().getMalllist()) {
			titles.add(m.getId() + " " + m.getTitle());
		}
		// ArrayList.toString joins the rows as "[a, b]", so this checks both the ids and the order
		// the server returned them in.
		assertEquals("[301 广州番禺店, 302 广州天河店]", titles.toString());

		// Act_Setting_Account's user info: the form's sign reaches the server, the reply comes back as JSON
		JSONObject info = post(USER_INFO, "1");
		assertTrue(info.optBoolean("status"));
		assertEquals("张三", info.optString("username"));
		assertEquals("13800138000", info.optString("mobile"));
		// a refusal is still a reply: it reaches the listener with status false
		JSONObject refused = post(USER_INFO, "");
		assertFalse(refused.optBoolean("status"));
		assertEquals("请先登录", refused.optString("message"));
	}

	@Test
	public void failuresReachTheErrorListener() throws Exception {
		// A 404 must surface as ServerError with the status kept in networkResponse. A 200 page
		// that is not JSON must surface as ParseError. Both request classes are checked against
		// both cases.
		VolleyError notFound = gsonError(NO_PATH);
		assertTrue(notFound instanceof ServerError);
		assertEquals(404, notFound.networkResponse.statusCode);
		assertTrue(gsonError(HTML_PAGE) instanceof ParseError);
		assertTrue(postError(NO_PATH) instanceof ServerError);
		assertTrue(postError(HTML_PAGE) instanceof ParseError);
	}

	@Test
	public void cityDatabaseIsCopiedAndReadByProvinceCityDistrict() throws Exception {
		// The application copies the database when it starts, so the file must already exist.
		// Deleting it and calling copyDatabase again proves the copy is rebuilt byte for byte from
		// R.raw.city.
		File db = new File(DatabaseManager.DB_PATH);
		HuibaoApplication app = HuibaoApplication.getInstance();
		assertTrue("copied at start", db.isFile());
		db.delete();
		assertTrue(new DBImportManager(app).copyDatabase());
		assertArrayEquals(read(app.getResources().openRawResource(R.raw.city)), Files.readAllBytes(db.toPath()));

		// the queries of Act_Select_Address, through the app's database manager
		DatabaseManager manager = app.getDbManager();
		// The finally block closes the manager even when an assertion fails part-way.
		try {
			QueryBuilder<BeanProvince, Integer> provinces = manager.getProvinceDao().queryBuilder();
			provinces.orderBy("provinceCode", true);
			List<String> names = new ArrayList<String>();
			BeanProvince jiangsu = null;
			for (BeanProvince p : provinces.query()) {
				names.add(p.getProvinceName());
				// jiangsu keeps the last row whose code is 320000 and otherwise keeps its previous
				// value. If no row matches, it stays null and the city filter below fails with a
				// NullPointerException.
				jiangsu = "320000".equals(p.getProvinceCode()) ? p : jiangsu;
			}
			assertEquals("[北京市, 天津市, 江苏省, 广东省]", names.toString());

			QueryBuilder<BeanCity, Integer> cities = manager.getCityDao().queryBuilder();
			// Each level is filtered by the code chosen at the level above and sorted by its own
			// code, so the expected lists are in code order.
			cities.where().eq("provinceCode", jiangsu.getProvinceCode());
			cities.orderBy("cityCode", true);
			names.clear();
			BeanCity suzhou = null;
			for (BeanCity c : cities.query()) {
				names.add(c.getCityName());
				suzhou = "苏州市".equals(c.getCityName()) ? c : suzhou;
			}
			assertEquals("[南京市, 无锡市, 苏州市]", names.toString());

			QueryBuilder<BeanDistrict, Integer> districts = manager.getDistrictDao().queryBuilder();
			districts.where().eq("cityCode", suzhou.getCityCode());
			districts.orderBy("districtCode", true);
			names.clear();
			for (BeanDistrict d : districts.query()) {
				names.add(d.getDistrictCode() + " " + d.getDistrictName());
			}
			assertEquals("[320505 虎丘区, 320506 吴中区, 320507 相城区]", names.toString());
		} finally {
			manager.close();
		}
	}

	@Test
	public void md5IsLowerCaseHexOfTheCharsetBytes() {
		// the seeded account 13800138000 has the MD5 of 123456 as its password
		assertEquals("e10adc3949ba59abbe56e057f20f883e", EncodeUtils.getMD5("123456", "UTF-8"));
		// Non-ASCII input shows the string is turned into bytes with the named charset before
		// hashing; a different charset would give different bytes and a different digest.
		assertEquals("a7bac2239fcdcb3a067903d8077c4a07", EncodeUtils.getMD5("中文", "UTF-8"));
	}

	@Test
	public void crashIsSavedToALogFile() throws Exception {
		// saveCrashInfoToFile returns the written file's path. The file must sit in the log
		// folder, start with "crash-", and hold the exception's toString and a stack frame naming
		// this test method.
		String path = CrashHandler.getInstance().saveCrashInfoToFile(new IllegalStateException("boom"));
		assertNotNull(path);
		File file = new File(path);
		// Both sides are made canonical so that differing spellings of the same folder, such as a
		// trailing separator, still compare equal.
		assertEquals(new File(CorePathUtil.getInstance().getLogPath()).getCanonicalFile(),
				file.getParentFile().getCanonicalFile());
		assertTrue(file.getName().startsWith("crash-"));
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		assertTrue(text, text.contains("java.lang.IllegalStateException: boom"));
		assertTrue(text, text.contains("crashIsSavedToALogFile"));
	}

	@Test
	public void cleanUpRemovesOnlyOutOfDateLogs() throws Exception {
		File dir = new File(CorePathUtil.getInstance().getLogPath());
		// One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000, computed as a long because of
		// the 24L literal.
		long day = 24L * 60 * 60 * 1000;
		// Files aged 8 and 30 days must be removed and the 6-day file kept, so the cut-off of
		// cleanOutOfDateLog lies between 6 and 8 days. Crash files fall under the same rule.
		File old = log(dir, "20200101.log", 8 * day);
		File oldCrash = log(dir, "crash-20200101-120000.log", 30 * day);
		File recent = log(dir, "20200102.log", 6 * day);
		// Writing through SLog creates today's log file, which the clean-up must leave in place.
		SLog.Console("today");
		File today = new File(SLog.getLogFilePath(new Date()));
		assertTrue(today.isFile());

		SLog.cleanOutOfDateLog();
		assertFalse(old.exists());
		assertFalse(oldCrash.exists());
		assertTrue(recent.exists());
		assertTrue(today.exists());
	}

	private static void send(Request<?> request) {
		// start runs after add so that the queued request is dispatched. Volley's
		// RequestQueue.start stops any running dispatchers and starts new ones, so calling it for
		// every request is harmless.
		HuibaoApplication.getVolleyReqQueue().add(request);
		HuibaoApplication.getVolleyReqQueue().start();
	}

	private static JSONObject post(String url, String sign) throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sign", sign);
		final AtomicReference<JSONObject> reply = new AtomicReference<JSONObject>();
		// On error an empty JSONObject is stored so the wait still ends. Callers then read
		// optBoolean("status") as false, because org.json returns false for a missing key.
		send(new PostParamsReqest(Request.Method.POST, url, r -> reply.set(r), e -> reply.set(new JSONObject()), params));
		waitFor("reply of " + url, () -> reply.get() != null);
		return reply.get();
	}

	private static VolleyError gsonError(String url) throws Exception {
		final AtomicReference<Object> out = new AtomicReference<Object>();
		// The success listener stores a String. If the request unexpectedly succeeds, the cast to
		// VolleyError below throws ClassCastException and the test fails.
		send(new GsonRequest<MallListResult>(Request.Method.GET, url, null, r -> out.set("reply"), e -> out.set(e),
				MallListResult.class));
		waitFor("error of " + url, () -> out.get() != null);
		return (VolleyError) out.get();
	}

	private static VolleyError postError(String url) throws Exception {
		final AtomicReference<Object> out = new AtomicReference<Object>();
		send(new PostParamsReqest(Request.Method.POST, url, r -> out.set("reply"), e -> out.set(e),
				new HashMap<String, String>()));
		waitFor("error of " + url, () -> out.get() != null);
		return (VolleyError) out.get();
	}

	private static File log(File dir, String name, long age) throws Exception {
		File f = new File(dir, name);
		Files.write(f.toPath(), "line\n".getBytes(StandardCharsets.UTF_8));
		// Back-dates the file by age milliseconds. The assertion makes sure the timestamp really
		// changed, since the clean-up decides by it.
		assertTrue(f.setLastModified(System.currentTimeMillis() - age));
		return f;
	}

	private static byte[] read(InputStream in) throws Exception {
		try (InputStream is = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// InputStream.read blocks until at least one byte or end of stream is reached, so with
			// this non-empty buffer the loop ends only at -1.
			for (int n; (n = is.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
	}
}
