/*
 * Keeps a static list of activities so they can be finished together; push adds each activity to
 * the front of the list.
 */
package com.selverel.app.aeon.util;

import android.app.Activity;

import com.android.volley.VolleyLog;

import java.util.LinkedList;

public class ActivityStack {
	private static LinkedList<Activity> stack = new LinkedList<Activity>();

	public static void push(Activity act) {
		VolleyLog.d("activity stack push:%s", act);
		stack.push(act);
	}

	public static void finishAll() {
		VolleyLog.d("activity finishAll :%s", stack.size() + "");
		// Finished activities stay in the list; call clear to drop them.
		for (int i = 0; i < stack.size(); i++) {
			Activity act = stack.get(i);
			VolleyLog.d("activity :%s", act);
			act.finish();
		}
	}

	public static void clear() {
		VolleyLog.d("activity stack clear :%s", stack.size() + "");
		stack.clear();
	}
}
