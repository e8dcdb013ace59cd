/*
 * Shows an order's price, count, total and name, which actionStart passes in, then handles
 * confirming payment. The title confirm button goes straight to the result screen for a free
 * order. For other orders it asks the server to text a verification code to the stored mobile
 * number, and on success it opens a dialog with a 60-second countdown. Submitting the dialog posts
 * the typed code for checking, and a true status opens the pay screen. Both requests share the
 * application's request queue, and recLen, the countdown, decides when a new code may be
 * requested.
 */
package com.selverel.app.aeon.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.umeng.analytics.MobclickAgent;
import com.selverel.app.aeon.R;
import com.selverel.app.aeon.app.HuibaoApplication;
import com.selverel.app.aeon.model.OrderSubmit;
import com.selverel.app.aeon.net.PostParamsReqest;
import com.selverel.app.aeon.util.ActivityStack;
import com.selverel.app.aeon.util.SpfsUtil;
import com.selverel.app.aeon.util.ToastUtil;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Act_Order_Submit extends Activity implements View.OnClickListener {

	private Dialog mDialog;
	private View mViewFdMobSub;
	private TextView mTvFdMobSubReget;
	private TextView mTvFdMobSubCount;
	private EditText mEtFdMobSubCode;
	private Button mBtnFdMobSubSubmit;
	private TextView mTvFdMobSubPhoneNum;
	/**
	 * Seconds left before another code may be requested, where 0 or less allows it. It is set to
	 * 60 only when a send succeeds and is counted down by the timer in doGetSmsAuthCode.
	 */
	private int recLen = 0;
	private String phone;
	/**
	 * Queue taken from the application object and used by both POST requests below.
	 */
	private RequestQueue mRequestQueue = HuibaoApplication.getVolleyReqQueue();
	private OrderSubmit mOrderSubmit;
	private String count;
	private String price;
	private String name;
	private Activity mContext;

	@Override
	protected void onPause() {
		// Analytics session tracking, paired with the call in onResume.
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		ActivityStack.push(this);
		setContentView(R.layout.act_order_submit);
		// These extras are read under the keys actionStart writes. mOrderSubmit must be present
		// because setUpViews and onClick dereference it.
		mOrderSubmit = (OrderSubmit) getIntent().getSerializableExtra(
				"orderSubmit");
		count = getIntent().getStringExtra("count");
		price = getIntent().getStringExtra("price");
		name = getIntent().getStringExtra("name");
		setUpViews();
		// The dialog starts empty; it gets the verification view only after a code has been sent.
		mDialog = new Dialog(this, R.style.myDialogTheme);
		// Mobile number from shared preferences, sent in both requests and shown in the dialog.
		phone = SpfsUtil.getMobilePhone();
		// The dialog layout is inflated up front so its views exist when the send callback and
		// onClick use them.
		setUpViewFdMobSub();

	}

	private void setUpViews() {
		((TextView) findViewById(R.id.tv_title)).setText("提交订单");
		((TextView) findViewById(R.id.btn_title_other)).setText("确认支付");
		// One local is reused for four text views. The total comes from the OrderSubmit object,
		// not from an extra.
		TextView tvOdSubStoreName = (TextView) findViewById(R.id.tv_ordersubmit_price);
		tvOdSubStoreName.setText(price);
		tvOdSubStoreName = (TextView) findViewById(R.id.tv_ordersubmit_count);
		tvOdSubStoreName.setText(count);
		tvOdSubStoreName = (TextView) findViewById(R.id.tv_ordersubmit_total);
		tvOdSubStoreName.setText(mOrderSubmit.getPrice());
		tvOdSubStoreName = (TextView) findViewById(R.id.tv_ordersubmit_name);
		tvOdSubStoreName.setText(name);
		findViewById(R.id.btn_title_other).setVisibility(View.VISIBLE);
		// Both title buttons route to onClick, which dispatches by view id.
		findViewById(R.id.btn_title_other).setOnClickListener(this);
		findViewById(R.id.btn_title_back).setOnClickListener(this);
		ListView mLvOdSub = (ListView) findViewById(R.id.lv_ordersubmit_pay);
		mLvOdSub.setAdapter(new PayAdapter());
	}

	/**
	 * Opens this screen; the four extra keys must match the ones onCreate reads.
	 */
	public static void actionStart(Context context, OrderSubmit mOrderSubmit,
			String count, String price,String name) {
		Intent mIntent = new Intent(context, Act_Order_Submit.class);
		mIntent.putExtra("orderSubmit", mOrderSubmit);
		mIntent.putExtra("count", count);
		mIntent.putExtra("price", price);
		mIntent.putExtra("name", name);
		context.startActivity(mIntent);

	}

	private void setUpViewFdMobSub() {
		mViewFdMobSub = getLayoutInflater().inflate(
				R.layout.dialog_findpws_by_mobile_code, null);
		((TextView) mViewFdMobSub.findViewById(R.id.dialog_title))
				.setText("安全验证");
		mBtnFdMobSubSubmit = (Button) mViewFdMobSub
				.findViewById(R.id.btn_mobile_code_submit);
		// The submit and resend views share onClick with the title buttons.
		mBtnFdMobSubSubmit.setOnClickListener(this);
		mTvFdMobSubCount = (TextView) mViewFdMobSub
				.findViewById(R.id.tv_reg_countdown);
		mTvFdMobSubPhoneNum = (TextView) mViewFdMobSub
				.findViewById(R.id.dlg_tv_fdpws_code_num);
		mTvFdMobSubReget = (TextView) mViewFdMobSub
				.findViewById(R.id.tv_reg_reget);
		mTvFdMobSubReget.setOnClickListener(this);
		this.mEtFdMobSubCode = (EditText) this.mViewFdMobSub
				.findViewById(R.id.et_mobile_num);
	}

	/**
	 * Runs from the dialog's submit button and sends the mobile number and typed code.
	 */
	public void verifyCodeReq() {
		String code = mEtFdMobSubCode.getText().toString();
		// Codes shorter than six characters are rejected locally and never sent: "12345" only
		// shows a toast, while six or more characters go to the server.
		if (code.equals("") || code.length() < 6) { // 验证码无效
			ToastUtil.show("验证码不能小于6位");
		} else {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("mobile", phone);
			params.put("verifycode", code);
			String url = "https://api.shop.example:8080/mallapi//v1/sendsms/smscodeverify.json";
			PostParamsReqest jsoRequest = new PostParamsReqest(Request.Method.POST,
					url, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							boolean status = response.optBoolean("status");
							// A true status opens the pay screen; otherwise the server's message
							// field is shown as a toast.
							if (status) {
								Act_Order_Pay.actionStart(mContext);
								
							} else {
								String msg = response.optString("message");
								ToastUtil.show(msg);
							}
						}
					}, null, params);
			mRequestQueue.add(jsoRequest);
			mRequestQueue.start();
		}
	}

	private void doGetSmsAuthCode() {
		// Blocks resending while the countdown runs; once recLen has dropped to 0 or below, a new
		// request goes out.
		if (recLen > 0) {
			ToastUtil.show("请耐心等待，" + recLen + "秒后可重新获取验证码");
		} else {

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("mobile", phone);
			String url = "https://api.shop.example:8080/mallapi/getFindPasswrodVerificationCode";
			PostParamsReqest jsoRequest = new PostParamsReqest(Request.Method.POST,
					url, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								// getBoolean throws if status is missing; the catch below then
								// only prints the trace, so no dialog or toast appears.
								boolean status = response.getBoolean("status");
								if (status) {
									// The countdown starts only after the server accepts the send.
									recLen = 60;
									mDialog.setContentView(mViewFdMobSub);
									mDialog.show();
									mTvFdMobSubPhoneNum.setText(phone);// 设置手机号码

									// The Timer runs on a background thread, so each tick posts
									// its update to the UI thread. Starting from 60, the first
									// tick after one second shows "59s" and the 60th shows "0s".
									// The 61st tick drops recLen to -1 and cancels the timer.
									final Timer timer = new Timer();
									timer.schedule(new TimerTask() {
										@Override
										public void run() {
											runOnUiThread(new Runnable() { // UI
																			// thread
																			// 更新UI
												@Override
												public void run() {
													recLen--;
													if (recLen < 0) {
														timer.cancel();
													} else {
														mTvFdMobSubCount
																.setText(recLen
																		+ "s");
													}
												}
											});
										}
									}, 1000, 1000);
									ToastUtil.show("短信已发送，请稍后查看验证码");
								} else {
									String msg = response.optString("message");
									ToastUtil.show(msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, null, params);
			mRequestQueue.add(jsoRequest);
			mRequestQueue.start();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.tv_reg_reget:
			doGetSmsAuthCode();
			break;

		case R.id.btn_mobile_code_submit:
			verifyCodeReq();
			break;
		case R.id.btn_title_back:
			finish();
			break;
		case R.id.btn_title_other:
			// Free orders skip SMS verification and open the result screen with the order id and
			// expiry; all other orders start the SMS flow.
			if (mOrderSubmit.isIsfree()) {
				Act_Order_Result.actionStart(this,name,mOrderSubmit.getOrderid(),mOrderSubmit.getExpire());
			} else {
				doGetSmsAuthCode();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Fixed one-row adapter that only inflates the payment row layout and binds no data to it.
	 */
	class PayAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates only when no recycled row is supplied.
			if (convertView == null) {
				convertView = LayoutInflater.from(Act_Order_Submit.this)
						.inflate(R.layout.lv_item_ordersubmit, null);
			}
			return convertView;
		}

	}
}
