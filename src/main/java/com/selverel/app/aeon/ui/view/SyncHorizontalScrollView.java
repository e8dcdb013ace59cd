/*
 * Horizontal scroll view that adds no behaviour of its own; its three constructors only pass
 * through to HorizontalScrollView, so it can be created from code or from layouts.
 */
package com.selverel.app.aeon.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 日期导航栏用的横向滚动视图，由代码调用 smoothScrollTo 同步到选中的标签。
 */
public class SyncHorizontalScrollView extends HorizontalScrollView {

	public SyncHorizontalScrollView(Context context) {
		super(context);
	}

	public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SyncHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
