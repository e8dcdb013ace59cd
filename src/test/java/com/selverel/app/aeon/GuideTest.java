/*
 * Drives the mall-guide screens end to end under Robolectric against the test server. Each test
 * builds an activity from the intent the app itself would send, waits for the network answers with
 * waitFor, then checks list contents, toasts and the next started activity. The @Before step saves
 * city 1 and mall 107 in SpfsUtil, so every screen that reads the chosen mall from there loads
 * that mall. Shared helpers turn PullToRefresh lists into plain lists of names or rows, replay
 * pull gestures as touch events, and register a fresh member over HTTP so that collected shops
 * belong to no other test. Tests that need a failure call failNext with a request path just before
 * the gesture that sends that request.
 */
package com.selverel.app.aeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selverel.app.aeon.activity.MainActivity;
import com.selverel.app.aeon.bean.BeanRespMallGuideShop;
import com.selverel.app.aeon.brand.SideBar;
import com.selverel.app.aeon.detail.activity.Act_Coupon_Detail;
import com.selverel.app.aeon.detail.activity.Act_Event_Detail;
import com.selverel.app.aeon.detail.activity.Act_Shop_Detail;
import com.selverel.app.aeon.detail.activity.Act_Store_Detail;
import com.selverel.app.aeon.login.activity.Act_Login;
import com.selverel.app.aeon.model.ShopBrand;
import com.selverel.app.aeon.ui.activity.Act_FavStore;
import com.selverel.app.aeon.ui.activity.Act_Shop_Collection;
import com.selverel.app.aeon.ui.activity.Act_Store_Brand;
import com.selverel.app.aeon.ui.activity.Act_Store_Floor;
import com.selverel.app.aeon.ui.activity.Act_Store_List;
import com.selverel.app.aeon.util.ActionIntent;
import com.selverel.app.aeon.util.SpfsUtil;
import com.selverel.core.util.EncodeUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The mall guide: the guide tab (shops of the chosen mall by floor and name, mall switch), the mall's floor,
 * brand and offer lists, a shop's detail with its events and coupons and the collecting of it, and the
 * favourite-shop lists. Mall 107 (北京国际商城) is the chosen mall, as the start chain leaves it.
 */
public class GuideTest extends AppTest {

	/**
	 * Application context, used to build intents and to read string resources for toast
	 * comparisons.
	 */
	private Context app;

	/**
	 * Runs before every test, so each test starts from city 1 and mall 107 even though
	 * guideTabSwitchesTheMall saves mall 102.
	 */
	@Before
	public void chooseMall() {
		app = RuntimeEnvironment.getApplication();
		SpfsUtil.setCityId("1");
		SpfsUtil.setCityName("北京");
		SpfsUtil.setMallId("107");
		SpfsUtil.setMallName("北京国际商城");
	}

	// ------------------------------------------------------------------ the guide tab

	@Test
	public void guideTabListsTheMallsShopsByFloorAndOpensOne() throws Exception {
		View home = guideTab();
		final PullToRefreshListView lv = (PullToRefreshListView) home.findViewById(R.id.lv_shops);
		final LinearLayout floors = (LinearLayout) home.findViewById(R.id.ll_floor);
		// The first page holds 10 shops; waiting on the exact size rather than a non-empty list
		// keeps the later checks from racing the load.
		waitFor("first page of shops", () -> shops(lv).size() == 10);
		assertEquals("北京国际商城", ((TextView) home.findViewById(R.id.tview_location)).getText().toString());
		// The floor strip starts with the all-floors entry and then lists the mall's floors in
		// order; texts casts every child to TextView, so a non-text child would fail here.
		assertEquals(Arrays.asList("全部", "B1", "1F", "2F", "3F", "4F"), texts(floors));

		// floor finds the child by its label, so the click does not depend on where B1 sits in the
		// strip.
		floor(floors, "B1").performClick();
		waitFor("shops of B1", () -> shops(lv).size() == 5);
		assertEquals(Arrays.asList("肯德基", "味千拉面", "喜茶", "必胜客", "海底捞火锅"), shops(lv));

		// The refreshable ListView has a header row in front of the shops, so position 2 is the
		// second B1 shop; that is shop 502, the same shop the brand list reaches at index 11. The
		// row view is null because only the item-click listener is exercised.
		lv.getRefreshableView().performItemClick(null, 2, 0);
		// getNextStartedActivity removes the intent it returns, so each such call reads only what
		// the preceding click started.
		Intent next = shadowOf((Activity) home.getContext()).getNextStartedActivity();
		assertEquals(Act_Shop_Detail.class.getName(), next.getComponent().getClassName());
		assertEquals("502", next.getStringExtra("shopid"));
	}

