/*
 * Abstract Activity base declaring four setup hooks; onCreate only calls the platform's onCreate
 * and invokes none of them, so subclasses choose when to call each.
 */
package com.selverel.core.base;

import android.app.Activity;
import android.os.Bundle;

public abstract class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected abstract void initData();

	/**
	 * 获取视图对象
	 */
	protected abstract void getViews();

	/**
	 * 为控件添加点击事件
	 */
	protected abstract void setListeners();

	/**
	 * 填充数据
	 */
	protected abstract void setViewsValue();

}
