/*
 * Drives the app's discount screens end to end under Robolectric: the discount tab inside
 * MainActivity, coupon detail, my discounts, favourites, tickets and collected offers, each opened
 * by the intent or click the app itself uses and then checked through views, toasts, started
 * intents and dialogs. Tests that change the server's state first call newAccount, which registers
 * a new mobile over HTTP, then logIn, which types it into Act_Login so SpfsUtil reports a
 * logged-in user for every later request. Lists are read through titlesOf and row, which unwrap
 * header adapters and take a title from whichever bean type the adapter holds. The pull helper
 * synthesises the touch gesture that asks a pull-to-refresh list for its next page or a reload.
 */
package com.selverel.app.aeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selverel.app.aeon.activity.MainActivity;
import com.selverel.app.aeon.adapter.DiscountAdatpter;
import com.selverel.app.aeon.bean.BeanRespHomeRecomme;
import com.selverel.app.aeon.db.CollectionRecord;
import com.selverel.app.aeon.detail.activity.Act_Certify;
import com.selverel.app.aeon.detail.activity.Act_Coupon_Detail;
import com.selverel.app.aeon.detail.activity.Act_Event_Detail;
import com.selverel.app.aeon.login.activity.Act_Login;
import com.selverel.app.aeon.model.CollectionRecordBean;
import com.selverel.app.aeon.model.Coupon;
import com.selverel.app.aeon.myactivity.Act_MyActivity;
import com.selverel.app.aeon.mydis.Act_MyDiscount;
import com.selverel.app.aeon.mydis.bean.BeanRespMyDisCount;
import com.selverel.app.aeon.mysave.Act_MySave;
import com.selverel.app.aeon.newfragment.DiscountFragment;
import com.selverel.app.aeon.newfragment.UserCenterFragment;
import com.selverel.app.aeon.ui.activity.ActivityMyCoupons;
import com.selverel.app.aeon.ui.activity.Act_FavDiscount;
import com.selverel.app.aeon.ui.activity.Act_Order_Collection;
import com.selverel.app.aeon.ui.activity.Act_Order_Result;
import com.selverel.app.aeon.util.SpfsUtil;
import com.selverel.core.util.EncodeUtils;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The discount tab, coupon detail and the user's coupons, each reached the way the app opens it, against the
 * stand-in server. A test that changes the server's state registers an account of its own.
 */
public class DiscountTest extends AppTest {

	/**
	 * Shared by newAccount and logIn: registration sends its MD5 and the login form gets it as
	 * typed, so both must use this one value.
	 */
	private static final String PASSWORD = "abc12345";
	/**
	 * Mixed into each generated mobile so two accounts made within the same millisecond still
	 * differ; being static, it keeps rising across all tests in the class.
	 */
	private static int accounts;

	/**
	 * Runs before each test, so the stored city and mall never depend on which test ran earlier.
	 */
	@Before
	public void chooseMall() {
		// As the home tab's city and mall choice stores them (HomeNewFragment.getValue).
		SpfsUtil.setCityId("1");
		SpfsUtil.setCityName("北京");
		// Mall 107 is also the mall newAccount registers every account under.
		SpfsUtil.setMallId("107");
		SpfsUtil.setMallName("北京国际商城");
	}

	// ------------------------------------------------------------------ 1. the discount tab

	@Test
	public void couponDetailStartsNoRequestQueueOfItsOwn() throws Exception {
		// The dispatcher count is taken before setup; equality afterwards shows that creating,
		// starting and resuming the detail screen added none.
		long dispatchers = EventsTest.dispatchers();
		Robolectric.buildActivity(Act_Coupon_Detail.class,
				new Intent(RuntimeEnvironment.getApplication(), Act_Coupon_Detail.class).putExtra("id", "1001")).setup();
		assertEquals(dispatchers, EventsTest.dispatchers());
	}

	@Test
	public void discountTabPagesTheMallsOffersAndReopensOnTheCategoryChosenAtHome() throws Exception {
		// startMain supplies the city extras MainActivity is opened with.
		MainActivity main = startMain();
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		final GridView grid = (GridView) main.findViewById(R.id.gv_main_button);
		// The home grid is filled by an asynchronous load, so its children must exist before one
		// can be clicked.
		waitFor("home category grid", () -> grid.getChildCount() > 0);
		// Choosing a category on home switches to the discount tab already filtered to it; five
		// food offers are expected.
		grid.performItemClick(grid.getChildAt(0), 0, 0); // 餐饮美食
		DiscountFragment discount = discountTab(main);
		View root = discount.getView();
		final PullToRefreshListView ptr = (PullToRefreshListView) root.findViewById(R.id.lv_discount);
		TextView category = (TextView) root.findViewById(R.id.tview_category);
		waitFor("food offers", () -> titles(ptr).size() == 5);
		assertEquals("餐饮美食", category.getText().toString());
		assertTrue(titles(ptr).contains("星巴克 满100减20"));
		assertTrue(titles(ptr).contains("周末美食节"));
		// Once the tab has taken the category, the stored category id is empty again.
		assertEquals("", SpfsUtil.getCategoryId());

		// the next visit from home opens on the newly chosen category
		tabs.setCurrentTab(0);
		// More than one child is needed because the second category is clicked next.
		waitFor("home grid again", () -> grid.getChildCount() > 1);
		grid.performItemClick(grid.getChildAt(1), 1, 1); // 服饰鞋帽
		// The same ptr as before is checked: the existing fragment's list is expected to reload
		// with the three clothing offers.
		waitFor("clothing offers", () -> titles(ptr).size() == 3 && titles(ptr).contains("ZARA 新品9折"));
		assertEquals("服饰鞋帽", category.getText().toString());

		// all categories: ten a page, the next page pulled from the end, nothing more after it, pulled down: page 1
		category.performClick();
		// The category picker lives in a pop-up window, so shown searches every window root rather
		// than the activity's views.
		ListView picker = (ListView) shown(R.id.listView);
		// Position 0 is the all-categories entry; the row is made from the adapter and clicked
		// rather than looked up among the list's children.
		picker.getAdapter().getView(0, null, picker).performClick(); // 全部分类
		waitFor("first page of all offers", () -> titles(ptr).size() == 10);
		assertEquals("全部分类", category.getText().toString());
		// Pages hold ten items: the first page gives 10, the second appends 8 for 18, and a third
		// pull finds nothing, leaving 18.
		pull(ptr, true);
		waitFor("second page appended", () -> titles(ptr).size() == 18);
		pull(ptr, true);
		waitFor("past the last page", () -> !ptr.isRefreshing());
		assertEquals(18, titles(ptr).size());
		// A pull from the start reloads page one, replacing the 18 rows with the first 10.
		pull(ptr, false);
		waitFor("pulled down: first page again", () -> titles(ptr).size() == 10);
	}