	@Test
	public void guideTabLoadsMoreShopsAndSearchesThem() throws Exception {
		View home = guideTab();
		final PullToRefreshListView lv = (PullToRefreshListView) home.findViewById(R.id.lv_shops);
		waitFor("first page of shops", () -> shops(lv).size() == 10);
		// pullUp first scrolls to the bottom, because the list loads more only when it is pulled
		// at its end.
		pullUp(lv);
		// frame() idles the main looper 20 ms on each poll so the scroll and the answer get
		// delivered; the second page adds 10 shops, 10 + 10 = 20.
		waitFor("second page of shops", () -> frame() && shops(lv).size() == 20);
		assertEquals("万达影城", shops(lv).get(19));

		// a search finding nothing (right after a page was added) empties the list
		search(home, "没有这家店");
		// The no-match toast shows that the search has answered; only then is the list's
		// visibility read.
		waitFor("the refusal", () -> "没有找到相关店铺".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, lv.getVisibility());

		search(home, "拉面");
		// The wait also requires VISIBLE, so a search that found one shop but left the list hidden
		// from the previous empty search fails.
		waitFor("shops named 拉面", () -> shops(lv).equals(Arrays.asList("味千拉面")) && lv.getVisibility() == View.VISIBLE);
		// no further page: said so, the list stays
		pullUp(lv);
		waitFor("the end", () -> frame() && "没有更多店铺了".equals(ShadowToast.getTextOfLatestToast()));
		// A further pull after a search does not replace the search result: the single match is
		// still the whole list.
		assertEquals(Arrays.asList("味千拉面"), shops(lv));
		assertEquals(View.VISIBLE, lv.getVisibility());
	}

