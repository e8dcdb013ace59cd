/*
 * Fetches one event with a GET request, shows it, and lets the user share it, dial its phone
 * number or apply for it. doReq fills mResponse and the screen on success and shows the fault view
 * on every failure path. Share and apply only act once mResponse is set. Applying needs a stored
 * user id, or the login screen opens instead. A successful apply reloads the event so the button
 * reflects its new state.
 */
package com.selverel.app.aeon.detail.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;
import com.selverel.app.aeon.R;
import com.selverel.app.aeon.activity.MainActivity;
import com.selverel.app.aeon.app.HuibaoApplication;
import com.selverel.app.aeon.detail.bean.BeanRespDiscount;
import com.selverel.app.aeon.detail.view.Share_popWin;
import com.selverel.app.aeon.imageloader.ImageLoader;
import com.selverel.app.aeon.login.activity.Act_Login;
import com.selverel.app.aeon.util.ActionIntent;
import com.selverel.app.aeon.util.SpfsUtil;
import com.selverel.app.aeon.util.ToastUtil;
import com.selverel.core.util.DialogHelper;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 活动详情：按 "id" 取得一条店铺优惠活动并显示。从通知进入时还带着 forwardAction/forwardId，
 * 应用没有运行时返回键转到那个页面。
 */
public class Act_Event_Detail extends Activity implements OnClickListener {

	private RelativeLayout rl_content;
	private RelativeLayout loading_view;
	private Button btnApply;
	private View mTelLayout;

	private TextView tv_title;
	private TextView tvName, tvTime, tvTel, tvAdds;
	private WebView tvContent;
	private ImageView ivIcon;

	/**
	 * The queue is shared through HuibaoApplication rather than created per screen.
	 */
	private RequestQueue mRequestQueue = HuibaoApplication.getVolleyReqQueue();

	/**
	 * The same controller is used by the share popup and by onActivityResult, which passes it the
	 * sign-in result.
	 */
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	private String eventId;

