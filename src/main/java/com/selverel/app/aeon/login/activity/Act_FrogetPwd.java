/*
 * Screen for resetting a forgotten password with an SMS code. Tapping the code label is throttled
 * to one tap per second; it validates the phone number and posts it to request a code. On a
 * successful reply the label changes background and counts down 60 seconds, and recLen refuses
 * further requests meanwhile. The check button validates the phone, code and new password and
 * posts them, with the password as an MD5 hash. On success it closes the screen and marks the user
 * logged out. Both requests use the shared Volley queue, and server messages are shown as toasts.
 */
package com.selverel.app.aeon.login.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.selverel.app.aeon.R;
import com.selverel.app.aeon.app.HuibaoApplication;
import com.selverel.app.aeon.login.bean.BeanRespRegisterVerificationCode;
import com.selverel.app.aeon.util.SpfsUtil;
import com.selverel.app.aeon.util.ToastUtil;
import com.selverel.app.aeon.util.Utils;
import com.selverel.core.base.BaseActivity;
import com.selverel.core.log.SLog;
import com.selverel.core.util.DialogHelper;
import com.selverel.core.util.EncodeUtils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class Act_FrogetPwd extends BaseActivity implements View.OnClickListener {
	private RelativeLayout loading_view;

	private Button btn_title_back = null;
	private TextView tv_title = null;

	private EditText et_username = null;
	private EditText et_code = null;
	private EditText et_pwd = null;

	private TextView tv_code = null;
	private Button btn_check = null;

	/**
	 * Seconds left in the resend countdown. It is 0 when idle, set to 60 by a successful code
	 * request, and decremented once per timer tick until it drops below zero.
	 */
	private int recLen = 0;
	private RequestQueue mRequestQueue = HuibaoApplication.getVolleyReqQueue();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_forget);
		initData();
		getViews();
		setViewsValue();
		setListeners();
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void getViews() {
		loading_view = (RelativeLayout) findViewById(R.id.loading_view);
		btn_title_back = (Button) findViewById(R.id.btn_title_back);
		tv_title = (TextView) findViewById(R.id.tv_title);

		et_username = (EditText) findViewById(R.id.et_username);
		et_code = (EditText) findViewById(R.id.et_code);
		et_pwd = (EditText) findViewById(R.id.et_pwd);

		tv_code = (TextView) findViewById(R.id.tv_code);
		btn_check = (Button) findViewById(R.id.btn_check);
	}

	@Override
	protected void setViewsValue() {
		tv_title.setText("忘记密码");
	}

	@Override
	protected void setListeners() {
		btn_title_back.setOnClickListener(this);
		tv_code.setOnClickListener(this);
		btn_check.setOnClickListener(this);
	}

	/**
	 * Time in milliseconds of the last accepted tap on the code label; 0 means no tap yet.
	 */
	private long sendMsgTime = 0;

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_title_back:
			finish();
			break;
		case R.id.tv_code:
			if (sendMsgTime == 0) {
				sendMsgTime = System.currentTimeMillis();
			} else {
				// A tap within 1000 ms of the last accepted one, e.g. 400 ms later, is only logged
				// and ignored. The stored time is not updated, so the window keeps running from
				// the last accepted tap.
				if (System.currentTimeMillis() - sendMsgTime < 1000) {
					SLog.Console("连续点击无效！");
					return;
				}
				sendMsgTime = System.currentTimeMillis();
			}

			// 发送短信验证码
			doGetSmsAuthCode();
			break;
		case R.id.btn_check:
			getCheckResult();
			break;
		default:
			break;
		}
	}

	private void doGetSmsAuthCode() {
		String phone = et_username.getText().toString();
		if (phone == null || phone.equals("")) {
			ToastUtil.show("手机号不能为空");
			return;
		}

		if (!Utils.isMobileNO(phone)) {
			ToastUtil.show("请输入正确的手机号码");
			return;
		}
		// While a countdown runs, e.g. with recLen at 42, the request is refused and the remaining
		// seconds are shown in the toast.
		if (recLen > 0) {
			ToastUtil.show("请耐心等待，" + recLen + "秒后可重新获取验证码");
			return;
		}

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mobilePhone", phone);
		JSONObject params = new JSONObject(map);

		JsonObjectRequest req = new JsonObjectRequest(Method.POST,
				"https://api.mall.example:8080/mallapi/getFindPasswrodVerificationCode", params,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						if (response == null) {
							DialogHelper.showToastShort(Act_FrogetPwd.this,
									"无网络，请稍后再试！");
							return;
						}

						String result = response.optString("result");
						if (StringUtils.isNotBlank(result)
								&& "1".equalsIgnoreCase(result)) {
							String msg = response.optString("msg");
							// A blank msg or a null parse result shows the no-network toast and
							// starts no countdown. The parsed bean is only checked for null; none
							// of its fields are read.
							if (StringUtils.isBlank(msg)) {
								DialogHelper.showToastShort(
										Act_FrogetPwd.this, "无网络，请稍后再试！");
								return;
							}
							BeanRespRegisterVerificationCode respVCode = JSON
									.parseObject(msg,
											BeanRespRegisterVerificationCode.class);
							if (respVCode == null) {
								DialogHelper.showToastShort(
										Act_FrogetPwd.this, "无网络，请稍后再试！");
								return;
							}
							// 获取验证码成功
							tv_code.setBackgroundResource(R.drawable.forget_code_e);

							// The countdown is set before the timer starts, so a tap before the
							// first tick is already refused.
							recLen = 60;
							final Timer timer = new Timer();
							// The timer thread fires every 1000 ms after an initial 1000 ms delay.
							// Each tick hops to the UI thread, so recLen and the label change only
							// there.
							timer.schedule(new TimerTask() {

								@Override
								public void run() {
									runOnUiThread(new Runnable() { // UI thread
										@Override
										public void run() {
											recLen--;
											// Starting at 60, the label reads 59s after one second
											// and 0s after 60 ticks. The 61st tick takes recLen to
											// -1, restores the normal background and text, and
											// cancels the timer.
											if (recLen < 0) {
												tv_code.setBackgroundResource(R.drawable.forget_code_bg_n);
												tv_code.setText(R.string.getcode);
												timer.cancel();
												return;
											}
											tv_code.setText(recLen + "s");
										}
									});
								}
							}, 1000, 1000);
							ToastUtil.show("验证码已经发送到注册手机");
						} else {
							String msg = response.optString("msg");
							ToastUtil.show(msg);
							return;
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						DialogHelper.showToastShort(Act_FrogetPwd.this,
								"无网络，请稍后再试！");
					}
				});
		mRequestQueue.add(req);
		mRequestQueue.start();
	}

	/**
	 * Submits the reset. Locally only emptiness and phone format are checked; the code itself is
	 * judged by the server's result.
	 */
	private void getCheckResult() {
		String phone = et_username.getText().toString();
		if (phone == null || phone.equals("")) {
			ToastUtil.show("手机号不能为空");
			return;
		}

		if (!Utils.isMobileNO(phone)) {
			ToastUtil.show("请输入正确的手机号码");
			return;
		}

		String code = et_code.getText().toString();
		if (code == null || code.equals("")) {
			ToastUtil.show("验证码不能为空");
			return;
		}

		String pwd = et_pwd.getText().toString();
		if (pwd == null || pwd.equals("")) {
			ToastUtil.show("密码不能为空");
			return;
		}

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mobilePhone", phone);
		map.put("verificationCode", code);
		// The new password is sent as its UTF-8 MD5 hash, the same encoding the change-password
		// screen uses.
		map.put("newPassword", EncodeUtils.getMD5(pwd, "UTF-8"));
		// The overlay is shown only after every check passes, so a failed check never leaves it
		// visible; both callbacks hide it.
		loading_view.setVisibility(View.VISIBLE);

		JSONObject params = new JSONObject(map);

		JsonObjectRequest req = new JsonObjectRequest(Method.POST,
				"https://api.mall.example:8080/mallapi/findPassword",
				params,

				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						loading_view.setVisibility(View.GONE);
						if (response == null) {
							DialogHelper.showToastShort(
									Act_FrogetPwd.this,
									"网络连接超时，请重新提交！");
							return;
						} else {
							String result = response.optString("result");
							if (StringUtils.isNotBlank(result)
									&& "1".equalsIgnoreCase(result)) {
								// success
								ToastUtil.show("修改密码成功，请重新登录！");
								// Only the login flag is cleared here; unlike the change-password
								// flow, no result is set for the caller before finishing.
								SpfsUtil.setLogin(false);
								finish();
							} else {
								String msg = response.optString("msg");
								ToastUtil.show(msg);
								return;
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loading_view.setVisibility(View.GONE);
						error.printStackTrace();
						DialogHelper.showToastShort(Act_FrogetPwd.this,
								"网络连接超时，请重新提交！");
					}
				});

		mRequestQueue.add(req);
		mRequestQueue.start();
	}
}
