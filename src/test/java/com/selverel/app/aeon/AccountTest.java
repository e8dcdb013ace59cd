/*
 * Each test drives the app's own screens and checks what they show, start and return. open and
 * clickOpens first check which screen an Intent targets, then build it and record its controller
 * in OPENED, which closeScreens tears down after every test. A finished screen's result goes back
 * through receiveResult with the same Intent that started it, just as the framework would deliver
 * it. Server answers arrive asynchronously, so each step waits, mostly for a toast text or a
 * finishing screen, before the next one.
 */
package com.selverel.app.aeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selverel.app.aeon.activity.MainActivity;
import com.selverel.app.aeon.bgservice.BackgroundService;
import com.selverel.app.aeon.detail.activity.Act_AboutMlc;
import com.selverel.app.aeon.detail.activity.Act_AboutService;
import com.selverel.app.aeon.detail.activity.Act_Coupon_Detail;
import com.selverel.app.aeon.detail.activity.Act_Shop_Detail;
import com.selverel.app.aeon.detail.activity.Act_jike_detail;
import com.selverel.app.aeon.login.activity.Act_Address;
import com.selverel.app.aeon.login.activity.Act_ChangePwd;
import com.selverel.app.aeon.login.activity.Act_FrogetPwd;
import com.selverel.app.aeon.login.activity.Act_Login;
import com.selverel.app.aeon.login.activity.Act_Login_Shop;
import com.selverel.app.aeon.login.activity.Act_Reg;
import com.selverel.app.aeon.login.activity.Act_Reg_Msg;
import com.selverel.app.aeon.login.activity.Act_Reg_Select_Mall;
import com.selverel.app.aeon.login.activity.Act_Select_Address;
import com.selverel.app.aeon.myactivity.Act_MyActivity;
import com.selverel.app.aeon.mydis.Act_MyDiscount;
import com.selverel.app.aeon.mysave.Act_MySave;
import com.selverel.app.aeon.setting.Act_PushMsg_Detail;
import com.selverel.app.aeon.setting.Act_Setting;
import com.selverel.app.aeon.setting.Act_Setting_Account;
import com.selverel.app.aeon.setting.Act_Setting_PushMsg;
import com.selverel.app.aeon.shop.Act_ShopManager;
import com.selverel.app.aeon.ui.activity.Act_Bind_Mobile;
import com.selverel.app.aeon.ui.activity.Act_Shop_Collection;
import com.selverel.app.aeon.util.SpfsUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The user centre and the account: login, registration, passwords, the bound mobile, settings and the
 * user's saves, each followed through the app's own screens against the stand-in server.
 */
public class AccountTest extends AppTest {

	/** Every screen a test opened, destroyed after it (see closeScreens). */
	private static final List<ActivityController<?>> OPENED = new ArrayList<ActivityController<?>>();

	/**
	 * Set only by userCentre; the tests call main.pause().resume() so the user centre's onResume
	 * reads the login state again. It stays null in a test that never opens the user centre.
	 */
	private ActivityController<MainActivity> main;

	/**
	 * Runs before every test; the login and registration screens show this mall's name, and the
	 * about-us Intent carries "107" as its mall_id.
	 */
	@Before
	public void chooseMall() {
		// as LocationActivity / the mall choice leave it
		SpfsUtil.setCityId("1");
		SpfsUtil.setCityName("北京");
		SpfsUtil.setMallId("107");
		SpfsUtil.setMallName("北京国际商城");
	}

