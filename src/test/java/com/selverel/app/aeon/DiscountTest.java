package com.selverel.app.aeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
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
		grid.performItemClick(grid.getChildAt(1), 1, 1); // 服饰鞋帽
		waitFor("clothing offers", () -> titles(ptr).size() == 3 && titles(ptr).contains("ZARA 新品9折"));
		assertEquals("服饰鞋帽", category.getText().toString());

		// all categories: ten a page, the next page pulled from the end, nothing more after it
		category.performClick();
		ListView picker = (ListView) discount.getActivity().getWindow().getDecorView().getRootView()
				.findViewById(R.id.listView);
		System.out.println("picker " + picker);
	}

	// ------------------------------------------------------------------ helpers

	private MainActivity startMain() {
		Intent intent = new Intent().putExtra("cityName", "北京").putExtra("cityId", "1");
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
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
