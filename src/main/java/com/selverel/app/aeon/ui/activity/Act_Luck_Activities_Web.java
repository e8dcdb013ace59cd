/*
 * Screen that shows one lottery activity's web page. It builds the page address from the "id"
 * extra and, when a member id is stored, adds that id too, then loads the address in a
 * JavaScript-enabled WebView. A loading view is shown before the load and hidden when any page
 * finishes, and links open inside the same WebView. Analytics sessions follow onResume and
 * onPause.
 */
package com.selverel.app.aeon.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.selverel.app.aeon.R;
import com.selverel.app.aeon.util.SpfsUtil;

import org.apache.commons.lang.StringUtils;

/**
 * 活动中心里一个抽奖活动的网页，按列表传来的 "id" 打开。
 */
public class Act_Luck_Activities_Web extends Activity {

	private WebView mWebView;
	private View loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_luck_activities_web);
		((TextView) findViewById(R.id.tv_title)).setText("活动详情");
		findViewById(R.id.btn_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The list puts the prize id in whatever type its bean has, so it is read as any value.
		Object id = getIntent().getExtras() == null ? null : getIntent().getExtras().get("id");
		// A missing id leaves the parameter empty rather than writing the text "null" into the
		// address.
		String url = "https://app.mall-service.example:8080/mallapi//prize/detail.html?id="
				+ (id == null ? "" : String.valueOf(id));
		// The member id is added only when it is not blank, so guests get the page without the
		// parameter.
		if (StringUtils.isNotBlank(SpfsUtil.getUserId())) {
			url += "&userId=" + SpfsUtil.getUserId();
		}

		loadingView = findViewById(R.id.loading_view);
		mWebView = (WebView) findViewById(R.id.wv);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				loadingView.setVisibility(View.GONE);
			}
		});
		// Shown before loading starts; onPageFinished above hides it again.
		loadingView.setVisibility(View.VISIBLE);
		mWebView.loadUrl(url);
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
