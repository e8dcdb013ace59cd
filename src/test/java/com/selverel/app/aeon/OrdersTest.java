/*
 * Drives the order screens under Robolectric against the test server: my orders, confirm, submit
 * with the SMS code check, payment, the result page and a paid order's detail. Most tests log in
 * through the real login screen or by writing the account straight into SpfsUtil, then build each
 * next screen from the intent the previous one started, read with waitForStarted. PayService's
 * paid flag, the ActivityStack and the screens' SMS countdowns outlive a single test, so reset
 * puts them back after each one. Rows are tapped with real touch events, so the list's own touch
 * handling decides which listener runs.
 */
package com.selverel.app.aeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selverel.app.aeon.detail.activity.Act_Coupon_Detail;
import com.selverel.app.aeon.login.activity.Act_Login;
import com.selverel.app.aeon.model.Order;
import com.selverel.app.aeon.model.OrderSubmit;
import com.selverel.app.aeon.net.resp.OrderDetailResp;
import com.selverel.app.aeon.setting.Act_Setting_MyOrder;
import com.selverel.app.aeon.ui.activity.Act_Bind_Mobile;
import com.selverel.app.aeon.ui.activity.Act_Order_Confirm;
import com.selverel.app.aeon.ui.activity.Act_Order_Paid_Detail;
import com.selverel.app.aeon.ui.activity.Act_Order_Pay;
import com.selverel.app.aeon.ui.activity.Act_Order_Result;
import com.selverel.app.aeon.ui.activity.Act_Order_Submit;
import com.selverel.app.aeon.ui.activity.ActivityMyCoupons;
import com.selverel.app.aeon.util.ActivityStack;
import com.selverel.app.aeon.util.SpfsUtil;
import com.selverel.pay.PayService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Orders: my orders (Act_Setting_MyOrder, which nothing in the app starts, so it is built from the intent
 * Android would deliver to it), confirm, submit with the SMS check, pay through the billing stand-in, the
 * result page and the paid order's detail, against the stand-in server.
 */
public class OrdersTest extends AppTest {

	/** The fresh mobile bound to user 9 in the bind test. */
	static final String MOBILE_TO_BIND = "13700137009";

	/** Screens whose 60-second SMS countdown (a Timer posting to the main looper) a test started. */
	private static final List<Activity> COUNTING = new ArrayList<Activity>();

	/**
	 * After each test: clears PayService's paid flag and the activity stack, then brings each
	 * countdown listed in COUNTING to its end.
	 */
	@After
	public void reset() throws Exception {
		PayService.setPaid(false);
		ActivityStack.clear();
		// a countdown still ticking would post into the next test's main looper: let it reach its end now
		for (final Activity a : COUNTING) {
			// The countdown's remaining count is read by reflection from the recLen field;
			// getDeclaredField throws if the screen class has none.
			final Field recLen = a.getClass().getDeclaredField("recLen");
			recLen.setAccessible(true);
			// Only countdowns still running on screens that are not finishing are cut short.
			if (recLen.getInt(a) > 0 && !a.isFinishing()) {
				// Setting 0 makes the next tick the last; the wait ends once a tick has taken the
				// count below zero, so no further tick is posted.
				recLen.setInt(a, 0);
				waitFor("countdown end", () -> recLen.getInt(a) < 0);
			}
		}
		COUNTING.clear();
	}

