/*
 * Tests the home tab, the city and mall picker with its located-city prompt, the category search,
 * the mall page, the about and terms pages and the flash sale, plus a few adapters on their own.
 * Most tests start MainActivity through startMain with the city saved in SpfsUtil, pick a mall in
 * the picker popup found among WindowManagerGlobal's window views, then wait for the server-fed
 * lists and check the intents their clicks start. The located city comes from the
 * aeon.location.city system property, which each test may set and which is cleared after every
 * test. Members for the apply flow are registered over HTTP with a mobile number built from the
 * clock and a counter.
 */
package com.selverel.app.aeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.MapView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selverel.app.aeon.activity.LocationActivity;
import com.selverel.app.aeon.activity.MainActivity;
import com.selverel.app.aeon.adapter.FashSaleListAdapter;
import com.selverel.app.aeon.adapter.RecommeAdatpter;
import com.selverel.app.aeon.bean.BeanRespCityMall;
import com.selverel.app.aeon.bean.BeanRespHomeRecomme;
import com.selverel.app.aeon.bean.BeanRespMall;
import com.selverel.app.aeon.detail.activity.Act_AboutMe;
import com.selverel.app.aeon.detail.activity.Act_AboutMlc;
import com.selverel.app.aeon.detail.activity.Act_AboutService;
import com.selverel.app.aeon.detail.activity.Act_Coupon_Detail;
import com.selverel.app.aeon.detail.activity.Act_Event_Detail;
import com.selverel.app.aeon.detail.activity.Act_Shop_Detail;
import com.selverel.app.aeon.detail.activity.Act_Store_Detail;
import com.selverel.app.aeon.detail.activity.Act_jike_detail;
import com.selverel.app.aeon.login.activity.Act_Login;
import com.selverel.app.aeon.login.activity.Act_Reg;
import com.selverel.app.aeon.net.json.FashSale;
import com.selverel.app.aeon.newfragment.HomeNewFragment;
import com.selverel.app.aeon.setting.Act_Setting;
import com.selverel.app.aeon.ui.activity.Act_Disclaim;
import com.selverel.app.aeon.ui.activity.Act_Fash_Sale;
import com.selverel.app.aeon.ui.activity.Act_Store_Brand;
import com.selverel.app.aeon.ui.activity.Act_Store_Floor;
import com.selverel.app.aeon.ui.activity.Act_Store_List;
import com.selverel.app.aeon.ui.activity.ActivityTodaySearch;
import com.selverel.app.aeon.ui.activity.WebViewActivity;
import com.selverel.app.aeon.util.ActionIntent;
import com.selverel.app.aeon.util.SpfsUtil;
import com.selverel.app.aeon.view.LocationView;
import com.selverel.core.util.EncodeUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The home tab (ads, recommended coupons), the city/mall switch, the category search, the mall page, the about
 * and terms pages and the flash sale, each reached the way the app opens it, against the stand-in server.
 */
public class HomeTest extends AppTest {

	/**
	 * Counter added to the clock in freshMobile, so two numbers made in the same millisecond still
	 * differ.
	 */
	private static final AtomicInteger SEQ = new AtomicInteger();

