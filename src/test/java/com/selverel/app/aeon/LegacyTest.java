/*
 * Drives the older fragments through Robolectric. host() writes the city and mall into SpfsUtil,
 * adds the fragment to a bare FragmentActivity and idles the main looper. Each test then waits for
 * the server's replies, clicks rows or buttons, and checks the next started Intent with
 * assertStarted. freshDevice gives the telephony shadow a unique device id, because the server
 * keeps messages and the chosen mall per device. queued lists requests still held by the shared
 * Volley queue without cancelling them, and failNext is called before the action whose request is
 * meant to fail. Adapter tests build row views directly with getView. The last tests cover Params
 * and SsidParams JSON round trips, the portal's status and log-out pages, LogUtil, PathImpl and
 * BaseFragmentActivity.
 */
package com.selverel.app.aeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selverel.app.aeon.adapter.BlockAdapter;
import com.selverel.app.aeon.adapter.CouponListAdatpter;
import com.selverel.app.aeon.adapter.DiscountEventListAdatpter;
import com.selverel.app.aeon.adapter.MallAdapter;
import com.selverel.app.aeon.adapter.MallStaggeredAdapter;
import com.selverel.app.aeon.adapter.NewAreaAdapter;
import com.selverel.app.aeon.adapter.TodayListAdatpter;
import com.selverel.app.aeon.adapter.YqAdapter;
import com.selverel.app.aeon.app.HuibaoApplication;
import com.selverel.app.aeon.constants.SsidParams;
import com.selverel.app.aeon.detail.activity.Act_AboutMe;
import com.selverel.app.aeon.detail.activity.Act_Coupon_Detail;
import com.selverel.app.aeon.detail.activity.Act_Event_Detail;
import com.selverel.app.aeon.detail.activity.Act_Store_Detail;
import com.selverel.app.aeon.fragment.HomeFragment;
import com.selverel.app.aeon.fragment.ShopFragment;
import com.selverel.app.aeon.fragment.TodayFragment;
import com.selverel.app.aeon.fragment.UserFragment;
import com.selverel.app.aeon.model.AdvertiseData;
import com.selverel.app.aeon.model.ShopData;
import com.selverel.app.aeon.net.json.CouponListData;
import com.selverel.app.aeon.net.json.CouponListResult;
import com.selverel.app.aeon.net.json.NeighbourData;
import com.selverel.app.aeon.net.json.RegionData;
import com.selverel.app.aeon.net.json.ShopListData;
import com.selverel.app.aeon.net.json.ShopListResult;
import com.selverel.app.aeon.setting.Act_Setting;
import com.selverel.app.aeon.setting.Act_Setting_PushMsg;
import com.selverel.app.aeon.ui.activity.Act_Luck_Activities;
import com.selverel.app.aeon.ui.activity.Act_Order_Collection;
import com.selverel.app.aeon.ui.activity.Act_Shop_Collection;
import com.selverel.app.aeon.ui.activity.Act_jike;
import com.selverel.app.aeon.ui.activity.ActivityTodaySearch;
import com.selverel.app.aeon.ui.view.STGVImageView;
import com.selverel.app.aeon.util.LogUtil;
import com.selverel.app.aeon.util.Params;
import com.selverel.app.aeon.util.SpfsUtil;
import com.selverel.app.aeon.view.LocationView;
import com.selverel.core.base.BaseFragmentActivity;
import com.selverel.core.path.PathImpl;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The legacy fragment/ screens, each hosted in a plain FragmentActivity as Android would host it, the adapters
 * no tab uses, and the Wi-Fi portal parameters with the small utilities, against the stand-in server.
 */
public class LegacyTest extends AppTest {

	// ------------------------------------------------------------------ fragment/ screens