	@Test
	public void discountTabKeepsItsPagesThroughAFailedPageAClosedPickerAndANewView() throws Exception {
		MainActivity main = startMain();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		DiscountFragment discount = discountTab(main);
		final PullToRefreshListView ptr = (PullToRefreshListView) discount.getView().findViewById(R.id.lv_discount);
		waitFor("all offers", () -> titles(ptr).size() == 10);
		// A failure is armed for the next searchEvents request; the pull that follows must end its
		// refresh without adding or losing rows.
		failNext("searchEvents");
		pull(ptr, true);
		waitFor("the failed page", () -> !ptr.isRefreshing());
		assertEquals(10, titles(ptr).size());
		// The page number must not have moved on after the failure: this pull appends the second
		// page, giving 18.
		pull(ptr, true); // the failed page is asked for again
		waitFor("second page appended", () -> titles(ptr).size() == 18);

		// the category picker opened and closed without a choice: the next pull asks for the third page (none)
		TextView category = (TextView) discount.getView().findViewById(R.id.tview_category);
		// Two clicks open and close the picker with nothing chosen; paging must not reset, so the
		// next pull asks past the last page and the count stays 18.
		category.performClick();
		category.performClick();
		pull(ptr, true);
		waitFor("past the last page", () -> !ptr.isRefreshing());
		assertEquals(18, titles(ptr).size());

		// the view made again starts from the first page
		main.getSupportFragmentManager().beginTransaction().detach(discount).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		main.getSupportFragmentManager().beginTransaction().attach(discount).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		final View again = discount.getView();
		// Loading is over when the loading view is gone; the new view must show the first 10 rows,
		// not the 18 the old one had.
		waitFor("reloaded", () -> again.findViewById(R.id.loading_view).getVisibility() == View.GONE);
		assertEquals(10, titles((PullToRefreshListView) again.findViewById(R.id.lv_discount)).size());
	}

	@Test
	public void discountSearchFindsByTitleAndShowsTheServersRefusal() throws Exception {
		MainActivity main = startMain();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		View root = discountTab(main).getView();
		final PullToRefreshListView ptr = (PullToRefreshListView) root.findViewById(R.id.lv_discount);
		EditText search = (EditText) root.findViewById(R.id.et_search);
		waitFor("all offers", () -> titles(ptr).size() == 10);
		// A second page is loaded first, so the search below starts while paging is past page one.
		pull(ptr, true);
		waitFor("second page appended", () -> titles(ptr).size() == 18);

		// a search finding nothing right after a next page: the refusal, and the list goes
		search.requestFocus();
		shadowOf(main).setCurrentFocus(search); // Robolectric keeps the activity's focus apart from its views'
		search.setText("没有这样的优惠");
		// IME_ACTION_SEARCH reaches the field's editor action listener as the keyboard's search
		// key would.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor("refusal shown", () -> "暂无相关优惠".equals(ShadowToast.getTextOfLatestToast()));
		// On no result the whole list is hidden, which titles then reports as empty.
		assertEquals(View.GONE, ptr.getVisibility());

		// A title match returns exactly two noodle coupons.
		search.setText("拉面");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor("the two noodle coupons", () -> titles(ptr).size() == 2);
		assertTrue(titles(ptr).contains("味千拉面 全场8.8折"));

		// the type picker: 店铺优惠 lists the mall's events only
		search.setText("");
		// An empty search brings back the unfiltered first page of ten.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor("all offers again", () -> titles(ptr).size() == 10);
		root.findViewById(R.id.tview_discount).performClick();
		ListView picker = (ListView) shown(R.id.listView);
		// Position 1 of the type picker keeps only the mall's events, seven of them.
		picker.getAdapter().getView(1, null, picker).performClick(); // 店铺优惠
		waitFor("the mall's seven events", () -> titles(ptr).size() == 7 && titles(ptr).contains("周末美食节"));
		assertEquals("店铺优惠", ((TextView) root.findViewById(R.id.tview_discount)).getText().toString());
	}