	/** MainActivity on its user-centre tab; the device gets its own id, so its messages' read marks are this test's. */
	private MainActivity userCentre(String device) throws Exception {
		// The device id is set before the activity is built, so whatever the activity reads during
		// setup already sees it.
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId(device);
		// setup() takes the activity through create, start and resume; adding it to OPENED leaves
		// its teardown to closeScreens.
		main = Robolectric.buildActivity(MainActivity.class).setup();
		OPENED.add(main);
		main.get().showFragment(MainActivity.TABID_USER);
		// Runs the tasks that showFragment posted to the main looper, so the user tab's views
		// exist before the test looks them up.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return main.get();
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// A click that started nothing, or started another screen, fails here instead of building
		// the wrong activity.
		assertNotNull("nothing started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		OPENED.add(screen);
		return screen.get();
	}

	/**
	 * The SMS-code screens count down on a java.util.Timer that runs on for a minute and sets the code button's
	 * text; with their windows removed, a tick that lands in a later test touches no window of it.
	 */
	@After
	public void closeScreens() {
		// Walks backwards so screens opened later, often from earlier ones, are destroyed first. A
		// screen the test already finished or tore down may throw on one of these steps, and the
		// catch lets the rest still close. OPENED is static, so clearing it keeps one test's
		// screens out of the next.
		for (int i = OPENED.size() - 1; i >= 0; i--) {
			try {
				OPENED.get(i).pause().stop().destroy();
			} catch (RuntimeException e) {
				// already gone
			}
		}
		OPENED.clear();
	}

	private static Intent clickOpens(Activity from, int id, Class<?> type) {
		from.findViewById(id).performClick();
		// getNextStartedActivity removes the Intent it returns from the queue, so a later call
		// only sees starts that came after it.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started by the click", next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Logs in through Act_Login as the app does and waits for it to finish. */
	private static void login(Intent loginIntent, String mobile, String password) throws Exception {
		// A new Act_Login is built from the Intent it is given, so callers can pass the one a
		// screen actually started.
		final Act_Login login = open(Act_Login.class, loginIntent);
		type(login, R.id.et_username, mobile);
		type(login, R.id.et_pwd, password);
		// Cleared first so a toast left by an earlier step cannot end the wait before this click
		// is answered.
		ShadowToast.reset();
		login.findViewById(R.id.btn_login).performClick();
		// Either outcome ends the wait: a successful login finishes the screen, and a refusal
		// shows a toast whose text the assertion then reports.
		waitFor("login", () -> login.isFinishing() || ShadowToast.getLatestToast() != null);
		assertTrue("login refused: " + ShadowToast.getTextOfLatestToast(), login.isFinishing());
	}

	@Test
	public void userCentreLeftWhileItsMessageCheckFailsShowsTheError() throws Exception {
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		OPENED.add(screen);
		// The calls made during setup are answered first, so the later wait on answered only
		// concerns the message check.
		waitFor("the start's calls answered", AppTest::answered);
		// The failure is set up for searchNewMsg, the request that the switch to the user tab
		// triggers.
		failNext("searchNewMsg");
		screen.get().showFragment(MainActivity.TABID_USER); // its first resume asks for new messages
		// Commits the fragment change now, so the fragment resumes and sends its request while the
		// activity is still alive.
		screen.get().getSupportFragmentManager().executePendingTransactions();
		// Reset before teardown so only a toast shown after this point can satisfy the final
		// check.
		ShadowToast.reset();
		screen.pause().stop().destroy();
		waitFor("the check answered", AppTest::answered);
		// showedToast looks at every toast since the reset, not only the latest, so the
		// network-error toast must appear even though the screen is gone.
		assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.net_work_error)));
	}

	@Test
	public void userCentreShowsLoginStateAndOpensEachEntry() throws Exception {
		MainActivity home = userCentre("account-centre");
		final TextView newMark = (TextView) home.findViewById(R.id.tv_r_new);
		// The unread mark only shows once the message check has answered, so this wait also proves
		// that the answer arrived.
		waitFor("new-message mark", () -> newMark.getVisibility() == View.VISIBLE);
		// Logged out, the name row shows the register/login prompt and the change-password link is
		// invisible.
		assertEquals("注册/登录", text(home, R.id.tv_me_username));
		assertEquals(View.INVISIBLE, home.findViewById(R.id.tv_change_pwd).getVisibility());

		// searchNewMsg hands the newest message over once as a notification, which opens its detail
		final NotificationManager notes = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted after the message check answers, so the test waits for it.
		waitFor("notification", () -> shadowOf(notes).size() > 0);
		Notification note = shadowOf(notes).getAllNotifications().get(0);
		final String title = shadowOf(note).getContentTitle().toString();
		// The content intent holds a stack of Intents; the last one is the screen it opens, the
		// message detail.
		Intent[] stack = shadowOf(note.contentIntent).getSavedIntents();
		final Act_PushMsg_Detail detail = open(Act_PushMsg_Detail.class, stack[stack.length - 1]);
		// The detail loads its content asynchronously, and its title must match the
		// notification's.
		waitFor("message detail", () -> title.equals(text(detail, R.id.tview_name)));

		// logged out: the personal entries ask for a login, messages and settings open
		clickOpens(home, R.id.rl_personal, Act_Login.class);
		clickOpens(home, R.id.rl_fav, Act_Login.class);
		clickOpens(home, R.id.rl_dis, Act_Login.class);
		clickOpens(home, R.id.rl_event, Act_Login.class);
		// Messages and settings need no login, so they open their own screens.
		open(Act_Setting_PushMsg.class, clickOpens(home, R.id.rl_msg, Act_Setting_PushMsg.class));
		open(Act_Setting.class, clickOpens(home, R.id.rl_setting, Act_Setting.class));
		home.findViewById(R.id.tv_change_pwd).performClick();
		// performClick runs the listener even on an invisible view, so this shows that the
		// change-password handler itself starts nothing while logged out.
		assertNull(shadowOf(home).getNextStartedActivity());

		// log in from the user centre; back on it, it shows the user
		login(clickOpens(home, R.id.rl_personal, Act_Login.class), "13800138000", "123456");
		// Pausing and resuming runs the user centre's onResume again, which is where it picks up
		// the new login.
		main.pause().resume();
		assertEquals("昵称：张三", text(home, R.id.tv_me_username));
		assertEquals(View.VISIBLE, home.findViewById(R.id.tv_change_pwd).getVisibility());
		// Logged in, the personal row starts no screen.
		home.findViewById(R.id.rl_personal).performClick();
		assertNull(shadowOf(home).getNextStartedActivity());
		// The three entries that asked for a login before now open their own screens.
		open(Act_MySave.class, clickOpens(home, R.id.rl_fav, Act_MySave.class));
		open(Act_MyDiscount.class, clickOpens(home, R.id.rl_dis, Act_MyDiscount.class));
		open(Act_MyActivity.class, clickOpens(home, R.id.rl_event, Act_MyActivity.class));
		open(Act_ChangePwd.class, clickOpens(home, R.id.tv_change_pwd, Act_ChangePwd.class));

		// the merchant entry: log in a merchant, then the shop manager opens
		Intent shopLogin = clickOpens(home, R.id.rl_shopper, Act_Login_Shop.class);
		final Act_Login_Shop merchant = open(Act_Login_Shop.class, shopLogin);
		type(merchant, R.id.et_username, "weiqian");
		type(merchant, R.id.et_pwd, "shop502");
		merchant.findViewById(R.id.btn_login).performClick();
		waitFor("merchant login", merchant::isFinishing);
		// Gives the merchant login's result to the user centre as the answer to the request that
		// started it; the user centre then starts Act_ShopManager.
		shadowOf(home).receiveResult(shopLogin, shadowOf(merchant).getResultCode(), shadowOf(merchant).getResultIntent());
		open(Act_ShopManager.class, shadowOf(home).getNextStartedActivity());
		// With a merchant logged in, a second tap opens the shop manager directly.
		clickOpens(home, R.id.rl_shopper, Act_ShopManager.class);
	}

	// ------------------------------------------------------------------ registration

	/**
	 * Registers the mobile with the password through the app's chain (Act_Login -> Act_Reg -> Act_Reg_Msg ->
	 * Act_Address -> Act_Select_Address), choosing the mall 上海浦东店, sex 女 on the wheel and 北京市市辖区朝阳区.
	 */
	private static void register(String mobile, String password) throws Exception {
		// Every registration starts from a new login screen, as a new user would, and ends with
		// Act_Reg finishing.
		Act_Login login = open(Act_Login.class, new Intent(RuntimeEnvironment.getApplication(), Act_Login.class));
		final Act_Reg reg = open(Act_Reg.class, clickOpens(login, R.id.btn_register, Act_Reg.class));
		// The seeded mall is shown until the chooser replaces it.
		assertEquals("北京国际商城", text(reg, R.id.tv_mall));
		type(reg, R.id.et_username, mobile);
		reg.findViewById(R.id.tv_code).performClick();
		// This toast confirms the code request was accepted before the code is fetched.
		waitFor("code sent", () -> "验证码已经发送到注册手机".equals(ShadowToast.getTextOfLatestToast()));
		// The code sent to this mobile is fetched now but typed only after the mall choice.
		String code = smsCode(mobile);

		// the mall chooser: the cities from searchMallByCity, then a mall of 上海
		Intent chooseMall = clickOpens(reg, R.id.tv_mall, Act_Reg_Select_Mall.class);
		final Act_Reg_Select_Mall malls = open(Act_Reg_Select_Mall.class, chooseMall);
		final ListView areas = (ListView) malls.findViewById(R.id.listView_area);
		// At least two rows are needed, because the second city is tapped next.
		waitFor("cities", () -> areas.getChildCount() > 1);
		assertEquals("北京", ((TextView) areas.getChildAt(0)).getText().toString());
		// The second row; the wait below confirms by its first mall that the list it opens is
		// 上海's.
		areas.getChildAt(1).performClick();
		final ListView mallList = (ListView) malls.findViewById(R.id.listView_mall);
		// The mall list fills again asynchronously after the city tap, so the wait checks both
		// that a row exists and its name.
		waitFor("malls of 上海", () -> mallList.getChildCount() > 0
				&& "上海浦东店".equals(((TextView) mallList.getChildAt(0)).getText().toString()));
		mallList.getChildAt(0).performClick();
		// Picking a mall finishes the chooser at once, with no server call.
		assertTrue(malls.isFinishing());
		// Returning the chooser's result is what makes Act_Reg show the chosen mall.
		shadowOf(reg).receiveResult(chooseMall, shadowOf(malls).getResultCode(), shadowOf(malls).getResultIntent());
		assertEquals("上海浦东店", text(reg, R.id.tv_mall));

		type(reg, R.id.et_code, code);
		type(reg, R.id.et_pwd, password);
		// The terms box starts checked, so the next step is not refused for the terms.
		assertTrue(((CheckBox) reg.findViewById(R.id.cbox)).isChecked());
		Intent toProfile = clickOpens(reg, R.id.btn_netstep, Act_Reg_Msg.class);
		// The profile step receives the chosen mall's id, "201", rather than the seeded "107".
		assertEquals("201", toProfile.getStringExtra("reg_mall_id"));
		final Act_Reg_Msg profile = open(Act_Reg_Msg.class, toProfile);

		// the three pop-up wheels: sex turned to its second entry, age and family kept at their defaults
		profile.findViewById(R.id.tv_sex).performClick();
		// The latest popup is the sex wheel that the tap just opened.
		PopupWindow sex = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		final ScrollView wheel = (ScrollView) sex.getContentView().findViewById(R.id.wheel_view_wv);
		// Lets the wheel lay out, so its first row has a height to scroll by.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		wheel.scrollTo(0, ((ViewGroup) wheel.getChildAt(0)).getChildAt(0).getHeight()); // one row down
		long now = SystemClock.uptimeMillis();
		// Lifting the finger makes the wheel settle on a row; idling for 500 ms lets its posted
		// settling steps run before the save button reads the choice.
		wheel.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		sex.getContentView().findViewById(R.id.btn_save).performClick();
		// The second entry of the sex wheel is 女.
		assertEquals("女", text(profile, R.id.tv_sex));
		profile.findViewById(R.id.tv_age).performClick();
		// Age and family are saved unchanged, so they show the first entries of their wheels.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_save).performClick();
		assertEquals("20-40", text(profile, R.id.tv_age));
		profile.findViewById(R.id.tv_family).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_save).performClick();
		assertEquals("单身一人", text(profile, R.id.tv_family));

		// the address: province, city and district from city.db, then the street
		Intent toAddress = clickOpens(profile, R.id.tv_address, Act_Address.class);
		Act_Address address = open(Act_Address.class, toAddress);
		Intent toArea = clickOpens(address, R.id.tv_address, Act_Select_Address.class);
		Act_Select_Address area = open(Act_Select_Address.class, toArea);
		ListView list = (ListView) area.findViewById(R.id.list);
		// Each pick fills the same list with the next level down, and the header shows the picked
		// province.
		pick(list, "北京市");
		assertEquals("北京市", text(area, R.id.tv_message));
		pick(list, "市辖区");
		pick(list, "朝阳区");
		// The third pick completes the area and finishes the screen.
		assertTrue(area.isFinishing());
		shadowOf(address).receiveResult(toArea, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
		assertEquals("北京市市辖区朝阳区", text(address, R.id.tv_address));
		type(address, R.id.et_address_detail, "建国路1号");
		address.findViewById(R.id.btn_save).performClick();
		shadowOf(profile).receiveResult(toAddress, shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());
		// The profile shows the area and the street on two lines.
		assertEquals("北京市市辖区朝阳区\n建国路1号", text(profile, R.id.tv_address));

		// The nickname is "member" plus the mobile's last four digits: substring(7) of
		// "13700080001" is "0001", giving "member0001", which the registration test later reads
		// back from SpfsUtil.
		type(profile, R.id.et_username, "member" + mobile.substring(7));
		profile.findViewById(R.id.btn_reg).performClick();
		// The profile screen finishing is the sign that the server accepted the registration.
		waitFor("registered", profile::isFinishing);
		assertEquals("注册成功！", ShadowToast.getTextOfLatestToast());
		// Act_Reg finishes once it receives the profile's result.
		shadowOf(reg).receiveResult(toProfile, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
		assertTrue(reg.isFinishing());
	}

	private static void pick(ListView list, String name) {
		// Idles first so the rows loaded by the previous pick are laid out. Only rows on screen
		// are children, so a name scrolled out of view is reported as not listed.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (name.equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) {
				// The child index serves as both position and id; this matches the adapter
				// position only while the list sits at its top with no header.
				list.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	@Test
	public void registrationChainMakesAnAccountThatLogsIn() throws Exception {
		// Registers, then logs in with the same details; the stored name and mobile show that the
		// login read back the account just made.
		register("13700080001", "pass0801");
		login(new Intent(RuntimeEnvironment.getApplication(), Act_Login.class), "13700080001", "pass0801");
		assertEquals("member0001", SpfsUtil.getUserName());
		assertEquals("13700080001", SpfsUtil.getMobilePhone());
	}

	@Test
	public void loginRefusesEmptyFieldsBeforeAnyCallAndShowsTheServersRefusal() throws Exception {
		final Act_Login login = open(Act_Login.class, new Intent(RuntimeEnvironment.getApplication(), Act_Login.class));
		assertEquals("北京国际商城", text(login, R.id.tv_mall));
		// Checked after the local checks: a loading view that stayed hidden shows that no request
		// was sent.
		View loading = login.findViewById(R.id.loading_view);
		// The local checks run in order (empty name, empty password, password shorter than six
		// characters), and each one stops at its toast.
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_username, "13800138000");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_pwd, "12345");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("密码不能小于6位", ShadowToast.getTextOfLatestToast());
		assertNotEquals(View.VISIBLE, loading.getVisibility());

		// the server compares the MD5 of the password: a wrong one and an unknown mobile are refused with its message
		type(login, R.id.et_pwd, "1234567");
		login.findViewById(R.id.btn_login).performClick();
		waitFor("refusal", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(login, R.id.et_username, "13700089999");
		login.findViewById(R.id.btn_login).performClick();
		waitFor("refusal", () -> "该手机号尚未注册".equals(ShadowToast.getTextOfLatestToast()));
		// Neither refusal finishes the screen or records a login.
		assertFalse(login.isFinishing());
		assertFalse(SpfsUtil.isLogin());
	}

	@Test
	public void registrationRefusesMissingTermsWrongCodesAndTakenMobiles() throws Exception {
		final Act_Reg reg = open(Act_Reg.class, new Intent(RuntimeEnvironment.getApplication(), Act_Reg.class));
		// the terms link opens the service terms from searchCompanyInfo
		final Act_AboutService terms = open(Act_AboutService.class, clickOpens(reg, R.id.tv_condiction, Act_AboutService.class));
		// The terms text comes from the server, so the wait accepts any text that is not empty.
		waitFor("terms", () -> text(terms, R.id.tv_aboutus).length() > 0);

		reg.findViewById(R.id.tv_code).performClick();
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.et_username, "13800138000");
		Thread.sleep(1100); // a second tap within a second is ignored
		reg.findViewById(R.id.tv_code).performClick();
		// This mobile already has an account, since other tests log in with it, so the code
		// request is refused.
		waitFor("taken mobile refused", () -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));

		type(reg, R.id.et_username, "13700080002");
		Thread.sleep(1100);
		reg.findViewById(R.id.tv_code).performClick();
		waitFor("code sent", () -> "验证码已经发送到注册手机".equals(ShadowToast.getTextOfLatestToast()));
		String code = smsCode("13700080002");
		type(reg, R.id.et_pwd, "pass0802");
		type(reg, R.id.et_code, code);
		((CheckBox) reg.findViewById(R.id.cbox)).setChecked(false);
		// With the terms unchecked, the step is refused locally and nothing is started, as the
		// null check below confirms.
		reg.findViewById(R.id.btn_netstep).performClick();
		assertEquals("请选择同意服务条款", ShadowToast.getTextOfLatestToast());
		((CheckBox) reg.findViewById(R.id.cbox)).setChecked(true);
		assertNull(shadowOf(reg).getNextStartedActivity());
		// the code request's answer does not carry the code: only the server checks it, at the profile step
		type(reg, R.id.et_code, code.equals("000000") ? "111111" : "000000");
		// The code just typed is picked to differ from the sent one ("111111" when that is
		// "000000", otherwise "000000"), yet the step still opens the profile screen.
		reg.findViewById(R.id.btn_netstep).performClick();
		Intent toProfile = shadowOf(reg).getNextStartedActivity();
		assertEquals(Act_Reg_Msg.class.getName(), toProfile.getComponent().getClassName());

		// the profile step: a missing field is refused before any call; the server refuses a code it did not send
		final Act_Reg_Msg profile = open(Act_Reg_Msg.class, toProfile);
		// Sex is the first field checked, and the hidden loading view shows that no request went
		// out.
		profile.findViewById(R.id.btn_reg).performClick();
		assertEquals("性别不能为空", ShadowToast.getTextOfLatestToast());
		assertNotEquals(View.VISIBLE, profile.findViewById(R.id.loading_view).getVisibility());
		// Each wheel is saved at its default entry, which is enough to fill the field.
		for (int id : new int[] { R.id.tv_sex, R.id.tv_age, R.id.tv_family }) {
			profile.findViewById(id).performClick();
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById(R.id.btn_save).performClick();
		}
		Intent toAddress = clickOpens(profile, R.id.tv_address, Act_Address.class);
		Act_Address address = open(Act_Address.class, toAddress);
		// Saving the address without an area is refused.
		address.findViewById(R.id.btn_save).performClick();
		assertEquals("请选择省、市、区", ShadowToast.getTextOfLatestToast());
		Intent toArea = clickOpens(address, R.id.tv_address, Act_Select_Address.class);
		Act_Select_Address area = open(Act_Select_Address.class, toArea);
		ListView list = (ListView) area.findViewById(R.id.list);
		pick(list, "天津市");
		pick(list, "市辖区");
		pick(list, "和平区");
		// The area result comes back before the save, so this save is accepted.
		shadowOf(address).receiveResult(toArea, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
		address.findViewById(R.id.btn_save).performClick();
		shadowOf(profile).receiveResult(toAddress, shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());
		// A malformed mail is refused locally, while an empty one is accepted and lets the request
		// reach the server, which refuses the code.
		type(profile, R.id.et_mail, "not-a-mail");
		profile.findViewById(R.id.btn_reg).performClick();
		assertEquals("请输入正确的邮件地址", ShadowToast.getTextOfLatestToast());
		type(profile, R.id.et_mail, "");
		profile.findViewById(R.id.btn_reg).performClick();
		waitFor("wrong code refused", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The refusal leaves the profile screen open.
		assertFalse(profile.isFinishing());
	}

	// ------------------------------------------------------------------ passwords

	@Test
	public void forgottenAndChangedPasswordReplaceTheOldOne() throws Exception {
		// The account exists with its first password before any change.
		register("13700080003", "pass0803");

		// forgotten: a code by SMS, then the new password
		Act_Login login = open(Act_Login.class, new Intent(RuntimeEnvironment.getApplication(), Act_Login.class));
		final Act_FrogetPwd forget = open(Act_FrogetPwd.class, clickOpens(login, R.id.tv_forget, Act_FrogetPwd.class));
		type(forget, R.id.et_username, "13700080003");
		forget.findViewById(R.id.btn_check).performClick();
		// The check step refuses an empty code before any request.
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
		forget.findViewById(R.id.tv_code).performClick();
		waitFor("code sent", () -> "验证码已经发送到注册手机".equals(ShadowToast.getTextOfLatestToast()));
		String code = smsCode("13700080003");
		// The same wrong-code choice as in registration, so the server's refusal is seen before
		// the real code is typed.
		type(forget, R.id.et_code, code.equals("000000") ? "111111" : "000000");
		type(forget, R.id.et_pwd, "forgot0803");
		forget.findViewById(R.id.btn_check).performClick();
		waitFor("wrong code refused", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(forget, R.id.et_code, code);
		forget.findViewById(R.id.btn_check).performClick();
		// A successful reset finishes the screen and asks the user to log in again.
		waitFor("password reset", forget::isFinishing);
		assertEquals("修改密码成功，请重新登录！", ShadowToast.getTextOfLatestToast());
		// The old password no longer works after the reset.
		assertRefused("13700080003", "pass0803", "密码错误");
		login(new Intent(RuntimeEnvironment.getApplication(), Act_Login.class), "13700080003", "forgot0803");

		// changed, from the user centre: a wrong old password is refused; after the change the login screen opens
		MainActivity home = userCentre("account-password");
		Intent change = clickOpens(home, R.id.tv_change_pwd, Act_ChangePwd.class);
		final Act_ChangePwd changePwd = open(Act_ChangePwd.class, change);
		type(changePwd, R.id.et_old_pwd, "pass0803");
		type(changePwd, R.id.et_new_pwd, "changed0803");
		type(changePwd, R.id.et_2_pwd, "changed0804");
		changePwd.findViewById(R.id.btn_finish).performClick();
		// A confirmation that does not match is refused locally, before the server checks the old
		// password.
		assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
		type(changePwd, R.id.et_2_pwd, "changed0803");
		changePwd.findViewById(R.id.btn_finish).performClick();
		waitFor("wrong old password refused", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(changePwd, R.id.et_old_pwd, "forgot0803");
		changePwd.findViewById(R.id.btn_finish).performClick();
		waitFor("password changed", changePwd::isFinishing);
		// Changing the password also logs the user out.
		assertFalse(SpfsUtil.isLogin());
		shadowOf(home).receiveResult(change, shadowOf(changePwd).getResultCode(), shadowOf(changePwd).getResultIntent());
		// The user centre answers the result by starting the login screen; that Intent is kept for
		// the final login.
		Intent relogin = shadowOf(home).getNextStartedActivity();
		// The password from the reset is refused after the change.
		assertRefused("13700080003", "forgot0803", "密码错误");
		login(relogin, "13700080003", "changed0803");
	}

	private static void assertRefused(String mobile, String password, final String message) throws Exception {
		// Uses its own login screen, so no other screen's queue of started Intents is touched.
		final Act_Login login = open(Act_Login.class, new Intent(RuntimeEnvironment.getApplication(), Act_Login.class));
		type(login, R.id.et_username, mobile);
		type(login, R.id.et_pwd, password);
		login.findViewById(R.id.btn_login).performClick();
		waitFor(message, () -> message.equals(ShadowToast.getTextOfLatestToast()));
		// A refusal keeps the login screen open.
		assertFalse(login.isFinishing());
	}

	// ------------------------------------------------------------------ mobile, account info, settings

	@Test
	public void accountInfoSavesAChangeAndTheMobileIsBoundThenChanged() throws Exception {
		// account 80 has no mobile, so no login screen can log it in: logged in as Act_Login leaves it
		SpfsUtil.setUserId("80");
		SpfsUtil.setUserName("孙八");
		SpfsUtil.setLogin(true);
		// The same Intent opens the account screen three times; each time it is a new screen that
		// loads from the server.
		Intent accountIntent = new Intent(RuntimeEnvironment.getApplication(), Act_Setting_Account.class);
		final Act_Setting_Account account = open(Act_Setting_Account.class, accountIntent);
		waitFor("user info", () -> "孙八".equals(text(account, R.id.tv_account_username)));
		// With no mobile bound, the button offers to bind one.
		assertEquals("绑定手机号", text(account, R.id.tv_account_getcode));
		assertTrue(((CheckBox) account.findViewById(R.id.btn_account_male)).isChecked());
		account.findViewById(R.id.btn_account_female).performClick();
		type(account, R.id.et_account_email, "sunba@example.com");
		// The title bar's other button saves, and a successful save finishes the screen.
		account.findViewById(R.id.btn_title_other).performClick();
		waitFor("saved", account::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		final Act_Setting_Account again = open(Act_Setting_Account.class, accountIntent);
		// The reopened screen reads back the saved mail and sex.
		waitFor("saved info", () -> "sunba@example.com".equals(text(again, R.id.et_account_email)));
		assertTrue(((CheckBox) again.findViewById(R.id.btn_account_female)).isChecked());

		// bind: no previous mobile asked; a mobile of another account and a wrong code are refused
		Intent toBind = clickOpens(again, R.id.tv_account_getcode, Act_Bind_Mobile.class);
		final Act_Bind_Mobile bind = open(Act_Bind_Mobile.class, toBind);
		// Opened without a "mobile" extra, the bind screen hides the previous-mobile row.
		assertEquals(View.GONE, bind.findViewById(R.id.ll_previous_mobile).getVisibility());
		bind.findViewById(R.id.btn_submit).performClick();
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		// This mobile already belongs to another account.
		type(bind, R.id.et_new_mobile, "13800138000");
		bind.findViewById(R.id.tv_verify_code).performClick();
		waitFor("taken mobile refused", () -> "该手机号已被其他账号绑定".equals(ShadowToast.getTextOfLatestToast()));
		submitCode(bind, "13700080004");
		// The bind screen's result carries the new mobile, which the account screen then shows.
		shadowOf(again).receiveResult(toBind, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
		assertEquals("13700080004", text(again, R.id.et_account_mobile));

		// change: the bound mobile is asked for, then the new one gets the code
		final Act_Setting_Account third = open(Act_Setting_Account.class, accountIntent);
		// With a mobile bound, the button text changes and the Intent it starts carries that
		// mobile.
		waitFor("bound mobile", () -> "重新绑定手机".equals(text(third, R.id.tv_account_getcode)));
		Intent toChange = clickOpens(third, R.id.tv_account_getcode, Act_Bind_Mobile.class);
		assertEquals("13700080004", toChange.getStringExtra("mobile"));
		final Act_Bind_Mobile change = open(Act_Bind_Mobile.class, toChange);
		// Given a "mobile" extra, the previous-mobile row is shown and its entry must match.
		assertEquals(View.VISIBLE, change.findViewById(R.id.ll_previous_mobile).getVisibility());
		type(change, R.id.et_previous_mobile, "13700080005");
		type(change, R.id.et_new_mobile, "13700080006");
		change.findViewById(R.id.tv_verify_code).performClick();
		// A previous mobile that is not the bound one stops the code request.
		waitFor("wrong previous mobile refused", () -> "原手机号不正确".equals(ShadowToast.getTextOfLatestToast()));
		type(change, R.id.et_previous_mobile, "13700080004");
		submitCode(change, "13700080006");
		shadowOf(third).receiveResult(toChange, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
		assertEquals("13700080006", text(third, R.id.et_account_mobile));
		// the account now logs in with the new mobile
		SpfsUtil.setLogin(false);
		// Login is cleared locally first so Act_Login can log in again; "888880" is the account's
		// password, and user id "80" shows that the new mobile reached the same account.
		login(new Intent(RuntimeEnvironment.getApplication(), Act_Login.class), "13700080006", "888880");
		assertEquals("80", SpfsUtil.getUserId());
	}

	/** Asks for a code for the new mobile, is refused a wrong one, then submits the one sent. */
	private static void submitCode(final Act_Bind_Mobile screen, String mobile) throws Exception {
		type(screen, R.id.et_new_mobile, mobile);
		screen.findViewById(R.id.tv_verify_code).performClick();
		// Waits for the bind screen's own confirmation text, which differs from the registration
		// one.
		waitFor("code sent", () -> "短信已发送，请稍后查看验证码".equals(ShadowToast.getTextOfLatestToast()));
		String code = smsCode(mobile);
		// Picks a code that cannot be the one sent, so the refusal path runs before the real code
		// is entered.
		type(screen, R.id.et_verify_code, code.equals("000000") ? "111111" : "000000");
		screen.findViewById(R.id.btn_submit).performClick();
		waitFor("wrong code refused", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(screen, R.id.et_verify_code, code);
		screen.findViewById(R.id.btn_submit).performClick();
		waitFor("mobile accepted", screen::isFinishing);
		// The result Intent carries the accepted mobile under "mobile".
		assertEquals(mobile, shadowOf(screen).getResultIntent().getStringExtra("mobile"));
	}

	@Test
	public void settingsSwitchPushesAndLogOut() throws Exception {
		// Logged in first, so the settings screen offers a logout and the user centre opens logged
		// in.
		login(new Intent(RuntimeEnvironment.getApplication(), Act_Login.class), "13800138000", "123456");
		MainActivity home = userCentre("account-settings");
		Intent toSetting = clickOpens(home, R.id.rl_setting, Act_Setting.class);
		final Act_Setting setting = open(Act_Setting.class, toSetting);

		// the push switch tells BackgroundService, which keeps its own switch
		CheckBox push = (CheckBox) setting.findViewById(R.id.cb_switch);
		// Push messages start switched on.
		assertTrue(push.isChecked());
		// Switches off and then on again, checking each time the box, its toast and the switch the
		// service stores.
		for (boolean open : new boolean[] { false, true }) {
			push.performClick();
			assertEquals(open, push.isChecked());
			assertEquals(open ? "接收消息通知" : "关闭消息通知", ShadowToast.getTextOfLatestToast());
			Intent started = null;
			// Every started service is scanned, and the last one carrying "message_open" is kept.
			for (Intent i : shadowOf(setting).getAllStartedServices()) {
				started = i.hasExtra("message_open") ? i : started; // MainActivity starts it too, without the switch
			}
			assertEquals(BackgroundService.class.getName(), started.getComponent().getClassName());
			// The default is the opposite of the expected value, so a missing extra fails the
			// check.
			assertEquals(open, started.getBooleanExtra("message_open", !open));
			// The service is built from that Intent and given one start command, which must store
			// the switch.
			ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class, started)
					.create().startCommand(0, 1);
			assertEquals(open, SpfsUtil.messageIsOpenBg());
			// Destroyed so the next pass builds a new service.
			service.destroy();
		}

		// the update check: upgrade offers the newer version in a dialog, which can be put off
		setting.findViewById(R.id.item_check_update).performClick();
		final AlertDialog[] offer = new AlertDialog[1];
		// The offer arrives asynchronously, so the wait scans all shown dialogs for one that is
		// showing and belongs to the settings screen.
		waitFor("update offered", () -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				Context c = d.getContext();
				// A dialog's context can wrap the activity, for example in a theme wrapper;
				// unwrapping down to an Activity allows comparing it with the settings screen.
				while (c instanceof ContextWrapper && !(c instanceof Activity)) {
					c = ((ContextWrapper) c).getBaseContext();
				}
				if (c == setting && d.isShowing()) {
					offer[0] = (AlertDialog) d;
				}
			}
			return offer[0] != null;
		});
		// The title starts with the same prefix that UpdateManager puts before the version.
		assertTrue(shadowOf(offer[0]).getTitle().toString().startsWith("发现新版本"));
		// The negative button only exists when the update is not forced; tapping it dismisses the
		// dialog, and idling lets the dismissal run.
		offer[0].getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(offer[0].isShowing());

		Intent about = clickOpens(setting, R.id.item_about_us, Act_AboutMlc.class);
		// The mall_id comes from the mall seeded by chooseMall.
		assertEquals("107", about.getStringExtra("mall_id"));
		open(Act_AboutMlc.class, about);

		// log out: back on the user centre it asks for a login again, and settings offer no logout
		setting.findViewById(R.id.btn_exit).performClick();
		// Logging out finishes the settings screen and clears the login at once, with no wait for
		// the server.
		assertTrue(setting.isFinishing());
		assertFalse(SpfsUtil.isLogin());
		shadowOf(home).receiveResult(toSetting, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
		// The resume runs the user centre's login check again.
		main.pause().resume();
		assertEquals("注册/登录", text(home, R.id.tv_me_username));
		Act_Setting loggedOut = open(Act_Setting.class, clickOpens(home, R.id.rl_setting, Act_Setting.class));
		// Logged out, the settings screen hides its logout button.
		assertEquals(View.GONE, loggedOut.findViewById(R.id.btn_exit).getVisibility());
	}

	// ------------------------------------------------------------------ my saves

	@Test
	public void mySavesListWhatTheUserCollectedAndOpenEachDetail() throws Exception {
		// A newly registered account has no saves.
		register("13700080007", "pass0807");
		login(new Intent(RuntimeEnvironment.getApplication(), Act_Login.class), "13700080007", "pass0807");
		MainActivity home = userCentre("account-saves");
		final Act_MySave none = open(Act_MySave.class, clickOpens(home, R.id.rl_fav, Act_MySave.class));
		// With no saves, a toast appears and the list is hidden.
		waitFor("nothing saved", () -> "暂无收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, none.findViewById(R.id.lv_myactivity).getVisibility());

		// One item of each kind is saved: a shop, a coupon and an activity.
		collect(Act_Shop_Detail.class, "shopid", "501");
		collect(Act_Coupon_Detail.class, "id", "1001");
		collect(Act_jike_detail.class, "id", "3001");

		Act_MySave saves = open(Act_MySave.class, clickOpens(home, R.id.rl_fav, Act_MySave.class));
		assertSaved(saves, "星巴克", Act_Shop_Detail.class, "shopid", "501");
		// Each tab lists only its own kind, with one saved row each.
		saves.findViewById(R.id.tv_discount).performClick();
		assertSaved(saves, "星巴克 满100减20", Act_Coupon_Detail.class, "id", "1001");
		saves.findViewById(R.id.tv_activity).performClick();
		assertSaved(saves, "会员集客活动", Act_jike_detail.class, "id", "3001");
		// a further page that fails keeps the saved row shown
		final PullToRefreshListView lv = (PullToRefreshListView) saves.findViewById(R.id.lv_myactivity);
		// The next searchMyCollection answer fails, so the pull for another page gets that
		// failure.
		failNext("searchMyCollection");
		EventsTest.pull(lv, PullToRefreshBase.Mode.PULL_FROM_END);
		// The refresh ends even on failure, and the list must stay visible rather than be hidden
		// as it is for an empty result.
		waitFor("the failure", () -> !lv.isRefreshing());
		assertEquals(View.VISIBLE, lv.getVisibility());
	}

	/** Opens the detail as its lists do and taps its star once the item has loaded. */
	private static void collect(Class<? extends Activity> type, String key, String id) throws Exception {
		// The detail gets its id under the same key its lists use.
		final Activity detail = open(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra(key, id));
		// getDeclaredField only finds fields declared on that exact class, so each detail type
		// must declare mResponse itself; a value that is not null means the item has loaded and
		// the star can be tapped.
		final java.lang.reflect.Field loaded = type.getDeclaredField("mResponse");
		loaded.setAccessible(true);
		waitFor(type.getSimpleName() + " loaded", () -> loaded.get(detail) != null);
		// Reset so only a toast shown after the tap counts.
		ShadowToast.reset();
		detail.findViewById(R.id.btn_title_fav).performClick();
		waitFor("collected", () -> ShadowToast.showedToast("收藏成功"));
	}

	private static void assertSaved(final Act_MySave saves, final String title, Class<?> detail, String key, String id)
			throws Exception {
		// getRefreshableView returns the inner ListView, whose adapter count includes the
		// pull-to-refresh header and footer views.
		final ListView list = ((PullToRefreshListView) saves.findViewById(R.id.lv_myactivity)).getRefreshableView();
		waitFor(title, () -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView name = (TextView) list.getChildAt(i).findViewById(R.id.tv_name);
				if (name != null && title.equals(name.getText().toString())) {
					return true;
				}
			}
			return false;
		});
		// Taking headers and footers away leaves the data rows, which must number exactly one.
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// The first data row is the child right after the headers, which holds while the list is
		// at its top.
		list.getChildAt(list.getHeaderViewsCount()).performClick();
		Intent next = shadowOf(saves).getNextStartedActivity();
		assertEquals(detail.getName(), next.getComponent().getClassName());
		// The started detail carries the saved item's id under the expected key.
		assertEquals(id, next.getStringExtra(key));
	}
}
