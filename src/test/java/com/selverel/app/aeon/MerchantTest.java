/*
 * Drives the merchant side of the app under Robolectric, starting each test from the user centre
 * tab of a MainActivity built before it. A test clicks a view, takes the intent that click
 * started, and builds that activity by hand from the intent. It then waits, through waitFor, for a
 * condition on toasts, visibility or list rows that the server's answer brings. Shop logins run
 * through shopManager, which passes the login's result back to the centre so the centre starts the
 * shop manager. Scans run through a system property that the capture activity reads before it
 * finishes. Members are registered by direct HTTP posts and then logged in through the login page.
 */
package com.selverel.app.aeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mining.app.zxing.MipcaActivityCapture;
import com.selverel.app.aeon.activity.MainActivity;
import com.selverel.app.aeon.detail.activity.Act_Certify;
import com.selverel.app.aeon.detail.activity.Act_Coupon_Detail;
import com.selverel.app.aeon.login.activity.Act_Login;
import com.selverel.app.aeon.login.activity.Act_Login_Shop;
import com.selverel.app.aeon.mydis.Act_MyDiscount;
import com.selverel.app.aeon.shop.Act_ShopManager;
import com.selverel.app.aeon.shop.Act_Validate;
import com.selverel.app.aeon.util.ActionIntent;
import com.selverel.app.aeon.util.SpfsUtil;
import com.selverel.core.util.EncodeUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The merchant's jobs: the shop login from the user centre, the shop manager with its coupon lists and menu,
 * the scan that opens the validation of a code, the validation itself, and the member's certificate (the QR of
 * the code got by applying for coupon 1011 of shop 502, which only these tests apply for) read back by the scan.
 */
public class MerchantTest extends AppTest {

	/**
	 * Added to the clock in freshMember, so two members created in the same millisecond still get
	 * different mobile numbers.
	 */
	private static final AtomicInteger SEQ = new AtomicInteger();
	/**
	 * The only coupon id applyForTheCoupon applies for; the validation and certificate tests scan
	 * the code that application returns.
	 */
	private static final String COUPON = "1011";
	/**
	 * Matched against tv_quan_name on the shop manager's running list and on the member's discount
	 * list, and expected as the name on the validation page.
	 */
	private static final String COUPON_TITLE = "味千拉面 满150减30";

	/**
	 * Rebuilt before every test; clickOpens finds the rows rl_shopper and rl_dis on this activity,
	 * so it has to stay on the user tab.
	 */
	private MainActivity home;

	@Before
	public void chooseMall() {
		// as LocationActivity / the mall choice leave it
		SpfsUtil.setCityId("1");
		SpfsUtil.setCityName("北京");
		// The same mall id is sent as mallid in freshMember's registration, and the shop login
		// page must show this mall's name.
		SpfsUtil.setMallId("107");
		SpfsUtil.setMallName("北京国际商城");
		home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The user tab holds the shopper and discount rows that the tests click.
		home.showFragment(MainActivity.TABID_USER);
		// Idling the main looper lets the fragment work posted by showFragment finish before any
		// row is looked up.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void clearScan() {
		// The scan code is a JVM-wide property, so clearing it stops a code set in one test from
		// reaching the capture activity in the next.
		System.clearProperty(MipcaActivityCapture.PROP_SCAN_CODE);
	}

	// ------------------------------------------------------------------ shop login