	@Test
	public void myOrdersListsUnpaidAndPaidAndOpensEachByItsState() throws Exception {
		login("13800138000", "123456");
		Act_Setting_MyOrder orders = openMyOrders();
		final PullToRefreshListView list = (PullToRefreshListView) orders.findViewById(R.id.lv_myorder_list);
		waitFor("unpaid orders", () -> adapterCount(list) > 0);
		// Waiting for any row, then asserting exactly 2, checks the whole unpaid page and not a
		// partly filled list.
		assertEquals(2, adapterCount(list));
		for (int i = 0; i < 2; i++) {
			assertEquals("待付款", item(list, i).getStatus_str());
		}
		// a tap on an unpaid order's row: checkout.json, then the confirm screen
		Order unpaid = item(list, 0);
		tap(list, 0, false);
		// The tap first fetches the checkout and the confirm screen is started only after the
		// answer, so the intent is awaited rather than read at once.
		Intent confirm = waitForStarted(orders);
		assertEquals(Act_Order_Confirm.class.getName(), confirm.getComponent().getClassName());
		assertEquals(unpaid.getProductid(), confirm.getStringExtra("productId"));
		// The data extra is an OrderDetailResp whose title carries the order's subtitle.
		assertEquals(unpaid.getSubtitle(), ((OrderDetailResp) confirm.getSerializableExtra("data")).getTitle());

		// a tap on the row's picture opens the coupon
		tap(list, 0, true);
		// The picture tap starts the coupon screen at once, with no request, so the intent is read
		// directly.
		Intent coupon = shadowOf(orders).getNextStartedActivity();
		assertEquals(Act_Coupon_Detail.class.getName(), coupon.getComponent().getClassName());
		assertEquals(unpaid.getProductid(), coupon.getStringExtra("id"));

		// paid orders open their detail
		orders.findViewById(R.id.btn_paid).performClick();
		waitFor("paid orders", () -> adapterCount(list) > 0);
		// The paid tab lists 3 orders.
		assertEquals(3, adapterCount(list));
		Order paid = item(list, 0);
		assertEquals("已付款", paid.getStatus_str());
		tap(list, 0, false);
		Intent detail = shadowOf(orders).getNextStartedActivity();
		assertEquals(Act_Order_Paid_Detail.class.getName(), detail.getComponent().getClassName());
		// A paid row starts the detail page directly, passing the order id under ORDER_ID.
		assertEquals(paid.getOrderid(), detail.getStringExtra(Act_Order_Paid_Detail.ORDER_ID));
	}

	@Test
	public void myOrdersDropTheLateAnswerOfTheTabLeft() throws Exception {
		login("13800138000", "123456");
		final Act_Setting_MyOrder orders = openMyOrders();
		final PullToRefreshListView list = (PullToRefreshListView) orders.findViewById(R.id.lv_myorder_list);
		waitFor("unpaid orders", () -> adapterCount(list) == 2);
		orders.findViewById(R.id.btn_paid).performClick();
		waitForQueued();
		failNext("v1/account/myorderlist.json");
		orders.findViewById(R.id.btn_not_pay).performClick();
		// The loading view going away marks the unpaid tab's answer as handled.
		waitFor("unpaid tab answered", () -> orders.findViewById(R.id.loading_view).getVisibility() == View.GONE);
		// No rows after the failed unpaid answer shows the paid tab's list was not kept in the
		// unpaid tab.
		assertEquals(0, adapterCount(list));
	}