	/**
	 * Stays null until a load succeeds; the share and apply handlers check it before acting.
	 */
	BeanRespDiscount mResponse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, since Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_event_detail);
		eventId = getIntent().getStringExtra("id");
		VolleyLog.d("eventId:%s", eventId);

		// Views are bound before doReq because both response callbacks write to them.
		setUpView();
		loading_view.setVisibility(View.VISIBLE);
		doReq();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returns from a share sign-in are handed to the matching handler; other request codes
		// find none and are ignored.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onPause() {
		// Keeps MobclickAgent's session tracking paired with onResume.
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	private void setUpView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("活动详情");
		rl_content = (RelativeLayout) findViewById(R.id.rl_content);
		loading_view = (RelativeLayout) findViewById(R.id.loading_view);
		ivIcon = (ImageView) findViewById(R.id.iv_orderdetail_image);
		tvName = (TextView) findViewById(R.id.tv_orderdetail_sales);
		tvTime = (TextView) findViewById(R.id.tv_orderdetail_time);
		tvTel = (TextView) findViewById(R.id.tv_orderdetail_telnum);
		tvAdds = (TextView) findViewById(R.id.tv_orderdetail_adress);
		tvContent = (WebView) findViewById(R.id.tv_orderdetail_);
		btnApply = (Button) findViewById(R.id.btn_orderdetail_sales_salenow);
		mTelLayout = findViewById(R.id.tel_relation);

		findViewById(R.id.btn_title_back).setOnClickListener(this);
		mTelLayout.setOnClickListener(this);

		findViewById(R.id.btn_title_share).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_title_share).setOnClickListener(this);
	}

	private void doReq() {
		String url = "https://api.shop.example:8080/mallapi/searchEventDetail?";
		url += "id=" + eventId;
		url += "&type=" + "event";
		// userId is added only when logged in, so anonymous users still get the event.
		if (StringUtils.isNotBlank(SpfsUtil.getUserId())) {
			url += "&userId=" + SpfsUtil.getUserId();
		}

		JsonObjectRequest req = new JsonObjectRequest(Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						loading_view.setVisibility(View.GONE);
						// A null body is handled like a network error: the fault view plus the
						// generic network-error toast.
						if (response == null) {
							showFault();
							ToastUtil.show(getResources().getString(R.string.net_work_error));
							return;
						}
						String result = response.optString("result");
						// Only result "1" counts as success. Any other value, for example "0",
						// shows the server's msg as a toast and switches to the fault view.
						if (StringUtils.isNotBlank(result) && "1".equalsIgnoreCase(result)) {
							// msg holds the event itself as a JSON string
							String msg = response.optString("msg");
							if (StringUtils.isBlank(msg)) {
								showFault();
								ToastUtil.show(getResources().getString(R.string.net_work_error));
								return;
							}
							BeanRespDiscount event = JSON.parseObject(msg, BeanRespDiscount.class);
							if (event == null) {
								showFault();
								ToastUtil.show(getResources().getString(R.string.net_work_error));
								return;
							}
							// Set only after a successful parse, so a failed reload keeps the last
							// event.
							mResponse = event;
							showEvent(event);
						} else {
							String msg = response.optString("msg");
							ToastUtil.show(msg);
							showFault();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						loading_view.setVisibility(View.GONE);
						showFault();
						ToastUtil.show(getResources().getString(R.string.net_work_error));
					}
				});
		mRequestQueue.add(req);
		mRequestQueue.start();
	}

	private void showFault() {
		findViewById(R.id.content).setVisibility(View.GONE);
		findViewById(R.id.ll_fault).setVisibility(View.VISIBLE);
	}

	private void showEvent(BeanRespDiscount event) {
		findViewById(R.id.ll_fault).setVisibility(View.GONE);
		findViewById(R.id.content).setVisibility(View.VISIBLE);

		new ImageLoader(Act_Event_Detail.this).DisplayImage(event.getIcon(), ivIcon);
		tvName.setText(event.getTitle());
		tvTime.setText(event.getActivityTime());
		tvTel.setText(event.getTelephone());
		tvAdds.setText(event.getAddress());
		tvContent.getSettings().setDefaultTextEncodingName("UTF-8");
		// The content is HTML, loaded as UTF-8 data with an empty base URL instead of being
		// fetched.
		tvContent.loadDataWithBaseURL("", event.getContent(), "text/html", "UTF-8", "");

		// 0: 不可申请；1: 可申请；2: 不能申请，按钮上显示原因
		if (event.getIsCoupon() == 1) {
			// The click listener is attached only in this state, so only state 1 makes the button
			// apply.
			btnApply.setVisibility(View.VISIBLE);
			btnApply.setEnabled(true);
			btnApply.setText("申请优惠");
			btnApply.setOnClickListener(this);
		} else if (event.getIsCoupon() == 2) {
			btnApply.setVisibility(View.VISIBLE);
			btnApply.setEnabled(false);
			// In state 2 the button is visible but disabled, and its label is the reason text.
			btnApply.setText(event.getReason());
		} else {
			btnApply.setVisibility(View.GONE);
			btnApply.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_orderdetail_sales_salenow:
			if (mResponse != null) {
				// Not logged in: a toast and the login screen, and the apply request is not sent.
				if (StringUtils.isBlank(SpfsUtil.getUserId())) {
					ToastUtil.show("您还没有登录，请登录后再申请！");
					startActivity(new Intent(Act_Event_Detail.this, Act_Login.class));
				} else {
					doApplyReq(mResponse.getId());
				}
			}
			break;
		case R.id.tel_relation:
			// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
			if (tvTel.getText() != null
					&& !"".equals(tvTel.getText().toString())) {
				Uri uri = Uri.parse("tel:" + tvTel.getText().toString());
				startActivity(new Intent(Intent.ACTION_DIAL, uri));
			}
			break;
		case R.id.btn_title_share:
			if (mResponse != null) {
				// The shared link carries the event id and the fixed type event.
				String targetUrl = "https://api.shop.example:8080/mallapi/share?id="
						+ mResponse.getId() + "&type=" + "event";
				Share_popWin popWindow = new Share_popWin(mController,
						Act_Event_Detail.this, mResponse.getTitle(),
						mResponse.getContent(), mResponse.getIcon(), targetUrl);
				popWindow.showAtLocation(rl_content, Gravity.BOTTOM
						| Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		case R.id.btn_title_back:
			// Opened from a notification while the app was not running: go on to the page the
			// notification names instead of just closing.
			String forwardAction = getIntent().getStringExtra(ActionIntent.FORWARDACTION);
			if (forwardAction != null && !"".equals(forwardAction.trim())
					&& !MainActivity.isAppCreated()) {
				String forwardId = getIntent().getStringExtra(ActionIntent.FORWARDID);
				startActivity(ActionIntent.getIntent(this, forwardAction, forwardId));
			}
			// Runs in both cases, so back always closes this screen.
			finish();
			break;
		default:
			break;
		}
	}

	private void doApplyReq(long id) {
		String url = "https://api.shop.example:8080/mallapi/applyCoupon?";
		// The user id is non-blank here because onClick checks it before calling.
		url += "userId=" + SpfsUtil.getUserId();
		url += "&couponId=" + id;
		url += "&type=" + "event";
		JsonObjectRequest req = new JsonObjectRequest(Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (response == null) {
							ToastUtil.show(getResources().getString(R.string.net_work_error));
							return;
						}
						String result = response.optString("result");
						String msg = response.optString("msg");
						// The server's message is shown whatever the result is.
						DialogHelper.showToastShort(Act_Event_Detail.this, msg);
						if (StringUtils.isNotBlank(result) && "1".equalsIgnoreCase(result)) {
							// reload so the button shows the new state
							loading_view.setVisibility(View.VISIBLE);
							doReq();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed request only shows a toast; the button keeps its current state.
						ToastUtil.show(getResources().getString(R.string.net_work_error));
					}
				});
		mRequestQueue.add(req);
		mRequestQueue.start();
	}
}
