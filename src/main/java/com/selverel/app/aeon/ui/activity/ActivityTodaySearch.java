package com.selverel.app.aeon.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.umeng.analytics.MobclickAgent;
import com.selverel.app.aeon.R;
import com.selverel.app.aeon.fragment.TodayFragment;

/**
 * 按分类查看今日特惠：首页分类按钮带着 "cateId" 和 "cateName" 打开，页面本身是 TodayFragment，
 * 它在传入分类时显示返回按钮并先按这个分类加载。
 */
public class ActivityTodaySearch extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which adds the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_activity);

		// Only a fresh start adds the fragment; after a restore the fragment manager brings it back.
		if (savedInstanceState == null) {
			// The home grid sends the id as an int; it is read as any type and passed on as text.
			Object cateId = getIntent().getExtras() == null ? null : getIntent().getExtras().get("cateId");
			// May be null; it is passed on unchanged.
			String cateName = getIntent().getStringExtra("cateName");
			TodayFragment fragment = TodayFragment.newInstance(
					cateId == null ? "0" : String.valueOf(cateId), cateName);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.main_content, fragment).commit();
		}
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
}
