/*
 * Shows the details of one discount coupon, chosen by the "id" extra of the launching intent, and
 * lets the user apply for it, save it as a favourite, dial the shop and share it. onCreate binds
 * the views in setUpView and then calls doReq. doReq's GET response is parsed into a
 * BeanRespDiscount and kept in mResponse, and the share, apply and favourite handlers do nothing
 * while that field is null. doApplyReq and doFavReq use the request queue that doReq stores, so
 * doReq has to run first. A successful apply calls doReq again to refresh the button, and a
 * successful favourite is also written to the local CollectionRecord table.
 */
package com.selverel.app.aeon.detail.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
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
import com.selverel.app.aeon.db.CollectionRecord;
import com.selverel.app.aeon.db.LuckDraw;
import com.selverel.app.aeon.model.CollectionRecordBean;
import com.selverel.app.aeon.detail.bean.BeanRespDiscount;
import com.selverel.app.aeon.detail.view.Share_popWin;
import com.selverel.app.aeon.imageloader.ImageLoader;
import com.selverel.app.aeon.login.activity.Act_Login;
import com.selverel.app.aeon.util.ActionIntent;
import com.selverel.app.aeon.util.SpfsUtil;
import com.selverel.app.aeon.util.ToastUtil;
import com.selverel.core.util.DialogHelper;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class Act_Coupon_Detail extends Activity implements OnClickListener {

	private RelativeLayout rl_content;
	private Button btnBuy, btnCollection;
	private View mTelLayout;

	TextView tvName, tvPrice, tvSalePrice, tvTel, tvAdds, tvIntro;
	WebView tvContent;

	ImageView ivIcon;

	TextView tv_title;

	private RequestQueue mRequestQueue;

	private RelativeLayout loading_view;

	private EditText viewEt;
	private Button btn_title_share;

	private Dialog dialog;

	/**
	 * Share controller handed to Share_popWin; onActivityResult also reads its config so that SSO
	 * authorization results reach it.
	 */
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	private CollectionRecord cr;

	private LuckDraw ld;

	protected TextView tvBuyNum;

	protected TextView tvTime;

	private String subject;

	private String teamPrice;

	private String body;

	/**
	 * Parsed detail response. It is null until doReq's first successful parse, and every click
	 * handler that needs coupon data checks it first.
	 */
	BeanRespDiscount mResponse;

	/**
	 * Coupon id from the "id" intent extra, used in the detail query and as the LuckDraw lookup
	 * key; a missing extra becomes the text "null" in the query string.
	 */
	private String couponListDataId;

	/**
	 * Assigned from ld.findById both when details load with isCoupon 1 and when the apply button
	 * is tapped.
	 */
	private String message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_order_detail);
		couponListDataId = getIntent().getStringExtra("id");

		// Logs the coupon id received from the intent.
		VolleyLog.d("cId:" + couponListDataId + "||", couponListDataId);

		cr = new CollectionRecord(Act_Coupon_Detail.this);
		ld = new LuckDraw(Act_Coupon_Detail.this);

		setUpView();
		// The loading overlay stays visible until the response or error listener of doReq hides
		// it.
		findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
		loading_view.setVisibility(View.VISIBLE);
		doReq();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is forwarded only when a handler is registered for this request code; other
		// results are ignored here.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onPause() {
		// Pause and resume are reported in pairs so the analytics agent can track the time spent
		// on this screen.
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
		tv_title.setText("折扣详情");
		rl_content = (RelativeLayout) findViewById(R.id.rl_content);
		loading_view = (RelativeLayout) findViewById(R.id.loading_view);
		btnBuy = (Button) findViewById(R.id.btn_orderdetail_sales_salenow);
		mTelLayout = findViewById(R.id.tel_layout);
		ivIcon = (ImageView) findViewById(R.id.iv_orderdetail_image);
		tvSalePrice = (TextView) findViewById(R.id.tv_orderdetail_sales_price);
		tvPrice = (TextView) findViewById(R.id.tv_orderdetail_price);

		tvName = (TextView) findViewById(R.id.tv_orderdetail_name);
		tvAdds = (TextView) findViewById(R.id.tv_orderdetail_adress);
		tvTel = (TextView) findViewById(R.id.tv_orderdetail_telnum);
		tvContent = (WebView) findViewById(R.id.tv_orderdetail_);

		tvIntro = (TextView) findViewById(R.id.tv_orderdetail_code);

		tvTime = (TextView) findViewById(R.id.tv_orderdetail_time);
		tvBuyNum = (TextView) findViewById(R.id.tv_orderdetail_salescount);

		btnCollection = (Button) findViewById(R.id.btn_title_fav);
		btnCollection.setOnClickListener(this);
		btnCollection.setVisibility(View.VISIBLE);

		findViewById(R.id.btn_title_back).setOnClickListener(this);
		mTelLayout.setOnClickListener(this);

		findViewById(R.id.btn_title_share).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_title_share).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View view) {

						// Taps are ignored until details have loaded, because the title, content
						// and icon passed to the popup all come from mResponse.
						if (mResponse != null) {

							// The share link carries the loaded coupon's id, not couponListDataId,
							// with the type fixed to "coupon".
							String targetUrl = "https://api.shop.example:8080/mallapi/share?id="
											+ mResponse.getId() + "&type="
											+ "coupon";

							Share_popWin popWindow = new Share_popWin(
									mController, Act_Coupon_Detail.this,
									mResponse.getTitle(),
									mResponse.getContent(), mResponse.getIcon(),
									targetUrl);

							// Anchored to the root content layout at the bottom centre, with no
							// offset.
							popWindow
									.showAtLocation(rl_content, Gravity.BOTTOM
											| Gravity.CENTER_HORIZONTAL,
											0, 0);
						}
					}
				});
	}

	private void doReq() {
		String url = "https://api.shop.example:8080/mallapi/searchCouponDetail?";

		// Query parameters are id, type and userId; userId is whatever SpfsUtil holds, which may
		// be blank for a guest.
		url += "id=" + couponListDataId;
		url += "&type=" + "coupon";
		url += "&userId=" + SpfsUtil.getUserId();
		// Kept in a field because doApplyReq and doFavReq add their requests to this same queue.
		mRequestQueue = HuibaoApplication.getVolleyReqQueue();

		final ImageLoader imageLoader = new ImageLoader(Act_Coupon_Detail.this);
		JsonObjectRequest req = new JsonObjectRequest(Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Hides the loading overlay on every response path, before any branch is
						// taken.
						loading_view.setVisibility(View.GONE);
						if (response == null) {
							findViewById(R.id.ll_fault).setVisibility(
									View.VISIBLE);
							ToastUtil.show(getResources().getString(R.string.net_work_error));
						}
						else {
							// Success requires a non-blank "result" equal to "1"; any other value
							// goes to the else branch, which toasts the server's "msg" and shows
							// the fault view.
							String result = response.optString("result");
							if (StringUtils.isNotBlank(result)
									&& "1"
											.equalsIgnoreCase(result)) {
								String msg = response
										.optString("msg");
								if (StringUtils.isBlank(msg)) {
									findViewById(R.id.ll_fault)
											.setVisibility(View.VISIBLE);
									ToastUtil.show(getResources().getString(
											R.string.net_work_error));
								} else {
									// On success "msg" holds the coupon as JSON text, not a nested
									// object, so fastjson parses it a second time. A null result
									// leaves both the content and the fault view hidden.
									BeanRespDiscount respDiscount = JSON
											.parseObject(msg,
													BeanRespDiscount.class);
									if (respDiscount != null) {
										findViewById(R.id.content)
												.setVisibility(View.VISIBLE);
										mResponse = respDiscount;

										imageLoader.DisplayImage(
												mResponse.getIcon(), ivIcon);
										tvContent.getSettings()
												.setDefaultTextEncodingName(
														"UTF -8");
										// The content is HTML and is rendered by the WebView with
										// an empty base URL.
										tvContent.loadDataWithBaseURL("",
												mResponse.getContent(),
												"text/html",
												"UTF-8", "");

										// subject, teamPrice and body are kept in fields as well
										// as shown on screen.
										subject = mResponse.getShopName();// 名称标题
										tvName.setText(mResponse.getShopName());
										teamPrice = mResponse.getTeam_price();
										tvSalePrice.setText(teamPrice);
										tvAdds.setText(mResponse.getAddress());
										body = mResponse.getTitle();

										tvIntro.setText(body);
										tvTel.setText(mResponse.getTelephone());
										// The market price gets a yuan suffix, so "99" is shown as
										// "99元".
										tvPrice.setText(mResponse.getMarket_price()
												+ "元");
										tvTime.setText(mResponse
												.getActivityTime());

										Drawable drawable = Act_Coupon_Detail.this
												.getResources()
												.getDrawable(
														R.drawable.action_check);
										Drawable del = Act_Coupon_Detail.this
												.getResources()
												.getDrawable(
														R.drawable.action_delete);
										drawable.setBounds(
												0,
												0,
												drawable.getMinimumWidth(),
												drawable.getMinimumHeight());
										del.setBounds(
												0,
												0,
												drawable.getMinimumWidth(),
												drawable.getMinimumHeight());
										// isCoupon decides the buy button state. 0 hides and
										// disables it. 1 labels it "申请优惠" and enables it with a
										// click listener. 2 disables it and shows the server's
										// reason as the label, e.g. reason "已申请" becomes the
										// button text. Any other value leaves the button as laid
										// out.
										if (mResponse.getIsCoupon() == 0) {
											btnBuy.setVisibility(View.GONE);
											btnBuy.setEnabled(false);
										} else if (mResponse.getIsCoupon() == 1) {
											btnBuy.setText("申请优惠");
											btnBuy.setEnabled(true);
											message = ld.findById(couponListDataId);
											
													btnBuy.setBackgroundResource(R.color.bgcolor_title);
													// The listener is attached only here, so the apply
													// branch of onClick can only run after a response
													// with isCoupon 1.
													btnBuy.setOnClickListener(Act_Coupon_Detail.this);
													
											

										} else if (mResponse.getIsCoupon() == 2) {
											btnBuy.setEnabled(false);
											btnBuy.setText(mResponse.getReason());
										}

									}

								}
							} else {
								// Failure result: the loading view, already hidden above, is
								// hidden again, the server message is toasted, and the content is
								// swapped for the fault view.
								loading_view.setVisibility(View.GONE);
								String msg = response
										.optString("msg");
								ToastUtil.show(msg);
								findViewById(R.id.content).setVisibility(
										View.GONE);
								findViewById(R.id.ll_fault).setVisibility(
										View.VISIBLE);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network or parse error: the fault view replaces both the loading overlay
						// and the content.
						error.printStackTrace();
						findViewById(R.id.ll_fault).setVisibility(View.VISIBLE);
						ToastUtil.show(getResources().getString(R.string.net_work_error));
						findViewById(R.id.loading_view).setVisibility(View.GONE);
						findViewById(R.id.content).setVisibility(View.GONE);
						findViewById(R.id.ll_fault).setVisibility(View.VISIBLE);
					}
				});
		mRequestQueue.add(req);
		mRequestQueue.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_orderdetail_sales_salenow:
			// Looks up the LuckDraw entry again at tap time.
			message = ld.findById(couponListDataId);
			if (mResponse != null) {
					// A blank stored user id means no login. The login screen opens and nothing is
					// sent, so the user has to tap again after logging in.
					if (StringUtils.isBlank(SpfsUtil.getUserId())) {
						ToastUtil.show("您还没有登录，请登录后再申请！");
						startActivity(new Intent(Act_Coupon_Detail.this,
								Act_Login.class));
					} else {
						doApplyReq(mResponse.getId(),
								mResponse.getType());
					}
				}
			break;
		case R.id.tel_layout:
			// Dials only when the phone text is non-empty. ACTION_DIAL opens the dialer with the
			// number filled in and places no call itself.
			if (tvTel.getText() != null
					&& tvTel.getText().toString() != null
					&& !tvTel.getText().toString().equals("")) {
				Uri uri = Uri.parse("tel:" + (tvTel.getText().toString()));
				Intent it = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(it);
			}
			break;
		case R.id.btn_title_back:
			String forwardAction = getIntent().getStringExtra(
					"forwardAction");
			// A non-blank "forwardAction" extra with MainActivity not yet created starts the
			// intent ActionIntent builds from it and "forwardId", instead of finishing; this
			// activity stays on the back stack in that case.
			if (forwardAction != null && !"".equals(forwardAction.trim())
					&& !MainActivity.isAppCreated()) {
				String forwardId = getIntent().getStringExtra(
						"forwardId");
				startActivity(ActionIntent.getIntent(this, forwardAction,
						forwardId));
			} else {
				finish();
			}
			break;
		case R.id.btn_title_fav:
			if (mResponse != null) {
				if (StringUtils.isBlank(SpfsUtil.getUserId())) {
					ToastUtil.show("您还没有登录，请登录后再申请！");
					startActivity(new Intent(Act_Coupon_Detail.this,
							Act_Login.class));
				} else {
					// Favourites are sent with the activity type fixed to "2", whatever
					// mResponse.getType() holds.
					doFavReq(mResponse.getId(), "2");
				}

			}
			break;
		default:
			break;
		}

	}

	/**
	 * Sends the apply request as a GET carrying userId, couponId and type. On success it toasts
	 * the server message and reloads the details so the button reflects the new isCoupon state. On
	 * failure it only toasts, and the screen is left as it was.
	 */
	private void doApplyReq(long id, String type) {

		String url = "https://api.shop.example:8080/mallapi/applyCoupon?";
		url += "userId=" + SpfsUtil.getUserId();
		url += "&couponId=" + id;
		url += "&type=" + type;
		JsonObjectRequest req = new JsonObjectRequest(Method.GET, url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						if (response == null) {
							ToastUtil.show(getResources().getString(
									R.string.net_work_error));
						} else {
							String result = response
									.optString("result");
							if (StringUtils.isNotBlank(result)
									&& "1"
											.equalsIgnoreCase(result)) {
								String msg = response
										.optString("msg");
								DialogHelper.showToastShort(
										Act_Coupon_Detail.this, msg);
								// Shows the overlay again before the reload; doReq's listeners
								// hide it when the refresh completes.
								loading_view.setVisibility(View.VISIBLE);
								doReq();
							} else {
								String msg = response
										.optString("msg");
								DialogHelper.showToastShort(
										Act_Coupon_Detail.this, msg);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.show(getResources()
								.getString(R.string.net_work_error));

					}
				});

		mRequestQueue.add(req);
		mRequestQueue.start();

	}

	/**
	 * Adds the coupon to the user's favourites with a JSON POST body built from a string map,
	 * where the long id becomes text such as 123 → "123". Only on server success is a matching row
	 * saved through cr, so the local table follows the server.
	 */
	private void doFavReq(long id, String type) {

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("activityId", id + "");
		map.put("activityType", type);
		map.put("userId", SpfsUtil.getUserId());

		JSONObject params = new JSONObject(map);

		JsonObjectRequest req = new JsonObjectRequest(Method.POST,
				"https://api.shop.example:8080/mallapi/addCollection?", params,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// The overlay is hidden on every outcome of this request.
						loading_view.setVisibility(View.GONE);

						if (response == null) {
							ToastUtil.show(getResources().getString(
									R.string.net_work_error));
						} else {
							String result = response
									.optString("result");
							if (StringUtils.isNotBlank(result)
									&& "1"
											.equalsIgnoreCase(result)) {
								DialogHelper.showToastShort(
										Act_Coupon_Detail.this, "收藏成功");
								// 收藏记录同时存入本地表，供“我的收藏”列表读取
								CollectionRecordBean record = new CollectionRecordBean();
								// The record is filled from mResponse at response time, with
								// is_price fixed to "0" and favFlag fixed to "1".
								record.setId(mResponse.getId() + "");
								record.setIcon(mResponse.getIcon());
								record.setTitle(mResponse.getTitle());
								record.setDate(mResponse.getActivityTime());
								record.setPrice(mResponse.getTeam_price());
								record.setShopName(mResponse.getShopName());
								record.setIs_price("0");
								record.setFavFlag("1");
								// Written only after the server confirms, so a failed request
								// leaves the local table unchanged.
								cr.save(record);
							} else {
								loading_view.setVisibility(View.GONE);
								String msg = response
										.optString("msg");
								DialogHelper.showToastShort(
										Act_Coupon_Detail.this, msg);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loading_view.setVisibility(View.GONE);
						error.printStackTrace();
						ToastUtil.show(getResources()
								.getString(R.string.net_work_error));

					}
				});

		// Uses the queue stored by doReq, which onCreate always runs before any click can reach
		// this method.
		mRequestQueue.add(req);
		mRequestQueue.start();

	}

}
