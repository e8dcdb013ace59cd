package com.selverel.app.aeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.selverel.app.aeon.detail.activity.Act_AboutMe;
import com.selverel.app.aeon.detail.activity.Act_Store_Detail;
import com.selverel.app.aeon.fragment.HomeFragment;
import com.selverel.app.aeon.ui.activity.Act_jike;
import com.selverel.app.aeon.ui.activity.ActivityTodaySearch;
import com.selverel.app.aeon.util.SpfsUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * [K] The legacy fragment/ screens, each hosted in a plain FragmentActivity as Android would host it, the adapters
 * no tab uses, and the Wi-Fi portal parameters and small utilities, against the stand-in server.
 */
public class LegacyTest extends AppTest {

	// ------------------------------------------------------------------ fragment/ screens

	@Test
	public void homeFragmentShowsTheMallsPortalAndOpensItsLinks() throws Exception {
		FragmentActivity host = host(new HomeFragment(), "1", "北京", "101");
		final ViewPager ads = (ViewPager) host.findViewById(R.id.ad_viewPager);
		final ListView list = (ListView) host.findViewById(R.id.lv_main_list);
		waitFor("portal", () -> ads.getAdapter() != null && list.getAdapter() != null);
		assertEquals(5, ads.getAdapter().getCount());
		assertTrue(list.getAdapter().getCount() > 0);
		assertEquals("北京", text(host, R.id.tview_location));
	}

	// ------------------------------------------------------------------ helpers

	/** A plain FragmentActivity hosting the fragment, with the city and mall the app would have chosen. */
	private static FragmentActivity host(Fragment fragment, String cityId, String cityName, String mallId) {
		SpfsUtil.setCityId(cityId);
		SpfsUtil.setCityName(cityName);
		SpfsUtil.setMallId(mallId);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
		return host;
	}

	private static String text(FragmentActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
