package com.selverel.app.aeon;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selverel.app.aeon.setting.Act_Setting_PushMsg;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class I9DbgTest extends AppTest {
	static Object f(Object o, String name) throws Exception {
		java.lang.reflect.Field fl = PullToRefreshBase.class.getDeclaredField(name); fl.setAccessible(true); return fl.get(o);
	}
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
		lv.setSelection(lv.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("I9 density " + list.getResources().getDisplayMetrics().density + " count " + lv.getCount() + " first " + lv.getFirstVisiblePosition() + " last " + lv.getLastVisiblePosition() + " children " + lv.getChildCount() + " lvBottom " + lv.getBottom() + " lvH " + lv.getHeight() + " ptrH " + ptr.getHeight() + " mode " + ptr.getMode() + " headers " + lv.getHeaderViewsCount() + " footers " + lv.getFooterViewsCount());
		for (int i = 0; i < lv.getChildCount(); i++) System.out.println("I9 child " + i + " top " + lv.getChildAt(i).getTop() + " bottom " + lv.getChildAt(i).getBottom());
		float x = ptr.getWidth() / 2f; float y = ptr.getHeight() - 10; float step = -30;
		long t = SystemClock.uptimeMillis();
		System.out.println("I9 down " + ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0)));
		for (int i = 1; i <= 15; i++) {
			boolean r = ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + step * i, 0));
			System.out.println("I9 move " + i + " " + r + " dragged " + f(ptr, "mIsBeingDragged") + " state " + f(ptr, "mState") + " cur " + f(ptr, "mCurrentMode") + " scrollY " + ptr.getScrollY());
		}
		System.out.println("I9 up " + ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + step * 15, 0)) + " state " + f(ptr, "mState"));
	}
}
