/*
 * General web screen opened through actionStart, which packs the address, a title-bar flag and the
 * title into extras that onCreate reads back with the same keys. The page loads in a
 * JavaScript-enabled WebView whose client keeps links inside the view and hides the loading view
 * when a page finishes. The system back key first walks the WebView's history and closes the
 * screen only when there is none, while the title bar's back button closes it at once.
 */
package com.selverel.app.aeon.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.selverel.app.aeon.R;

/**
 * 通用网页：在 WebView 中打开给定的地址，可带标题栏。
 */
public class WebViewActivity extends Activity implements View.OnClickListener {

	/**
	 * Extra keys shared by actionStart and onCreate; changing one side alone loses that value.
	 */
	private static final String EXTRA_URL = "url";
	private static final String EXTRA_SHOW_TITLE = "showTitle";
	private static final String EXTRA_TITLE = "title";

	private WebView mWebView;
	private View loadingView;

	/**
	 * @param url       the page to open
	 * @param showTitle whether the title bar (back button and title) is shown
	 * @param title     text of the title bar
	 */
	public static void actionStart(Context context, String url, boolean showTitle, String title) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra(EXTRA_URL, url);
		intent.putExtra(EXTRA_SHOW_TITLE, showTitle);
		intent.putExtra(EXTRA_TITLE, title);
		// Starting an activity from a context that is not an activity needs the new-task flag.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_webview);

		String url = getIntent().getStringExtra(EXTRA_URL);
		// A caller that omits the flag gets the title bar shown.
		boolean showTitle = getIntent().getBooleanExtra(EXTRA_SHOW_TITLE, true);
		String title = getIntent().getStringExtra(EXTRA_TITLE);

		findViewById(R.id.inc_title).setVisibility(showTitle ? View.VISIBLE : View.GONE);
		((TextView) findViewById(R.id.tv_title)).setText(title == null ? "" : title);
		findViewById(R.id.btn_title_back).setOnClickListener(this);

		loadingView = findViewById(R.id.loading_view);
		mWebView = (WebView) findViewById(R.id.mWebView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// links stay inside this page instead of opening a browser
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Runs for every finished page, including links followed later; hiding a view that
				// is already hidden has no effect.
				loadingView.setVisibility(View.GONE);
			}
		});
		// With no address nothing is loaded, so the loading view is hidden straight away instead
		// of staying up.
		if (url != null) {
			loadingView.setVisibility(View.VISIBLE);
			mWebView.loadUrl(url);
		} else {
			loadingView.setVisibility(View.GONE);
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

	@Override
	public void onBackPressed() {
		// For example, after following two links, two back presses return to the first page and
		// the third closes the screen.
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_back:
			finish();
			break;
		default:
			break;
		}
	}
}