	@Test
	public void shopLoginRefusesEmptyShortAndWrongInputThenTheCentreOpensTheShopManager() throws Exception {
		// With no shop logged in, the shopper row opens the shop login; this intent is kept so
		// shopManager can hand the result back against the same request.
		Intent loginIntent = clickOpens(home, R.id.rl_shopper, Act_Login_Shop.class);
		final Act_Login_Shop login = Robolectric.buildActivity(Act_Login_Shop.class, loginIntent).setup().get();
		assertEquals("北京国际商城", text(login, R.id.tv_mall));
		View loading = login.findViewById(R.id.loading_view);

		// refused before any call
		String[][] refused = { { "", "shop502", "用户名不能为空" }, { "weiqian", " ", "密码不能为空" },
				{ "weiqian", "shop5", "密码不能小于6位" } };
		// Each triple is username, password and expected toast; the loading view staying hidden
		// shows the form was refused before any request started.
		for (String[] r : refused) {
			type(login, R.id.et_username, r[0]);
			type(login, R.id.et_pwd, r[1]);
			login.findViewById(R.id.btn_login).performClick();
			assertEquals(r[2], ShadowToast.getTextOfLatestToast());
			assertTrue(loading.getVisibility() != View.VISIBLE);
		}
		// refused by the server
		assertEquals("密码错误", refusedLogin(login, "weiqian", "shop507"));
		assertEquals("商户账号不存在", refusedLogin(login, "nobody", "shop502"));
		assertFalse(SpfsUtil.isShopLogin());

		// After the refusals the same login page, still open, accepts the right password.
		Act_ShopManager manager = shopManager(loginIntent, login, "weiqian", "shop502");
		assertEquals(502, SpfsUtil.getShopId());
		assertEquals("店铺信息管理", text(manager, R.id.tv_title));
		// shop 502 has nothing not yet begun; its running coupons are listed
		waitFor("nothing not yet begun", () -> "暂无相关优惠".equals(ShadowToast.getTextOfLatestToast()));
		final PullToRefreshListView lv = (PullToRefreshListView) manager.findViewById(R.id.lv_myactivity);
		assertEquals(View.GONE, lv.getVisibility());
		// tv_begin switches the list to the running tab, which reloads it.
		manager.findViewById(R.id.tv_begin).performClick();
		waitFor("running coupons", () -> row(lv, COUPON_TITLE) != null);
		assertEquals(View.VISIBLE, lv.getVisibility());

		// logged in, the centre opens the shop manager straight away
		clickOpens(home, R.id.rl_shopper, Act_ShopManager.class);
	}

	// ------------------------------------------------------------------ shop manager

	@Test
	public void shopManagerListsTheShopsItemsByStateAndItsMenuScansOrLogsOut() throws Exception {
		Act_ShopManager manager = merchant("wanda", "shop507");
		final PullToRefreshListView lv = (PullToRefreshListView) manager.findViewById(R.id.lv_myactivity);
		waitFor("not yet begun", () -> row(lv, "万达影城 观影立减15元") != null);
		// Shop 507 has exactly one item on the not-yet-begun tab.
		assertEquals(1, count(lv));
		View r = row(lv, "万达影城 观影立减15元");
		assertEquals("活动时间：2040-01-01至2040-12-31", text(r, R.id.tv_time));
		assertEquals("验证数量：0", text(r, R.id.tv_amount));
		assertEquals("参与数量：0", text(r, R.id.tv_bookamount));
		manager.findViewById(R.id.tv_begin).performClick();
		waitFor("running", () -> row(lv, "会员观影日") != null);
		// Switching tabs replaces the rows rather than adding to them.
		assertNull(row(lv, "万达影城 观影立减15元"));
		manager.findViewById(R.id.tv_finish).performClick();
		waitFor("ended", () -> row(lv, "电影首映见面会") != null);
		assertNull(row(lv, "会员观影日"));

		// the menu: 验证 scans; nothing scanned, or a code not of the app, opens nothing
		assertNull(scan(manager, null));
		assertNull(scan(manager, "http://example.com/x"));
		assertEquals("无效的二维码！", ShadowToast.getTextOfLatestToast());
		// A code shaped as prefix, digits, comma and kind is accepted; the extras carry the raw
		// code and the logged-in shop id as a string.
		Intent validate = scan(manager, "aeon:123456,coupon");
		assertEquals(Act_Validate.class.getName(), validate.getComponent().getClassName());
		assertEquals("aeon:123456,coupon", validate.getStringExtra("code"));
		assertEquals("507", validate.getStringExtra("id"));

		// 注销 logs the merchant out
		ListView menu = openMenu(manager);
		// Index 1 of the two-item menu is logout; its row view is built by the adapter and clicked
		// directly.
		assertEquals("注销", menu.getAdapter().getItem(1));
		menu.getAdapter().getView(1, null, menu).performClick();
		assertEquals("商户退出登录", ShadowToast.getTextOfLatestToast());
		assertTrue(manager.isFinishing());
		assertFalse(SpfsUtil.isShopLogin());
		clickOpens(home, R.id.rl_shopper, Act_Login_Shop.class);
	}

