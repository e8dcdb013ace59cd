package com.selverel.app.aeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selverel.app.aeon.activity.MainActivity;
import com.selverel.app.aeon.login.activity.Act_Address;
import com.selverel.app.aeon.login.activity.Act_ChangePwd;
import com.selverel.app.aeon.login.activity.Act_Login;
import com.selverel.app.aeon.login.activity.Act_Login_Shop;
import com.selverel.app.aeon.login.activity.Act_Reg;
import com.selverel.app.aeon.login.activity.Act_Reg_Msg;
import com.selverel.app.aeon.login.activity.Act_Reg_Select_Mall;
import com.selverel.app.aeon.login.activity.Act_Select_Address;
import com.selverel.app.aeon.myactivity.Act_MyActivity;
import com.selverel.app.aeon.mydis.Act_MyDiscount;
import com.selverel.app.aeon.mysave.Act_MySave;
import com.selverel.app.aeon.setting.Act_Setting;
import com.selverel.app.aeon.setting.Act_Setting_PushMsg;
import com.selverel.app.aeon.shop.Act_ShopManager;
import com.selverel.app.aeon.util.SpfsUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The user centre and the account: login, registration, passwords, the bound mobile, settings and the
 * user's saves, each followed through the app's own screens against the stand-in server.
 */
public class AccountTest extends AppTest {

	private ActivityController<MainActivity> main;

	@Before
	public void chooseMall() {
		// as LocationActivity / the mall choice leave it
		SpfsUtil.setCityId("1");
		SpfsUtil.setCityName("北京");
		SpfsUtil.setMallId("101");
		SpfsUtil.setMallName("北京国际商城");
	}