	/**
	 * System properties are shared by the whole JVM, so the located city set by a test is cleared
	 * before the next one runs.
	 */
	@After
	public void unlocate() {
		System.clearProperty("aeon.location.city");
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void homeShowsTheChosenMallsAdsAndEachAdOpensItsTarget() throws Exception {
		MainActivity main = startMain("1", "北京");
		// A null city picks from the city the picker shows first, here the one MainActivity was
		// started for.
		chooseMall(main, null, "北京国际商城");
		final ViewPager ads = (ViewPager) main.findViewById(R.id.ad_viewPager);
		final ListView recommended = (ListView) main.findViewById(R.id.lv_main_list);
		// Both adapters load separately, so the wait checks each for existence and for its count
		// of 5.
		waitFor("ads and recommendations", () -> ads.getAdapter() != null && ads.getAdapter().getCount() == 5
				&& recommended.getAdapter() != null && recommended.getAdapter().getCount() == 5);
		// One page indicator per ad.
		assertEquals(5, ((ViewGroup) main.findViewById(R.id.ll_pages)).getChildCount());
		assertEquals(View.GONE, main.findViewById(R.id.loading_view).getVisibility());
		assertNotNull(row(recommended, "周末美食节"));

		// the mall's ads in the stand-in's order: coupon 1001, event 2001, shop 503, activity 3001, mall 107
		Object[][] targets = { { Act_Coupon_Detail.class, "id", "1001" }, { Act_Event_Detail.class, "id", "2001" },
				{ Act_Shop_Detail.class, "shopid", "503" }, { Act_jike_detail.class, "id", "3001" },
				{ Act_Store_Detail.class, "mallid", "107" } };
		// instantiateItem asks the pager adapter for page i's view; clicking its image runs that
		// ad's dispatch by target type, checked against the table above.
		for (int i = 0; i < targets.length; i++) {
			View page = (View) ads.getAdapter().instantiateItem(ads, i);
			page.findViewById(R.id.adImageView1).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(((Class<?>) targets[i][0]).getName(), next.getComponent().getClassName());
			assertEquals(targets[i][2], next.getStringExtra((String) targets[i][1]));
		}

		// a recommended row opens its detail
		row(recommended, "周末美食节").performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(Act_Event_Detail.class.getName(), detail.getComponent().getClassName());
		assertEquals("2001", detail.getStringExtra("id"));
	}

	@Test
	public void homeLeftWhileItsListsAreOnTheirWayStopsTurningItsAds() throws Exception {
		// Mall 107 is saved before start, so the home lists load without going through the picker.
		SpfsUtil.setCityName("北京");
		SpfsUtil.setCityId("1");
		SpfsUtil.setMallId("107");
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("cityName", "北京").putExtra("cityId", "1")).setup();
		final ViewPager ads = (ViewPager) screen.get().findViewById(R.id.ad_viewPager);
		final ListView recommended = (ListView) screen.get().findViewById(R.id.lv_main_list);
		waitFor("ads and recommendations", () -> ads.getAdapter() != null && ads.getAdapter().getCount() == 5
				&& recommended.getAdapter() != null && recommended.getAdapter().getCount() == 5);
		// The ad page shown before the activity is left; it must not change afterwards.
		int shown = ads.getCurrentItem();
		// Both home requests are armed to fail and the refresh is sent just before the activity is
		// destroyed, so their answers arrive after it is gone.
		failNext("searchAdvertise");
		failNext("searchHomeCouponRecommend");
		((HomeNewFragment) screen.get().getSupportFragmentManager().findFragmentByTag(MainActivity.TABID_HOME)).refresh();
		// Cleared so the check below sees only toasts raised by the failed answers.
		ShadowToast.reset();
		screen.pause().stop().destroy();
		// AppTest::answered serves as the wait condition that both failed calls have come back.
		waitFor("both answered", AppTest::answered);
		assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.net_work_error)));
		// Seven seconds cover more than two 3-second turns of the carousel, so a timer still
		// running would have moved the pager.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertEquals(shown, ads.getCurrentItem());
	}

	@Test
	public void aLocatedCityConfirmedAfterThePickerWasOpenedShowsItsOwnMalls() throws Exception {
		System.setProperty("aeon.location.city", "上海市");
		MainActivity main = startMain("1", "北京");
		// The prompt follows the located city, Shanghai here, differing from the Beijing the app
		// was started with.
		waitFor("switch dialog", () -> switchDialog() != null);
		Dialog dialog = switchDialog();
		// A mall is saved before the prompt is confirmed, which decides how the picker reacts to a
		// later located city.
		chooseMall(main, null, "北京国际商城");
		dialog.findViewById(R.id.tview_ok).performClick();
		waitFor("the located city's malls", () -> shownPicker() != null && "上海".equals(firstCity(shownPicker())));
		// confirmed while the picker is open: with a mall saved it closes and opens next on that city
		HomeNewFragment home = (HomeNewFragment) main.getSupportFragmentManager().findFragmentByTag(MainActivity.TABID_HOME);
		// changeCity is called straight on the home fragment while the picker is open, as a later
		// located result would arrive.
		home.changeCity("广州");
		waitFor("switch dialog", () -> switchDialog() != null);
		switchDialog().findViewById(R.id.tview_ok).performClick();
		// With a mall saved, confirming closes the open picker.
		waitFor("picker closed", () -> shownPicker() == null);
		main.findViewById(R.id.location_layout).performClick();
		// Reopening the picker shows the confirmed city first.
		assertEquals("广州", firstCity(waitForPicker()));
		// with no mall saved it stays open, on that city
		SpfsUtil.setMallId("");
		home.changeCity("天津");
		waitFor("switch dialog", () -> switchDialog() != null);
		switchDialog().findViewById(R.id.tview_ok).performClick();
		// With no mall saved, confirming keeps the picker open and reloads it on the new city.
		waitFor("天津's malls", () -> shownPicker() != null && "天津".equals(firstCity(shownPicker())));
	}

	@Test
	public void applyingFromHomeAsksToLogInAndTheTabShowsTheApplicationWhenShownAgain() throws Exception {
		MainActivity main = startMain("1", "北京");
		chooseMall(main, null, "北京国际商城");
		final ListView recommended = (ListView) main.findViewById(R.id.lv_main_list);
		// The coupon row is found by its title among the list's visible children.
		waitFor("recommendations", () -> row(recommended, "屈臣氏 满199减40") != null);
		View row = row(recommended, "屈臣氏 满199减40");
		assertEquals("申请", text(row, R.id.tv_apply));
		// an event that takes no application has no apply button
		assertEquals(View.INVISIBLE, row(recommended, "夏季服饰换季特卖").findViewById(R.id.ll_apply).getVisibility());

		// logged out: refused before any call, the login screen opens
		row.findViewById(R.id.ll_apply).performClick();
		// Logged out, the refusal toast comes before any request is sent.
		assertEquals("您还没有登录，请登录后再申请！", ShadowToast.getTextOfLatestToast());
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(Act_Login.class.getName(), login.getComponent().getClassName());
		// The login screen is built from the exact intent the refusal started, then filled with a
		// freshly registered number.
		logIn(Robolectric.buildActivity(Act_Login.class, login).setup().get(), freshMobile());

		row.findViewById(R.id.ll_apply).performClick();
		// Only the prefix is compared because the voucher number after it differs each run.
		waitFor("applied", () -> ShadowToast.getTextOfLatestToast().startsWith("申请成功，您的凭证号："));
		// a second application is refused by the server, and the refusal is shown
		row.findViewById(R.id.ll_apply).performClick();
		waitFor("refusal", () -> "您已申请过该优惠".equals(ShadowToast.getTextOfLatestToast()));

		// the home tab reloads when it is shown again: the row now shows the application
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		// Switching to the user tab and idling lets the home fragment be hidden before it is shown
		// again.
		tabs.setCurrentTabByTag(MainActivity.TABID_USER);
		shadowOf(Looper.getMainLooper()).idle();
		tabs.setCurrentTabByTag(MainActivity.TABID_HOME);
		// The row is looked up again by title rather than reusing the earlier view, since the
		// reload may bind that title to another child.
		waitFor("reloaded", () -> row(recommended, "屈臣氏 满199减40") != null
				&& "已申请".equals(text(row(recommended, "屈臣氏 满199减40"), R.id.tv_apply)));
	}

	@Test
	public void choosingAnotherCitysMallIsKeptForEveryTab() throws Exception {
		MainActivity main = startMain("1", "北京");
		// before a mall is chosen the server refuses the home lists, shown as an error
		waitFor("refusal shown", () -> ShadowToast.showedToast(main.getString(R.string.net_work_error)));
		// No ads adapter is set after the refusal.
		assertNull(((ViewPager) main.findViewById(R.id.ad_viewPager)).getAdapter());
		main.findViewById(R.id.location_layout).performClick();
		LocationView picker = waitForPicker();
		ListView cities = (ListView) picker.findViewById(R.id.listView_area);
		ListView malls = (ListView) picker.findViewById(R.id.listView_mall);
		// the city the app asked for comes first, with its malls
		assertEquals("北京", cities.getAdapter().getItem(0));
		// The picker lists 5 cities with the requested one first and that city's malls shown
		// beside it.
		assertEquals(5, cities.getAdapter().getCount());
		assertEquals("北京国际商城", malls.getAdapter().getItem(0));
		assertEquals("北京丰台店", malls.getAdapter().getItem(1));

		// with no mall chosen yet, back leaves the picker open
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNotNull(shownPicker());
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());

		chooseMall(main, "上海", "上海浦东店");
		assertNull(shownPicker());
		assertEquals("2", SpfsUtil.getCityId());
		assertEquals("上海", SpfsUtil.getCityName());
		assertEquals("201", SpfsUtil.getMallId());
		assertEquals("上海浦东店", SpfsUtil.getMallName());
		// The home tab's location label shows the city name, while the other tabs below show the
		// mall name.
		assertEquals("上海", text(main, R.id.tview_location));
		final ViewPager ads = (ViewPager) main.findViewById(R.id.ad_viewPager);
		// Mall 201 has 2 ads, which tells the new mall's answer apart from mall 107's 5.
		waitFor("the new mall's ads", () -> ads.getAdapter() != null && ads.getAdapter().getCount() == 2);

		// the other tabs show the same mall
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		// Each tab is switched to and the looper idled before its fragment's own view is read,
		// since the tabs share the label's id.
		for (String tab : new String[] { MainActivity.TABID_SHOP, MainActivity.TABID_JIKE }) {
			tabs.setCurrentTabByTag(tab);
			shadowOf(Looper.getMainLooper()).idle();
			Fragment f = main.getSupportFragmentManager().findFragmentByTag(tab);
			assertEquals(tab, "上海浦东店", text(f.getView(), R.id.tview_location));
		}

		// once a mall is chosen, back closes a reopened picker
		tabs.setCurrentTabByTag(MainActivity.TABID_HOME);
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.location_layout).performClick();
		waitForPicker();
		// The toast count is recorded so the check after back proves it added no toast.
		int toasts = ShadowToast.shownToastCount();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNull(shownPicker());
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void aLocatedCityWithMallsIsOfferedAndConfirmingOpensItsMalls() throws Exception {
		// located where there are no malls: nothing is offered
		System.setProperty("aeon.location.city", "深圳市");
		startMain("1", "北京");
		// Absence cannot be awaited like presence, so the lookup gets half a second and the main
		// looper is then drained before checking that no prompt came.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(switchDialog());

		// located in another city with malls: the switch is offered; cancel keeps the city
		System.setProperty("aeon.location.city", "上海市");
		startMain("1", "北京");
		waitFor("switch dialog", () -> switchDialog() != null);
		Dialog dialog = switchDialog();
		assertEquals("系统定位到您在上海，是否切换到当前城市么？", text(dialog.findViewById(R.id.tview_message)));
		dialog.findViewById(R.id.tview_cancel).performClick();
		// Cancel closes the prompt and keeps the saved city.
		assertFalse(dialog.isShowing());
		assertEquals("北京", SpfsUtil.getCityName());

		// confirm: the picker opens on the located city's malls and its mall is taken
		MainActivity main = startMain("1", "北京");
		waitFor("switch dialog", () -> switchDialog() != null);
		// Confirming opens the picker on the located city's malls.
		switchDialog().findViewById(R.id.tview_ok).performClick();
		LocationView picker = waitForPicker();
		assertEquals("上海", firstCity(picker));
		// The city is already shown, so only the mall is tapped; its choice saves city 2 and mall
		// 201.
		chooseMall(main, null, "上海浦东店");
		assertEquals("2", SpfsUtil.getCityId());
		assertEquals("201", SpfsUtil.getMallId());
	}

	@Test
	public void locationOpenedAgainReturnsTheChosenCity() throws Exception {
		SpfsUtil.setCityName("广州");
		SpfsUtil.setCityId("3");
		// isFirstFlag false opens the screen as a reopening from the app rather than the first-run
		// city choice.
		Intent again = new Intent(RuntimeEnvironment.getApplication(), LocationActivity.class).putExtra("isFirstFlag", false);
		LocationActivity location = Robolectric.buildActivity(LocationActivity.class, again).setup().get();
		final GridView hot = (GridView) location.findViewById(R.id.gw_location_hotcity);
		// More than 2 laid-out children are needed, since the third cell is read below.
		waitFor("hot cities", () -> hot.getAdapter() != null && hot.getChildCount() > 2);
		assertEquals("广州", text(hot.getChildAt(2), R.id.mallcity_area_btn));
		// The third hot-city cell is clicked with position 2 and id 2.
		hot.performItemClick(hot.getChildAt(2), 2, 2);
		// The screen finishes with RESULT_OK and the city's name and id, starting no activity.
		assertTrue(location.isFinishing());
		assertNull(shadowOf(location).getNextStartedActivity());
		assertEquals(Activity.RESULT_OK, shadowOf(location).getResultCode());
		assertEquals("广州", shadowOf(location).getResultIntent().getStringExtra("cityName"));
		assertEquals("3", shadowOf(location).getResultIntent().getStringExtra("cityId"));
	}

	@Test
	public void homeCategoriesOpenTheDiscountTabAndTheCategorySearchFindsTheMallsEvents() throws Exception {
		MainActivity main = startMain("1", "北京");
		chooseMall(main, null, "北京国际商城");
		GridView grid = (GridView) main.findViewById(R.id.gv_main_button);
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		// The first cell of the home grid switches to the discount tab and sets its category
		// label.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainActivity.TABID_DISCOUNT, tabs.getCurrentTabTag());
		Fragment discount = main.getSupportFragmentManager().findFragmentByTag(MainActivity.TABID_DISCOUNT);
		// The discount fragment's view is read by tag, because the tabs share view ids.
		assertEquals("餐饮美食", text(discount.getView(), R.id.tview_category));
		tabs.setCurrentTabByTag(MainActivity.TABID_HOME);
		shadowOf(Looper.getMainLooper()).idle();
		// the last cell opens the activities tab and sets no category
		grid.performItemClick(grid.getChildAt(7), 7, 7);
		assertEquals(MainActivity.TABID_JIKE, tabs.getCurrentTabTag());
		assertEquals("", SpfsUtil.getCategoryId());

		// the category search screen, from the intent the home grid builds for it
		ActivityTodaySearch search = search(8, "餐饮美食");
		final ListView list = ((PullToRefreshListView) search.findViewById(R.id.lv_today_content)).getRefreshableView();
		// More than one row because the list holds a header before the events; the loading view
		// must also be gone.
		waitFor("events of the category", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1
				&& search.findViewById(R.id.loading_view).getVisibility() == View.GONE);
		assertEquals("餐饮美食", text(search, R.id.btn_title_other));
		assertEquals(View.VISIBLE, search.findViewById(R.id.btn_title_back).getVisibility());
		List<String> titles = new ArrayList<String>();
		// Only visible children that have a title view are read, which skips the header.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.tv_quan_name);
			if (t != null) {
				titles.add(t.getText().toString());
			}
		}
		assertEquals("[周末美食节]", titles.toString());
		// Position 1 is the first event after the header, event 2001.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent next = shadowOf(search).getNextStartedActivity();
		assertEquals(Act_Event_Detail.class.getName(), next.getComponent().getClassName());
		assertEquals("2001", next.getStringExtra("id"));
		search.findViewById(R.id.btn_title_back).performClick();
		assertTrue(search.isFinishing());

		// a category the mall has nothing in: the fault view instead of the list
		SpfsUtil.setMallId("201");
		ActivityTodaySearch none = search(8, "餐饮美食");
		waitFor("fault view", () -> none.findViewById(R.id.ll_fault).getVisibility() == View.VISIBLE);
	}

	@Test
	public void mallPageCarouselStopsWhenThePageCloses() throws Exception {
		ActivityController<Act_Store_Detail> page = Robolectric.buildActivity(Act_Store_Detail.class,
				ActionIntent.getIntent(RuntimeEnvironment.getApplication(), "mall", "107")).setup();
		final ViewPager focus = (ViewPager) page.get().findViewById(R.id.ad_viewPager);
		// The adapter appears once the mall's data has come back.
		waitFor("mall info", () -> focus.getAdapter() != null);
		page.pause().stop().destroy();
		// Seven seconds after the page is destroyed the pager is still on page 0, so the carousel
		// timer no longer turns it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertEquals(0, focus.getCurrentItem());
	}

	@Test
	public void mallPageShowsTheMallAndOpensItsLists() throws Exception {
		Intent open = ActionIntent.getIntent(RuntimeEnvironment.getApplication(), "mall", "107");
		Act_Store_Detail mall = Robolectric.buildActivity(Act_Store_Detail.class, open).setup().get();
		final ViewPager focus = (ViewPager) mall.findViewById(R.id.ad_viewPager);
		waitFor("mall info", () -> focus.getAdapter() != null);
		assertEquals("北京国际商城", text(mall, R.id.tv_title));
		assertTrue(text(mall, R.id.tv_storedetail_salestips), text(mall, R.id.tv_storedetail_salestips).contains("限时抢购"));
		assertEquals(5, focus.getAdapter().getCount());
		// the carousel turns through every ad every 3 seconds
		List<Integer> shown = new ArrayList<Integer>();
		// Worked example: 5 ads starting at page 0; after each 3-second step the pager shows 1, 2,
		// 3, 4 and then wraps to 0.
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			shown.add(focus.getCurrentItem());
		}
		assertEquals("[1, 2, 3, 4, 0]", shown.toString());

		// Each row holds the entry's view id, the activity it must open and, for list screens, the
		// ending its type extra must have.
		Object[][] buttons = { { R.id.ll_storedetail_floor, Act_Store_Floor.class, null },
				{ R.id.ll_storedetail_brand, Act_Store_Brand.class, null },
				{ R.id.ll_storedetail_discount, Act_Store_List.class, "mall/recommend.json?" },
				{ R.id.ll_storedetail_food, Act_Store_List.class, "event/search.json?cateid=8&" } };
		for (Object[] b : buttons) {
			mall.findViewById((Integer) b[0]).performClick();
			Intent next = shadowOf(mall).getNextStartedActivity();
			assertEquals(((Class<?>) b[1]).getName(), next.getComponent().getClassName());
			assertEquals("107", next.getStringExtra("mallid"));
			if (b[2] != null) {
				assertTrue(next.getStringExtra("type"), next.getStringExtra("type").endsWith((String) b[2]));
				// the list it opens is answered for this mall
				String body = get(next.getStringExtra("type") + "mallid=107&page=1");
				assertTrue(body, body.contains("\"status\":true"));
			}
		}
		// the flash-sale and member entries open nothing
		mall.findViewById(R.id.ll_storedetail_flashsale).performClick();
		mall.findViewById(R.id.ll_storedetail_member).performClick();
		assertNull(shadowOf(mall).getNextStartedActivity());
	}

	@Test
	public void aboutPagesShowTheMallTheCompanyAndTheTerms() throws Exception {
		MainActivity main = startMain("1", "北京");
		// The about page below shows the mall chosen here, mall 102.
		chooseMall(main, null, "北京丰台店");
		main.findViewById(R.id.btn_maintitle_right).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(Act_AboutMe.class.getName(), open.getComponent().getClassName());
		Act_AboutMe about = Robolectric.buildActivity(Act_AboutMe.class, open).setup().get();
		waitFor("about text", () -> text(about, R.id.tv_aboutus).length() > 0);
		assertTrue(text(about, R.id.tv_aboutus).startsWith("北京丰台店\n地址：北京市丰台区丰台北路18号"));
		MapView map = (MapView) about.findViewById(R.id.mMapView);
		assertEquals(View.VISIBLE, map.getVisibility());
		// One marker, with the camera on the mall's coordinates within 1e-6 degrees.
		assertEquals(1, map.getMap().getAddedMarkers().size());
		assertEquals(39.8636, map.getMap().getCameraTarget().latitude, 1e-6);
		assertEquals(116.2871, map.getMap().getCameraTarget().longitude, 1e-6);

		// The disclaimer link opens WebViewActivity; the page it loads is fetched directly to
		// check its heading.
		about.findViewById(R.id.v_mianze).performClick();
		Intent web = shadowOf(about).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
		assertEquals("免责声明", text(page, R.id.tv_title));
		String url = shadowOf((WebView) page.findViewById(R.id.mWebView)).getLastLoadedUrl();
		assertTrue(url, url.endsWith("/disclaimers.html"));
		assertTrue(get(url).contains("<h3>免责声明</h3>"));

		// the company's page from the settings, its service terms from the registration form
		Act_Setting settings = Robolectric.buildActivity(Act_Setting.class).setup().get();
		// The settings' about entry opens Act_AboutMlc with the company text.
		settings.findViewById(R.id.item_about_us).performClick();
		Act_AboutMlc company = Robolectric.buildActivity(Act_AboutMlc.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		waitFor("company", () -> text(company, R.id.tv_aboutus).length() > 0);
		assertTrue(text(company, R.id.tv_aboutus).startsWith("星光购物中心是一家全国连锁"));
		Act_Reg reg = Robolectric.buildActivity(Act_Reg.class).setup().get();
		// The registration form's terms link opens Act_AboutService.
		reg.findViewById(R.id.tv_condiction).performClick();
		Act_AboutService terms = Robolectric.buildActivity(Act_AboutService.class,
				shadowOf(reg).getNextStartedActivity()).setup().get();
		assertEquals("服务条款", text(terms, R.id.tv_title));
		waitFor("terms", () -> text(terms, R.id.tv_aboutus).length() > 0);
		assertTrue(text(terms, R.id.tv_aboutus).startsWith("服务条款：一、"));
	}

	@Test
	public void termsPageLoadsEachOfItsThreePages() throws Exception {
		// Each row gives the type extra, the expected title and the ending of the loaded URL.
		String[][] pages = { { "0", "免责声明", "/disclaimers.html" }, { "1", "用户使用协议", "/v1/metadata/tos.html" },
				{ "2", "秒杀秘籍", "/v1/metadata/flashbuyhelp.html" } };
		for (String[] p : pages) {
			Intent open = new Intent(RuntimeEnvironment.getApplication(), Act_Disclaim.class)
					.putExtra("type", Integer.parseInt(p[0]));
			Act_Disclaim page = Robolectric.buildActivity(Act_Disclaim.class, open).setup().get();
			assertEquals(p[1], text(page, R.id.tv_title));
			String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
			assertTrue(url, url.endsWith(p[2]));
			// A separate connection is opened only to read the Content-Type header.
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			assertTrue(c.getContentType(), c.getContentType().startsWith("text/html"));
			assertTrue(get(url).contains("<h3>" + p[1] + "</h3>"));
		}
	}

	@Test
	public void flashSaleListsTheSlotsOfTheDayAndOpensItsItemsAndHelp() throws Exception {
		Act_Fash_Sale sale = flashSale("107");
		final ListView list = (ListView) sale.findViewById(R.id.lv_common_list);
		// 7 rows: 3 slot headings and the 4 coupons under them.
		waitFor("today's slots", () -> list.getAdapter().getCount() == 7);
		assertEquals("限时抢购", text(sale, R.id.tv_title));
		// three slots today: 1001 and 1003, then 1005, then 1009, each under its heading
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			FashSale item = (FashSale) list.getAdapter().getItem(i);
			ids.add(item.getId());
			// Heading rows have a null id and are disabled, so only coupons can be clicked.
			assertEquals(item.getId() != null, list.getAdapter().isEnabled(i));
		}
		assertEquals("[null, 1001, 1003, null, 1005, null, 1009]", ids.toString());
		// Idling lays out the list before child 1 is read.
		shadowOf(Looper.getMainLooper()).idle();
		View product = list.getChildAt(1);
		assertEquals("星巴克 满100减20", text(product, R.id.tv_quan_name));
		assertEquals("每人限1份", text(product, R.id.tv_location));
		assertEquals("100", text(product, R.id.tv_price));
		// the countdown shows the time left until the slot starts or ends
		String left = text(product, R.id.tv_time);
		// The countdown is HH:MM:SS or the ended label; its value depends on the time of day, so
		// only the form is checked.
		assertTrue(left, left.matches("\\d\\d:\\d\\d:\\d\\d|已结束"));

		// Position 1 is the first coupon, 1001, after the first heading.
		list.performItemClick(product, 1, 1);
		Intent detail = shadowOf(sale).getNextStartedActivity();
		assertEquals(Act_Coupon_Detail.class.getName(), detail.getComponent().getClassName());
		assertEquals("1001", detail.getStringExtra("id"));

		sale.findViewById(R.id.tv_tomorrow).performClick();
		// Tomorrow's list has 3 rows, the first a heading titled with the start time.
		waitFor("tomorrow's slot", () -> list.getAdapter().getCount() == 3);
		assertEquals("明日10:00开抢", ((FashSale) list.getAdapter().getItem(0)).getTitle());

		// The title bar's help button opens Act_Disclaim on its third page.
		sale.findViewById(R.id.btn_title_other).performClick();
		Intent help = shadowOf(sale).getNextStartedActivity();
		assertEquals(Act_Disclaim.class.getName(), help.getComponent().getClassName());
		Act_Disclaim page = Robolectric.buildActivity(Act_Disclaim.class, help).setup().get();
		assertEquals("秒杀秘籍", text(page, R.id.tv_title));

		// a mall without flash sales: the empty view
		Act_Fash_Sale none = flashSale("102");
		// Mall 102 has no flash sales; after loading, the list is empty and the empty view shows.
		waitFor("empty", () -> none.findViewById(R.id.loading_view).getVisibility() == View.GONE);
		assertEquals(0, ((ListView) none.findViewById(R.id.lv_common_list)).getAdapter().getCount());
		assertEquals(View.VISIBLE, none.findViewById(R.id.empty_view).getVisibility());
	}

	@Test
	public void cityScreenIgnoresTheCityButtonBeforeTheLookupAndAFixWithoutACity() throws Exception {
		// no fix: the located-city button has no city id yet
		Intent first = new Intent(RuntimeEnvironment.getApplication(), LocationActivity.class).putExtra("isFirstFlag", true);
		// isFirstFlag true opens the first-run city choice.
		LocationActivity location = Robolectric.buildActivity(LocationActivity.class, first).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Clicked before any lookup, the button has no city id and must do nothing.
		location.findViewById(R.id.tv_location_city).performClick();
		// A location with only a provider carries no city, so it must neither finish nor start
		// anything.
		location.onLocationChanged(new AMapLocation("network"));
		assertFalse(location.isFinishing());
		assertNull(shadowOf(location).getNextStartedActivity());
	}

	@Test
	public void aNewMainPageFinishesAndLetsGoOfTheOldOne() throws Exception {
		MainActivity old = startMain("1", "北京");
		MainActivity current = startMain("1", "北京");
		assertTrue(old.isFinishing());
		// mActivityList is a static field, so it is read through reflection with a null instance.
		Field list = MainActivity.class.getDeclaredField("mActivityList");
		list.setAccessible(true);
		// Only the newest MainActivity is kept; the older one is finishing and gone from the list.
		assertEquals(Collections.singletonList(current), list.get(null));
	}

	@Test
	public void pickerReportsTheDefaultCityWithItsMall() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		List<BeanRespCityMall> cities = new ArrayList<BeanRespCityMall>();
		// Each row gives the city code, name, default flag and mall id; the mall name is the city
		// name followed by a suffix.
		for (String[] c : new String[][] { { "010", "北京", "0", "101" }, { "021", "上海", "1", "201" } }) {
			BeanRespCityMall city = new BeanRespCityMall();
			city.setCityCode(c[0]);
			city.setCityName(c[1]);
			city.setIsDefault(c[2]);
			BeanRespMall mall = new BeanRespMall();
			mall.setId(c[3]);
			mall.setName(c[1] + "店");
			city.setList(new ArrayList<BeanRespMall>(Collections.singletonList(mall)));
			cities.add(city);
		}
		LocationView picker = new LocationView(a, cities);
		List<String> chosen = new ArrayList<String>();
		// The listener gets code, city name, mall id and mall name in that order, and they are
		// collected in that order.
		picker.setOnSelectListener((code, name, mallId, mallName) -> chosen.addAll(Arrays.asList(code, name, mallId, mallName)));
		ListView malls = (ListView) picker.findViewById(R.id.listView_mall);
		// The test expects mall row 0 to belong to Shanghai, the city flagged "1", even though it
		// comes second in the list.
		malls.getAdapter().getView(0, null, malls).performClick();
		assertEquals("[021, 上海, 201, 上海店]", chosen.toString());
	}

	@Test
	public void recommendedRowReusedForARefusedCouponAppliesForNothing() throws Exception {
		// The recommended-list adapter is passed as the factory for the shared check below.
		refusedRowReusedAppliesForNothing((a, rows) -> new RecommeAdatpter(a, rows));
	}

	/** A row bound to an open coupon (whose tap asks for a login), then reused for a refused one: its tap does nothing. */
	static void refusedRowReusedAppliesForNothing(java.util.function.BiFunction<Activity, List<BeanRespHomeRecomme>, android.widget.BaseAdapter> make) {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		BeanRespHomeRecomme open = new BeanRespHomeRecomme(), refused = new BeanRespHomeRecomme();
		// An isCoupon of 1 is an open coupon, 2 a refused one with a reason.
		open.setIsCoupon(1);
		refused.setIsCoupon(2);
		refused.setReason("已领完");
		android.widget.BaseAdapter adapter = make.apply(a, Arrays.asList(open, refused));
		View row = adapter.getView(0, null, new ListView(a));
		row.findViewById(R.id.ll_apply).performClick();
		assertEquals(Act_Login.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The same row view is passed as convertView, so the adapter rebinds it for the refused
		// coupon.
		adapter.getView(1, row, new ListView(a));
		row.findViewById(R.id.ll_apply).performClick();
		// After rebinding, the click must start nothing, so the open coupon's listener did not
		// survive the reuse.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void flashSaleRowDrawnAgainStopsItsEarlierCountdown() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		FashSale item = new FashSale();
		item.setId("1001");
		// The target time is 3600 seconds, one hour.
		item.setTargettime("3600");
		FashSaleListAdapter adapter = new FashSaleListAdapter(a, new ArrayList<FashSale>(Collections.singletonList(item)));
		// Two rows are built for the same item; the second drawing must stop the first row's
		// countdown.
		TextView first = (TextView) adapter.getView(0, null, new ListView(a)).findViewById(R.id.tv_time);
		TextView again = (TextView) adapter.getView(0, null, new ListView(a)).findViewById(R.id.tv_time);
		// The first row is blanked so that any later tick of its countdown would show as text.
		first.setText("");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("", first.getText().toString());
		// Worked example: 3600 s less about 3 s gives 3597 s, 00:59:57; comparing the prefix
		// 00:59:5 leaves room for a second either way.
		assertTrue(again.getText().toString(), again.getText().toString().startsWith("00:59:5"));
	}

	// ------------------------------------------------------------------ helpers

	/** MainActivity as LocationActivity starts it once a city was chosen there. */
	private static MainActivity startMain(String cityId, String cityName) {
		// The city is saved in SpfsUtil as well as passed in the intent, matching what
		// LocationActivity leaves behind.
		SpfsUtil.setCityName(cityName);
		SpfsUtil.setCityId(cityId);
		Intent data = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		data.putExtra("cityName", cityName);
		data.putExtra("cityId", cityId);
		return Robolectric.buildActivity(MainActivity.class, data).setup().get();
	}

	/** Opens the home tab's picker (unless open), taps the city (when given) and then the mall. */
	private static void chooseMall(MainActivity main, String city, String mall) throws Exception {
		// The location row is clicked only when no picker is shown, since a prompt confirmation
		// may already have opened it.
		if (shownPicker() == null) {
			main.findViewById(R.id.location_layout).performClick();
		}
		LocationView picker = waitForPicker();
		if (city != null) {
			ListView cities = (ListView) picker.findViewById(R.id.listView_area);
			// Tapping a city reloads the mall list, so the looper is idled before the mall is
			// looked up.
			child(cities, city).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		child((ListView) picker.findViewById(R.id.listView_mall), mall).performClick();
		// Idling lets the choice reach the tabs and close the picker before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The showing "switch to the located city?" dialog, or null. */
	static Dialog switchDialog() {
		// Dialogs without the message view, such as other alerts, are skipped, and so are dialogs
		// no longer showing.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(R.id.tview_message) != null) {
				return d;
			}
		}
		return null;
	}

	/**
	 * Only laid-out children are searched, and each is cast to TextView; a missing label fails the
	 * test with the label.
	 */
	private static View child(ListView list, String label) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (label.equals(((TextView) list.getChildAt(i)).getText().toString())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no " + label + " in the list");
	}

	private static LocationView waitForPicker() throws Exception {
		waitFor("city/mall picker", () -> shownPicker() != null);
		return shownPicker();
	}

	private static Object firstCity(LocationView picker) {
		// The first item of the city list, which callers compare with the city the picker should
		// open on.
		return ((ListView) picker.findViewById(R.id.listView_area)).getAdapter().getItem(0);
	}

	/** The city/mall pop-up when it is showing, else null. */
	private static LocationView shownPicker() {
		// The popup lives in its own window, so every window's root view is searched; a found
		// picker must also be shown.
		for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
			LocationView found = find(root);
			if (found != null && found.isShown()) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Depth-first search that returns the first LocationView found, or null.
	 */
	private static LocationView find(View v) {
		if (v instanceof LocationView) {
			return (LocationView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				LocationView f = find(((ViewGroup) v).getChildAt(i));
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** The home list's row with that title, or null. */
	private static View row(ListView list, String title) {
		// Only visible children are searched; rows without a title view, such as headers, are
		// skipped.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.tv_quan_name);
			if (t != null && title.equals(t.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static ActivityTodaySearch search(int cateId, String cateName) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityTodaySearch.class);
		intent.putExtra("cateName", cateName);
		intent.putExtra("cateId", cateId);
		return Robolectric.buildActivity(ActivityTodaySearch.class, intent).setup().get();
	}

	private static Act_Fash_Sale flashSale(String mallId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Act_Fash_Sale.class);
		// The type extra is the base of the flash-sale request, to which the screen adds its
		// query.
		intent.putExtra("type", "https://app.mall-service.example:8080/api//flashsale/search.json?");
		intent.putExtra("name", "限时抢购");
		intent.putExtra("mallid", mallId);
		return Robolectric.buildActivity(Act_Fash_Sale.class, intent).setup().get();
	}

	/** A mobile registered with the stand-in (the form Act_Reg_Msg posts, with the SMS code sent), password 123456. */
	private static String freshMobile() throws Exception {
		// Worked example: 123456789 ms times 10 is 1234567890, plus a counter of 1 gives
		// 1234567891, modulo 100000000 leaves 34567891, so the mobile is 13634567891.
		String mobile = "136" + String.format("%08d", (System.currentTimeMillis() * 10 + SEQ.incrementAndGet()) % 100000000L);
		// The code is requested first, so smsCode can return the code sent for this number.
		assertTrue(post("getRegisterVerificationCode", new JSONObject().put("mobilePhone", mobile)).contains("\"result\":\"1\""));
		JSONObject form = new JSONObject().put("mobilePhone", mobile).put("verificationCode", smsCode(mobile))
				.put("password", EncodeUtils.getMD5("123456", "UTF-8")).put("mallid", "107")
				.put("username", "首页" + mobile.substring(7));
		assertTrue(post("userRegister", form).contains("\"result\":\"1\""));
		return mobile;
	}

	private static void logIn(Act_Login login, String mobile) throws Exception {
		((EditText) login.findViewById(R.id.et_username)).setText(mobile);
		((EditText) login.findViewById(R.id.et_pwd)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		// Act_Login finishes once the login succeeds; a saved user id then confirms the session.
		waitFor("login", login::isFinishing);
		assertFalse(SpfsUtil.getUserId().isEmpty());
	}

	private static String text(Activity a, int id) {
		return text(a.findViewById(id));
	}

	private static String text(View parent, int id) {
		return text(parent.findViewById(id));
	}

	private static String text(View v) {
		// Casts to TextView, so it fails on a view without text.
		return ((TextView) v).getText().toString();
	}

	private static String post(String path, JSONObject body) throws Exception {
		// Posts the JSON to the member API path; getInputStream throws for an error status, which
		// fails the calling test.
		HttpURLConnection c = (HttpURLConnection) new URL("https://app.mall-service.example:8080/mallapi/" + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String get(String url) throws Exception {
		// Reads a whole page as UTF-8 text, used for list answers and the web pages.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
