package com.selverel.app.aeon;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps the tabs in a list and never puts their indicators into the TabWidget,
 * which MainActivity reads its tab views from. These shadows implement nothing, so Android's TabHost runs as it is.
 */
@Implements(TabHost.class)
public class FrameworkTabHostShadow extends ShadowViewGroup {

	/** Likewise for the tab specs, so that their indicators and contents are Android's own. */
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
