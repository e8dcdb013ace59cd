package com.selverel.app.aeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selverel.app.aeon.activity.MainActivity;
import com.selverel.app.aeon.bean.BeanRespHomeRecomme;
import com.selverel.app.aeon.newfragment.DiscountFragment;
import com.selverel.app.aeon.util.SpfsUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The discount tab, coupon detail and the user's coupons, each reached the way the app opens it, against the
 * stand-in server. Tests that change the server's state register their own account.
 */
public class DiscountTest extends AppTest {

	@Before
	public void chooseMall() {
		// As the home tab's city and mall choice stores them (HomeNewFragment.getValue).
		SpfsUtil.setCityId("1");
		SpfsUtil.setCityName("北京");
		SpfsUtil.setMallId("101");
		SpfsUtil.setMallName("北京国际商城");
	}

	@Test
	public void discountTabPagesTheMallsOffersAndReopensOnTheCategoryChosenAtHome() throws Exception {
		MainActivity main = startMain();
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		final GridView grid = (GridView) main.findViewById(R.id.gv_main_button);
		waitFor("home category grid", () -> grid.getChildCount() > 0);
		grid.performItemClick(grid.getChildAt(0), 0, 0); // 餐饮美食
		DiscountFragment discount = discountTab(main);
		View root = discount.getView();
		final PullToRefreshListView ptr = (PullToRefreshListView) root.findViewById(R.id.lv_discount);
		TextView category = (TextView) root.findViewById(R.id.tview_category);
		waitFor("food offers", () -> titles(ptr).size() == 5);
		assertEquals("餐饮美食", category.getText().toString());
		assertTrue(titles(ptr).contains("星巴克 满100减20"));
		assertTrue(titles(ptr).contains("周末美食节"));
		assertEquals("", SpfsUtil.getCategoryId());

		// the next visit from home opens on the newly chosen category
		tabs.setCurrentTab(0);
		waitFor("home grid again", () -> grid.getChildCount() > 1);
		grid.performItemClick(grid.getChildAt(1), 1, 1); // 服饰鞋帽
		waitFor("clothing offers", () -> titles(ptr).size() == 3 && titles(ptr).contains("ZARA 新品9折"));
		assertEquals("服饰鞋帽", category.getText().toString());

		// all categories: ten a page, the next page pulled from the end, nothing more after it
		category.performClick();
		ListView picker = (ListView) shown(R.id.listView);
		picker.getAdapter().getView(0, null, picker).performClick(); // 全部分类
		waitFor("first page of all offers", () -> titles(ptr).size() == 10);
		assertEquals("全部分类", category.getText().toString());
		pull(ptr, true);
		waitFor("second page appended", () -> titles(ptr).size() == 18);
		pull(ptr, true);
		waitFor("past the last page", () -> !ptr.isRefreshing());
		assertEquals(18, titles(ptr).size());
		pull(ptr, false);
		waitFor("pulled down: first page again", () -> titles(ptr).size() == 10);
	}

	// ------------------------------------------------------------------ helpers

	private MainActivity startMain() {
		Intent intent = new Intent().putExtra("cityName", "北京").putExtra("cityId", "1");
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/** A shown view with the id in any window (activities, pop-ups). */
	private static View shown(int id) {
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames()) {
			View v = windows.getRootView(name).findViewById(id);
			if (v != null && v.isShown()) {
				return v;
			}
		}
		throw new AssertionError("no view shown with id " + id);
	}

	/** The user's pull gesture on the list: from its end (next page) or from its start (reload). */
	private static void pull(PullToRefreshListView ptr, boolean fromEnd) throws Exception {
		ListView list = ptr.getRefreshableView();
		list.setSelection(fromEnd ? list.getCount() - 1 : 0);
		// lays the list out at once at its new position, as the next frame would
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		System.out.println("DBG ptr " + ptr.getWidth() + "x" + ptr.getHeight() + " list " + list.getHeight() + " children " + list.getChildCount()
				+ " first " + list.getFirstVisiblePosition() + " last " + list.getLastVisiblePosition() + " count " + list.getCount()
				+ " shown " + ptr.isShown() + " slop " + android.view.ViewConfiguration.get(ptr.getContext()).getScaledTouchSlop()
				+ " mode " + ptr.getMode() + " enabled " + ptr.isPullToRefreshEnabled());
		float x = ptr.getWidth() / 2f;
		float y = ptr.getHeight() / 2f;
		float dir = fromEnd ? -1 : 1;
		long t = SystemClock.uptimeMillis();
		float[] ys = { y, y + dir * 30, y + dir * 40, y + dir * 600 };
		for (int i = 0; i < ys.length; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, ys[i], 0);
			boolean r = ptr.dispatchTouchEvent(e);
			System.out.println("DBG ev " + i + " -> " + r + " state " + ptr.getState() + " cur " + ptr.getCurrentMode());
			e.recycle();
		}
		MotionEvent up = MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, ys[ys.length - 1], 0);
		ptr.dispatchTouchEvent(up);
		up.recycle();
		assertTrue("the pull started a refresh", ptr.isRefreshing());
	}

	private static DiscountFragment discountTab(final MainActivity main) throws Exception {
		waitFor("discount tab", () -> main.getSupportFragmentManager().findFragmentByTag("discount") != null);
		return (DiscountFragment) main.getSupportFragmentManager().findFragmentByTag("discount");
	}

	private static List<String> titles(PullToRefreshListView ptr) {
		List<String> out = new ArrayList<String>();
		ListAdapter adapter = ptr.getRefreshableView().getAdapter();
		if (adapter == null || ptr.getVisibility() != View.VISIBLE) {
			return out;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof BeanRespHomeRecomme) {
				out.add(((BeanRespHomeRecomme) item).getTitle());
			}
		}
		return out;
	}
}
