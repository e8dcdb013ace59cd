package com.selverel.app.aeon.custom;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Empty content for the tabs of MainActivity: the tab host only switches the indicator, the real
 * page is a fragment put into realtabcontent by the tab-change listener.
 */
public class DummyTabContent implements TabHost.TabContentFactory {
	private Context mContext;

	public DummyTabContent(Context context) {
		mContext = context;
	}

	@Override
	public View createTabContent(String tag) {
		// A zero-size placeholder, so the tab host's own content area takes no space.
		View v = new View(mContext);
		v.setMinimumWidth(0);
		v.setMinimumHeight(0);
		return v;
	}
}