	// ------------------------------------------------------------------ validation

	@Test
	public void validatingMarksTheCodeUsedAndRefusesItAgain() throws Exception {
		String mobile = freshMember();
		String code = applyForTheCoupon();
		Act_ShopManager manager = merchant("weiqian", "shop502");
		// Taken before validating, so the later check is relative (before + 1) and does not depend
		// on earlier runs against the same server.
		int before = validated(manager);

		// two scans of the code: both show it valid
		Act_Validate first = validate(scan(manager, "aeon:" + code + ",coupon"));
		// Both pages load while the code is still unused, so the second shows it valid and its
		// submit is refused only by the server.
		Act_Validate second = validate(scan(manager, "aeon:" + code + ",coupon"));
		assertEquals("标题名称：" + COUPON_TITLE, text(first, R.id.tv_name));
		assertEquals("验证凭证号：" + code, text(first, R.id.tv_num));
		assertEquals("是否有效：有效", text(first, R.id.tv_validate));
		assertEquals("有效日期：2025-01-05至2037-12-31", text(first, R.id.tv_time));
		// The mobile is 11 digits, and the page keeps its first three and last three; for example
		// 15834567892 shows as 158*****892.
		assertEquals("用户手机号：" + mobile.substring(0, 3) + "*****" + mobile.substring(8), text(first, R.id.tv_phone));
		assertEquals(View.VISIBLE, first.findViewById(R.id.tv_submit).getVisibility());

		first.findViewById(R.id.tv_submit).performClick();
		// A successful submit finishes the page; the refused second submit leaves its page open.
		waitFor("validated", first::isFinishing);
		assertEquals("验证成功", ShadowToast.getTextOfLatestToast());
		second.findViewById(R.id.tv_submit).performClick();
		waitFor("validated again refused", () -> "该凭证已使用".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(second.isFinishing());
		// scanned again it shows used, with nothing to submit
		Act_Validate third = validate(scan(manager, "aeon:" + code + ",coupon"));
		assertEquals("是否有效：无效", text(third, R.id.tv_validate));
		// A used code hides the submit button with INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, third.findViewById(R.id.tv_submit).getVisibility());

		// the shop's count and the member's used coupons follow
		Act_ShopManager again = Robolectric.buildActivity(Act_ShopManager.class,
				clickOpens(home, R.id.rl_shopper, Act_ShopManager.class)).setup().get();
		// A new manager is opened from the centre, because the first one still shows the count
		// from before validation.
		assertEquals(before + 1, validated(again));
		Act_MyDiscount mine = Robolectric.buildActivity(Act_MyDiscount.class,
				clickOpens(home, R.id.rl_dis, Act_MyDiscount.class)).setup().get();
		final PullToRefreshListView lv = (PullToRefreshListView) mine.findViewById(R.id.lv_myactivity);
		// The member's list opens on unused coupons; there are none left, so only a toast answers.
		waitFor("no unused coupons", () -> "暂无未使用的优惠".equals(ShadowToast.getTextOfLatestToast()));
		mine.findViewById(R.id.tv_use).performClick();
		waitFor("the used coupon", () -> row(lv, COUPON_TITLE) != null);
		assertEquals("已使用", text(row(lv, COUPON_TITLE), R.id.tv_used));
		// a further page that fails keeps the coupon shown
		failNext("searchMyCoupon");
		EventsTest.pull(lv, PullToRefreshBase.Mode.PULL_FROM_END);
		waitFor("the failure", () -> !lv.isRefreshing());
		assertEquals(View.VISIBLE, lv.getVisibility());
	}

	@Test
	public void unknownAndOtherShopsCodesAreRefused() throws Exception {
		freshMember();
		String code = applyForTheCoupon();
		Act_ShopManager manager = merchant("wanda", "shop507");

		// This code belongs to no application, so the details block never appears.
		Act_Validate unknown = Robolectric.buildActivity(Act_Validate.class, scan(manager, "aeon:000000,coupon")).setup().get();
		waitFor("unknown code refused", () -> "无效的凭证码".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, unknown.findViewById(R.id.ll_content).getVisibility());

		// shop 507 may not see nor validate a code of shop 502
		Act_Validate other = Robolectric.buildActivity(Act_Validate.class, scan(manager, "aeon:" + code + ",coupon"))
				.setup().get();
		// The code was applied for at shop 502 but is scanned while shop 507 is logged in.
		waitFor("another shop's code refused", () -> "该凭证不属于本店".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, other.findViewById(R.id.ll_content).getVisibility());
	}

	// ------------------------------------------------------------------ certificate

	@Test
	public void theMembersCertificateQrIsReadBackByTheMerchantsScan() throws Exception {
		freshMember();
		String code = applyForTheCoupon();
		Act_MyDiscount mine = Robolectric.buildActivity(Act_MyDiscount.class,
				clickOpens(home, R.id.rl_dis, Act_MyDiscount.class)).setup().get();
		final PullToRefreshListView lv = (PullToRefreshListView) mine.findViewById(R.id.lv_myactivity);
		waitFor("my coupon", () -> row(lv, COUPON_TITLE) != null);
		row(lv, COUPON_TITLE).performClick();
		// Clicking the member's coupon row starts the certificate page.
		Intent certifyIntent = shadowOf(mine).getNextStartedActivity();
		assertEquals(Act_Certify.class.getName(), certifyIntent.getComponent().getClassName());
		Act_Certify certify = Robolectric.buildActivity(Act_Certify.class, certifyIntent).setup().get();
		assertEquals(COUPON_TITLE, text(certify, R.id.tv_title));
		assertEquals(code, text(certify, R.id.tv_num));
		assertEquals("说明：限堂食", text(certify, R.id.tv_explain));

		// The QR must be a BitmapDrawable. Its pixels are copied row by row (stride equals width)
		// into an ARGB array, which RGBLuminanceSource reads for ZXing to binarise and decode.
		Bitmap qr = ((BitmapDrawable) ((ImageView) certify.findViewById(R.id.image)).getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
		// The decoded text has exactly the shape the merchant's scan accepts.
		assertEquals("aeon:" + code + ",coupon", read);

		// Feeding the decoded text into the scanner shows a member's QR opens a valid validation
		// page at the issuing shop.
		Act_Validate validate = validate(scan(merchant("weiqian", "shop502"), read));
		assertEquals("验证凭证号：" + code, text(validate, R.id.tv_num));
		assertEquals("是否有效：有效", text(validate, R.id.tv_validate));
	}

	@Test
	public void aFailedFurtherPageKeepsTheCouponsShown() throws Exception {
		Act_ShopManager manager = merchant("weiqian", "shop502");
		final PullToRefreshListView lv = (PullToRefreshListView) manager.findViewById(R.id.lv_myactivity);
		waitFor("nothing not yet begun", () -> "暂无相关优惠".equals(ShadowToast.getTextOfLatestToast()));
		manager.findViewById(R.id.tv_begin).performClick();
		waitFor("running coupons", () -> row(lv, COUPON_TITLE) != null);
		int shown = count(lv);
		// The next searchShopCoupons request is set to fail, so the pull's further page cannot
		// change the rows already shown.
		failNext("searchShopCoupons");
		EventsTest.pull(lv, PullToRefreshBase.Mode.PULL_FROM_END);
		waitFor("the failure", () -> !lv.isRefreshing());
		assertEquals(shown, count(lv));
		assertEquals(View.VISIBLE, lv.getVisibility());
	}

	// ------------------------------------------------------------------ helpers

	/** Logs the merchant in from the user centre; the centre then opens the shop manager. */
	private Act_ShopManager merchant(String user, String password) throws Exception {
		// clickOpens asserts the login page opens, so no shop may already be logged in when this
		// runs.
		Intent loginIntent = clickOpens(home, R.id.rl_shopper, Act_Login_Shop.class);
		return shopManager(loginIntent, Robolectric.buildActivity(Act_Login_Shop.class, loginIntent).setup().get(), user,
				password);
	}

	private Act_ShopManager shopManager(Intent loginIntent, final Act_Login_Shop login, String user, String password)
			throws Exception {
		type(login, R.id.et_username, user);
		type(login, R.id.et_pwd, password);
		login.findViewById(R.id.btn_login).performClick();
		// A successful login finishes with RESULT_OK.
		waitFor("merchant login", login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// Delivering the result with the original request intent makes the centre react as on a
		// real return, and it then starts the manager.
		shadowOf(home).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		Intent next = shadowOf(home).getNextStartedActivity();
		assertNotNull("the centre opened nothing", next);
		assertEquals(Act_ShopManager.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(Act_ShopManager.class, next).setup().get();
	}

	/**
	 * Returns the toast of a login the server refuses, and checks that the page stays open.
	 */
	private static String refusedLogin(final Act_Login_Shop login, String user, String password) throws Exception {
		ShadowToast.reset();
		type(login, R.id.et_username, user);
		type(login, R.id.et_pwd, password);
		login.findViewById(R.id.btn_login).performClick();
		// Any toast ends the wait, which is only sound because the toasts were reset above.
		waitFor("refusal", () -> ShadowToast.getLatestToast() != null);
		assertFalse(login.isFinishing());
		return ShadowToast.getTextOfLatestToast();
	}

	/** The manager's menu, shown by its 操作 button. */
	private static ListView openMenu(Act_ShopManager manager) {
		// btn_title_other shows the menu in a PopupWindow; the application's shadow hands back the
		// latest one shown.
		manager.findViewById(R.id.btn_title_other).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		ListView menu = (ListView) pop.getContentView().findViewById(R.id.listView);
		// The menu holds exactly two items: index 0 scans and index 1 logs out.
		assertEquals(2, menu.getAdapter().getCount());
		return menu;
	}

	/**
	 * 验证 from the manager's menu: the scanner (its stand-in reading aeon.scan.code, none when null) answers the
	 * manager; returns what the manager then starts.
	 */
	private static Intent scan(Act_ShopManager manager, String code) {
		// A null code clears the property, so the capture activity returns without a code.
		if (code == null) {
			System.clearProperty(MipcaActivityCapture.PROP_SCAN_CODE);
		} else {
			System.setProperty(MipcaActivityCapture.PROP_SCAN_CODE, code);
		}
		ListView menu = openMenu(manager);
		assertEquals("验证", menu.getAdapter().getItem(0));
		// The adapter's row view carries the click handler, so it is built with getView and
		// clicked directly.
		menu.getAdapter().getView(0, null, menu).performClick();
		ShadowActivity.IntentForResult started = shadowOf(manager).getNextStartedActivityForResult();
		assertEquals(MipcaActivityCapture.class.getName(), started.intent.getComponent().getClassName());
		// The scanner also sits on the plain started-activity queue. Taking it off here makes the
		// final getNextStartedActivity return what the manager starts after the result, or null if
		// it starts nothing.
		assertEquals(started.intent, shadowOf(manager).getNextStartedActivity());
		MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, started.intent).setup().get();
		// The capture activity reads the property and finishes during setup, so its result is
		// ready at once.
		assertTrue(capture.isFinishing());
		shadowOf(manager).receiveResult(started.intent, shadowOf(capture).getResultCode(),
				shadowOf(capture).getResultIntent());
		return shadowOf(manager).getNextStartedActivity();
	}

	/** Act_Validate of the intent, once its code's information has arrived. */
	private static Act_Validate validate(Intent intent) throws Exception {
		assertNotNull("the scan opened nothing", intent);
		assertEquals(Act_Validate.class.getName(), intent.getComponent().getClassName());
		final Act_Validate v = Robolectric.buildActivity(Act_Validate.class, intent).setup().get();
		// tv_num stays empty until the code's details arrive from the server.
		waitFor("the code's information", () -> text(v, R.id.tv_num).length() > 0);
		return v;
	}

	/** 验证数量 of the coupon on the manager's running list. */
	private static int validated(Act_ShopManager manager) throws Exception {
		final PullToRefreshListView lv = (PullToRefreshListView) manager.findViewById(R.id.lv_myactivity);
		manager.findViewById(R.id.tv_begin).performClick();
		waitFor("running coupons", () -> row(lv, COUPON_TITLE) != null);
		// Drops the label to parse the number; for example "验证数量：3" gives 3.
		return Integer.parseInt(text(row(lv, COUPON_TITLE), R.id.tv_amount).replace("验证数量：", ""));
	}

	/** Applies the logged-in member for coupon 1011 from its detail page; returns the code the server gave. */
	private static String applyForTheCoupon() throws Exception {
		final Act_Coupon_Detail detail = Robolectric.buildActivity(Act_Coupon_Detail.class,
				ActionIntent.getIntent(RuntimeEnvironment.getApplication(), "coupon", COUPON)).setup().get();
		final TextView apply = (TextView) detail.findViewById(R.id.btn_orderdetail_sales_salenow);
		// Once the click listener is set, the coupon has loaded.
		waitFor("the coupon", apply::hasOnClickListeners); // its text is the layout's until the coupon has loaded
		// Resetting toasts keeps the prefix check from matching an older application's toast.
		ShadowToast.reset();
		apply.performClick();
		waitFor("applied", () -> ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().startsWith("申请成功，您的凭证号："));
		// The code is whatever follows the fixed success prefix in the toast.
		return ShadowToast.getTextOfLatestToast().replace("申请成功，您的凭证号：", "");
	}

	/**
	 * Logs in a member no other test knows: the mobile is registered with the stand-in server (the form
	 * Act_Reg_Msg posts, with the SMS code sent), then logged in through Act_Login.
	 */
	private static String freshMember() throws Exception {
		// The clock times ten plus the counter is cut to eight digits; for example, 123456789 ms
		// with counter 2 gives 1234567892, then 34567892, so the mobile is 15834567892.
		String mobile = "158" + String.format("%08d", (System.currentTimeMillis() * 10 + SEQ.incrementAndGet()) % 100000000L);
		// Both posts count as success only when the body contains result "1".
		assertTrue(post("getRegisterVerificationCode", new JSONObject().put("mobilePhone", mobile)).contains("\"result\":\"1\""));
		// The MD5 of the same password typed in at login is registered; the username ends with the
		// mobile's last four digits.
		JSONObject form = new JSONObject().put("mobilePhone", mobile).put("verificationCode", smsCode(mobile))
				.put("password", EncodeUtils.getMD5("123456", "UTF-8")).put("mallid", "107")
				.put("username", "商户" + mobile.substring(7));
		assertTrue(post("userRegister", form).contains("\"result\":\"1\""));
		final Act_Login login = Robolectric.buildActivity(Act_Login.class).setup().get();
		type(login, R.id.et_username, mobile);
		type(login, R.id.et_pwd, "123456");
		login.findViewById(R.id.btn_login).performClick();
		waitFor("login", login::isFinishing);
		// A logged-in member has a non-empty user id.
		assertFalse(SpfsUtil.getUserId().isEmpty());
		return mobile;
	}

	private static String post(String path, JSONObject body) throws Exception {
		// The path is appended to a fixed API base.
		HttpURLConnection c = (HttpURLConnection) new URL("https://app.mall-service.example:8080/mallapi/" + path).openConnection();
		// With output enabled, writing the body makes HttpURLConnection send a POST.
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// getInputStream throws on an error status, so a failed post fails the test instead of
		// returning a body.
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static Intent clickOpens(Activity from, int id, Class<?> type) {
		from.findViewById(id).performClick();
		// Takes the next activity the click started; it fails if nothing was started or if another
		// class was started.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started by the click", next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	private static BaseAdapter inner(PullToRefreshListView ptr) {
		// Header or footer views on the inner ListView wrap its adapter in a
		// HeaderViewListAdapter, so the real adapter is unwrapped first.
		ListAdapter a = ptr.getRefreshableView().getAdapter();
		return (BaseAdapter) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
	}

	private static int count(PullToRefreshListView ptr) {
		// There is no adapter before the first load, which counts as zero rows.
		return inner(ptr) == null ? 0 : inner(ptr).getCount();
	}

	/** The row showing the title, or null. */
	private static View row(PullToRefreshListView ptr, String title) {
		// Each row is built fresh through getView with no view to reuse, so it reflects the
		// adapter's current data; the count is read again on every pass.
		for (int i = 0; i < count(ptr); i++) {
			View v = inner(ptr).getView(i, null, ptr.getRefreshableView());
			if (title.equals(text(v, R.id.tv_quan_name))) {
				return v;
			}
		}
		return null;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