	/** MainActivity on its user-centre tab; the device gets its own id, so its messages' read marks are this test's. */
	private MainActivity userCentre(String device) throws Exception {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId(device);
		main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().showFragment(MainActivity.TABID_USER);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return main.get();
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		assertNotNull("nothing started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static Intent clickOpens(Activity from, int id, Class<?> type) {
		from.findViewById(id).performClick();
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
		final Act_Login login = open(Act_Login.class, loginIntent);
		System.out.println("T " + System.currentTimeMillis() % 1000000 + " mark1 line100");
		type(login, R.id.et_username, mobile);
		type(login, R.id.et_pwd, password);
		login.findViewById(R.id.btn_login).performClick();
		waitFor("login", () -> login.isFinishing() || ShadowToast.getLatestToast() != null);
		System.out.println("T " + System.currentTimeMillis() % 1000000 + " mark2 line105");
		assertTrue("login refused: " + ShadowToast.getTextOfLatestToast(), login.isFinishing());
	}

	@Test
	public void userCentreShowsLoginStateAndOpensEachEntry() throws Exception {
		MainActivity home = userCentre("i8-centre");
		final TextView newMark = (TextView) home.findViewById(R.id.tv_r_new);
		waitFor("new-message mark", () -> newMark.getVisibility() == View.VISIBLE);
		System.out.println("T " + System.currentTimeMillis() % 1000000 + " mark3 line114");
		assertEquals("注册/登录", text(home, R.id.tv_me_username));
		assertEquals(View.INVISIBLE, home.findViewById(R.id.tv_change_pwd).getVisibility());

		// logged out: the personal entries ask for a login, messages and settings open
		clickOpens(home, R.id.rl_personal, Act_Login.class);
		clickOpens(home, R.id.rl_fav, Act_Login.class);
		clickOpens(home, R.id.rl_dis, Act_Login.class);
		clickOpens(home, R.id.rl_event, Act_Login.class);
		open(Act_Setting_PushMsg.class, clickOpens(home, R.id.rl_msg, Act_Setting_PushMsg.class));
		System.out.println("T " + System.currentTimeMillis() % 1000000 + " mark4 line124");
		open(Act_Setting.class, clickOpens(home, R.id.rl_setting, Act_Setting.class));
		System.out.println("T " + System.currentTimeMillis() % 1000000 + " mark5 line126");
		home.findViewById(R.id.tv_change_pwd).performClick();
		assertNull(shadowOf(home).getNextStartedActivity());

		// log in from the user centre; back on it, it shows the user
		login(clickOpens(home, R.id.rl_personal, Act_Login.class), "13800138000", "123456");
		main.pause().resume();
		assertEquals("昵称：张三", text(home, R.id.tv_me_username));
		assertEquals(View.VISIBLE, home.findViewById(R.id.tv_change_pwd).getVisibility());
		home.findViewById(R.id.rl_personal).performClick();
		assertNull(shadowOf(home).getNextStartedActivity());
		open(Act_MySave.class, clickOpens(home, R.id.rl_fav, Act_MySave.class));
		System.out.println("T " + System.currentTimeMillis() % 1000000 + " mark6 line138");
		open(Act_MyDiscount.class, clickOpens(home, R.id.rl_dis, Act_MyDiscount.class));
		System.out.println("T " + System.currentTimeMillis() % 1000000 + " mark7 line140");
		open(Act_MyActivity.class, clickOpens(home, R.id.rl_event, Act_MyActivity.class));
		System.out.println("T " + System.currentTimeMillis() % 1000000 + " mark8 line142");
		open(Act_ChangePwd.class, clickOpens(home, R.id.tv_change_pwd, Act_ChangePwd.class));
		System.out.println("T " + System.currentTimeMillis() % 1000000 + " mark9 line144");

		// the merchant entry: log in a merchant, then the shop manager opens
		Intent shopLogin = clickOpens(home, R.id.rl_shopper, Act_Login_Shop.class);
		final Act_Login_Shop merchant = open(Act_Login_Shop.class, shopLogin);
		System.out.println("T " + System.currentTimeMillis() % 1000000 + " mark10 line149");
		type(merchant, R.id.et_username, "weiqian");
		type(merchant, R.id.et_pwd, "shop502");
		merchant.findViewById(R.id.btn_login).performClick();
		waitFor("merchant login", merchant::isFinishing);
		System.out.println("T " + System.currentTimeMillis() % 1000000 + " mark11 line154");
		shadowOf(home).receiveResult(shopLogin, shadowOf(merchant).getResultCode(), shadowOf(merchant).getResultIntent());
		open(Act_ShopManager.class, shadowOf(home).getNextStartedActivity());
		System.out.println("T " + System.currentTimeMillis() % 1000000 + " mark12 line157");
		clickOpens(home, R.id.rl_shopper, Act_ShopManager.class);
	}

	// ------------------------------------------------------------------ registration

	/**
	 * Registers the mobile with the password through the app's chain (Act_Login -> Act_Reg -> Act_Reg_Msg ->
	 * Act_Address -> Act_Select_Address), choosing the mall 上海浦东店, sex 女 on the wheel and 北京市市辖区朝阳区.
	 */
	private static void register(String mobile, String password) throws Exception {
		Act_Login login = open(Act_Login.class, new Intent(RuntimeEnvironment.getApplication(), Act_Login.class));
		System.out.println("T " + System.currentTimeMillis() % 1000000 + " mark13 line169");
		final Act_Reg reg = open(Act_Reg.class, clickOpens(login, R.id.btn_register, Act_Reg.class));
		System.out.println("T " + System.currentTimeMillis() % 1000000 + " mark14 line171");
		assertEquals("北京国际商城", text(reg, R.id.tv_mall));
		type(reg, R.id.et_username, mobile);
		reg.findViewById(R.id.tv_code).performClick();
		waitFor("code sent", () -> "验证码已经发送到注册手机".equals(ShadowToast.getTextOfLatestToast()));
		System.out.println("T " + System.currentTimeMillis() % 1000000 + " mark15 line176");
		String code = smsCode(mobile);

		// the mall chooser: the cities from searchMallByCity, then a mall of 上海
		Intent chooseMall = clickOpens(reg, R.id.tv_mall, Act_Reg_Select_Mall.class);
		final Act_Reg_Select_Mall malls = open(Act_Reg_Select_Mall.class, chooseMall);
		System.out.println("T " + System.currentTimeMillis() % 1000000 + " mark16 line182");
		final ListView areas = (ListView) malls.findViewById(R.id.listView_area);
		waitFor("cities", () -> areas.getChildCount() > 1);
		System.out.println("T " + System.currentTimeMillis() % 1000000 + " mark17 line185");
		assertEquals("北京", ((TextView) areas.getChildAt(0)).getText().toString());
		areas.getChildAt(1).performClick();
		final ListView mallList = (ListView) malls.findViewById(R.id.listView_mall);
		waitFor("malls of 上海", () -> mallList.getChildCount() > 0
				&& "上海浦东店".equals(((TextView) mallList.getChildAt(0)).getText().toString()));
		mallList.getChildAt(0).performClick();
		assertTrue(malls.isFinishing());
		shadowOf(reg).receiveResult(chooseMall, shadowOf(malls).getResultCode(), shadowOf(malls).getResultIntent());
		assertEquals("上海浦东店", text(reg, R.id.tv_mall));

		type(reg, R.id.et_code, code);
		type(reg, R.id.et_pwd, password);
		((CheckBox) reg.findViewById(R.id.cbox)).setChecked(true);
		Intent toProfile = clickOpens(reg, R.id.btn_netstep, Act_Reg_Msg.class);
		assertEquals("201", toProfile.getStringExtra("reg_mall_id"));
		final Act_Reg_Msg profile = open(Act_Reg_Msg.class, toProfile);
		System.out.println("T " + System.currentTimeMillis() % 1000000 + " mark18 line202");

		// the three pop-up wheels: sex turned to its second entry, age and family kept at their first
		profile.findViewById(R.id.tv_sex).performClick();
		PopupWindow sex = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		final ScrollView wheel = (ScrollView) sex.getContentView().findViewById(R.id.wheel_view_wv);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		wheel.scrollTo(0, wheel.getChildAt(0).getHeight() / 3);
		long now = SystemClock.uptimeMillis();
		wheel.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		sex.getContentView().findViewById(R.id.btn_save).performClick();
		assertEquals("女", text(profile, R.id.tv_sex));
		profile.findViewById(R.id.tv_age).performClick();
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
		System.out.println("T " + System.currentTimeMillis() % 1000000 + " mark19 line227");
		Intent toArea = clickOpens(address, R.id.tv_address, Act_Select_Address.class);
		Act_Select_Address area = open(Act_Select_Address.class, toArea);
		System.out.println("T " + System.currentTimeMillis() % 1000000 + " mark20 line230");
		ListView list = (ListView) area.findViewById(R.id.list);
		pick(list, "北京市");
		assertEquals("北京市", text(area, R.id.tv_message));
		pick(list, "市辖区");
		pick(list, "朝阳区");
		assertTrue(area.isFinishing());
		shadowOf(address).receiveResult(toArea, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
		assertEquals("北京市市辖区朝阳区", text(address, R.id.tv_address));
		type(address, R.id.et_address_detail, "建国路1号");
		address.findViewById(R.id.btn_save).performClick();
		shadowOf(profile).receiveResult(toAddress, shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());
		assertEquals("北京市市辖区朝阳区\n建国路1号", text(profile, R.id.tv_address));

		type(profile, R.id.et_username, "i8" + mobile.substring(7));
		profile.findViewById(R.id.btn_reg).performClick();
		waitFor("registered", profile::isFinishing);
		System.out.println("T " + System.currentTimeMillis() % 1000000 + " mark21 line247");
		assertEquals("注册成功！", ShadowToast.getTextOfLatestToast());
		shadowOf(reg).receiveResult(toProfile, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
		assertTrue(reg.isFinishing());
	}

	private static void pick(ListView list, String name) {
		shadowOf(android.os.Looper.getMainLooper()).idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (name.equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	@Test
	public void registrationChainMakesAnAccountThatLogsIn() throws Exception {
		register("13700080001", "pass0801");
		login(new Intent(RuntimeEnvironment.getApplication(), Act_Login.class), "13700080001", "pass0801");
		assertEquals("i80001", SpfsUtil.getUserName());
		assertEquals("13700080001", SpfsUtil.getMobilePhone());
	}
}