	@Test
	public void discountRowAsksLoggedOutUsersToLogInThenAppliesOnceAndOpensTheDetail() throws Exception {
		MainActivity main = startMain();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		final PullToRefreshListView ptr = (PullToRefreshListView) discountTab(main).getView().findViewById(R.id.lv_discount);
		waitFor("all offers", () -> titles(ptr).size() == 10);
		// row builds the item's view from the adapter, so clicks on it reach the listeners the
		// adapter set.
		View coupon = row(ptr.getRefreshableView(), "优衣库 满300减50");
		assertEquals("申请", ((TextView) coupon.findViewById(R.id.tv_apply)).getText().toString());

		// Logged out, applying shows a toast and starts Act_Login; logIn then completes that very
		// intent, keeping its extras.
		coupon.findViewById(R.id.ll_apply).performClick();
		assertEquals("您还没有登录，请登录后再申请！", ShadowToast.getTextOfLatestToast());
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(Act_Login.class.getName(), login.getComponent().getClassName());
		logIn(newAccount(), login);

		coupon.findViewById(R.id.ll_apply).performClick();
		// The success toast carries the voucher code after a fixed prefix; only the prefix is
		// checked here.
		waitFor("applied", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("申请成功，您的凭证号："));
		coupon.findViewById(R.id.ll_apply).performClick();
		// The same account applying a second time is refused by the server.
		waitFor("second application refused", () -> "您已申请过该优惠".equals(ShadowToast.getTextOfLatestToast()));
		// The row made before login still shows the old state, so the list is reloaded and the row
		// rebuilt before its label is read.
		pull(ptr, false); // reloaded for the logged-in user, the row says it was applied for
		waitFor("reloaded", () -> !ptr.isRefreshing());
		assertEquals("已申请", ((TextView) row(ptr.getRefreshableView(), "优衣库 满300减50").findViewById(R.id.tv_apply))
				.getText().toString());

		// A coupon row opens coupon detail with the coupon's id; an event row below hides its
		// apply area and opens event detail instead.
		coupon.performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(Act_Coupon_Detail.class.getName(), detail.getComponent().getClassName());
		assertEquals("1003", detail.getStringExtra("id"));
		View event = row(ptr.getRefreshableView(), "夏季服饰换季特卖");
		// INVISIBLE rather than GONE, so the hidden apply area still keeps its space in the row.
		assertEquals(View.INVISIBLE, event.findViewById(R.id.ll_apply).getVisibility());
		event.performClick();
		Intent eventDetail = shadowOf(main).getNextStartedActivity();
		assertEquals(Act_Event_Detail.class.getName(), eventDetail.getComponent().getClassName());
		assertEquals("2002", eventDetail.getStringExtra("id"));
	}

	@Test
	public void discountRowReusedForARefusedCouponAppliesForNothing() throws Exception {
		// The row-reuse check is shared with the home tab and takes a factory; here it builds the
		// discount tab's adapter from the activity and rows.
		HomeTest.refusedRowReusedAppliesForNothing((a, rows) -> new DiscountAdatpter(a, rows));
	}

	// ------------------------------------------------------------------ 2. coupon detail

	@Test
	public void couponDetailShowsTheCouponAndAppliesOnceLoggedIn() throws Exception {
		// detail returns only after the coupon has loaded, so every field below comes from the
		// server's coupon.
		final Act_Coupon_Detail detail = detail("1005");
		assertEquals("折扣详情", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("屈臣氏", text(detail, R.id.tv_orderdetail_name));
		// The sale price is shown bare, the original price with the yuan suffix.
		assertEquals("159", text(detail, R.id.tv_orderdetail_sales_price));
		assertEquals("199元", text(detail, R.id.tv_orderdetail_price));
		WebView content = (WebView) detail.findViewById(R.id.tv_orderdetail_);
		// The description is HTML loaded into a WebView; the shadow records the data of the last
		// loadDataWithBaseURL call.
		assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("<p>屈臣氏 满199减40</p>"));
		// Whatever number is shown, a tap on its row must dial exactly that number through
		// ACTION_DIAL.
		String tel = text(detail, R.id.tv_orderdetail_telnum);
		assertFalse(tel.isEmpty());
		detail.findViewById(R.id.tel_layout).performClick();
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + tel, dial.getDataString());
		final TextView apply = (TextView) detail.findViewById(R.id.btn_orderdetail_sales_salenow);
		assertEquals("申请优惠", apply.getText().toString());

		// Logged out, the apply button opens login instead of applying.
		apply.performClick();
		Intent login = shadowOf(detail).getNextStartedActivity();
		assertEquals(Act_Login.class.getName(), login.getComponent().getClassName());
		logIn(newAccount(), login);

