package com.selverel.app.aeon;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selverel.app.aeon.setting.Act_Setting_PushMsg;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class I9DbgTest extends AppTest {
	@Test
	public void dbg() throws Exception {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("i9-dbg-" + System.nanoTime());
		Intent open = new Intent(RuntimeEnvironment.getApplication(), Act_Setting_PushMsg.class);
		Act_Setting_PushMsg list = Robolectric.buildActivity(Act_Setting_PushMsg.class, open).setup().get();
		PullToRefreshListView ptr = (PullToRefreshListView) list.findViewById(R.id.lv_content);
		ListView lv = ptr.getRefreshableView();
		waitFor("page", () -> lv.getAdapter().getCount() > 5);
		View root = list.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		System.out.println("I9 density " + list.getResources().getDisplayMetrics().density + " count " + lv.getCount() + " first " + lv.getFirstVisiblePosition() + " last " + lv.getLastVisiblePosition() + " children " + lv.getChildCount() + " lvBottom " + lv.getBottom() + " lvH " + lv.getHeight() + " ptrH " + ptr.getHeight() + " mode " + ptr.getMode() + " headers " + lv.getHeaderViewsCount() + " footers " + lv.getFooterViewsCount());
		for (int i = 0; i < lv.getChildCount(); i++) System.out.println("I9 child " + i + " top " + lv.getChildAt(i).getTop() + " bottom " + lv.getChildAt(i).getBottom());
	}
}