	@Test
	public void shopPageKeepsItsRowsWhenAFurtherPageFails() throws Exception {
		Act_Shop_Detail shop = Robolectric.buildActivity(Act_Shop_Detail.class,
				new Intent(app, Act_Shop_Detail.class).putExtra("shopid", "502")).setup().get();
		final PullToRefreshListView lv = (PullToRefreshListView) shop.findViewById(R.id.lv_shop);
		waitFor("no events", () -> lv.getVisibility() == View.GONE);
		// The coupon tab reloads the same list with the shop's coupons.
		shop.findViewById(R.id.tv_coupon).performClick();
		final ListView list = lv.getRefreshableView();
		// The adapter is unwrapped from HeaderViewListAdapter because the list carries a header;
		// the wrapped count is the number of coupons, 2.
		waitFor("the shop's coupons", () -> lv.getVisibility() == View.VISIBLE && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 2);
		// Armed only after both loads, so the failure falls on the further page that the pull asks
		// for.
		failNext("searchEvents");
		EventsTest.pull(lv, PullToRefreshBase.Mode.PULL_FROM_END);
		// isRefreshing turning false shows that the pull ended even though no rows came.
		waitFor("the failure", () -> !lv.isRefreshing());
		assertEquals(2, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		assertEquals(View.VISIBLE, lv.getVisibility());
	}

	@Test
	public void guideTabKeepsItsShopsWhenTheNextPageFails() throws Exception {
		View home = guideTab();
		final PullToRefreshListView lv = (PullToRefreshListView) home.findViewById(R.id.lv_shops);
		waitFor("first page of shops", () -> shops(lv).size() == 10);
		// The guide's shop request path as the code spells it; armed after page one so only the
		// next page request is hit.
		failNext("mallGruide");
		pullUp(lv);
		// showedToast matches any toast shown since the last reset, not only the latest, so a
		// later toast cannot hide the error.
		waitFor("the failure", () -> frame() && ShadowToast.showedToast(app.getString(R.string.net_work_error)));
		assertEquals(10, shops(lv).size());
		assertEquals(View.VISIBLE, lv.getVisibility());
		pullUp(lv); // the failed page is asked for again
		// Reaching 20 with the same twentieth shop as a run without failure shows that the page
		// number did not move past the failed page.
		waitFor("second page of shops", () -> frame() && shops(lv).size() == 20);
		assertEquals("万达影城", shops(lv).get(19));
	}

	@Test
	public void guideTabSwitchesTheMall() throws Exception {
		View home = guideTab();
		final PullToRefreshListView lv = (PullToRefreshListView) home.findViewById(R.id.lv_shops);
		final LinearLayout floors = (LinearLayout) home.findViewById(R.id.ll_floor);
		waitFor("first page of shops", () -> shops(lv).size() == 10);

		// The location row opens the mall choice as a PopupWindow; popup() reads the latest one
		// from the application shadow.
		home.findViewById(R.id.location_layout).performClick();
		waitFor("the mall choice", () -> popup() != null && popup().isShowing());
		ListView malls = (ListView) popup().getContentView().findViewById(R.id.listView_mall);
		// getView builds a detached row for index 1, mall 102, and clicking it runs the row's own
		// click listener rather than the ListView's item-click path.
		malls.getAdapter().getView(1, null, malls).performClick();

		// After the switch the list reloads with 5 shops, the floor strip is rebuilt for the new
		// mall's three floors, the new mall id is saved, and the popup is dismissed.
		waitFor("shops of 北京丰台店", () -> shops(lv).size() == 5);
		assertTrue(shops(lv).contains("麦当劳"));
		assertEquals(Arrays.asList("全部", "1F", "2F", "3F"), texts(floors));
		assertEquals("102", SpfsUtil.getMallId());
		assertEquals("北京丰台店", ((TextView) home.findViewById(R.id.tview_location)).getText().toString());
		assertTrue(!popup().isShowing());
	}

	// ------------------------------------------------------------------ floors, brands, offers of a mall

	@Test
	public void floorsListTheirShopsAndOpenOne() throws Exception {
		// fromMallPage opens mall 107's page, clicks its floor entry and returns the intent that
		// click started, so this screen gets exactly the extras the app passes.
		Act_Store_Floor floors = Robolectric.buildActivity(Act_Store_Floor.class,
				fromMallPage("107", R.id.ll_storedetail_floor, Act_Store_Floor.class)).setup().get();
		final ListView left = (ListView) floors.findViewById(R.id.lv_floorlist_floor);
		final ListView right = (ListView) floors.findViewById(R.id.lv_floorlist_slaeslist);
		// Mall 107 has 5 floors, B1 to 4F; the first floor's shops load without a click, so the
		// right list fills with B1's 5 shops.
		waitFor("floors", () -> left.getAdapter() != null && left.getAdapter().getCount() == 5);
		waitFor("shops of B1", () -> right.getAdapter() != null && right.getAdapter().getCount() == 5);

		// The floor list has no header, so position 2 is 2F, counting B1 as 0 and 1F as 1.
		left.performItemClick(null, 2, 0);
		// Waiting on the first item changing tells the reloaded list apart from the B1 list that
		// is still shown.
		waitFor("shops of 2F", () -> right.getAdapter().getItem(0).equals("优衣库"));
		assertEquals(Arrays.asList("优衣库", "ZARA", "无印良品", "H&M", "耐克"), items(right));

		// Position 3 is the fourth 2F shop, whose id is 515.
		right.performItemClick(null, 3, 0);
		Intent next = shadowOf(floors).getNextStartedActivity();
		assertEquals(Act_Shop_Detail.class.getName(), next.getComponent().getClassName());
		assertEquals("515", next.getStringExtra("shopid"));
	}

	@Test
	public void aFloorWithoutShopsIsShownEmpty() throws Exception {
		// Mall 201 has four floors, B1 to 3F, with a single shop on B1.
		Act_Store_Floor floors = Robolectric.buildActivity(Act_Store_Floor.class,
				fromMallPage("201", R.id.ll_storedetail_floor, Act_Store_Floor.class)).setup().get();
		final ListView left = (ListView) floors.findViewById(R.id.lv_floorlist_floor);
		final ListView right = (ListView) floors.findViewById(R.id.lv_floorlist_slaeslist);
		waitFor("shops of B1", () -> right.getAdapter() != null && right.getAdapter().getCount() == 1);
		assertEquals(Arrays.asList("B1", "1F", "2F", "3F"), items(left));

		// Position 3 is 3F, which has no shops: the right list empties and a toast says the floor
		// has no shop information.
		left.performItemClick(null, 3, 0);
		waitFor("no shops on 3F", () -> right.getAdapter().getCount() == 0);
		assertEquals("该楼层没有店铺信息", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void brandsAreSortedByPinyinAndTheSideBarJumps() throws Exception {
		Act_Store_Brand brands = Robolectric.buildActivity(Act_Store_Brand.class,
				fromMallPage("107", R.id.ll_storedetail_brand, Act_Store_Brand.class)).setup().get();
		final ListView list = (ListView) brands.findViewById(R.id.country_lvcountry);
		// Mall 107 has 20 brands.
		waitFor("brands", () -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((ShopBrand) list.getAdapter().getItem(i)).getShopname());
		}
		// Names are grouped by first letter, Latin names under their own initial and Chinese ones
		// under the pinyin of their first character, so index 10 is the first W brand and index 11
		// the second.
		assertEquals(Arrays.asList("Apple", "必胜客", "H&M", "海底捞火锅", "孩子王", "肯德基", "乐高", "耐克", "屈臣氏",
				"丝芙兰", "万达影城", "味千拉面", "无印良品", "喜茶", "星巴克", "西西弗书店", "宜家家居", "优衣库", "ZARA",
				"周大福"), names);
		// the first of each letter carries the letter
		View w = list.getAdapter().getView(10, null, list);
		// The letter header shows only on the first row of a letter: row 10 shows W, and row 11,
		// also W, hides it.
		assertEquals(View.VISIBLE, w.findViewById(R.id.catalog).getVisibility());
		assertEquals("W", ((TextView) w.findViewById(R.id.catalog)).getText().toString());
		assertEquals(View.GONE, list.getAdapter().getView(11, null, list).findViewById(R.id.catalog).getVisibility());

		SideBar bar = (SideBar) brands.findViewById(R.id.sidrbar);
		TextView dialog = (TextView) brands.findViewById(R.id.dialog);
		// letterY divides the bar's height among the letters, so a bar that was never laid out
		// would put every letter at y 0.
		assertTrue(bar.getHeight() > 0);
		// touch sends one event at the bar's horizontal middle; letterY puts it in the middle of
		// W's band.
		touch(bar, MotionEvent.ACTION_DOWN, letterY(bar, "W"));
		assertEquals("W", dialog.getText().toString());
		assertEquals(View.VISIBLE, dialog.getVisibility());
		// The jump is posted to the main looper, so the looper is idled before the first visible
		// position, 10, is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(10, list.getFirstVisiblePosition());
		// a letter no brand starts with leaves the list where it is
		touch(bar, MotionEvent.ACTION_MOVE, letterY(bar, "C"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(10, list.getFirstVisiblePosition());
		// Lifting the finger hides the letter overlay as INVISIBLE, not GONE.
		touch(bar, MotionEvent.ACTION_UP, letterY(bar, "C"));
		assertEquals(View.INVISIBLE, dialog.getVisibility());

		// This list has no header, so position 11 is index 11, the second W brand, shop 502.
		list.performItemClick(null, 11, 0);
		Intent next = shadowOf(brands).getNextStartedActivity();
		assertEquals(Act_Shop_Detail.class.getName(), next.getComponent().getClassName());
		assertEquals("502", next.getStringExtra("shopid"));
	}

	@Test
	public void offersOfTheMallOpenTheirDetailByType() throws Exception {
		Act_Store_List coupons = Robolectric.buildActivity(Act_Store_List.class,
				fromMallPage("107", R.id.ll_storedetail_discount, Act_Store_List.class)).setup().get();
		final PullToRefreshListView lv = (PullToRefreshListView) coupons.findViewById(R.id.lv_common_list);
		// The discount entry opens Act_Store_List with its title taken from the mall page.
		assertEquals("精品优惠", ((TextView) coupons.findViewById(R.id.tv_title)).getText().toString());
		waitFor("recommended coupons", () -> rows(lv).size() == 3);
		// Only a non-empty title is asked of the first coupon, not a fixed one.
		assertTrue(rows(lv).get(0).get("title").length() > 0);
		// Position 1 is the first row after the header; the intent's id must equal that row's id,
		// whatever it is.
		lv.getRefreshableView().performItemClick(null, 1, 0);
		Intent next = shadowOf(coupons).getNextStartedActivity();
		assertEquals(Act_Coupon_Detail.class.getName(), next.getComponent().getClassName());
		assertEquals(rows(lv).get(0).get("id"), next.getStringExtra("id"));

		// The same activity class, opened from the food entry, lists events, and its row opens the
		// event detail instead of the coupon detail.
		Act_Store_List food = Robolectric.buildActivity(Act_Store_List.class,
				fromMallPage("107", R.id.ll_storedetail_food, Act_Store_List.class)).setup().get();
		final PullToRefreshListView lv2 = (PullToRefreshListView) food.findViewById(R.id.lv_common_list);
		waitFor("food events", () -> rows(lv2).size() == 1);
		assertEquals("周末美食节", rows(lv2).get(0).get("title"));
		lv2.getRefreshableView().performItemClick(null, 1, 0);
		next = shadowOf(food).getNextStartedActivity();
		assertEquals(Act_Event_Detail.class.getName(), next.getComponent().getClassName());
		assertEquals("2001", next.getStringExtra("id"));
	}

	@Test
	public void aFailedNextPageOfOffersEndsThePull() throws Exception {
		Act_Store_List coupons = Robolectric.buildActivity(Act_Store_List.class,
				fromMallPage("107", R.id.ll_storedetail_discount, Act_Store_List.class)).setup().get();
		final PullToRefreshListView lv = (PullToRefreshListView) coupons.findViewById(R.id.lv_common_list);
		waitFor("recommended coupons", () -> rows(lv).size() == 3);
		// A part of the coupon list's request URL; armed after the first page so the pull's
		// next-page request is the one that fails.
		failNext("mall/recommend.json");
		pullUp(lv);
		// The wait requires the error toast and the refresh to have ended, so a pull left spinning
		// times out here.
		waitFor("the pull ended", () -> "网络错误".equals(ShadowToast.getTextOfLatestToast()) && !lv.isRefreshing());
		// The 3 rows of the first page survive the failed page.
		assertEquals(3, rows(lv).size());
	}

	@Test
	public void aMallWithoutSuchOffersShowsTheEmptyView() throws Exception {
		// Mall 201 has no food events; the screen must swap its loading view for the empty view.
		final Act_Store_List food = Robolectric.buildActivity(Act_Store_List.class,
				fromMallPage("201", R.id.ll_storedetail_food, Act_Store_List.class)).setup().get();
		waitFor("the empty view", () -> food.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, food.findViewById(R.id.loading_view).getVisibility());
	}

	// ------------------------------------------------------------------ a shop

	@Test
	public void shopDetailShowsTheShopWithItsEventsAndCoupons() throws Exception {
		Act_Shop_Detail shop = Robolectric.buildActivity(Act_Shop_Detail.class,
				ActionIntent.getIntent(app, "shop", "503")).setup().get();
		final TextView name = (TextView) shop.findViewById(R.id.tv_quan_name);
		final PullToRefreshListView lv = (PullToRefreshListView) shop.findViewById(R.id.lv_shop);
		waitFor("the shop", () -> "优衣库".equals(name.getText().toString()));
		// The floor and door-number labels carry their Chinese prefixes in front of the values.
		assertEquals("楼层：2F", ((TextView) shop.findViewById(R.id.tv_floor)).getText().toString());
		assertEquals("门牌号：2F-201", ((TextView) shop.findViewById(R.id.tv_pai)).getText().toString());
		// count is -1 until an adapter exists, so waiting for 1 cannot pass before the load.
		waitFor("its events", () -> count(lv) == 1);
		assertEquals("夏季服饰换季特卖", title(lv, 0));

		shop.findViewById(R.id.tv_coupon).performClick();
		// Waiting on both count and title avoids passing on the event row that is still shown
		// while the coupons load.
		waitFor("its coupons", () -> count(lv) == 1 && "优衣库 满300减50".equals(title(lv, 0)));
	}

	@Test
	public void aShopWithoutEventsSaysSo() throws Exception {
		Act_Shop_Detail shop = Robolectric.buildActivity(Act_Shop_Detail.class,
				ActionIntent.getIntent(app, "shop", "501")).setup().get();
		final PullToRefreshListView lv = (PullToRefreshListView) shop.findViewById(R.id.lv_shop);
		waitFor("the refusal", () -> "该店铺暂无促销活动".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, lv.getVisibility());
		// Shop 999 is unknown to the server; only its toast is checked, so the screen is not kept.
		Robolectric.buildActivity(Act_Shop_Detail.class, ActionIntent.getIntent(app, "shop", "999")).setup();
		waitFor("unknown shop", () -> "该店铺不存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void collectingAShopAsksForLoginThenListsItInTheFavourites() throws Exception {
		// A fresh member keeps the favourites to what this test collects.
		String mobile = freshMember("guide123");
		Act_Shop_Detail shop = Robolectric.buildActivity(Act_Shop_Detail.class,
				ActionIntent.getIntent(app, "shop", "506")).setup().get();
		final TextView name = (TextView) shop.findViewById(R.id.tv_quan_name);
		waitFor("the shop", () -> "宜家家居".equals(name.getText().toString()));

		// Logged out, the collect button refuses with a toast and starts Act_Login; logIn then
		// runs that exact intent.
		shop.findViewById(R.id.btn_title_fav).performClick();
		assertEquals("您还没有登录，请登录后再申请！", ShadowToast.getTextOfLatestToast());
		Intent login = shadowOf(shop).getNextStartedActivity();
		assertEquals(Act_Login.class.getName(), login.getComponent().getClassName());
		logIn(login, mobile, "guide123");

		shop.findViewById(R.id.btn_title_fav).performClick();
		waitFor("collected", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// Collecting the same shop again is refused with its own toast instead of a second
		// success.
		shop.findViewById(R.id.btn_title_fav).performClick();
		waitFor("the second collect refused", () -> "您已收藏过了".equals(ShadowToast.getTextOfLatestToast()));

		Act_FavStore fav = Robolectric.buildActivity(Act_FavStore.class, new Intent(app, Act_FavStore.class)).setup().get();
		final PullToRefreshListView lv = (PullToRefreshListView) fav.findViewById(R.id.lv_common_list);
		waitFor("favourite shops", () -> count(lv) == 1);
		// getView builds a detached row; clicking it runs the row's own listener, which opens the
		// shop.
		View row = adapter(lv).getView(0, null, lv.getRefreshableView());
		assertEquals("宜家家居", ((TextView) row.findViewById(R.id.tv_quan_name)).getText().toString());
		row.performClick();
		Intent next = shadowOf(fav).getNextStartedActivity();
		assertEquals(Act_Shop_Detail.class.getName(), next.getComponent().getClassName());
		assertEquals("506", next.getStringExtra("shopid"));

		// 店铺收藏 (UserFragment's entry) lists the collected shop and opens it
		ActivityController<Act_Shop_Collection> saved = Robolectric.buildActivity(Act_Shop_Collection.class,
				new Intent(app, Act_Shop_Collection.class)).setup();
		// The count is asserted straight after setup with no wait, so this screen must fill its
		// list during setup.
		ListView list = (ListView) saved.get().findViewById(R.id.shop_collection_list);
		assertEquals(1, list.getAdapter().getCount());
		View collected = list.getAdapter().getView(0, null, list);
		assertEquals("宜家家居", ((TextView) collected.findViewById(R.id.tv_quan_name)).getText().toString());
		// This list has no header, so the detached row is clicked as position 0.
		list.performItemClick(collected, 0, 0);
		next = shadowOf(saved.get()).getNextStartedActivity();
		assertEquals(Act_Shop_Detail.class.getName(), next.getComponent().getClassName());
		assertEquals("506", next.getStringExtra("shopid"));

		// cancelled in the favourites: gone from 店铺收藏 too
		row.performLongClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("cancelled", () -> count(lv) == 0);
		// The collection screen is paused and resumed; the zero count below relies on its list
		// being rebuilt on resume.
		saved.pause().resume();
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void favouriteShopsRefreshAndSayWhenTheNetworkFails() throws Exception {
		// Logs in through a plain login intent, not one started by a refusal.
		logIn(new Intent(app, Act_Login.class), freshMember("guide789"), "guide789");
		// collect goes through the shop page, so the favourite is made the way the app makes it.
		collect("506");
		final Act_FavStore fav = Robolectric.buildActivity(Act_FavStore.class, new Intent(app, Act_FavStore.class)).setup().get();
		final PullToRefreshListView lv = (PullToRefreshListView) fav.findViewById(R.id.lv_common_list);
		waitFor("one favourite shop", () -> count(lv) == 1);
		// Collected after the list loaded, so only the pull-down refresh can show it; a count of 2
		// proves the refresh fetched again.
		collect("501");
		pullDown(lv);
		waitFor("refreshed", () -> count(lv) == 2);
		// The favourites request path, armed so that the second refresh fails.
		failNext("v1/account/favoriteshop.json");
		pullDown(lv);
		waitFor("the failure", () -> "网络错误".equals(ShadowToast.getTextOfLatestToast()) && !lv.isRefreshing());
		// After the failed refresh the loading view must not stay on screen.
		assertEquals(View.GONE, fav.findViewById(R.id.loading_view).getVisibility());
	}

	@Test
	public void favouriteShopsWithoutAnySaySo() throws Exception {
		logIn(new Intent(app, Act_Login.class), freshMember("guide456"), "guide456");
		// A fresh member with nothing collected gets the no-data toast on the favourites screen.
		Robolectric.buildActivity(Act_FavStore.class, new Intent(app, Act_FavStore.class)).setup();
		waitFor("nothing collected", () -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
	}

	// ------------------------------------------------------------------ helpers

	/** MainActivity switched to its guide tab; the guide fragment's view (the home tab has views of the same ids). */
	private View guideTab() {
		// The cityName extra is the one LocationActivity passes when it starts MainActivity.
		Intent main = new Intent(app, MainActivity.class).putExtra("cityName", "北京");
		MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		TabHost tabs = (TabHost) home.findViewById(android.R.id.tabhost);
		// Clicking the widget's child runs TabHost's own tab switch; index 2 is the tab whose
		// fragment tag is TABID_SHOP.
		tabs.getTabWidget().getChildAt(2).performClick();
		// Idling lets the fragment transaction of the tab switch run before the fragment is looked
		// up.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return home.getSupportFragmentManager().findFragmentByTag(MainActivity.TABID_SHOP).getView();
	}

	/** The user types into the guide's search field and presses search on the keyboard. */
	private static void search(View guide, String words) {
		EditText search = (EditText) guide.findViewById(R.id.et_search);
		// The field takes focus before the focus record below is set, so both agree on the focused
		// view.
		search.requestFocus();
		// Robolectric's activity keeps its own record of the focused view, which the fragment reads
		shadowOf((Activity) guide.getContext()).setCurrentFocus(search);
		search.setText(words);
		// onEditorAction with IME_ACTION_SEARCH runs the field's editor-action listener as the
		// keyboard's search key would; the text is set first so the listener reads it.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** The mall page as the home ad of a mall opens it, the entry clicked, and the intent it starts. */
	private Intent fromMallPage(String mallId, int entry, Class<? extends Activity> expected) {
		// The mall page is opened with the "mall" intent that a mall ad uses.
		Act_Store_Detail mall = Robolectric.buildActivity(Act_Store_Detail.class,
				ActionIntent.getIntent(app, "mall", mallId)).setup().get();
		mall.findViewById(entry).performClick();
		Intent next = shadowOf(mall).getNextStartedActivity();
		// Checking the class and the mallid extra here makes a wrong entry id fail at once rather
		// than as a load failure later.
		assertEquals(expected.getName(), next.getComponent().getClassName());
		assertEquals(mallId, next.getStringExtra("mallid"));
		// The intent is returned unstarted so the caller can build the activity from it.
		return next;
	}

	private static PopupWindow popup() {
		// The latest popup is returned even after it was dismissed, which is why callers check
		// isShowing instead of null.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * Collects each child's text in the strip's order.
	 */
	private static List<String> texts(LinearLayout layout) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < layout.getChildCount(); i++) {
			out.add(((TextView) layout.getChildAt(i)).getText().toString());
		}
		return out;
	}

	/**
	 * Returns the first child with that label; an absent label fails the test with the label in
	 * the message.
	 */
	private static TextView floor(LinearLayout layout, String name) {
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (name.equals(((TextView) layout.getChildAt(i)).getText().toString())) {
				return (TextView) layout.getChildAt(i);
			}
		}
		throw new AssertionError("no floor " + name);
	}

	/** The shop collected from its detail page by the logged-in member. */
	private void collect(String shopId) throws Exception {
		// Clears earlier toasts, so the success toast awaited below is this call's and not one
		// from an earlier collect.
		ShadowToast.reset();
		Act_Shop_Detail shop = Robolectric.buildActivity(Act_Shop_Detail.class, ActionIntent.getIntent(app, "shop", shopId)).setup().get();
		final TextView name = (TextView) shop.findViewById(R.id.tv_quan_name);
		// Waits for the shop name, so the button is clicked on a loaded page as in the main
		// collecting test.
		waitFor("shop " + shopId, () -> name.getText().length() > 0);
		shop.findViewById(R.id.btn_title_fav).performClick();
		waitFor("collected " + shopId, () -> ShadowToast.showedToast("收藏成功"));
	}

	/**
	 * Returns the list's own adapter, unwrapped from HeaderViewListAdapter when the list has a
	 * header, or null before any adapter is set.
	 */
	private static ListAdapter adapter(PullToRefreshListView lv) {
		ListAdapter a = lv.getRefreshableView().getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/**
	 * Returns -1 without an adapter, so a wait for 0 cannot pass before the first load.
	 */
	private static int count(PullToRefreshListView lv) {
		ListAdapter a = adapter(lv);
		return a == null ? -1 : a.getCount();
	}

	/**
	 * Names of the guide's shop items, each item cast to BeanRespMallGuideShop; empty without an
	 * adapter.
	 */
	private static List<String> shops(PullToRefreshListView lv) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = adapter(lv);
		for (int i = 0; a != null && i < a.getCount(); i++) {
			out.add(((BeanRespMallGuideShop) a.getItem(i)).getName());
		}
		return out;
	}

	/**
	 * Items of the offer lists are string maps, cast unchecked; empty without an adapter.
	 */
	@SuppressWarnings("unchecked")
	private static List<HashMap<String, String>> rows(PullToRefreshListView lv) {
		List<HashMap<String, String>> out = new ArrayList<HashMap<String, String>>();
		ListAdapter a = adapter(lv);
		for (int i = 0; a != null && i < a.getCount(); i++) {
			out.add((HashMap<String, String>) a.getItem(i));
		}
		return out;
	}

	private static String title(PullToRefreshListView lv, int i) {
		// i is an index into the unwrapped adapter, not a list position, so no header offset
		// applies.
		return ((com.selverel.app.aeon.bean.BeanRespHomeRecomme) adapter(lv).getItem(i)).getTitle();
	}

	private static List<String> items(ListView lv) {
		List<String> out = new ArrayList<String>();
		// Each item is compared by its String.valueOf form, which for the floor lists is the floor
		// or shop name.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			out.add(String.valueOf(lv.getAdapter().getItem(i)));
		}
		return out;
	}

	/** The user scrolls to the end of the list and pulls it further up to load the next page. */
	private static void pullUp(PullToRefreshListView lv) throws Exception {
		ListView list = lv.getRefreshableView();
		// Selecting count - 2 brings the last rows into view; the wait below lets the scroll
		// finish frame by frame.
		list.setSelection(list.getCount() - 2);
		waitFor("the end of the list", () -> frame() && list.getLastVisiblePosition() >= list.getCount() - 2);
		// Worked example for a list 1000 px high: the finger goes down at 800 and moves to 780,
		// 770, 740 and then 100, where it lifts; the small first steps pass the touch slop before
		// the long upward drag past the end.
		float y = lv.getHeight() * 0.8f;
		long down = SystemClock.uptimeMillis();
		float[] moves = { y, y - 20, y - 30, y - 60, lv.getHeight() * 0.1f };
		for (int i = 0; i < moves.length; i++) {
			// Every event shares the same down time; the first is ACTION_DOWN and the rest
			// ACTION_MOVE, at the list's horizontal middle.
			MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(),
					i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, lv.getWidth() / 2f, moves[i], 0);
			lv.dispatchTouchEvent(e);
			e.recycle();
		}
		MotionEvent up = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, lv.getWidth() / 2f,
				lv.getHeight() * 0.1f, 0);
		lv.dispatchTouchEvent(up);
		up.recycle();
	}

	/** The user pulls the list down past its top to refresh it. */
	private static void pullDown(PullToRefreshListView lv) {
		long down = SystemClock.uptimeMillis();
		// Worked example for a list 1000 px high: down at 100, moves to 120, 130 and 900, lift at
		// 900, a drag of 80% of the height from near the top.
		float[] moves = { lv.getHeight() * 0.1f, lv.getHeight() * 0.1f + 20, lv.getHeight() * 0.1f + 30, lv.getHeight() * 0.9f };
		for (int i = 0; i < moves.length; i++) {
			MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(),
					i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, lv.getWidth() / 2f, moves[i], 0);
			lv.dispatchTouchEvent(e);
			e.recycle();
		}
		MotionEvent up = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, lv.getWidth() / 2f, moves[3], 0);
		lv.dispatchTouchEvent(up);
		up.recycle();
		// Asserted straight after the release, so a gesture too short to start a refresh fails
		// here rather than as a timeout.
		assertTrue("the pull started a refresh", lv.isRefreshing());
	}

	/** Lets a frame pass (the list's scrolling runs frame by frame); always true. */
	private static boolean frame() {
		// Returns true so it can lead a waitFor condition joined with &&, advancing the clock 20
		// ms on every poll.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
		return true;
	}

	private static float letterY(SideBar bar, String letter) {
		// Worked example: in a bar with 20 px per letter, the letter at index 2 gets (2 + 0.5) *
		// 20 = 50, the middle of its band.
		int i = Arrays.asList(SideBar.letters).indexOf(letter);
		return (i + 0.5f) * bar.getHeight() / SideBar.letters.length;
	}

	private static void touch(View v, int action, float y) {
		long now = SystemClock.uptimeMillis();
		// One event whose down time and event time are the same instant, at the view's horizontal
		// middle.
		MotionEvent e = MotionEvent.obtain(now, now, action, v.getWidth() / 2f, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private static void logIn(Intent login, String mobile, String password) throws Exception {
		final Act_Login act = Robolectric.buildActivity(Act_Login.class, login).setup().get();
		((EditText) act.findViewById(R.id.et_username)).setText(mobile);
		((EditText) act.findViewById(R.id.et_pwd)).setText(password);
		act.findViewById(R.id.btn_login).performClick();
		// Act_Login finishes once the login succeeds; isLogin then confirms that the session was
		// saved.
		waitFor("login", () -> act.isFinishing());
		assertTrue(SpfsUtil.isLogin());
	}

	/**
	 * A member of its own (registered at the stand-in with the code it texts), so that what this test
	 * collects is no one else's; returns the mobile. Not logged in yet.
	 */
	private static String freshMember(String password) throws Exception {
		// Worked example: nanoTime 1234567890123 gives 1234567890 microseconds, modulo 100000000
		// leaves 34567890, and the mobile is 13734567890, eleven digits.
		String mobile = "137" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
		// The verification code is requested first, so smsCode can return the code sent for this
		// number before registering.
		post("getRegisterVerificationCode", "{\"mobilePhone\":\"" + mobile + "\"}");
		String body = post("userRegister", "{\"mobilePhone\":\"" + mobile + "\",\"verificationCode\":\"" + smsCode(mobile)
				+ "\",\"password\":\"" + EncodeUtils.getMD5(password, "UTF-8") + "\"}");
		// The whole answer is the failure message, so a refused registration shows the server's
		// reason.
		assertTrue(body, body.contains("\"result\":\"1\""));
		return mobile;
	}

	private static String post(String path, String json) throws Exception {
		// Posts the JSON body as UTF-8 to the member API path; getInputStream throws for an error
		// status, which fails the calling test.
		HttpURLConnection c = (HttpURLConnection) new URL("https://app.mall-service.example:8080/mallapi/" + path)
				.openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		try (OutputStream out = c.getOutputStream()) {
			out.write(json.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
