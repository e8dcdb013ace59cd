/*
 * Drives the app's start flow in Robolectric, as a user would meet it: the manifest's launcher
 * opens the guide, the guide opens city choice, and choosing a hot city opens the five-tab main
 * screen, whose lists fill asynchronously and are awaited with waitFor. Each test starts with the
 * system property that the location SDK reads when it delivers a fix, and it is cleared
 * afterwards. The helpers startIn and mallsOffered repeat the city step for the shorter tests.
 * count and screenshot are package-level so other tests can reuse them; screenshot writes a PNG
 * per screen under target/screens.
 */
package com.selverel.app.aeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.selverel.app.aeon.activity.GuideActivity;
import com.selverel.app.aeon.activity.LocationActivity;
import com.selverel.app.aeon.activity.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selverel.app.aeon.ui.activity.Act_Luck_Activities_Web;
import com.selverel.app.aeon.ui.activity.Act_Order_Pay;
import com.selverel.app.aeon.ui.activity.WebViewActivity;
import com.selverel.app.aeon.util.ActionIntent;
import com.selverel.app.aeon.util.SpfsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start chain as a user goes through it, from the manifest's launcher: guide -> city choice -> the five tabs,
 * each filled from the stand-in server. Saves a PNG of each screen under target/screens.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest extends AppTest {

	/**
	 * The property must be set before any activity asks for a location, because the fix is built
	 * from it when it is delivered on the main looper.
	 */
	@Before
	public void locate() {
		System.setProperty("aeon.location.city", "上海市");
	}

	@After
	public void unlocate() {
		// Once the property is cleared, later fixes come back null, so a city set by one test does
		// not reach the next test in the same JVM.
		System.clearProperty("aeon.location.city");
	}

	@Test
	public void launcherGoesThroughGuideAndCityToTheFiveTabs() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The launcher is resolved from the package manager, so the test checks the manifest
		// rather than assuming which activity starts.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(GuideActivity.class.getName(), launch.getComponent().getClassName());
		Activity guide = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guidePages);
		// The four pages and the four indicator children in viewGroup must stay in step.
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(4, ((android.view.ViewGroup) guide.findViewById(R.id.viewGroup)).getChildCount());
		screenshot(guide, "1-guide");
		// Index 3 is the last of the four pages; idling runs the posted page change before the
		// submit button is clicked.
		pager.setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		guide.findViewById(R.id.btn_guide_submit).performClick();
		// getNextStartedActivity hands over the started intent and removes it, so each intent is
		// read only once.
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(LocationActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("isFirstFlag", false));
		assertTrue(guide.isFinishing());

		final LocationActivity location = Robolectric.buildActivity(LocationActivity.class, next).setup().get();
		final GridView hot = (GridView) location.findViewById(R.id.gw_location_hotcity);
		final Button located = (Button) location.findViewById(R.id.tv_location_city);
		// The hot-city adapter fills from the server after setup, so the test waits instead of
		// asserting at once.
		waitFor("hot cities", () -> hot.getAdapter() != null && hot.getAdapter().getCount() > 0);
		// The property holds a longer city name than the text asserted here, so the located button
		// is expected to show the shortened name.
		waitFor("located city", () -> "上海".equals(located.getText().toString()));
		screenshot(location, "2-location");
		// Clicking the first hot city stores its id and name through SpfsUtil and starts
		// MainActivity, as the next asserts check.
		hot.performItemClick(hot.getChildAt(0), 0, 0);
		Intent main = shadowOf(location).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertFalse(SpfsUtil.getCityId().isEmpty());
		assertEquals(main.getStringExtra("cityName"), SpfsUtil.getCityName());

		MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		TabHost tabs = (TabHost) home.findViewById(android.R.id.tabhost);
		String[] titles = { "首页", "优惠中心", "门店导购", "集客活动", "个人中心" };
		// The tab titles are checked in order, so reordering the tabs breaks this loop.
		assertEquals(5, tabs.getTabWidget().getChildCount());
		for (int i = 0; i < titles.length; i++) {
			TextView title = (TextView) tabs.getTabWidget().getChildAt(i).findViewById(R.id.tview_title);
			assertEquals(titles[i], title.getText().toString());
		}

		// First visit: the mall is chosen from the city/mall pop-up, and the home tab fills from the server.
		home.findViewById(R.id.location_layout).performClick();
		// The pop-up is shown asynchronously, so the test polls for the latest popup window.
		waitFor("mall pop-up", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView malls = (ListView) pop.findViewById(R.id.listView_mall);
		// getView builds the row for the first mall, and clicking it selects that mall, which
		// stores a mall id.
		malls.getAdapter().getView(0, null, malls).performClick();
		assertFalse(SpfsUtil.getMallId().isEmpty());
		waitFor("home recommendations", () -> count(home, R.id.lv_main_list) > 0);
		screenshot(home, "3-home");

		// Index 0 is a placeholder because the home tab was checked above; lists and names are
		// parallel arrays indexed by tab.
		int[] lists = { 0, R.id.lv_discount, R.id.lv_shops, R.id.lv_jike };
		String[] names = { "", "4-discount", "5-mallguide", "6-events" };
		for (int tab = 1; tab < lists.length; tab++) {
			final int list = lists[tab];
			tabs.setCurrentTab(tab);
			waitFor(names[tab], () -> count(home, list) > 0);
			screenshot(home, names[tab]);
		}
		// Tab 4 has no list to wait for, so idling is enough; with nobody logged in the name field
		// shows the register/login label.
		tabs.setCurrentTab(4);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("注册/登录", ((TextView) home.findViewById(R.id.tv_me_username)).getText().toString());
		screenshot(home, "7-user");
	}

	@Test
	public void anotherCityGivesOtherMalls() throws Exception {
		List<String> beijing = mallsOffered("北京");
		List<String> shanghai = mallsOffered("上海");
		assertFalse(beijing.isEmpty());
		assertFalse(shanghai.isEmpty());
		// Each city must offer some malls, and the two lists must differ in content or order.
		assertFalse(beijing.equals(shanghai));
	}

	@Test
	public void theLocatedCityIsOfferedOnlyWhenAnotherIsChosen() throws Exception {
		// This overrides the city set in locate; unlocate still clears it.
		System.setProperty("aeon.location.city", "广州市");
		startIn("广州");
		// When the chosen city matches the located one, no dialog may appear; sleeping and then
		// idling gives a late dialog time to show.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(HomeTest.switchDialog());

		startIn("北京");
		// Choosing a different city must bring up the switch dialog, whose message names the
		// located city.
		waitFor("switch dialog", () -> HomeTest.switchDialog() != null);
		assertEquals("系统定位到您在广州，是否切换到当前城市么？",
				((TextView) HomeTest.switchDialog().findViewById(R.id.tview_message)).getText().toString());
	}

	@Test
	public void detailWebAndPayScreensShowTheAppsTitleBar() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent[] screens = { ActionIntent.getIntent(app, "event", "2001"),
				new Intent(app, WebViewActivity.class).putExtra("url", "https://app.mallapi.example:8080/mallapi/disclaimers.html")
						.putExtra("title", "免责声明"),
				new Intent(app, Act_Luck_Activities_Web.class).putExtra("id", "1"),
				new Intent(app, Act_Order_Pay.class).putExtra("name", "星巴克 满100减20") };
		for (int i = 0; i < screens.length; i++) {
			Activity screen = Robolectric.buildActivity(
					Class.forName(screens[i].getComponent().getClassName()).asSubclass(Activity.class), screens[i]).setup().get();
			// inc_title: the back button, the title and the hidden share, favourite and other buttons
			assertEquals(View.GONE, screen.findViewById(R.id.inc_title).findViewById(R.id.btn_title_fav).getVisibility());
			// The regex strips everything up to the last dot, so ".ui.activity.WebViewActivity"
			// gives "8-titled-WebViewActivity".
			screenshot(screen, "8-titled-" + screens[i].getComponent().getShortClassName().replaceAll(".*\\.", ""));
		}
	}

	/** Chooses the hot city on the city screen, then lists the malls that the home tab's pop-up offers. */
	private static List<String> mallsOffered(String city) throws Exception {
		MainActivity main = startIn(city);
		// The earlier pop-up is remembered because the latest window can still be the one from a
		// previous call in the same test, such as Beijing before Shanghai.
		PopupWindow old = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		main.findViewById(R.id.location_layout).performClick();
		waitFor("mall pop-up", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != old);
		ListView malls = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listView_mall);
		List<String> names = new ArrayList<String>();
		for (int m = 0; m < malls.getAdapter().getCount(); m++) {
			// String.valueOf is used so any item type can be listed.
			names.add(String.valueOf(malls.getAdapter().getItem(m)));
		}
		return names;
	}

	/** The home screen after the hot city is chosen on the city screen. */
	private static MainActivity startIn(String city) throws Exception {
		// isFirstFlag true starts the city screen the same way the guide does.
		Intent first = new Intent(RuntimeEnvironment.getApplication(), LocationActivity.class).putExtra("isFirstFlag", true);
		LocationActivity location = Robolectric.buildActivity(LocationActivity.class, first).setup().get();
		GridView hot = (GridView) location.findViewById(R.id.gw_location_hotcity);
		waitFor("hot cities", () -> hot.getAdapter() != null && hot.getAdapter().getCount() > 0);
		int i = 0;
		// The city must be among the hot cities; the loop checks each item's "cityname" map entry
		// until one matches.
		while (!city.equals(((Map<?, ?>) hot.getAdapter().getItem(i)).get("cityname"))) {
			i++;
		}
		// The match index serves as both position and id.
		hot.performItemClick(hot.getChildAt(i), i, i);
		return Robolectric.buildActivity(MainActivity.class, shadowOf(location).getNextStartedActivity()).setup().get();
	}

	/** Items in a list of the activity, whether a plain ListView or a pull-to-refresh one (headers left out). */
	static int count(Activity activity, int id) {
		View v = activity.findViewById(id);
		// A PullToRefreshListView wraps its ListView, so the inner list is taken before counting.
		ListView list = (ListView) (v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : v);
		// A missing list or adapter counts as 0, so a wait condition stays false instead of
		// throwing; for example, 12 adapter items with 1 header and 1 footer give 10.
		return list == null || list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static void screenshot(Activity activity, String name) throws Exception {
		// Idling flushes pending layout so the decor view has a non-zero size before the bitmap is
		// created.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		// With the xhdpi qualifier there are 2 pixels per dp, so a 360dp-wide screen gives a
		// 720-pixel-wide bitmap.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		// try-with-resources closes the file even if compress fails; PNG is lossless, so the
		// quality value of 100 has no effect.
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
