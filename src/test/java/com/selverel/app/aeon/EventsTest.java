/*
 * Robolectric tests that drive the app's activity screens end to end against the server the app is
 * configured to call, asserting on what each screen shows afterwards. Each test builds real
 * activities, performs clicks, editor actions and lifecycle steps on their views, then polls with
 * waitFor until the asynchronous answer shows up in an adapter, a toast, a button's text or a
 * view's visibility. A step before each test stores the chosen city and mall in SpfsUtil, which
 * the screens read when they load their lists. The helpers at the end unwrap the pull-to-refresh
 * list's header adapter to read rows and items, fire a refresh through the list's private
 * listener, and create and log in a new member through direct HTTP posts plus the login screen.
 * Tests that need a logged-in user call freshMember before opening the screen.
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
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selverel.app.aeon.activity.MainActivity;
import com.selverel.app.aeon.adapter.JiKeAdatpter;
import com.selverel.app.aeon.bean.BeanRespHomeRecomme;
import com.selverel.app.aeon.bean.BeanRespJike;
import com.selverel.app.aeon.detail.activity.Act_Certify;
import com.selverel.app.aeon.detail.activity.Act_Event_Detail;
import com.selverel.app.aeon.detail.activity.Act_jike_detail;
import com.selverel.app.aeon.model.Registration;
import com.selverel.app.aeon.login.activity.Act_Login;
import com.selverel.app.aeon.myactivity.Act_MyActivity;
import com.selverel.app.aeon.newfragment.JiKeFragment;
import com.selverel.app.aeon.ui.activity.Act_Luck_Activities;
import com.selverel.app.aeon.ui.activity.Act_Luck_Activities_Web;
import com.selverel.app.aeon.ui.activity.Act_jike;
import com.selverel.app.aeon.util.ActionIntent;
import com.selverel.app.aeon.util.SpfsUtil;
import com.selverel.core.util.EncodeUtils;
import com.umeng.socialize.controller.UMServiceFactory;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The events jobs against the stand-in server: the 集客活动 tab (list, pages, search, mall switch, apply, detail),
 * the activity list Act_jike, an activity's detail (apply, collect, share), an event's detail, the user's
 * activities with their codes, and the prizes.
 */
public class EventsTest extends AppTest {

	/**
	 * Added to the clock in freshMember, so two members created in the same millisecond still get
	 * different mobile numbers.
	 */
	private static final AtomicInteger SEQ = new AtomicInteger();

	/** The chosen city and mall, as the start chain's city/mall choice stores them. */
	@Before
	public void chooseMall() {
		// Runs before every test, so a test that switches the mall (to 102 in the mall-switch
		// test) does not leak that choice into the next test.
		SpfsUtil.setCityId("1");
		SpfsUtil.setCityName("北京");
		SpfsUtil.setMallId("107");
		SpfsUtil.setMallName("北京国际商城");
	}

	// ------------------------------------------------------------------ the 集客活动 tab

