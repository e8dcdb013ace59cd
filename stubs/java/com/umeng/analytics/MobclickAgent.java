// Stand-in for the Umeng analytics SDK: records the page lifecycle calls in memory and sends nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {

	private static final List<String> calls = new ArrayList<String>();

	private MobclickAgent() {
	}

	public static void onResume(Context context) {
		record("onResume", context);
	}

	public static void onPause(Context context) {
		record("onPause", context);
	}

	private static synchronized void record(String method, Context context) {
		calls.add(method + ":" + (context == null ? "null" : context.getClass().getSimpleName()));
	}

	/** Calls so far, oldest first, as "onResume:SimpleClassName" / "onPause:SimpleClassName". */
	public static synchronized List<String> getRecordedCalls() {
		return new ArrayList<String>(calls);
	}

	public static synchronized void clearRecordedCalls() {
		calls.clear();
	}
}