		apply.performClick();
		waitFor("applied", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("申请成功，您的凭证号："));
		// After success the screen reloads the coupon; the button then reads applied and is
		// disabled.
		waitFor("reloaded as applied", () -> "已申请".equals(apply.getText().toString()));
		assertFalse(apply.isEnabled());
	}

	@Test
	public void couponDetailRefusesUnknownAndNotYetOpenCoupons() throws Exception {
		// ActionIntent builds the intent for type coupon with an id the server has no coupon for.
		Act_Coupon_Detail gone = build(Act_Coupon_Detail.class,
				com.selverel.app.aeon.util.ActionIntent.getIntent(RuntimeEnvironment.getApplication(), "coupon", "9999"));
		waitFor("refusal", () -> "该优惠不存在或已下架".equals(ShadowToast.getTextOfLatestToast()));
		// The fault layout is shown in place of the content.
		assertEquals(View.VISIBLE, gone.findViewById(R.id.ll_fault).getVisibility());

		// A coupon that has not opened yet shows a not-started label on a disabled button.
		Act_Coupon_Detail later = detail("1007");
		TextView apply = (TextView) later.findViewById(R.id.btn_orderdetail_sales_salenow);
		assertEquals("未开始", apply.getText().toString());
		assertFalse(apply.isEnabled());
	}

	@Test
	public void couponDetailCollectsOnceAndSharesItsLink() throws Exception {
		Act_Coupon_Detail detail = detail("1009");
		View collect = detail.findViewById(R.id.btn_title_fav);
		collect.performClick();
		Intent login = shadowOf(detail).getNextStartedActivity();
		assertEquals(Act_Login.class.getName(), login.getComponent().getClassName());
		logIn(newAccount(), login);
		collect.performClick();
		waitFor("collected", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		collect.performClick();
		waitFor("second collect refused", () -> "您已收藏过了".equals(ShadowToast.getTextOfLatestToast()));

		// Shares recorded earlier are cleared, so the single posted platform counted below belongs
		// to this test.
		UMServiceFactory.getUMSocialService("com.umeng.share").clearRecorded();
		detail.findViewById(R.id.btn_title_share).performClick();
		// The platform chooser appears in a pop-up window and offers five platforms.
		GridView platforms = (GridView) shown(R.id.gird_funs);
		assertEquals(5, platforms.getAdapter().getCount());
		// Position 0 is the first platform; the click goes through performItemClick as a tap on
		// the grid would.
		platforms.performItemClick(platforms.getAdapter().getView(0, null, platforms), 0, 0); // 微信
		waitFor("shared", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		UMSocialService share = UMServiceFactory.getUMSocialService("com.umeng.share");
		// The share must carry the server's share page for this coupon, and fetching that page
		// must return text naming the coupon.
		String link = "https://api.shop.example:8080/mallapi/share?id=1009&type=coupon";
		assertEquals(link, share.getTargetUrl());
		assertEquals("必胜客 午市套餐7折", share.getShareTitle());
		assertEquals(1, share.getPostedPlatforms().size());
		assertTrue(get(link).contains("必胜客 午市套餐7折"));
	}

	// ------------------------------------------------------------------ 3. my discounts

	@Test
	public void myDiscountsListTheAppliedCouponShowItsCodeAsQrAndDeleteIt() throws Exception {
		// A bare intent is enough here: logIn sets the class itself.
		logIn(newAccount(), new Intent());
		Act_Coupon_Detail detail = detail("1008");
		detail.findViewById(R.id.btn_orderdetail_sales_salenow).performClick();
		waitFor("applied", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("申请成功，您的凭证号："));
		// The voucher code is whatever follows the success prefix in the toast.
		String code = ShadowToast.getTextOfLatestToast().substring("申请成功，您的凭证号：".length());

		MainActivity main = startMain();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
		waitFor("user centre", () -> main.getSupportFragmentManager().findFragmentByTag("user") != null);
		((UserCenterFragment) main.getSupportFragmentManager().findFragmentByTag("user")).getView().findViewById(R.id.rl_dis)
				.performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(Act_MyDiscount.class.getName(), open.getComponent().getClassName());
		// The intent the user centre started is built into a real activity, as the system would on
		// a real device.
		Act_MyDiscount mine = build(Act_MyDiscount.class, open);
		final PullToRefreshListView ptr = (PullToRefreshListView) mine.findViewById(R.id.lv_myactivity);
		waitFor("my coupon", () -> titlesOf(ptr.getRefreshableView()).size() == 1);
		// Flicks to the used tab and straight back; the unused list must still hold its one coupon
		// afterwards.
		usedTabLeftAtOnce(mine, "暂无已使用的优惠");
		assertEquals(1, titlesOf(ptr.getRefreshableView()).size());
		View item = row(ptr.getRefreshableView(), "孩子王 满200减30");
		assertEquals("未使用", ((TextView) item.findViewById(R.id.tv_used)).getText().toString());

		item.performClick();
		Intent certifyIntent = shadowOf(mine).getNextStartedActivity();
		assertEquals(Act_Certify.class.getName(), certifyIntent.getComponent().getClassName());
		Act_Certify certify = build(Act_Certify.class, certifyIntent);
		assertEquals(code, text(certify, R.id.tv_num));
		assertEquals("说明：奶粉除外", text(certify, R.id.tv_explain));
		Bitmap qr = ((BitmapDrawable) ((ImageView) certify.findViewById(R.id.image)).getDrawable()).getBitmap();
		// The QR image must encode the voucher code together with the coupon type, read back by
		// decode.
		assertEquals("aeon:" + code + ",coupon", decode(qr));

		// A long press asks for confirmation; the positive button deletes, and the list empties
		// without a reload.
		item.performLongClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("deleted", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, titlesOf(ptr.getRefreshableView()).size());

		// A fresh screen from the same intent: both tabs now answer with their empty toasts.
		Act_MyDiscount again = build(Act_MyDiscount.class, open);
		waitFor("nothing left", () -> "暂无未使用的优惠".equals(ShadowToast.getTextOfLatestToast()));
		again.findViewById(R.id.tv_use).performClick();
		waitFor("nothing used", () -> "暂无已使用的优惠".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** After a further page loaded, a tab whose list is empty shows nothing of the old tab (my coupons, saves, activities). */
	@Test
	public void myListsAfterAFurtherPageShowTheNextTabsEmptyAnswer() throws Exception {
		logIn(newAccount(), new Intent());
		// Eleven applications, one more than a page of ten, so the list has a second page holding
		// one item.
		for (String id : new String[] { "1001", "1002", "1003", "1004", "1005", "1008", "1009", "1010", "1011", "1101", "1102" }) {
			get("https://api.shop.example:8080/mallapi/applyCoupon?userId=" + SpfsUtil.getUserId() + "&couponId=" + id + "&type=coupon");
		}
		// Eleven shop collections, ids 501 to 511, give the saves screen the same ten-plus-one
		// shape.
		for (int shop = 501; shop <= 511; shop++) {
			post("https://api.shop.example:8080/shopapi/addCollection", "{\"activityId\":\"" + shop
					+ "\",\"activityType\":\"4\",\"userId\":\"" + SpfsUtil.getUserId() + "\"}");
		}
		Activity mine = build(Act_MyDiscount.class, new Intent());
		secondPageThenEmptyTab(mine, R.id.tv_use, "暂无已使用的优惠");
		Activity saves = build(Act_MySave.class, new Intent());
		secondPageThenEmptyTab(saves, R.id.tv_activity, "暂无收藏");
		// Eleven applied activities give my activities a second page too.
		for (String id : new String[] { "3001", "3002", "3004", "3007", "3008", "3010", "3011", "3101", "3201", "3301", "3302" }) {
			get("https://app.mall.example:8080/mallapi/applyActivity?userId=" + SpfsUtil.getUserId() + "&activityId=" + id);
		}
		Activity activities = build(Act_MyActivity.class, new Intent());
		secondPageThenEmptyTab(activities, R.id.tv_use, "暂无已使用的活动");
	}

	/** The used tab, then at once the unused one again: the used tab's late answer is dropped (my coupons, my activities). */
	static void usedTabLeftAtOnce(final Activity screen, String usedEmpty) throws Exception {
		// Toasts are cleared so the final check sees only what was shown from here on.
		ShadowToast.reset();
		screen.findViewById(R.id.tv_use).performClick();
		// The queued work settles before the unused tab is chosen again; the used tab's answer
		// then arrives for a tab no longer current, and its empty toast must not appear.
		waitForQueued();
		screen.findViewById(R.id.tv_unuse).performClick();
		waitFor("the unused tab again", () -> screen.findViewById(R.id.loading_view).getVisibility() == View.GONE);
		assertFalse(ShadowToast.showedToast(usedEmpty));
	}

	private static void secondPageThenEmptyTab(Activity screen, int tab, final String empty) throws Exception {
		final PullToRefreshListView ptr = (PullToRefreshListView) screen.findViewById(R.id.lv_myactivity);
		final ListView lv = ptr.getRefreshableView();
		// Header and footer views sit in the adapter's count and are subtracted; 10 is one full
		// page.
		waitFor("the first page", () -> lv.getAdapter() != null && lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == 10);
		// A pull from the end asks for the next page; 11 means the single extra item arrived.
		EventsTest.pull(ptr, PullToRefreshBase.Mode.PULL_FROM_END);
		waitFor("the second page", () -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == 11);
		ShadowToast.reset();
		screen.findViewById(tab).performClick();
		// The tab switched to right after the second page must report its own empty state and hide
		// the list, showing nothing of the old tab.
		waitFor(empty, () -> empty.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, ptr.getVisibility());
	}

	// ------------------------------------------------------------------ 4. favourite discounts

	@Test
	public void favouriteDiscountsListWhatTheUserCollectedAndCancelOne() throws Exception {
		logIn(newAccount(), new Intent());
		Act_FavDiscount none = build(Act_FavDiscount.class, new Intent());
		// With nothing collected the screen says there is no data and shows no rows.
		waitFor("nothing collected yet", () -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, titlesOf(((PullToRefreshListView) none.findViewById(R.id.lv_common_list)).getRefreshableView()).size());
		for (String id : new String[] { "1001", "1003" }) {
			Act_Coupon_Detail detail = detail(id);
			detail.findViewById(R.id.btn_title_fav).performClick();
			waitFor("collected " + id, () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
			// Toasts are cleared between collections so each wait sees this collection's toast,
			// not the previous one.
			ShadowToast.reset();
		}
		Act_FavDiscount favs = build(Act_FavDiscount.class, new Intent());
		final ListView list = ((PullToRefreshListView) favs.findViewById(R.id.lv_common_list)).getRefreshableView();
		waitFor("two favourites", () -> titlesOf(list).size() == 2);
		// Favourites are titled by the Coupon's subtitle, see title, with the latest collected
		// first.
		assertEquals("当季新品满300元减50元", titlesOf(list).get(0)); // latest first, shown by its subtitle
		View first = row(list, "当季新品满300元减50元");
		first.performClick();
		Intent open = shadowOf(favs).getNextStartedActivity();
		assertEquals(Act_Coupon_Detail.class.getName(), open.getComponent().getClassName());
		assertEquals("1003", open.getStringExtra("id"));

		// a second screen still shows the favourite this one cancels: cancelling it there is refused
		Act_FavDiscount other = build(Act_FavDiscount.class, new Intent());
		// This second screen loads both favourites before the cancel and keeps them afterwards.
		final ListView otherList = ((PullToRefreshListView) other.findViewById(R.id.lv_common_list)).getRefreshableView();
		waitFor("two favourites there", () -> titlesOf(otherList).size() == 2);

		first.performLongClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Cancelling on the first screen drops the row at once, leaving the earlier favourite.
		waitFor("cancelled", () -> titlesOf(list).size() == 1);
		assertEquals("咖啡饮品满100元立减20元", titlesOf(list).get(0));

		// Cancelling the same favourite from the stale screen fails on the server, so that screen
		// keeps both rows.
		row(otherList, "当季新品满300元减50元").performLongClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("refused", () -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, titlesOf(otherList).size());
	}

	@Test
	public void favouriteDiscountsRefreshAndSayWhenTheNetworkFails() throws Exception {
		logIn(newAccount(), new Intent());
		detail("1001").findViewById(R.id.btn_title_fav).performClick();
		waitFor("collected", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		final Act_FavDiscount favs = build(Act_FavDiscount.class, new Intent());
		final PullToRefreshListView ptr = (PullToRefreshListView) favs.findViewById(R.id.lv_common_list);
		waitFor("one favourite", () -> titlesOf(ptr.getRefreshableView()).size() == 1);
		ShadowToast.reset();
		// Collected after the list loaded, so only a pull from the start can show it.
		detail("1003").findViewById(R.id.btn_title_fav).performClick();
		waitFor("collected another", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		pull(ptr, false);
		waitFor("refreshed", () -> titlesOf(ptr.getRefreshableView()).size() == 2);
		// The favourites request fails next; the screen must toast a network error, end its
		// refresh and hide the loading view.
		failNext("v1/account/favoriteinfo.json");
		pull(ptr, false);
		waitFor("the failure", () -> "网络错误".equals(ShadowToast.getTextOfLatestToast()) && !ptr.isRefreshing());
		assertEquals(View.GONE, favs.findViewById(R.id.loading_view).getVisibility());
	}

	@Test
	public void favouriteDiscountsAskLoggedOutUsersToLogIn() throws Exception {
		// Logged out, the screen toasts and finishes during setup itself, so neither check needs a
		// wait.
		Act_FavDiscount favs = build(Act_FavDiscount.class, new Intent());
		assertEquals("请登录后再查看收藏信息。", ShadowToast.getTextOfLatestToast());
		assertTrue(favs.isFinishing());
	}

	// ------------------------------------------------------------------ 5. my tickets, collected offers

	@Test
	public void myTicketsFromTheOrderResultListTheAppliedCouponsByStatus() throws Exception {
		logIn(newAccount(), new Intent());
		Act_Coupon_Detail detail = detail("1004");
		detail.findViewById(R.id.btn_orderdetail_sales_salenow).performClick();
		waitFor("applied", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("申请成功，您的凭证号："));
		String code = ShadowToast.getTextOfLatestToast().substring("申请成功，您的凭证号：".length());

		// as Act_Order_Result.actionStart opens it after a payment
		Intent done = new Intent(RuntimeEnvironment.getApplication(), Act_Order_Result.class)
				.putExtra("orderId", "1").putExtra("expire", "2037-12-31").putExtra("name", "周大福 黄金每克减20元");
		Act_Order_Result result = build(Act_Order_Result.class, done);
		// The check button on the order result opens ActivityMyCoupons.
		result.findViewById(R.id.btn_orderresult_check).performClick();
		Intent open = shadowOf(result).getNextStartedActivity();
		assertEquals(ActivityMyCoupons.class.getName(), open.getComponent().getClassName());
		ActivityMyCoupons tickets = build(ActivityMyCoupons.class, open);
		final ListView list = ((PullToRefreshListView) tickets.findViewById(R.id.lv_myorder_list)).getRefreshableView();
		waitFor("the ticket", () -> titlesOf(list).size() == 1);
		View ticket = row(list, "周大福 黄金每克减20元");
		assertEquals(code, ((TextView) ticket.findViewById(R.id.tv_ticket_number)).getText().toString());
		// The days-left label must begin with the remaining prefix.
		assertTrue(((TextView) ticket.findViewById(R.id.tv_target_days)).getText().toString().startsWith("剩余"));
		ticket.performClick();
		Intent coupon = shadowOf(tickets).getNextStartedActivity();
		assertEquals(Act_Coupon_Detail.class.getName(), coupon.getComponent().getClassName());
		assertEquals("1004", coupon.getStringExtra("id"));

		// No ticket is used, so the used tab is empty with its loading view hidden; back on unused
		// the ticket shows again.
		tickets.findViewById(R.id.btn_myorder_used).performClick();
		waitFor("no used tickets", () -> titlesOf(list).isEmpty() && tickets.findViewById(R.id.loading_view).getVisibility() == View.GONE);
		tickets.findViewById(R.id.btn_myorder_notuse).performClick();
		waitFor("the ticket again", () -> titlesOf(list).size() == 1);
	}

	@Test
	public void myTicketsLoadTheNextPageWhenPulledFromTheEnd() throws Exception {
		logIn(newAccount(), new Intent());
		String[] coupons = { "1001", "1002", "1003", "1004", "1005", "1008", "1009", "1010", "1011", "1101", "1102" };
		for (String id : coupons) { // the applications, made as Act_Coupon_Detail makes them
			String answer = get("https://api.shop.example:8080/mallapi/applyCoupon?userId=" + SpfsUtil.getUserId() + "&couponId=" + id
					+ "&type=coupon");
			// Every application must answer result 1; the answer text is the assertion message if
			// it does not.
			assertEquals(answer, "1", new JSONObject(answer).getString("result"));
		}
		ActivityMyCoupons tickets = build(ActivityMyCoupons.class, new Intent());
		final PullToRefreshListView ptr = (PullToRefreshListView) tickets.findViewById(R.id.lv_myorder_list);
		waitFor("first page", () -> titlesOf(ptr.getRefreshableView()).size() == 10);
		pull(ptr, true);
		waitFor("next page loaded", () -> !ptr.isRefreshing());
		assertEquals(11, titlesOf(ptr.getRefreshableView()).size());
		// A set of the titles holding 11 members shows the second page repeated none of the first
		// page's tickets.
		assertEquals(11, new java.util.HashSet<String>(titlesOf(ptr.getRefreshableView())).size());
	}

	@Test
	public void myTicketsDropTheLateAnswerOfTheTabLeft() throws Exception {
		logIn(newAccount(), new Intent());
		get("https://api.shop.example:8080/mallapi/applyCoupon?userId=" + SpfsUtil.getUserId() + "&couponId=1001&type=coupon");
		final ActivityMyCoupons tickets = build(ActivityMyCoupons.class, new Intent());
		final ListView list = ((PullToRefreshListView) tickets.findViewById(R.id.lv_myorder_list)).getRefreshableView();
		waitFor("the ticket", () -> titlesOf(list).size() == 1);
		tickets.findViewById(R.id.btn_myorder_used).performClick();
		waitFor("no used tickets", () -> titlesOf(list).isEmpty() && tickets.findViewById(R.id.loading_view).getVisibility() == View.GONE);
		// Back on unused, then a failure armed for the ticket list and used chosen again: once the
		// used tab answers, the list must still be empty, with none of the unused tab's ticket.
		tickets.findViewById(R.id.btn_myorder_notuse).performClick();
		waitForQueued();
		failNext("v1/account/myticketlist.json");
		tickets.findViewById(R.id.btn_myorder_used).performClick();
		waitFor("used tab answered", () -> tickets.findViewById(R.id.loading_view).getVisibility() == View.GONE);
		assertTrue(titlesOf(list).isEmpty());
	}

	@Test
	public void myTicketsRefuseLoggedOutUsers() throws Exception {
		ActivityMyCoupons tickets = build(ActivityMyCoupons.class, new Intent());
		// With no user logged in, the ticket request fails with a toast and the list stays empty.
		waitFor("refused", () -> "请求数据失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(titlesOf(((PullToRefreshListView) tickets.findViewById(R.id.lv_myorder_list)).getRefreshableView()).isEmpty());
	}

	@Test
	public void orderCollectionListsTheCollectedCouponsAndOpensOne() throws Exception {
		logIn(newAccount(), new Intent());
		detail("1002").findViewById(R.id.btn_title_fav).performClick();
		waitFor("collected", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// A record saved straight into the local CollectionRecord store with favFlag 0; the list
		// below must still show only the coupon collected on the server.
		new CollectionRecord(RuntimeEnvironment.getApplication()).save(record("501", "星巴克", "0", "0", ""));
		Act_Order_Collection collection = build(Act_Order_Collection.class, new Intent());
		ListView list = (ListView) collection.findViewById(R.id.order_collection_list);
		assertEquals(Arrays.asList("味千拉面 全场8.8折"), titlesOf(list));
		View priced = row(list, "味千拉面 全场8.8折");
		// This collected coupon shows its price 88, and its luck layout is hidden.
		assertEquals("88", ((TextView) priced.findViewById(R.id.tv_price)).getText().toString());
		assertEquals(View.GONE, priced.findViewById(R.id.luck_layout).getVisibility());

		// Tapping the row opens coupon detail with the collected coupon's id.
		list.performItemClick(priced, 0, 0);
		Intent open = shadowOf(collection).getNextStartedActivity();
		assertEquals(Act_Coupon_Detail.class.getName(), open.getComponent().getClassName());
		assertEquals("1002", open.getStringExtra("id"));
	}

	// ------------------------------------------------------------------ helpers

	private MainActivity startMain() {
		Intent intent = new Intent().putExtra("cityName", "北京").putExtra("cityId", "1");
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	private static <T extends Activity> T build(Class<T> type, Intent intent) {
		// setup runs create, start, post-create, resume and makes the activity visible, so views
		// are laid out when returned.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The coupon's detail as ActionIntent opens it for type "coupon", once shown. */
	private static Act_Coupon_Detail detail(String id) throws Exception {
		final Act_Coupon_Detail detail = build(Act_Coupon_Detail.class,
				com.selverel.app.aeon.util.ActionIntent.getIntent(RuntimeEnvironment.getApplication(), "coupon", id));
		// A non-empty code field is taken as the sign the coupon has loaded; callers rely on this
		// wait before reading fields.
		waitFor("coupon " + id, () -> text(detail, R.id.tv_orderdetail_code).length() > 0);
		return detail;
	}

	/**
	 * A new account (mobile, password) registered on the stand-in the way Act_Reg and Act_Reg_Msg register one:
	 * the SMS code for the mobile, then userRegister with the code and the password's MD5.
	 */
	private static String newAccount() throws Exception {
		String mobile;
		JSONObject code;
		do { // a mobile no account has yet
			// The millisecond clock times ten plus the counter, kept to eight digits: if that sum
			// were 123456789012, the remainder 56789012 gives mobile 13756789012.
			mobile = String.format("137%08d", (System.currentTimeMillis() * 10 + accounts++) % 100000000L);
			code = new JSONObject(post("https://app.mall-service.example:8080/mallapi/getRegisterVerificationCode",
					"{\"mobilePhone\":\"" + mobile + "\"}"));
		} while (!"1".equals(code.getString("result")));
		JSONObject reg = new JSONObject();
		reg.put("mobilePhone", mobile);
		// The code requested above for this same mobile.
		reg.put("verificationCode", smsCode(mobile));
		// The MD5 of the password goes to the server; logIn later types the plain PASSWORD.
		reg.put("password", EncodeUtils.getMD5(PASSWORD, "UTF-8"));
		reg.put("mallid", "107");
		String answer = post("https://app.mall-service.example:8080/mallapi/userRegister", reg.toString());
		// Registration must answer result 1; the whole answer is the failure message otherwise.
		assertEquals(answer, "1", new JSONObject(answer).getString("result"));
		return mobile;
	}

	/** Logs the account in through Act_Login (started with the intent given), as a user types it. */
	private static void logIn(String mobile, Intent intent) throws Exception {
		// setClass lets callers pass either the intent the app itself started, keeping its extras,
		// or a bare new Intent.
		intent.setClass(RuntimeEnvironment.getApplication(), Act_Login.class);
		final Act_Login login = build(Act_Login.class, intent);
		((EditText) login.findViewById(R.id.et_username)).setText(mobile);
		((EditText) login.findViewById(R.id.et_pwd)).setText(PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		// The login screen finishing is the sign of success; SpfsUtil must then report a logged-in
		// user.
		waitFor("logged in", () -> login.isFinishing());
		assertTrue(SpfsUtil.isLogin());
	}

	private static String post(String url, String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		try (OutputStream out = c.getOutputStream()) {
			// The JSON body is written as UTF-8, matching the charset in the content type.
			out.write(json.getBytes(StandardCharsets.UTF_8));
		}
		// getInputStream throws for an HTTP error status, so a refused request fails the test
		// here.
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String get(String url) throws Exception {
		// openStream sends a GET and the whole body is read as UTF-8.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String decode(Bitmap bitmap) throws Exception {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		// getPixels fills ARGB ints row by row with a stride of w; a 200 by 200 image fills 40000
		// ints.
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		// Pixels become luminance, then black and white through HybridBinarizer, then QRCodeReader
		// reads the text; an image with no code throws.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
	}

	private static CollectionRecordBean record(String id, String title, String favFlag, String isPrice, String price) {
		// Only id, title, fav flag and price vary between records; date range, shop name and icon
		// are the same for each.
		CollectionRecordBean b = new CollectionRecordBean();
		b.setId(id);
		b.setTitle(title);
		b.setFavFlag(favFlag);
		b.setIs_price(isPrice);
		b.setPrice(price);
		b.setDate("2025-01-01至2037-12-31");
		b.setShopName("北京国际商城");
		b.setIcon("https://app.mall.example:8080/img/coupon.png");
		return b;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** A shown view with the id in any window (activities, pop-ups). */
	private static View shown(int id) {
		// Walks every root view the window manager holds, activities and pop-ups alike, returning
		// the first visible match.
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames()) {
			View v = windows.getRootView(name).findViewById(id);
			// isShown also requires every ancestor to be visible, so a hidden copy in another
			// window is skipped.
			if (v != null && v.isShown()) {
				return v;
			}
		}
		throw new AssertionError("no view shown with id " + id);
	}

	/** The user's pull gesture on the list: from its end (next page) or from its start (reload). */
	private static void pull(PullToRefreshListView ptr, boolean fromEnd) throws Exception {
		ListView list = ptr.getRefreshableView();
		// the user first scrolls the list to the end (or the start) it pulls from
		for (int i = 0; i < 20; i++) {
			// Twenty scrolls of 500 pixels take the list to the end it is pulled from, so the drag
			// pulls instead of scrolling.
			list.scrollListBy(fromEnd ? 500 : -500);
		}
		// Touches start at the widget's centre.
		float x = ptr.getWidth() / 2f;
		float y = ptr.getHeight() / 2f;
		// From the end the finger moves up, negative y; from the start it moves down.
		float dir = fromEnd ? -1 : 1;
		long t = SystemClock.uptimeMillis();
		// With a height of 800, y is 400 and a pull from the end moves through 400, 370, 360 and
		// -200, each 20 ms apart, far past the distance that triggers a refresh.
		float[] ys = { y, y + dir * 30, y + dir * 40, y + dir * 600 };
		for (int i = 0; i < ys.length; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, ys[i], 0);
			ptr.dispatchTouchEvent(e);
			e.recycle();
		}
		// The finger lifts at the last position, 100 ms after going down.
		MotionEvent up = MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, ys[ys.length - 1], 0);
		ptr.dispatchTouchEvent(up);
		up.recycle();
		// A drag that failed to trigger a refresh fails here, before any wait for new rows.
		assertTrue("the pull started a refresh", ptr.isRefreshing());
	}

	private static DiscountFragment discountTab(final MainActivity main) throws Exception {
		// The discount fragment is added under the tag "discount" once its tab is shown.
		waitFor("discount tab", () -> main.getSupportFragmentManager().findFragmentByTag("discount") != null);
		return (DiscountFragment) main.getSupportFragmentManager().findFragmentByTag("discount");
	}

	private static List<String> titles(PullToRefreshListView ptr) {
		// A hidden list counts as empty, which is how a failed search shows.
		return ptr.getVisibility() == View.VISIBLE ? titlesOf(ptr.getRefreshableView()) : new ArrayList<String>();
	}

	private static Adapter items(ListView list) {
		Adapter a = list.getAdapter();
		// A list with header or footer views wraps its adapter; the wrapped one holds only the
		// items.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The titles of a list's items, in order. */
	private static List<String> titlesOf(ListView list) {
		List<String> out = new ArrayList<String>();
		Adapter a = items(list);
		// A list with no adapter yet gives an empty list of titles.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			out.add(title(a.getItem(i)));
		}
		return out;
	}

	private static String title(Object item) {
		// Each adapter's item type is matched in turn to find its title.
		if (item instanceof BeanRespHomeRecomme) {
			return ((BeanRespHomeRecomme) item).getTitle();
		}
		if (item instanceof BeanRespMyDisCount) {
			return ((BeanRespMyDisCount) item).getTitle();
		}
		if (item instanceof Coupon) {
			// Coupons are known by their subtitle, not their title.
			return ((Coupon) item).getSubtitle();
		}
		if (item instanceof CollectionRecordBean) {
			return ((CollectionRecordBean) item).getTitle();
		}
		// Any other item must be a Map; one without a title entry yields the text null.
		return String.valueOf(((Map<?, ?>) item).get("title"));
	}

	/** The row the list's adapter shows for the item with that title. */
	private static View row(ListView list, String title) {
		// Looks the title up in order, so with duplicates the first match wins.
		int position = titlesOf(list).indexOf(title);
		assertTrue("no row " + title + " in " + titlesOf(list), position >= 0);
		// A fresh view for that position, not the list's on-screen child, so it works even before
		// the list is laid out.
		View row = items(list).getView(position, null, list);
		assertNotNull(row);
		return row;
	}
}
