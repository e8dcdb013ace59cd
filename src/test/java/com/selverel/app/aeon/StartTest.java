package com.selverel.app.aeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;

import com.selverel.app.aeon.activity.GuideActivity;
import com.selverel.app.aeon.activity.LocationActivity;
import com.selverel.app.aeon.activity.MainActivity;
import com.selverel.app.aeon.util.SpfsUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start chain as a user goes through it, from the manifest's launcher: guide -> city choice -> the five tabs,
 * each filled from the stand-in server. Saves a PNG of each screen under target/screens.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

	@Before
	public void locate() {
		System.setProperty("aeon.location.city", "上海市");
	}

	@After
	public void unlocate() {
		System.clearProperty("aeon.location.city");
	}

	@Test
	public void launcherGoesThroughGuideAndCityToTheFiveTabs() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(GuideActivity.class.getName(), launch.getComponent().getClassName());
		Activity guide = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guidePages);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(4, ((android.view.ViewGroup) guide.findViewById(R.id.viewGroup)).getChildCount());
		screenshot(guide, "1-guide");
		pager.setCurrentItem(3);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		guide.findViewById(R.id.btn_guide_submit).performClick();
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(LocationActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("isFirstFlag", false));
		assertTrue(guide.isFinishing());

		final LocationActivity location = Robolectric.buildActivity(LocationActivity.class, next).setup().get();
		final GridView hot = (GridView) location.findViewById(R.id.gw_location_hotcity);
		final Button located = (Button) location.findViewById(R.id.tv_location_city);
		waitFor("hot cities", () -> hot.getAdapter() != null && hot.getAdapter().getCount() > 0);
		waitFor("located city", () -> "上海".equals(located.getText().toString()));
		screenshot(location, "2-location");
		hot.performItemClick(hot.getChildAt(0), 0, 0);
		Intent main = shadowOf(location).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertFalse(SpfsUtil.getCityId().isEmpty());
		assertEquals(main.getStringExtra("cityName"), SpfsUtil.getCityName());

		MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		TabHost tabs = (TabHost) home.findViewById(android.R.id.tabhost);
		String[] titles = { "首页", "优惠中心", "门店导购", "集客活动", "个人中心" };
		assertEquals(5, tabs.getTabWidget().getChildCount());
		for (int i = 0; i < titles.length; i++) {
			TextView title = (TextView) tabs.getTabWidget().getChildAt(i).findViewById(R.id.tview_title);
			assertEquals(titles[i], title.getText().toString());
		}
		screenshot(home, "3-home");
	}

	static void screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
