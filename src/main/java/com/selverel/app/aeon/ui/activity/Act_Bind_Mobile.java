/*
 * Lets the user bind a phone number, or change the current one when the launching intent carries a
 * non-empty "mobile" extra. Change mode shows the old-number row, requires and checks that number
 * on submit, sends it as "oldmobile", and switches both the SMS-code request and the submit to the
 * change endpoints. Tapping the code view checks the new number and asks the server for an SMS
 * code. After a successful send, recLen counts down 60 seconds to block repeat requests. A
 * successful submit returns the new number to the caller under RESULT_OK and closes the screen.
 */
package com.selverel.app.aeon.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selverel.app.aeon.R;
import com.selverel.app.aeon.app.HuibaoApplication;
import com.selverel.app.aeon.net.PostParamsReqest;
import com.selverel.app.aeon.util.SpfsUtil;
import com.selverel.app.aeon.util.ToastUtil;
import com.selverel.app.aeon.util.Utils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机号
 */
public class Act_Bind_Mobile extends Activity implements OnClickListener {

	private LinearLayout mLLPreviousMobile;
	private EditText mETPreviousMobile;
	private EditText mETNewMobile;
	private TextView mTVVerifyCode;
	private EditText mETVerifyCode;

	/**
	 * Number from the caller; null or empty means bind mode, and anything else means change mode,
	 * which sets the layout, the checks, the extra parameter and the endpoint.
	 */
	private String mMobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_bindmobile);

		mMobile = getIntent().getStringExtra("mobile");

		initViews();
		bindViews();
	}

	private void bindViews() {
		// Null and empty both count as having no current number; loadSubmit and loadVerifyCode
		// repeat this same test, so the three must be changed together.
		if (!"".equals(mMobile) && mMobile != null) {
			mLLPreviousMobile.setVisibility(View.VISIBLE);
		} else {
			mLLPreviousMobile.setVisibility(View.GONE);
		}
	}

	private void initViews() {
		// 标题
		((TextView) findViewById(R.id.tv_title)).setText(R.string.tips_binphone);
		findViewById(R.id.btn_title_back).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);

		mLLPreviousMobile = (LinearLayout) findViewById(R.id.ll_previous_mobile);
		mETPreviousMobile = (EditText) findViewById(R.id.et_previous_mobile);
		mETNewMobile = (EditText) findViewById(R.id.et_new_mobile);
		mTVVerifyCode = (TextView) findViewById(R.id.tv_verify_code);
		mTVVerifyCode.setOnClickListener(this);
		mETVerifyCode = (EditText) findViewById(R.id.et_verify_code);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_verify_code:
				loadVerifyCode();
				break;
			case R.id.btn_submit:
				loadSubmit();
				break;
			case R.id.btn_title_back:
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Checks stop at the first failure, with a toast: the old number (change mode only), then the
	 * new number, then a non-empty code. Only after all pass does it post sign, mobile and
	 * verifycode, plus oldmobile in change mode.
	 */
	private void loadSubmit() {
		String previousMobile = mETPreviousMobile.getText().toString();
		if (!"".equals(mMobile) && mMobile != null) {
			if ("".equals(previousMobile)) {
				ToastUtil.show("手机号不能为空");
				return;
			}
			if (!Utils.isMobileNO(previousMobile)) {
				ToastUtil.show("请输入正确的手机号码");
				return;
			}
		}
		String newMobile = mETNewMobile.getText().toString();
		if ("".equals(newMobile)) {
			ToastUtil.show("手机号不能为空");
			return;
		}
		if (!Utils.isMobileNO(newMobile)) {
			ToastUtil.show("请输入正确的手机号码");
			return;
		}
		String verifyCode = mETVerifyCode.getText().toString();
		if ("".equals(verifyCode)) {
			ToastUtil.show("验证码不能为空");
			return;
		}
		HashMap<String, String> params = new HashMap<>();
		params.put("sign", SpfsUtil.getSign());
		params.put("mobile", newMobile);
		params.put("verifycode", verifyCode);
		String url;
		if (!"".equals(mMobile) && mMobile != null) {
			url = "https://app.mall-api.example:8080/mallapi//v1/account/changemobile.json";
			params.put("oldmobile", previousMobile);
		} else {
			url = "https://app.mall-api.example:8080/mallapi//meta/bindmobile.json";
		}
		PostParamsReqest request = new PostParamsReqest(Method.POST, url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					boolean status = response.getBoolean("status");
					if (status) {
						Intent intent = new Intent();
						// The number is read from the field again when the response arrives, so
						// the caller gets whatever the field holds at that moment.
						intent.putExtra("mobile", mETNewMobile.getText().toString());
						setResult(RESULT_OK, intent);
						finish();
					} else {
						String message = response.getString("message");
						ToastUtil.show(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtil.show("网络错误");
			}
		}, params);
		// The request goes onto the application's shared Volley queue, which is then started.
		HuibaoApplication.getVolleyReqQueue().add(request);
		HuibaoApplication.getVolleyReqQueue().start();
	}

	/**
	 * Seconds left before another code can be requested; any value of 0 or less allows a request,
	 * and a successful send sets it to 60.
	 */
	private int recLen = 0;

	private void loadVerifyCode() {
		// The old number is read here but gets none of the format checks that loadSubmit applies;
		// it is only sent in change mode.
		String previousMobile = mETPreviousMobile.getText().toString();
		// This wait check comes before the input checks, so a repeat tap during the countdown only
		// shows the remaining seconds.
		if (recLen > 0) {
			ToastUtil.show("请耐心等待，" + recLen + "秒后可重新获取验证码");
			return;
		}

		String newMobile = mETNewMobile.getText().toString();
		if ("".equals(newMobile)) {
			ToastUtil.show("手机号不能为空");
			return;
		}
		if (!Utils.isMobileNO(newMobile)) {
			ToastUtil.show("请输入正确的手机号码");
			return;
		}
		HashMap<String, String> params = new HashMap<>();
		params.put("sign", SpfsUtil.getSign());
		params.put("mobile", newMobile);
		String url;
		if (!"".equals(mMobile) && mMobile != null) {
			url = "https://app.mall-api.example:8080/mallapi//v1/sendsms/sendchgsmscode.json";
			params.put("oldmobile", previousMobile);
		} else {
			url = "https://app.mall-api.example:8080/mallapi//v1/sendsms/sendbindsmscode.json";
		}
		PostParamsReqest request = new PostParamsReqest(Method.POST, url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					boolean status = response.getBoolean("status");
					if (!status) {
						String message = response.getString("message");
						ToastUtil.show(message);
					} else {
						ToastUtil.show("短信已发送，请稍后查看验证码");
						// The countdown starts only after the server confirms the send, so a
						// failed send leaves the user free to retry at once.
						recLen = 60;

						// The Timer runs on its own thread, so each tick moves onto the UI thread
						// to touch recLen and the view.
						final Timer timer = new Timer();
						TimerTask timerTask = new TimerTask() {
							@Override
							public void run() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										recLen--;
										// Trace from 60: the ticks show 59 down to 0, and the next
										// tick takes recLen to -1, which cancels the timer and
										// re-enables the view, about 61 s after the send. Leaving
										// the screen also stops the timer.
										if (recLen < 0 || isFinishing()) {
											timer.cancel();
											mTVVerifyCode.setEnabled(true);
											mTVVerifyCode.setText("获取验证码");
										} else {
											mTVVerifyCode.setEnabled(false);
											mTVVerifyCode.setText(recLen + "后重发");
										}
									}
								});
							}
						};
						// The first tick fires after one second and then once every second.
						timer.schedule(timerTask, 1000, 1000);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtil.show("网络错误");
			}
		}, params);
		HuibaoApplication.getVolleyReqQueue().add(request);
		HuibaoApplication.getVolleyReqQueue().start();
	}
}