	@Test
	public void myOrdersNeedALogin() throws Exception {
		final Act_Setting_MyOrder orders = openMyOrders();
		// Without a login the request fails: the empty view is shown, the list hidden and 请求数据失败
		// shown as a toast.
		waitFor("refusal", () -> orders.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
		assertEquals("请求数据失败", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, orders.findViewById(R.id.lv_myorder_list).getVisibility());
	}

	@Test
	public void confirmShowsTheCheckoutAndSubmitsTheOrder() throws Exception {
		login("13800138000", "123456");
		Act_Order_Confirm confirm = confirmFirstUnpaid();
		// The logged-in account's mobile is shown, and the bind label offers 更换 rather than a
		// first binding.
		assertEquals("13800138000", text(confirm, R.id.tv_orderconfirm_tipsphone));
		assertEquals("更换", text(confirm, R.id.tv_orderconfirm_bind_mobile_num));
		assertEquals("1", text(confirm, R.id.tv_orderconfirm_count));
		String price = text(confirm, R.id.tv_orderconfirm_price);
		// With a count of 1 the total equals the unit price.
		assertEquals(price, text(confirm, R.id.tv_orderconfirm_total));
		confirm.findViewById(R.id.btn_title_other).performClick();
		Intent toSubmit = waitForStarted(confirm);
		assertEquals(Act_Order_Submit.class.getName(), toSubmit.getComponent().getClassName());
		Act_Order_Submit submit = Robolectric.buildActivity(Act_Order_Submit.class, toSubmit).setup().get();
		// Listing the submit screen in COUNTING lets reset end its SMS countdown after the test.
		COUNTING.add(submit);
		assertEquals(text(confirm, R.id.tv_orderconfirm_tips), text(submit, R.id.tv_ordersubmit_name));
		assertEquals("1", text(submit, R.id.tv_ordersubmit_count));
		assertEquals(price, text(submit, R.id.tv_ordersubmit_price));
		assertEquals(price, text(submit, R.id.tv_ordersubmit_total));
	}

	@Test
	public void withoutAMobileTheOrderIsRefusedUntilOneIsBound() throws Exception {
		loginWithoutMobile();
		final Act_Order_Confirm confirm = confirmFirstUnpaid();
		assertEquals("您还未绑定手机号", text(confirm, R.id.tv_orderconfirm_tipsphone));
		confirm.findViewById(R.id.btn_title_other).performClick();
		// Without a bound mobile the submit button only shows a toast and starts nothing.
		waitFor("refusal", () -> "请先绑定手机号".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(confirm).getNextStartedActivity());

		confirm.findViewById(R.id.tv_orderconfirm_bind_mobile_num).performClick();
		ShadowActivity.IntentForResult toBind = shadowOf(confirm).getNextStartedActivityForResult();
		assertEquals(Act_Bind_Mobile.class.getName(), toBind.intent.getComponent().getClassName());
		// The bind screen gets the stored mobile, which is empty for this account.
		assertEquals("", toBind.intent.getStringExtra("mobile"));
		// startActivityForResult is also recorded in the plain started-activity queue; taking it
		// here stops waitForStarted at the end from returning the bind screen instead of submit.
		assertEquals(Act_Bind_Mobile.class.getName(),
				shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
		final Act_Bind_Mobile bind = Robolectric.buildActivity(Act_Bind_Mobile.class, toBind.intent).setup().get();
		COUNTING.add(bind);
		((EditText) bind.findViewById(R.id.et_new_mobile)).setText(MOBILE_TO_BIND);
		bind.findViewById(R.id.tv_verify_code).performClick();
		waitFor("bind code", () -> "短信已发送，请稍后查看验证码".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) bind.findViewById(R.id.et_verify_code)).setText(smsCode(MOBILE_TO_BIND));
		bind.findViewById(R.id.btn_submit).performClick();
		// The bind screen finishes after the server accepts the code.
		waitFor("bound", bind::isFinishing);
		// Robolectric does not pass the result back between screens, so the bind screen's result
		// code and intent are handed to the confirm screen, which then shows the new mobile.
		shadowOf(confirm).receiveResult(toBind.intent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
		assertEquals(MOBILE_TO_BIND, text(confirm, R.id.tv_orderconfirm_tipsphone));

		confirm.findViewById(R.id.btn_title_other).performClick();
		assertEquals(Act_Order_Submit.class.getName(), waitForStarted(confirm).getComponent().getClassName());
	}

	@Test
	public void confirmKeepsTheCountWithinItsLimits() throws Exception {
		loginWithoutMobile();
		Act_Order_Confirm confirm = confirmFirstUnpaid();
		// The unit price is 398.
		assertEquals("398", text(confirm, R.id.tv_orderconfirm_price));
		confirm.findViewById(R.id.btn_orderconfirm_minus).performClick();
		assertEquals("最少购买1个", ShadowToast.getTextOfLatestToast());
		assertEquals("1", text(confirm, R.id.tv_orderconfirm_count));
		// Four adds take the count from 1 to 5, so the total is 5 × 398 = 1990.0.
		for (int i = 0; i < 4; i++) {
			confirm.findViewById(R.id.btn_orderconfirm_add).performClick();
		}
		assertEquals("5", text(confirm, R.id.tv_orderconfirm_count));
		assertEquals("1990.0", text(confirm, R.id.tv_orderconfirm_total));
		// A sixth add is refused at the top limit of 5, as the minus at the start was refused at
		// 1.
		confirm.findViewById(R.id.btn_orderconfirm_add).performClick();
		assertEquals("最多购买5个", ShadowToast.getTextOfLatestToast());
		assertEquals("5", text(confirm, R.id.tv_orderconfirm_count));
		// One minus from 5 gives 4 × 398 = 1592.0.
		confirm.findViewById(R.id.btn_orderconfirm_minus).performClick();
		assertEquals("4", text(confirm, R.id.tv_orderconfirm_count));
		assertEquals("1592.0", text(confirm, R.id.tv_orderconfirm_total));
	}

	@Test
	public void submitChecksTheSmsCodeThenOpensPayment() throws Exception {
		login("13800138000", "123456");
		Act_Order_Submit submit = submitScreen();
		submit.findViewById(R.id.btn_title_other).performClick();
		waitFor("SMS dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog shows the mobile the code is sent to.
		assertEquals("13800138000", ((TextView) dialog.findViewById(R.id.dlg_tv_fdpws_code_num)).getText().toString());
		String code = smsCode("13800138000");
		EditText input = (EditText) dialog.findViewById(R.id.et_mobile_num);
		input.setText(code);
		dialog.findViewById(R.id.btn_mobile_code_submit).performClick();
		Intent toPay = waitForStarted(submit);
		assertEquals(Act_Order_Pay.class.getName(), toPay.getComponent().getClassName());
		// The payment screen gets the same orderSubmit order id and name the submit screen was
		// started with.
		assertEquals(((OrderSubmit) submit.getIntent().getSerializableExtra("orderSubmit")).getOrderid(),
				((OrderSubmit) toPay.getSerializableExtra("orderSubmit")).getOrderid());
		assertEquals(submit.getIntent().getStringExtra("name"), toPay.getStringExtra("name"));
	}

	@Test
	public void submitRefusesShortWrongAndEarlyResentCodes() throws Exception {
		login("13800138000", "123456");
		Act_Order_Submit submit = submitScreen();
		submit.findViewById(R.id.btn_title_other).performClick();
		waitFor("SMS dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText input = (EditText) dialog.findViewById(R.id.et_mobile_num);
		// A code shorter than 6 digits is refused by the dialog at once, so its toast is checked
		// without waiting.
		input.setText("12345");
		dialog.findViewById(R.id.btn_mobile_code_submit).performClick();
		assertEquals("验证码不能小于6位", ShadowToast.getTextOfLatestToast());
		String code = smsCode("13800138000");
		// Picks a six-digit code certain to differ from the sent one, so the server answers 验证码错误.
		input.setText(code.equals("000000") ? "111111" : "000000");
		dialog.findViewById(R.id.btn_mobile_code_submit).performClick();
		waitFor("wrong code refused", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		dialog.findViewById(R.id.tv_reg_reget).performClick();
		// Asking for a new code while the countdown runs is refused with a toast starting 请耐心等待.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请耐心等待"));
		assertNull(shadowOf(submit).getNextStartedActivity());
	}

	@Test
	public void payStaysUnpaidUntilTheBillingServicePaysThenShowsTheResult() throws Exception {
		login("13800138000", "123456");
		Act_Order_Submit submit = submitScreen();
		Act_Order_Pay pay = payScreen(submit);
		// While PayService reports unpaid, the pay screen shows and toasts 订单未支付 and starts
		// nothing.
		assertEquals("订单未支付", text(pay, R.id.tv_payresult_status));
		assertEquals("订单未支付", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(pay).getNextStartedActivity());
		// Continuing while still unpaid stays on the screen.
		pay.findViewById(R.id.btn_payresult_continue).performClick();
		assertNull(shadowOf(pay).getNextStartedActivity());

		// Once PayService reports paid, the continue button shows 支付成功 and starts the result page.
		PayService.setPaid(true);
		pay.findViewById(R.id.btn_payresult_continue).performClick();
		assertEquals("支付成功", text(pay, R.id.tv_payresult_status));
		Intent toResult = shadowOf(pay).getNextStartedActivity();
		assertEquals(Act_Order_Result.class.getName(), toResult.getComponent().getClassName());
		Act_Order_Result result = Robolectric.buildActivity(Act_Order_Result.class, toResult).setup().get();
		String name = submit.getIntent().getStringExtra("name");
		assertEquals("商品名称：" + name, text(result, R.id.tv_orderresult_name));
		// The order number line must be the label followed by digits only.
		assertTrue(text(result, R.id.tv_orderresult_orderid).matches("订单号码：\\d+"));
		assertEquals("使用时限：2037-12-31", text(result, R.id.tv_orderresult_expire));
		result.findViewById(R.id.btn_orderresult_check).performClick();
		assertEquals(ActivityMyCoupons.class.getName(),
				shadowOf(result).getNextStartedActivity().getComponent().getClassName());
		// Checking the coupons finishes submit, pay and the result page together.
		assertTrue(submit.isFinishing() && pay.isFinishing() && result.isFinishing());

		// A second result page from the same intent shows that continue only finishes it, starting
		// no screen.
		Act_Order_Result again = Robolectric.buildActivity(Act_Order_Result.class, toResult).setup().get();
		again.findViewById(R.id.btn_orderresult_continue).performClick();
		assertTrue(again.isFinishing());
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void paidDetailShowsTheOrder() throws Exception {
		login("13800138000", "123456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Act_Order_Paid_Detail.class);
		intent.putExtra(Act_Order_Paid_Detail.ORDER_ID, "20250301100001");
		final Act_Order_Paid_Detail detail = Robolectric.buildActivity(Act_Order_Paid_Detail.class, intent).setup().get();
		// The loading view going away marks the detail's answer as handled.
		waitFor("detail", () -> detail.findViewById(R.id.loading_view).getVisibility() == View.GONE);
		assertEquals("星巴克 满100减20", text(detail, R.id.tv_order_detail_title));
		assertEquals("2", text(detail, R.id.tv_order_detail_count));
		assertEquals("160", text(detail, R.id.tv_order_detail_total_price));
		assertEquals("20250301100001", text(detail, R.id.tv_order_detail_num));
		assertEquals("2025-03-01 10:15:00", text(detail, R.id.tv_order_detail_time));
		assertEquals("交易成功", text(detail, R.id.tv_order_detail_status));

		// another member's order is refused
		intent.putExtra(Act_Order_Paid_Detail.ORDER_ID, "20250320100006");
		// The same intent is reused with its ORDER_ID replaced by an order of another member.
		final Act_Order_Paid_Detail other = Robolectric.buildActivity(Act_Order_Paid_Detail.class, intent).setup().get();
		waitFor("refusal", () -> other.findViewById(R.id.loading_view).getVisibility() == View.GONE);
		assertEquals("交易失败", text(other, R.id.tv_order_detail_status));
		// The refused order shows 交易失败 and no order number.
		assertEquals("", text(other, R.id.tv_order_detail_num));
	}

	// ------------------------------------------------------------------ helpers

	static void login(String mobile, String password) throws Exception {
		// Logs in through the real login screen with the given account.
		final Act_Login login = Robolectric.buildActivity(Act_Login.class).setup().get();
		((EditText) login.findViewById(R.id.et_username)).setText(mobile);
		((EditText) login.findViewById(R.id.et_pwd)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		// The login screen finishes once the server accepts the account; SpfsUtil then reports a
		// login.
		waitFor("login", login::isFinishing);
		assertTrue(SpfsUtil.isLogin());
	}

	/** The account without a mobile (data.json user 9), logged in as the login code stores an account. */
	static void loginWithoutMobile() {
		// Writes the account straight into SpfsUtil, with an empty mobile, instead of going
		// through the login screen.
		SpfsUtil.setUserId("9");
		SpfsUtil.setUserName("赵六");
		SpfsUtil.setMobilePhone("");
		SpfsUtil.setLogin(true);
	}

	static Act_Setting_MyOrder openMyOrders() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Act_Setting_MyOrder.class);
		// Builds the screen from an explicit intent with no extras.
		return Robolectric.buildActivity(Act_Setting_MyOrder.class, intent).setup().get();
	}

	/** From my orders, the first unpaid order's confirm screen. */
	static Act_Order_Confirm confirmFirstUnpaid() throws Exception {
		Act_Setting_MyOrder orders = openMyOrders();
		final PullToRefreshListView list = (PullToRefreshListView) orders.findViewById(R.id.lv_myorder_list);
		waitFor("unpaid orders", () -> adapterCount(list) > 0);
		tap(list, 0, false);
		Intent intent = waitForStarted(orders);
		return Robolectric.buildActivity(Act_Order_Confirm.class, intent).setup().get();
	}

	/** Confirm, then its submit screen. */
	static Act_Order_Submit submitScreen() throws Exception {
		Act_Order_Confirm confirm = confirmFirstUnpaid();
		confirm.findViewById(R.id.btn_title_other).performClick();
		// Starts the submit screen and lists it in COUNTING so reset can end its countdown.
		Act_Order_Submit submit = Robolectric.buildActivity(Act_Order_Submit.class, waitForStarted(confirm)).setup().get();
		COUNTING.add(submit);
		return submit;
	}

	/** The SMS check on the submit screen, then the payment screen. */
	static Act_Order_Pay payScreen(Act_Order_Submit submit) throws Exception {
		submit.findViewById(R.id.btn_title_other).performClick();
		waitFor("SMS dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_mobile_num)).setText(smsCode("13800138000"));
		dialog.findViewById(R.id.btn_mobile_code_submit).performClick();
		return Robolectric.buildActivity(Act_Order_Pay.class, waitForStarted(submit)).setup().get();
	}

	static int adapterCount(PullToRefreshListView list) {
		ListView lv = list.getRefreshableView();
		// The adapter's count includes the list's header and footer views, which are subtracted; a
		// list with no adapter yet counts 0.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	static Order item(PullToRefreshListView list, int i) {
		ListView lv = list.getRefreshableView();
		// Adapter positions start with the header views, so order i is at header count plus i.
		return (Order) lv.getAdapter().getItem(i + lv.getHeaderViewsCount());
	}

	/** A finger's tap on the i-th order row, on its picture or beside it; the list's own touch handling decides. */
	static void tap(PullToRefreshListView list, int i, boolean onPicture) {
		ListView lv = list.getRefreshableView();
		// getChildAt takes the index among the views on screen, so the first visible position is
		// taken off the adapter position.
		View row = lv.getChildAt(i + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
		View picture = row.findViewById(R.id.iv_icon);
		// x is the picture's centre for a picture tap, otherwise the row's centre; y is the row's
		// vertical centre.
		float x = onPicture ? picture.getLeft() + picture.getWidth() / 2f : row.getWidth() / 2f;
		float y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		MotionEvent press = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
		lv.dispatchTouchEvent(press);
		press.recycle();
		// Holding past the tap timeout lets the list register the press before the release, and
		// stays well short of a long press.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + 10));
		// The release shares the press's down time and carries the current time as its event time.
		MotionEvent release = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
		lv.dispatchTouchEvent(release);
		release.recycle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Intent waitForStarted(final Activity from) throws Exception {
		// A lambda cannot assign a local variable, so the found intent is kept in a one-cell
		// array.
		final Intent[] next = new Intent[1];
		waitFor("next screen from " + from.getClass().getSimpleName(), () -> {
			// Each call takes one intent from the queue; the wait ends at the first one started.
			next[0] = shadowOf(from).getNextStartedActivity();
			return next[0] != null;
		});
		return next[0];
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