	@Test
	public void homeFragmentShowsTheMallsPortalOpensItsLinksAndSwitchesTheMall() throws Exception {
		// The device id is kept so that the end of the test can ask the server for the default
		// mall saved for this device only.
		String device = freshDevice("home");
		FragmentActivity host = host(new HomeFragment(), "1", "北京", "107");
		ViewPager ads = (ViewPager) host.findViewById(R.id.ad_viewPager);
		ListView list = (ListView) host.findViewById(R.id.lv_main_list);
		// The ad pager and the list both get their adapters only after the portal reply arrives,
		// so the wait covers both.
		waitFor("portal", () -> ads.getAdapter() != null && list.getAdapter() != null);
		assertEquals(5, ads.getAdapter().getCount());
		List<String> titles = titles(list.getAdapter());
		assertTrue(titles.contains("周末美食节"));
		assertEquals("北京", text(host.findViewById(R.id.tview_location)));

		// a recommended row opens the coupon page with its id
		int row = titles.indexOf("星巴克 满100减20");
		// performItemClick needs a row view, so getView(row, null, list) builds a fresh one, and
		// row is passed as both position and id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		assertStarted(host, Act_Coupon_Detail.class, "id", "1001");
		// the category buttons open the category search, the last one the events
		GridView buttons = (GridView) host.findViewById(R.id.gv_main_button);
		assertEquals(8, buttons.getAdapter().getCount());
		// Position 0 opens the category search with its name and a numeric cateId of 8. Position
		// 7, the last of the eight buttons, opens Act_jike instead.
		buttons.performItemClick(buttons.getAdapter().getView(0, null, buttons), 0, 0);
		Intent search = assertStarted(host, ActivityTodaySearch.class, "cateName", "餐饮美食");
		assertEquals(8, search.getIntExtra("cateId", 0));
		buttons.performItemClick(buttons.getAdapter().getView(7, null, buttons), 7, 7);
		assertStarted(host, Act_jike.class, null, null);
		// hot malls: the first opens its mall page, the others the mall's about page, each filled; "关于" the chosen mall's
		GridView hot = (GridView) host.findViewById(R.id.gv_main_areabtn);
		// The hot-mall grid's first entry opens the mall page for mall 107. An Act_Store_Detail is
		// then built from that very Intent to check that it loads its title from the server.
		hot.performItemClick(hot.getAdapter().getView(0, null, hot), 0, 0);
		Act_Store_Detail mall = Robolectric.buildActivity(Act_Store_Detail.class,
				assertStarted(host, Act_Store_Detail.class, "mallid", "107")).setup().get();
		waitFor("mall page", () -> "北京国际商城".equals(text(mall.findViewById(R.id.tv_title))));
		// Positions 1 to 4 each open Act_AboutMe with the ad's infoid as mall_id. The page's text
		// must start with the ad title, then a newline and the address label.
		for (int i = 1; i < 5; i++) {
			String name = ((AdvertiseData) hot.getAdapter().getItem(i)).getTitle();
			hot.performItemClick(hot.getAdapter().getView(i, null, hot), i, i);
			Act_AboutMe about = Robolectric.buildActivity(Act_AboutMe.class, assertStarted(host, Act_AboutMe.class, "mall_id",
					((AdvertiseData) hot.getAdapter().getItem(i)).getInfoid())).setup().get();
			waitFor(name, () -> text(about.findViewById(R.id.tv_aboutus)).startsWith(name + "\n地址："));
		}
		// The title's right button opens the about page of the current mall, 107.
		host.findViewById(R.id.btn_maintitle_right).performClick();
		assertStarted(host, Act_AboutMe.class, "mall_id", "107");

		// the city/mall picker (searchMallByCity): choosing 上海浦东店 saves it, tells the server and reloads the portal
		host.findViewById(R.id.location_layout).performClick();
		// The picker is a PopupWindow, so it is reached through the application shadow's latest
		// popup.
		waitFor("picker", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		LocationView picker = (LocationView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView();
		// Choosing the city fills the mall list. Choosing the mall then saves mall 201 and city 2
		// in SpfsUtil, changes the location text and reloads the portal.
		click((ListView) picker.findViewById(R.id.listView_area), "上海");
		click((ListView) picker.findViewById(R.id.listView_mall), "上海浦东店");
		assertEquals("201", SpfsUtil.getMallId());
		assertEquals("2", SpfsUtil.getCityId());
		assertEquals("上海", text(host.findViewById(R.id.tview_location)));
		waitFor("the new mall's portal", () -> titles(list.getAdapter()).contains("浦东店会员日"));
		// The searchMallByCity reply for this device carries a msg string that holds a JSON array.
		// The cityName of its first entry shows which default mall the app reported. The report
		// arrives asynchronously, hence waitFor.
		waitFor("default mall saved", () -> new JSONArray(new JSONObject(post("searchMallByCity",
				new JSONObject().put("deviceId", device).put("area", ""))).getString("msg")).getJSONObject(0)
				.getString("cityName").equals("上海"));
	}

	@Test
	public void todayFragmentListsTheMallsEventsByCategoryAndOpensOne() throws Exception {
		FragmentActivity host = host(TodayFragment.newInstance(null, null), "1", "北京", "107");
		PullToRefreshListView ptr = (PullToRefreshListView) host.findViewById(R.id.lv_today_content);
		ListView list = ptr.getRefreshableView();
		// The adapter count includes the pull-to-refresh header and footer views, so these are
		// subtracted before requiring at least seven events.
		waitFor("events", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= 7);
		assertEquals(View.GONE, host.findViewById(R.id.btn_title_back).getVisibility());
		assertEquals(View.GONE, host.findViewById(R.id.loading_view).getVisibility());
		// seven date tabs, today ("今日") checked in the middle
		RadioGroup days = (RadioGroup) host.findViewById(R.id.rg_nav_content);
		assertEquals(7, days.getChildCount());
		// Each button's id equals its child index: the checked id 3 is the fourth of seven
		// buttons, the middle one, and getChildAt uses it directly.
		assertEquals("今日", text(days.getChildAt(days.getCheckedRadioButtonId())));
		assertEquals(3, days.getCheckedRadioButtonId());
		// another day reloads the list (the arrows hide at the ends)
		days.check(6);
		assertEquals(View.VISIBLE, host.findViewById(R.id.loading_view).getVisibility());
		assertEquals(View.INVISIBLE, host.findViewById(R.id.iv_nav_right).getVisibility());
		// The reload is done when no event/search request remains queued and the loading view is
		// GONE again.
		waitFor("reloaded", () -> queued("event/search.json").isEmpty()
				&& host.findViewById(R.id.loading_view).getVisibility() == View.GONE);

		// the category pop-up: 餐饮美食 leaves only the food event
		TextView category = (TextView) host.findViewById(R.id.btn_title_other);
		assertEquals("全部分类", text(category));
		category.performClick();
		// The category pop-up is the latest PopupWindow; its categories are in the view with id
		// listView.
		ListView cats = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listView);
		click(cats, "餐饮美食");
		assertEquals("餐饮美食", text(category));
		// The ListView wraps the rows adapter in a HeaderViewListAdapter because of the header and
		// footer views, so the TodayListAdatpter is unwrapped to count only events.
		TodayListAdatpter rows = (TodayListAdatpter) ((android.widget.HeaderViewListAdapter) list.getAdapter())
				.getWrappedAdapter();
		waitFor("food events", () -> rows.getCount() == 1);
		assertEquals("周末美食节", rows.getItem(0).get(TodayListAdatpter.KEY_TITLE));
		assertEquals("周末美食节", text(rows.getView(0, null, list).findViewById(R.id.tv_quan_name)));
		// The first event row comes after the header views, so its list position equals the header
		// count.
		int pos = list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		assertStarted(host, Act_Event_Detail.class, "id", "2001");
	}

	@Test
	public void homeFragmentPickerShowsTheAcceptedCitysMallsAndItsAdsStopWithItsView() throws Exception {
		freshDevice("home-city");
		HomeFragment home = new HomeFragment();
		FragmentActivity host = host(home, "1", "北京", "107");
		ViewPager ads = (ViewPager) host.findViewById(R.id.ad_viewPager);
		waitFor("portal", () -> ads.getAdapter() != null);
		View location = host.findViewById(R.id.location_layout);
		location.performClick();
		waitFor("picker", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		// The picker first opens on the saved city. The next click on the location closes it
		// again.
		assertEquals("北京", firstCity());
		location.performClick();
		// the located city accepted while the picker is closed: it opens on that city
		home.changeCity("上海");
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tview_ok).performClick();
		waitFor("上海's picker", () -> picker().isShowing() && "上海".equals(firstCity()));
		// accepted while it is open: it closes, and opens again on that city
		home.changeCity("广州");
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tview_ok).performClick();
		waitFor("picker closed", () -> !picker().isShowing());
		location.performClick();
		assertEquals("广州", firstCity());
		// with no mall saved it stays open, on the city accepted
		SpfsUtil.setMallId("");
		home.changeCity("天津");
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tview_ok).performClick();
		waitFor("天津's picker", () -> picker().isShowing() && "天津".equals(firstCity()));

