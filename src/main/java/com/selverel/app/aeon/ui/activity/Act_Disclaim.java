/*
 * Shows one of three server-hosted HTML pages in a WebView, picked by the int "type" extra, and
 * sets a matching title. A loading view covers the screen until the page finishes loading, then
 * gives way to the WebView. Umeng analytics is told when the screen pauses and resumes.
 */
package com.selverel.app.aeon.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.selverel.app.aeon.R;

/**
 * 免责声明和用户协议
 */
public class Act_Disclaim extends Activity implements OnClickListener {
    /**
     * Values for the "type" extra; any other value, or a missing extra, falls back to the DISCLAIM
     * page.
     */
    public final static int DISCLAIM = 0x00;//免责声明
    public final static int USER_PROTOCOL = 0x01;//用户使用协议
    public final static int FASH_SECRET = 0x02;//秒杀秘籍
    private WebView mWebView;
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_disclaim);
        mWebView = (WebView) findViewById(R.id.webview);
        loadingView = findViewById(R.id.loading_view);
        // Without this onPageFinished hook the loading view would never be hidden and the WebView
        // would never be shown.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mWebView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
            }
        });
        int type = getIntent().getIntExtra("type", DISCLAIM);
        if (type == USER_PROTOCOL) {
            mWebView.loadUrl("https://app.mall-api.example:8080/mallapi//v1/metadata/tos.html");
            ((TextView) findViewById(R.id.tv_title)).setText("用户使用协议");
        } else if (type == FASH_SECRET) {
            mWebView.loadUrl("https://app.mall-api.example:8080/mallapi//v1/metadata/flashbuyhelp.html");
            ((TextView) findViewById(R.id.tv_title)).setText("秒杀秘籍");
        } else {
            mWebView.loadUrl("https://app.mall-api.example:8080/mallapi/disclaimers.html");
            ((TextView) findViewById(R.id.tv_title)).setText("免责声明");
        }
        findViewById(R.id.btn_title_back).setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        // These paired calls let the analytics library time how long this screen is visible.
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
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