	@Test
	public void eventsTabListsPagesSearchesAndSwitchesMall() throws Exception {
		// Tab index 3 is the one holding the fragment tagged TABID_JIKE, whose view the rest of
		// the test searches.
		MainActivity home = tab(3);
		View jike = home.getSupportFragmentManager().findFragmentByTag(MainActivity.TABID_JIKE).getView();
		final PullToRefreshListView lv = (PullToRefreshListView) jike.findViewById(R.id.lv_jike);
		assertEquals("北京国际商城", text(jike, R.id.tview_location));
		// The list loads asynchronously, so nothing is read until the first page of 10 rows has
		// arrived.
		waitFor("first page", () -> count(lv) == 10);
		assertEquals("会员集客活动", jike(lv, 0).getTitle());
		// sign-up open: 申请; no sign-up: hidden; not begun yet: the reason instead
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.tv_apply).getVisibility());
		assertEquals("申请", text(row(lv, 0), R.id.tv_apply));
		// Rows are found by title rather than by a fixed index, so the check does not depend on
		// the order the server returns.
		assertEquals(View.INVISIBLE, row(lv, position(lv, "周年庆幸运抽奖")).findViewById(R.id.tv_apply).getVisibility());
		assertEquals("未开始", text(row(lv, position(lv, "新春灯谜会")), R.id.tv_apply));

		// Pulling from the end asks for the next page, which is appended; the data has one more
		// row, so the count goes from 10 to 11.
		pull(lv, PullToRefreshBase.Mode.PULL_FROM_END);
		waitFor("second page", () -> count(lv) == 11);
		assertEquals("已结束", text(row(lv, 10), R.id.tv_apply));
		pull(lv, PullToRefreshBase.Mode.PULL_FROM_END); // nothing more: the rows shown stay
		// Here the count should not change, so the wait is for the refresh to end rather than for
		// a new count.
		waitFor("third page refused", () -> !lv.isRefreshing());
		assertEquals(11, count(lv));
		assertEquals(View.VISIBLE, lv.getVisibility());
		// Pulling from the start reloads page one and replaces the appended rows, bringing the
		// count back from 11 to 10.
		pull(lv, PullToRefreshBase.Mode.PULL_FROM_START);
		waitFor("first page again", () -> count(lv) == 10);

		EditText search = (EditText) jike.findViewById(R.id.et_search);
		search.requestFocus();
		shadowOf(home).setCurrentFocus(search); // Robolectric keeps the activity's focus apart from the views'
		search.setText("课堂");
		// The search runs on the keyboard's search action, fired directly here after the text is
		// set.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor("search", () -> count(lv) == 2);
		assertEquals("亲子烘焙课堂", jike(lv, 0).getTitle());
		assertEquals("美妆课堂", jike(lv, 1).getTitle());
		search.setText("没有这个");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor("nothing found", () -> "没有找到相关活动".equals(ShadowToast.getTextOfLatestToast()));
		// An empty result hides the whole list instead of leaving it empty, and the toast above is
		// the only sign of it.
		assertEquals(View.GONE, lv.getVisibility());
		// An empty query is sent as a search too and brings back the unfiltered first page with
		// the list visible again.
		search.setText("");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor("all again", () -> count(lv) == 10 && lv.getVisibility() == View.VISIBLE);

		// the mall switch: the city's malls in a popup, the chosen one's activities
		jike.findViewById(R.id.location_layout).performClick();
		// The popup is looked up through the application's shadow, which records the last popup
		// window shown by any screen.
		waitFor("mall popup", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		PopupWindow pop = latestPopup();
		ListView malls = (ListView) pop.getContentView().findViewById(R.id.listView_mall);
		// A fresh view for the second mall row is built and clicked; the mall id is checked at
		// once, without waiting, so storing it happens inside the click.
		malls.getAdapter().getView(1, null, malls).performClick();
		assertEquals("102", SpfsUtil.getMallId());
		assertEquals("北京丰台店", text(jike, R.id.tview_location));
		waitFor("the other mall's activities", () -> count(lv) == 1 && "丰台店会员日".equals(jike(lv, 0).getTitle()));
		// Choosing a mall also dismisses the popup.
		assertFalse(pop.isShowing());
	}

	@Test
	public void eventsTabRetriesAFailedPageRefusesASearchAfterAPageAndOutlivesItsScreen() throws Exception {
		// The controller is kept so the test can later pause, stop and destroy this same screen
		// while a request is still out.
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		tab(screen.get(), 3);
		JiKeFragment jike = (JiKeFragment) screen.get().getSupportFragmentManager().findFragmentByTag(MainActivity.TABID_JIKE);
		final PullToRefreshListView lv = (PullToRefreshListView) jike.getView().findViewById(R.id.lv_jike);
		waitFor("first page", () -> count(lv) == 10);
		// The next searchActivitys request is made to fail, so the following pull for page two
		// gets an error answer.
		failNext("searchActivitys");
		pull(lv, PullToRefreshBase.Mode.PULL_FROM_END);
		waitFor("the failed page", () -> !lv.isRefreshing());
		pull(lv, PullToRefreshBase.Mode.PULL_FROM_END); // the failed page is asked for again
		// Reaching 11 rows after the retry shows that the failed page was asked for again rather
		// than skipped.
		waitFor("second page", () -> count(lv) == 11);

		EditText search = (EditText) jike.getView().findViewById(R.id.et_search);
		// Robolectric keeps the activity's focus apart from the views', so it is set on the shadow
		// before the search action.
		shadowOf(screen.get()).setCurrentFocus(search);
		search.setText("没有这个");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor("nothing found", () -> "没有找到相关活动".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, lv.getVisibility());
		search.setText("");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor("all again", () -> count(lv) == 10 && lv.getVisibility() == View.VISIBLE);

		// the list scrolled between a refresh and its answer
		jike.refresh();
		// The list is scrolled before the refresh's answer comes back; the answer must still fill
		// the list with 10 rows.
		lv.getRefreshableView().scrollListBy(500);
		waitFor("refreshed", () -> count(lv) == 10);

		// the screen is left while a request is on its way, and the request fails
		failNext("searchActivitys");
		jike.refresh();
		// The screen is torn down while the failing request is in flight.
		screen.pause().stop().destroy();
		// The test passes only if the late failure is handled after the screen is gone without
		// throwing.
		waitFor("the request answered", AppTest::answered);
	}

	@Test
	public void eventsTabApplyNeedsLoginThenSignsUpAndOpensTheDetail() throws Exception {
		MainActivity home = tab(3);
		final PullToRefreshListView lv = (PullToRefreshListView) home.findViewById(R.id.lv_jike);
		waitFor("list", () -> count(lv) == 10);
		// The same index i is used for every later click and check, since the row order is the
		// same on each reload of this mall's list.
		final int i = position(lv, "停车积分兑换");
		row(lv, i).findViewById(R.id.tv_apply).performClick();
		// The toast is read without waiting, so the missing login is caught before any request is
		// sent.
		assertEquals("您还没有登录，请登录后再申请！", ShadowToast.getTextOfLatestToast());
		assertEquals(Act_Login.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// A member nobody else has signed up, so the sign-up below cannot already exist from
		// another test.
		freshMember();
		row(lv, i).findViewById(R.id.tv_apply).performClick();
		// The toast ends with the sign-up's code; only its prefix is checked here.
		waitFor("signed up", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("报名成功，您的凭证号："));
		row(lv, i).findViewById(R.id.tv_apply).performClick();
		// The second click goes to the server, which answers with a refusal instead of a new code.
		waitFor("second sign-up refused", () -> "您已报名过该活动".equals(ShadowToast.getTextOfLatestToast()));

		// the list again for this user: signed up, the row says so
		tab(home, 0);
		// Switching to tab 0 and back reloads the list, now for the logged-in user, so the row's
		// reason reflects the sign-up.
		tab(home, 3);
		waitFor("list again", () -> count(lv) == 10 && "已报名".equals(jike(lv, i).getReason()));
		assertEquals("已报名", text(row(lv, i), R.id.tv_apply));

		// a row opens the activity's detail through ActionIntent "activity"; so does the list's item click
		row(lv, i).performClick();
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(Act_jike_detail.class.getName(), detail.getComponent().getClassName());
		// The id extra is what Act_jike_detail uses to load the activity, checked against the id
		// of the row clicked.
		assertEquals("3011", detail.getStringExtra("id"));
		// The detail is built from the captured intent, as Android would start it, and should show
		// the sign-up made above.
		final Act_jike_detail page = Robolectric.buildActivity(Act_jike_detail.class, detail).setup().get();
		final Button registration = (Button) page.findViewById(R.id.registration);
		waitFor("detail", () -> "停车积分兑换".equals(text(page, R.id.tv_orderdetail_sales)));
		assertEquals("已报名", registration.getText().toString());
		assertFalse(registration.isEnabled());

		ListView list = lv.getRefreshableView(); // the list's item click (keys) counts its pull header
		// The pull-to-refresh list adds a header row, so an item click's position is the row index
		// plus the header count.
		int header = list.getHeaderViewsCount();
		// position is i plus the header count while id is i; both clicks must open the same
		// activity 3011.
		list.performItemClick(row(lv, i), i + header, i);
		Intent clicked = shadowOf(home).getNextStartedActivity();
		assertEquals(Act_jike_detail.class.getName(), clicked.getComponent().getClassName());
		assertEquals("3011", clicked.getStringExtra("id"));
	}

	@Test
	public void activityRowReusedForARefusedActivityShowsTheReasonAndAppliesForNothing() throws Exception {
		// A bare Activity is enough to host the adapter and record the activities it starts.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// none has neither book nor reason set; open has book 1 and refused has book 2 with a
		// reason.
		BeanRespJike none = new BeanRespJike(), open = new BeanRespJike(), refused = new BeanRespJike();
		open.setBook(1);
		refused.setBook(2);
		refused.setReason("名额已满");
		JiKeAdatpter adapter = new JiKeAdatpter(a, Arrays.asList(none, open, refused));
		// The open item's row: with nobody logged in, its apply click goes to the login screen.
		View row = adapter.getView(1, null, new ListView(a));
		row.findViewById(R.id.tv_apply).performClick();
		assertEquals(Act_Login.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The same view is rebound to the refused item, as a list recycles rows, and its apply
		// click then starts nothing.
		adapter.getView(2, row, new ListView(a));
		row.findViewById(R.id.tv_apply).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
		// The row is bound to item 0 and then to the refused item again; the apply view ends up
		// visible, so binding the refused item sets the visibility itself instead of keeping what
		// item 0 left there.
		adapter.getView(2, adapter.getView(0, row, new ListView(a)), new ListView(a));
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_apply).getVisibility());
	}

	// ------------------------------------------------------------------ the activity list

	@Test
	public void activityListShowsTheMallsActivitiesAndOpensOne() throws Exception {
		// nothing in the app's screens opens Act_jike (only the unused HomeFragment did): the intent Android delivers
		final Act_jike list = Robolectric.buildActivity(Act_jike.class).setup().get();
		final ListView lv = (ListView) list.findViewById(R.id.lv);
		// The activities arrive asynchronously, and the test waits until all 11 are in the
		// adapter.
		waitFor("activities", () -> lv.getAdapter().getCount() == 11);
		assertEquals("集客活动", text(list, R.id.tv_title));
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("亲子烘焙课堂", text(row, R.id.icon_text));
		// This ListView has no header, so position and id are both the row index 1.
		lv.performItemClick(row, 1, 1);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(Act_jike_detail.class.getName(), intent.getComponent().getClassName());
		// The detail is started from the intent the list produced and must show the title of the
		// row clicked.
		final Act_jike_detail detail = Robolectric.buildActivity(Act_jike_detail.class, intent).setup().get();
		waitFor("its detail", () -> "亲子烘焙课堂".equals(text(detail, R.id.tv_orderdetail_sales)));
	}

	// ------------------------------------------------------------------ an activity's detail

	@Test
	public void activityDetailShowsAppliesCollectsAndShares() throws Exception {
		// Applying, collecting and sharing need a logged-in member, so one is created before the
		// page opens.
		freshMember();
		final Act_jike_detail page = detail("3001");
		WebView content = (WebView) page.findViewById(R.id.tv_orderdetail_);
		// The content is HTML loaded into a WebView with a base URL; the shadow keeps the last
		// such data so its text can be checked.
		assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("注册会员到服务台出示凭证"));
		final Button registration = (Button) page.findViewById(R.id.registration);
		assertEquals("立即报名", registration.getText().toString());
		assertTrue(registration.isEnabled());

		registration.performClick();
		// The button's text changes only after the sign-up succeeds and the detail is loaded
		// again.
		waitFor("signed up and reloaded", () -> "已报名".equals(registration.getText().toString()));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("报名成功，您的凭证号："));
		// Once signed up, the button stays disabled so the same user cannot sign up twice from
		// here.
		assertFalse(registration.isEnabled());

		page.findViewById(R.id.btn_title_fav).performClick();
		waitFor("collected", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		page.findViewById(R.id.btn_title_fav).performClick();
		// A second collect is refused by the server with its own toast.
		waitFor("collected once only", () -> "您已收藏过了".equals(ShadowToast.getTextOfLatestToast()));

		// Cleared first, so the target URL read after the click is the one this share click set.
		UMServiceFactory.getUMSocialService("com.umeng.share").clearRecorded();
		page.findViewById(R.id.btn_title_share).performClick();
		PopupWindow board = latestPopup();
		assertTrue(board.isShowing());
		String url = UMServiceFactory.getUMSocialService("com.umeng.share").getTargetUrl();
		assertEquals("https://app.mall-api.example:8080/mallapi/share?id=3001&type=activity", url);
		// The shared URL is fetched over HTTP, and its page must name the activity.
		assertTrue(get(url).contains("会员集客活动"));
		GridView platforms = (GridView) board.getContentView().findViewById(R.id.gird_funs);
		// A click on the first platform in the share board's grid completes the share.
		platforms.performItemClick(platforms.getAdapter().getView(0, null, platforms), 0, 0);
		waitFor("shared", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void activityDetailSendsGuestsToLoginAndShowsWhyNoSignUp() throws Exception {
		// No member is logged in for this test, so both sign-up and collect send the user to
		// login.
		Act_jike_detail page = detail("3002");
		page.findViewById(R.id.registration).performClick();
		assertEquals("您还没有登录，请登录后再申请！", ShadowToast.getTextOfLatestToast());
		assertEquals(Act_Login.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		page.findViewById(R.id.btn_title_fav).performClick();
		// The collect button also goes to the login screen for a guest, with no request sent.
		assertEquals(Act_Login.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		// no sign-up: no button; not begun / ended: the reason on a disabled button
		assertEquals(View.GONE, detail("3009").findViewById(R.id.registration).getVisibility());
		// Activities 3005 and 3006 show their reason on a disabled button instead of the sign-up
		// text.
		Button notBegun = (Button) detail("3005").findViewById(R.id.registration);
		assertEquals("未开始", notBegun.getText().toString());
		assertFalse(notBegun.isEnabled());
		assertEquals("已结束", ((Button) detail("3006").findViewById(R.id.registration)).getText().toString());

		// an unknown activity: the server's refusal, no content
		final Act_jike_detail gone = Robolectric.buildActivity(Act_jike_detail.class,
				new Intent().putExtra("id", "9999")).setup().get();
		// Built directly rather than through detail(), whose wait needs a non-empty title that an
		// unknown id never gets.
		waitFor("refusal", () -> "该活动不存在或已下架".equals(ShadowToast.getTextOfLatestToast()));
		// A refused load hides the content area, leaving only the toast.
		assertEquals(View.GONE, gone.findViewById(R.id.rl_content).getVisibility());
	}

	// ------------------------------------------------------------------ an event's detail

	@Test
	public void eventDetailShowsTheEventTheDiscountListNames() throws Exception {
		// Tab index 1 holds the discount list, where events are mixed in among other item types.
		MainActivity home = tab(1);
		final PullToRefreshListView lv = (PullToRefreshListView) home.findViewById(R.id.lv_discount);
		waitFor("discounts", () -> count(lv) > 0);
		int i = 0;
		// Items are scanned in order until the first whose type is "event"; the test needs at
		// least one in the list.
		while (!"event".equals(((BeanRespHomeRecomme) inner(lv).getItem(i)).getType())) {
			i++;
		}
		final BeanRespHomeRecomme event = (BeanRespHomeRecomme) inner(lv).getItem(i);
		row(lv, i).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(Act_Event_Detail.class.getName(), intent.getComponent().getClassName());
		final Act_Event_Detail page = Robolectric.buildActivity(Act_Event_Detail.class, intent).setup().get();
		// The detail must show the event's title as it appeared in the list item.
		waitFor("the event", () -> event.getTitle().equals(text(page, R.id.tv_orderdetail_sales)));
		assertEquals(View.VISIBLE, page.findViewById(R.id.content).getVisibility());
		assertFalse(text(page, R.id.tv_orderdetail_time).isEmpty());

		final Act_Event_Detail gone = Robolectric.buildActivity(Act_Event_Detail.class,
				new Intent().putExtra("id", "9999")).setup().get();
		// An unknown id shows the fault view and hides the content rather than leaving an empty
		// page.
		waitFor("refusal", () -> gone.findViewById(R.id.ll_fault).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, gone.findViewById(R.id.content).getVisibility());
	}

	// ------------------------------------------------------------------ my activities

	@Test
	public void myActivitiesListTheSignUpShowItsCodeAndDeleteIt() throws Exception {
		// A new member, so the my-activities list holds only the one sign-up made below.
		freshMember();
		final Button registration = (Button) detail("3008").findViewById(R.id.registration);
		registration.performClick();
		waitFor("signed up", () -> "已报名".equals(registration.getText().toString()));
		// The code is the toast text with its fixed prefix removed, later compared with the code
		// the certificate page shows.
		String code = ShadowToast.getTextOfLatestToast().replace("报名成功，您的凭证号：", "");

		// Tab index 4 holds the entry to the user's activities.
		MainActivity home = tab(4);
		home.findViewById(R.id.rl_event).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(Act_MyActivity.class.getName(), intent.getComponent().getClassName());
		final Act_MyActivity mine = Robolectric.buildActivity(Act_MyActivity.class, intent).setup().get();
		final PullToRefreshListView lv = (PullToRefreshListView) mine.findViewById(R.id.lv_myactivity);
		waitFor("my activities", () -> count(lv) == 1);
		// Switching to the used tab and straight back, which DiscountTest also checks, must leave
		// the one unused row in place.
		DiscountTest.usedTabLeftAtOnce(mine, "暂无已使用的活动");
		assertEquals(1, count(lv));
		View row = row(lv, 0);
		assertEquals("会员观影日", text(row, R.id.tv_quan_name));
		assertEquals("未使用", text(row, R.id.tv_used));

		// A row click opens the certificate page for that sign-up.
		row.performClick();
		Intent certify = shadowOf(mine).getNextStartedActivity();
		assertEquals(Act_Certify.class.getName(), certify.getComponent().getClassName());
		Act_Certify page = Robolectric.buildActivity(Act_Certify.class, certify).setup().get();
		assertEquals("会员观影日", text(page, R.id.tv_title));
		// The page must show the same code the sign-up toast gave.
		assertEquals(code, text(page, R.id.tv_num));
		assertTrue(text(page, R.id.tv_time).startsWith("有效期："));
		// The image view must hold a bitmap drawn for the code, not an empty view.
		assertTrue(((ImageView) page.findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);

		// A long click asks for confirmation, and the positive button deletes the sign-up on the
		// server.
		row.performLongClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("deleted", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// The deleted row is removed from the list without reloading it.
		assertEquals(0, count(lv));

		// the server no longer has it, and the used tab has none either
		final Act_MyActivity again = Robolectric.buildActivity(Act_MyActivity.class, intent).setup().get();
		waitFor("none left", () -> "暂无未使用的活动".equals(ShadowToast.getTextOfLatestToast()));
		again.findViewById(R.id.tv_use).performClick();
		waitFor("none used", () -> "暂无已使用的活动".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void signUpFormSubmitsTheFieldsTyped() throws Exception {
		// Volley threads running before the page is built, compared with the count after setup.
		long dispatchers = dispatchers();
		Act_jike_detail page = Robolectric.buildActivity(Act_jike_detail.class,
				new Intent(RuntimeEnvironment.getApplication(), Act_jike_detail.class).putExtra("id", "3001")).setup().get();
		assertEquals("the page starts no request queue of its own", dispatchers, dispatchers());
		Registration field = new Registration();
		field.setLabel_name("name");
		field.setLabel_text("姓名");
		// The form dialog is opened directly with a single name field, rather than with the fields
		// the server sends for this activity.
		page.showDialog(java.util.Collections.singletonList(field));
		final ListView fields = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.regist_list);
		// Waits until the dialog's list has laid out its one field row.
		waitFor("the form", () -> fields.getChildCount() == 1);
		((EditText) fields.getChildAt(0).findViewById(R.id.et_mail_num)).setText("张三" + System.nanoTime());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_mail_findpsw_submit).performClick();
		waitFor("sent", () -> "报名信息提交成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Volley's network threads running and not told to quit (a restarted queue's old ones may still run): four a queue. */
	static long dispatchers() throws Exception {
		// mQuit is private, so reflection is used to tell live dispatchers from ones already told
		// to stop.
		final Field quit = com.android.volley.NetworkDispatcher.class.getDeclaredField("mQuit");
		quit.setAccessible(true);
		long n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Threads are counted only when they are NetworkDispatcher instances whose quit flag
			// is still false.
			if (t instanceof com.android.volley.NetworkDispatcher && !quit.getBoolean(t)) {
				n++;
			}
		}
		return n;
	}

	// ------------------------------------------------------------------ prizes

	@Test
	public void prizesListOpensThePrizePage() throws Exception {
		// only the unused UserFragment opened Act_Luck_Activities: the intent Android delivers
		final Act_Luck_Activities list = Robolectric.buildActivity(Act_Luck_Activities.class).setup().get();
		final ListView lv = (ListView) list.findViewById(R.id.luck_activities_list);
		// Waits until all 5 prizes are in the adapter, since the list loads asynchronously.
		waitFor("prizes", () -> lv.getAdapter().getCount() == 5);
		assertEquals("活动中心", text(list, R.id.tv_title));
		View row = lv.getAdapter().getView(0, null, lv);
		String title = text(row, R.id.tv_quan_name);
		// The first row is expected to be a prize still running, as its time text shows.
		assertTrue(text(row, R.id.tv_time).startsWith("进行中"));
		lv.performItemClick(row, 0, 0);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(Act_Luck_Activities_Web.class.getName(), intent.getComponent().getClassName());
		Act_Luck_Activities_Web web = Robolectric.buildActivity(Act_Luck_Activities_Web.class, intent).setup().get();
		String url = shadowOf((WebView) web.findViewById(R.id.wv)).getLastLoadedUrl();
		// The web page's URL must carry the id passed in the intent's extras.
		assertTrue(url, url.contains("prize/detail.html?id=" + intent.getExtras().get("id")));
		// The page at that URL is fetched and must contain the prize title shown in the list row.
		assertTrue(get(url).contains(title));
	}

	// ------------------------------------------------------------------ helpers

	/** MainActivity (with the chosen mall) on the given tab. */
	private static MainActivity tab(int index) throws Exception {
		// Builds a fresh MainActivity through its whole setup; the mall it shows comes from
		// SpfsUtil.
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		tab(home, index);
		return home;
	}

	private static void tab(MainActivity home, int index) {
		TabHost tabs = (TabHost) home.findViewById(android.R.id.tabhost);
		tabs.getTabWidget().getChildAt(index).performClick();
		// Idling the main looper runs the work the tab click posted, so the tab's fragment exists
		// when this returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** An activity's detail as ActionIntent "activity" opens it, loaded. */
	private static Act_jike_detail detail(String id) throws Exception {
		// Opens the detail with the intent ActionIntent builds for "activity", the same path the
		// list rows use.
		Intent intent = ActionIntent.getIntent(RuntimeEnvironment.getApplication(), "activity", id);
		final Act_jike_detail page = Robolectric.buildActivity(Act_jike_detail.class, intent).setup().get();
		// Loaded means the loading view is gone and the title is filled; a refused id never
		// satisfies this, and the wait fails.
		waitFor("detail " + id, () -> page.findViewById(R.id.loading_view).getVisibility() == View.GONE
				&& !text(page, R.id.tv_orderdetail_sales).isEmpty());
		return page;
	}

	/**
	 * The pull-to-refresh list wraps the app's adapter in a HeaderViewListAdapter for its header,
	 * so that wrapper is unwrapped to reach the items.
	 */
	private static BaseAdapter inner(PullToRefreshListView ptr) {
		ListAdapter a = ptr.getRefreshableView().getAdapter();
		// With no adapter set, the cast of null yields null, which count turns into 0.
		return (BaseAdapter) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
	}

	private static int count(PullToRefreshListView ptr) {
		// Returning 0 before an adapter exists lets waitFor poll from the moment the screen is
		// built.
		return inner(ptr) == null ? 0 : inner(ptr).getCount();
	}

	private static View row(PullToRefreshListView ptr, int i) {
		// A new view is built from a null convertView each time, so the checks and clicks run on a
		// freshly bound row rather than the one on screen.
		return inner(ptr).getView(i, null, ptr.getRefreshableView());
	}

	private static BeanRespJike jike(PullToRefreshListView ptr, int i) {
		return (BeanRespJike) inner(ptr).getItem(i);
	}

	/**
	 * Rows are compared by title through the bean, with no view built.
	 */
	private static int position(PullToRefreshListView ptr, String title) {
		for (int i = 0; i < count(ptr); i++) {
			if (title.equals(jike(ptr, i).getTitle())) {
				return i;
			}
		}
		// A missing title fails the test at once instead of returning an index that would point at
		// another row.
		throw new AssertionError("no row " + title);
	}

	/**
	 * A pull on the list from one end, as the list does when the user's drag is released: refreshing, then
	 * its refresh listener; the answer's onRefreshComplete ends the refreshing.
	 */
	@SuppressWarnings("unchecked")
	static void pull(PullToRefreshListView ptr, PullToRefreshBase.Mode from) throws Exception {
		// The mode decides which end counts as the pull, and so whether the list loads the next
		// page or reloads the first.
		ptr.setMode(from);
		ptr.setRefreshing(false);
		// The listener is private to PullToRefreshBase, so reflection is the only way to call it
		// as the release of a drag would.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener<ListView>) f.get(ptr)).onRefresh(ptr);
		// Set back to BOTH so the next pull can come from either end.
		ptr.setMode(PullToRefreshBase.Mode.BOTH);
	}

	private static PopupWindow latestPopup() {
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Fails with a clear message when no popup has been shown yet.
		assertNotNull("no popup shown", pop);
		return pop;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Logs in a member no other test knows: the mobile is registered with the stand-in server (the form
	 * Act_Reg_Msg posts, with the SMS code sent), then logged in through Act_Login.
	 */
	private static String freshMember() throws Exception {
		// Keeps the last 8 digits of the clock times 10 plus the counter, zero-padded:
		// 1234567890123 with counter 3 gives 12345678901233, whose last 8 digits are 78901233, so
		// the mobile is 13578901233.
		String mobile = "135" + String.format("%08d", (System.currentTimeMillis() * 10 + SEQ.incrementAndGet()) % 100000000L);
		// The register form carries the MD5 of the password, while the login screen is given the
		// plain text typed by the user.
		String password = EncodeUtils.getMD5("123456", "UTF-8");
		// A result of "1" in the answer means the server accepted the request; the code it sent is
		// read back by smsCode.
		assertTrue(post("getRegisterVerificationCode", new JSONObject().put("mobilePhone", mobile)).contains("\"result\":\"1\""));
		JSONObject form = new JSONObject().put("mobilePhone", mobile).put("verificationCode", smsCode(mobile))
				.put("password", password).put("mallid", "107").put("username", "活动" + mobile.substring(7));
		assertTrue(post("userRegister", form).contains("\"result\":\"1\""));
		final Act_Login login = Robolectric.buildActivity(Act_Login.class).setup().get();
		((EditText) login.findViewById(R.id.et_username)).setText(mobile);
		((EditText) login.findViewById(R.id.et_pwd)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		// The login screen finishes itself once the login succeeds, so its finishing marks
		// success.
		waitFor("login", login::isFinishing);
		// A stored user id confirms the login reached SpfsUtil, which the other screens read.
		assertFalse(SpfsUtil.getUserId().isEmpty());
		return mobile;
	}

	private static String post(String path, JSONObject body) throws Exception {
		// Posts the JSON body to the named API path and returns the raw answer; an error status
		// makes getInputStream throw, which fails the test.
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
		// Reads the whole page at the URL as UTF-8 text for a contains check.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