		// once the view is gone, the ads no longer turn
		int shown = ads.getCurrentItem();
		host.getSupportFragmentManager().beginTransaction().remove(home).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertEquals(shown, ads.getCurrentItem());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void todayFragmentAsksEachDayFromItsFirstPageKeepsSevenDaysAndCanBeLeft() throws Exception {
		TodayFragment today = TodayFragment.newInstance(null, null);
		FragmentActivity host = host(today, "1", "北京", "107");
		PullToRefreshListView ptr = (PullToRefreshListView) host.findViewById(R.id.lv_today_content);
		waitFor("events", () -> host.findViewById(R.id.loading_view).getVisibility() == View.GONE);
		// the next page, then another day: that day's date is sent, from its first page
		ptr.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		ptr.setRefreshing(false);
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener<ListView>) f.get(ptr)).onRefresh(ptr);
		waitFor("next page", () -> queued("event/search.json").isEmpty());
		((RadioGroup) host.findViewById(R.id.rg_nav_content)).getChildAt(6).performClick();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 3);
		List<String> urls = queued("event/search.json");
		// Exactly one request for the new day is expected to be queued.
		assertEquals(1, urls.size());
		String url = urls.get(0);
		assertTrue(url, url.contains("&date=" + new SimpleDateFormat("yyyy-MM-dd").format(day.getTime())));
		assertTrue(url, url.endsWith("&page=1"));
		waitFor("that day", () -> queued("event/search.json").isEmpty());

		// the view built again (back from the back stack) has the seven days
		host.getSupportFragmentManager().beginTransaction().detach(today).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		host.getSupportFragmentManager().beginTransaction().attach(today).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		assertEquals(7, ((RadioGroup) host.findViewById(R.id.rg_nav_content)).getChildCount());
		// Rebuilding the view reloads the list, so the test waits for that request before setting
		// up the failure.
		waitFor("reloaded", () -> queued("event/search.json").isEmpty());

		// left before a lost request answers: the error is still shown
		failNext("event/search.json");
		((RadioGroup) host.findViewById(R.id.rg_nav_content)).getChildAt(5).performClick();
		// The fragment is removed before the failed reply is handled, yet the error toast must
		// still appear.
		host.getSupportFragmentManager().beginTransaction().remove(today).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		waitFor("error toast", () -> ShadowToast.showedToast("网络错误，请稍后重试"));
	}

	@Test
	public void shopFragmentSaysSoWhenTheMallListIsLost() throws Exception {
		// The failure is arranged before the fragment is hosted, so the first mall-list request is
		// the one that fails. The loading view must be hidden afterwards.
		failNext("mall/malllist.json");
		FragmentActivity host = host(new ShopFragment(), "1", "北京", "107");
		waitFor("error toast", () -> ShadowToast.showedToast("获取数据失败，请检查网络连接"));
		assertEquals(View.GONE, host.findViewById(R.id.loading_view).getVisibility());
	}

	@Test
	public void userFragmentLeftBeforeTheMessageCheckFailsShowsTheError() throws Exception {
		freshDevice("user-left");
		UserFragment user = new UserFragment();
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		failNext("searchNewMsg");
		// The fragment is added and removed with no looper idle in between, so the failing
		// searchNewMsg reply arrives after the view is gone.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, user).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		host.getSupportFragmentManager().beginTransaction().remove(user).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		waitFor("error toast", () -> ShadowToast.showedToast("网络错误，请稍后重试"));
	}

	@Test
	public void shopFragmentShowsTheCitysMallsAsAPictureWall() throws Exception {
		FragmentActivity host = host(new ShopFragment(), "1", "北京", "107");
		// The picture wall is the refreshable GridView inside PullToRefreshGridView.
		GridView wall = ((PullToRefreshGridView) host.findViewById(R.id.ptrstgv)).getRefreshableView();
		waitFor("malls", () -> wall.getAdapter() != null);
		assertEquals(View.GONE, host.findViewById(R.id.loading_view).getVisibility());
		assertEquals(2, wall.getAdapter().getCount());
		View first = wall.getAdapter().getView(0, null, wall);
		assertEquals("北京国际商城", text(first.findViewById(R.id.tv_info)));
		assertEquals("北京丰台店", text(wall.getAdapter().getView(1, null, wall).findViewById(R.id.tv_info)));
		// the first picture opens its mall page, the others the mall's about page
		first.findViewById(R.id.img_content).performClick();
		Intent mall = assertStarted(host, Act_Store_Detail.class, "mallid", "107");
		assertEquals("北京国际商城", mall.getStringExtra("title"));
		wall.getAdapter().getView(1, null, wall).findViewById(R.id.img_content).performClick();
		assertStarted(host, Act_AboutMe.class, "mall_id", "102");
	}

	@Test
	public void userFragmentShowsTheUserTheNewMessageMarkAndOpensItsEntries() throws Exception {
		freshDevice("user");
		// logged in as Act_Login stores it
		SpfsUtil.setUserId("1");
		SpfsUtil.setUserName("测试会员");
		SpfsUtil.setLogin(true);
		FragmentActivity host = host(new UserFragment(), "1", "北京", "107");
		assertEquals("测试会员", text(host.findViewById(R.id.tv_me_username)));
		assertEquals(View.VISIBLE, host.findViewById(R.id.tv_me_username).getVisibility());
		ListView entries = (ListView) host.findViewById(R.id.lv_me_accountlist);
		// a fresh device has unread messages (searchNewMsg): the message entry shows the mark
		waitFor("new message mark", () -> icon(entries.getAdapter().getView(3, null, entries)) == R.drawable.icon_sz_4_read);
		assertEquals(R.drawable.icon_sz_1, icon(entries.getAdapter().getView(0, null, entries)));

		String[] names = { "优惠收藏", "店铺收藏", "活动中心", "消息中心", "设置" };
		Class<?>[] opens = { Act_Order_Collection.class, Act_Shop_Collection.class, Act_Luck_Activities.class,
				Act_Setting_PushMsg.class, Act_Setting.class };
		// Each of the five entries is built fresh, its label checked against names, and then
		// clicked; names and opens are matched by index.
		for (int i = 0; i < names.length; i++) {
			View v = entries.getAdapter().getView(i, null, entries);
			assertEquals(names[i], text(v.findViewById(R.id.tv_item)));
			entries.performItemClick(v, i, i);
			assertStarted(host, opens[i], null, null);
		}
	}

	@Test
	public void legacyScreensShowTheServersRefusals() throws Exception {
		// no such mall: the portal is refused and the home page says so
		FragmentActivity home = host(new HomeFragment(), "1", "北京", "999");
		waitFor("portal refusal", () -> ShadowToast.showedToast("数据获取失败，请稍后重试"));
		assertNull(((ListView) home.findViewById(R.id.lv_main_list)).getAdapter());

		// a city without malls: the picture wall is refused
		FragmentActivity shops = host(new ShopFragment(), "4", "深圳", "");
		waitFor("mall list refusal", () -> ShadowToast.showedToast("获取数据失败，请检查网络连接"));
		assertEquals(View.GONE, shops.findViewById(R.id.loading_view).getVisibility());
		assertNull(((PullToRefreshGridView) shops.findViewById(R.id.ptrstgv)).getRefreshableView().getAdapter());

		// a category without events in the mall: the list gives way to the fault view
		FragmentActivity today = host(TodayFragment.newInstance(null, null), "2", "上海", "201");
		// The count also includes header and footer views, so a count above two is taken as events
		// having loaded.
		waitFor("events", () -> ((PullToRefreshListView) today.findViewById(R.id.lv_today_content)).getRefreshableView()
				.getAdapter().getCount() > 2);
		today.findViewById(R.id.btn_title_other).performClick();
		click((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listView), "餐饮美食");
		// The chosen category has no events in mall 201, so the list is hidden and ll_fault is
		// shown.
		waitFor("fault view", () -> today.findViewById(R.id.ll_fault).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, today.findViewById(R.id.lv_today_content).getVisibility());
	}

	// ------------------------------------------------------------------ adapters no tab uses

	@Test
	public void unusedAdaptersBindTheirItemsIntoTheirLayouts() throws Exception {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// A bare ListView serves only as the parent argument for getView; the built views are
		// never attached to it.
		ListView parent = new ListView(a);

		// BlockAdapter / NewAreaAdapter: names, the chosen one with the selected background, clicks reported
		List<NeighbourData> blocks = new ArrayList<NeighbourData>();
		List<RegionData> regions = new ArrayList<RegionData>();
		for (String name : new String[] { "朝阳区", "丰台区" }) {
			NeighbourData n = new NeighbourData();
			n.setName(name);
			blocks.add(n);
			RegionData r = new RegionData();
			r.setName(name);
			regions.add(r);
		}
		// clicked[0] and clicked[1] hold the positions reported by the two adapters' listeners; -1
		// means no click arrived.
		final int[] clicked = { -1, -1 };
		// BlockAdapter is given the selected and normal background resources. The loop checks
		// NewAreaAdapter against the same two drawables.
		BlockAdapter block = new BlockAdapter(a, blocks, R.drawable.choose_item_selected, R.drawable.choose_area_item_selector);
		block.setmOnItemClickListener((v, p) -> clicked[0] = p);
		block.setSelectedPosition(1);
		NewAreaAdapter area = new NewAreaAdapter(a, regions);
		area.setmOnItemClickListener((v, p) -> clicked[1] = p);
		area.setSelectedPosition(1);
		for (ListAdapter adapter : new ListAdapter[] { block, area }) {
			assertEquals(2, adapter.getCount());
			for (int i = 0; i < 2; i++) {
				TextView tv = (TextView) adapter.getView(i, null, parent);
				assertEquals(i == 0 ? "朝阳区" : "丰台区", text(tv));
				// The drawable shadow reports which resource the background was created from. Only
				// position 1, the selected row, must have choose_item_selected.
				assertEquals(i == 1 ? R.drawable.choose_item_selected : R.drawable.choose_area_item_selector,
						shadowOf(tv.getBackground()).getCreatedFromResId());
			}
			// Clicking the row view itself must reach the adapter's listener with position 1.
			adapter.getView(1, null, parent).performClick();
		}
		assertEquals(1, clicked[0]);
		assertEquals(1, clicked[1]);
		assertEquals(1, area.getSelectedPosition());

		// CouponListAdatpter: title, place and price of each map
		ArrayList<HashMap<String, String>> maps = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> m = new HashMap<String, String>();
		m.put("title", "星巴克 满100减20");
		m.put("area", "星巴克");
		m.put("current_price", "20");
		maps.add(m);
		View coupon = new CouponListAdatpter(a, maps).getView(0, null, parent);
		assertEquals("星巴克 满100减20", text(coupon.findViewById(R.id.listview_item_title)));
		assertEquals("星巴克", text(coupon.findViewById(R.id.listview_item_area)));
		// The adapter shows the current_price value "20" as "¥20".
		assertEquals("¥20", text(coupon.findViewById(R.id.listview_item_current_price)));

		// MallAdapter: the price block only when there is a price
		ArrayList<ShopData> shops = new ArrayList<ShopData>();
		// Two shops share their text, but one has price 99 and the other an empty price. The empty
		// one must leave price_layout INVISIBLE, not GONE.
		for (String price : new String[] { "99", "" }) {
			ShopData s = new ShopData();
			s.setSubtitle("优衣库 满300减50");
			s.setArea("二层");
			s.setDate("05-01 至 05-31");
			s.setTeam_price(price);
			shops.add(s);
		}
		MallAdapter mallAdapter = new MallAdapter(shops, a);
		View priced = mallAdapter.getView(0, null, parent);
		assertEquals("优衣库 满300减50", text(priced.findViewById(R.id.tv_quan_name)));
		assertEquals("二层", text(priced.findViewById(R.id.tv_location)));
		assertEquals("05-01 至 05-31", text(priced.findViewById(R.id.tv_time)));
		assertEquals("99", text(priced.findViewById(R.id.tv_price)));
		assertEquals(View.VISIBLE, priced.findViewById(R.id.price_layout).getVisibility());
		assertEquals(View.INVISIBLE, mallAdapter.getView(1, null, parent).findViewById(R.id.price_layout).getVisibility());

		// MallStaggeredAdapter: the title, and the picture's size for its height
		ArrayList<HashMap<String, String>> wall = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> cell = new HashMap<String, String>();
		cell.put("title", "北京国际商城");
		cell.put("width", "340");
		cell.put("height", "212");
		wall.add(cell);
		// The cell's "width" and "height" strings, 340 and 212, must end up as ints in the
		// STGVImageView's mWidth and mHeight.
		View stgv = new MallStaggeredAdapter(a, R.id.img_content, new String[] { "https://app.mall.example:8080/img/mall.png" },
				wall).getView(0, null, parent);
		assertEquals("北京国际商城", text(stgv.findViewById(R.id.tv_info)));
		STGVImageView picture = (STGVImageView) stgv.findViewById(R.id.img_content);
		assertEquals(340, picture.mWidth);
		assertEquals(212, picture.mHeight);

		// YqAdapter: the server's coupon list turned into the rows TodayListAdatpter binds; a refusal gives none
		CouponListResult coupons = JSON.parseObject(get("https://api.mall.example:8080/mallapi//coupon/search.json?mallid=201"),
				CouponListResult.class);
		ArrayList<HashMap<String, String>> rows = YqAdapter.toCouponListMap(coupons);
		assertEquals(coupons.getCouponlist().size(), rows.size());
		CouponListData c = coupons.getCouponlist().get(0);
		assertEquals(c.getName(), rows.get(0).get(YqAdapter.KEY_AREA));
		View row = new TodayListAdatpter(a, rows).getView(0, null, parent);
		assertEquals(c.getTitle(), text(row.findViewById(R.id.tv_quan_name)));
		assertEquals(c.getName(), text(row.findViewById(R.id.tv_location)));
		assertEquals(c.getId(), YqAdapter.toCouponListResult(rows).get(0).getId());
		// A refused reply, here for mall 999, converts to null rather than to an empty list.
		assertNull(YqAdapter.toCouponListMap(JSON.parseObject(
				get("https://api.mall.example:8080/mallapi//coupon/search.json?mallid=999"), CouponListResult.class)));
		// shop results: a coupon row shows its application count where others show the place
		ShopListResult shopResult = new ShopListResult();
		shopResult.setStatus(true);
		ShopListData sd = new ShopListData();
		sd.setSubtitle("周大福 黄金每克减20元");
		sd.setArea("一层");
		sd.setBuycount_str("3人已申请");
		shopResult.setInfolist(new ArrayList<ShopListData>(Arrays.asList(sd)));
		// With the kind "coupon", KEY_AREA holds the buycount text; with "shop" it holds the area.
		assertEquals("3人已申请", YqAdapter.toCouponListMap(shopResult, "coupon").get(0).get(YqAdapter.KEY_AREA));
		assertEquals("一层", YqAdapter.toCouponListMap(shopResult, "shop").get(0).get(YqAdapter.KEY_AREA));
	}

	@Test
	public void rowsWithoutAPrizeFlagOrReusedFromAPrizeShowTheirPrice() throws Exception {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ListView parent = new ListView(a);
		// A favorite_coupon row carries no prize flag, yet its current price must still show.
		HashMap<String, String> favourite = new HashMap<String, String>();
		favourite.put(YqAdapter.KEY_TYPE, "favorite_coupon");
		favourite.put(TodayListAdatpter.KEY_CURRENTPRICE, "88");
		View row = new TodayListAdatpter(a, new ArrayList<HashMap<String, String>>(Arrays.asList(favourite))).getView(0, null, parent);
		assertEquals("88", text(row.findViewById(R.id.tv_price)));
		AdvertiseData prize = new AdvertiseData(), sale = new AdvertiseData();
		prize.setIs_prize(1);
		sale.setTeam_price("99");
		DiscountEventListAdatpter events = new DiscountEventListAdatpter(a, new ArrayList<AdvertiseData>(Arrays.asList(prize, sale)));
		// The prize row's view is passed back as convertView for the sale row. Price and currency
		// views that the prize row may have hidden must be VISIBLE again.
		View reused = events.getView(1, events.getView(0, null, parent), parent);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.tv_price).getVisibility());
		assertEquals(View.VISIBLE, reused.findViewById(R.id.currency_type).getVisibility());
	}

	// ------------------------------------------------------------------ Wi-Fi portal parameters and utilities

	@Test
	public void ssidParamsRoundTripChooseTheSsidAndReachThePortal() throws Exception {
		Params params = new Params();
		assertEquals("[AEONMALL-FREE-WiFi]", params.getSsids());
		// getSSID wraps the name in double quotes, the form Android's WifiConfiguration uses for
		// SSIDs.
		assertEquals("\"AEONMALL-FREE-WiFi\"", params.getSSID());
		// The argument is the default returned when the stored value is not a number; the default
		// network stores 60.
		assertEquals(60, params.getNumLongWait(1));

		// round trip through JSON, with a second network; the SSID choice picks its parameters
		JSONArray all = new JSONArray(params.toJSON(1));
		// The first network object is copied and given a new SSID, a non-numeric shortWait and its
		// own status URL, then appended to the array as a second network.
		JSONObject other = new JSONObject(all.getJSONObject(0).toString()).put("SSID", "AEON-STAFF").put("shortWait", "abc")
				.put("statusCheckUrl", "https://app.mall-portal.example:8080/api//status.php?staff=1");
		all.put(other);
		Params copy = new Params();
		copy.fromJSON(all.toString());
		assertTrue(copy.hasSsid("AEON-STAFF") && copy.hasSsid("AEONMALL-FREE-WiFi"));
		// SSID lookup is case-sensitive.
		assertFalse(copy.hasSsid("aeon-staff"));
		copy.setCurrentSsid("AEON-STAFF");
		assertEquals("\"AEON-STAFF\"", copy.getSSID());
		assertEquals("https://app.mall-portal.example:8080/api//status.php?staff=1", copy.getStatusCheckUrl());
		assertEquals(7, copy.getNumShortWait(7)); // not a number: the default
		copy.setCurrentSsid("AEONMALL-FREE-WiFi");
		// After switching back, the first network's parameters have survived the round trip,
		// including its shortWait of 5.
		assertEquals(params.getLogInParams(), copy.getLogInParams());
		assertEquals(5, copy.getNumShortWait(7));
		// text that does not parse, or lacks a required key, leaves the parameters as they were
		for (String bad : new String[] { "[{", "[{\"SSID\":\"X\"}]" }) {
			try {
				copy.fromJSON(bad);
				fail("parsed " + bad);
			} catch (JSONException expected) {
				assertTrue(copy.hasSsid("AEON-STAFF"));
			}
		}
		SsidParams one = new SsidParams();
		one.fromJSON(other.toString());
		// Parsing both sides through JSONObject makes their text comparable, so equal strings mean
		// every key and value of the single network survived.
		assertEquals(other.toString(), new JSONObject(one.toJSON(0)).toString());

		// the portal's status page answers the succeeded text until the client logs out, then the failed text
		String mac = "?mac=legacy" + System.nanoTime();
		assertEquals(params.getStatusCheckSucceededResponse(), get(params.getStatusCheckUrl() + mac));
		assertTrue(get(params.getLogOutURL() + mac).contains(params.getLoggedOutText()));
		assertEquals(params.getStatusCheckFailedResponse(), get(params.getStatusCheckUrl() + mac));
	}

	@Test
	public void smallUtilitiesDoWhatTheirCodeSays() throws Exception {
		// LogUtil: a null message is logged as ""
		ShadowLog.clear();
		LogUtil.d("legacy", null);
		assertEquals(Log.DEBUG, ShadowLog.getLogsForTag("legacy").get(0).type);
		assertEquals("", ShadowLog.getLogsForTag("legacy").get(0).msg);

		// PathImpl: folders under the files dir without a card, under <card>/<package> with one (import/export under
		// the card's root); each is created; without a context there is no root
		Context app = RuntimeEnvironment.getApplication();
		// With storage removed, paths go under the app's files dir. The same instance keeps that
		// root after the card is mounted, as the later cache check shows.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		PathImpl internal = new PathImpl(app);
		assertEquals(app.getFilesDir().getAbsolutePath(), internal.getRootPath());
		String cache = internal.getCachePath();
		assertEquals(app.getFilesDir().getAbsolutePath() + File.separator + "cache" + File.separator, cache);
		assertTrue(new File(cache).isDirectory());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(cache, internal.getCachePath());
		PathImpl card = new PathImpl(app);
		String sd = Environment.getExternalStorageDirectory().getAbsolutePath();
		assertEquals(sd + File.separator + app.getPackageName(), card.getRootPath());
		assertEquals(card.getRootPath() + "/logs/", card.getLogPath());
		assertEquals(sd + "//pd/new/", card.getImportPath());
		assertTrue(new File(card.getImportPath()).isDirectory() && new File(card.getExportPath()).isDirectory());
		assertEquals("", new PathImpl(null).getRootPath());

		// BaseFragmentActivity: created like any FragmentActivity; its steps are left to the subclass
		Steps steps = Robolectric.buildActivity(Steps.class).setup().get();
		assertTrue(steps.created && !steps.isFinishing());
		assertEquals("", steps.ran);
	}

	/** A screen on BaseFragmentActivity that records its steps. */
	public static class Steps extends BaseFragmentActivity {
		boolean created;
		/**
		 * Hook names are appended in call order, each followed by a space.
		 */
		String ran = "";

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			created = true;
		}

		@Override
		protected void initData() {
			ran += "initData ";
		}

		@Override
		protected void getViews() {
			ran += "getViews ";
		}

		@Override
		protected void setListeners() {
			ran += "setListeners ";
		}

		@Override
		protected void setViewsValue() {
			ran += "setViewsValue ";
		}
	}

	// ------------------------------------------------------------------ helpers

	/** A plain FragmentActivity hosting the fragment, with the city and mall the app would have chosen. */
	private static FragmentActivity host(Fragment fragment, String cityId, String cityName, String mallId) {
		// The values are written before the activity is built, so the fragment finds them when it
		// is created.
		SpfsUtil.setCityId(cityId);
		SpfsUtil.setCityName(cityName);
		SpfsUtil.setMallId(mallId);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// executePendingTransactions runs the add at once and creates the fragment's view; idle
		// then runs work posted to the main thread.
		host.getSupportFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
		return host;
	}

	/** A device id no other test uses (the server keeps messages and the chosen mall per device). */
	private static String freshDevice(String tag) {
		// The nanoTime suffix makes the id distinct between calls and between runs.
		String device = "legacy-" + tag + "-" + System.nanoTime();
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId(device);
		return device;
	}

	/** The next started screen is of that class (with that extra, when given). */
	private static Intent assertStarted(FragmentActivity host, Class<?> screen, String key, String value) {
		// getNextStartedActivity removes the Intent it returns, so successive calls check
		// activities in start order. If nothing was started, next is null and the test ends with a
		// NullPointerException.
		Intent next = shadowOf(host).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		if (key != null) {
			assertEquals(value, next.getStringExtra(key));
		}
		return next;
	}

	/** Clicks the list's row with that text (rows built by the adapter, which report their own clicks). */
	private static void click(ListView list, String label) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are built fresh through the adapter and only TextView rows are matched.
			// performClick relies on each row's own click listener, not on the ListView's item
			// click.
			View v = list.getAdapter().getView(i, null, list);
			if (v instanceof TextView && label.equals(text(v))) {
				v.performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// Reached only when no row's text equals the label.
		throw new AssertionError("no " + label + " in the list");
	}

	/** The URLs of the app's requests to that route still in Volley's hands. */
	private static List<String> queued(String route) {
		List<String> urls = new ArrayList<String>();
		// cancelAll with a filter visits every request the queue holds. The filter collects the
		// matching URLs and returns false, so no request is cancelled.
		HuibaoApplication.getVolleyReqQueue().cancelAll(r -> {
			if (r.getUrl().contains(route)) {
				urls.add(r.getUrl());
			}
			return false; // none is cancelled
		});
		return urls;
	}

	private static PopupWindow picker() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The first city of the city/mall picker shown. */
	private static String firstCity() {
		ListView cities = (ListView) picker().getContentView().findViewById(R.id.listView_area);
		return text(cities.getAdapter().getView(0, null, cities));
	}

	private static List<String> titles(ListAdapter adapter) {
		List<String> out = new ArrayList<String>();
		// A null adapter gives an empty list, so waitFor can call this before the adapter has been
		// set.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			out.add(((AdvertiseData) adapter.getItem(i)).getTitle());
		}
		return out;
	}

	private static int icon(View entry) {
		// Returns the drawable resource the entry's icon background was created from.
		return shadowOf(entry.findViewById(R.id.iv_sa_1).getBackground()).getCreatedFromResId();
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static String post(String path, JSONObject body) throws Exception {
		// Posts the JSON body straight to the server path, bypassing the app, and returns the
		// reply text. HttpURLConnection.getInputStream throws IOException on an error status.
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
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Replies with status 400 or above are read from the error stream, so refusals come back
		// as text instead of throwing.
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
