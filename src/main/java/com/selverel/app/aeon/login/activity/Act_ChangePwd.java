/*
 * Screen for changing the logged-in user's password. The finish button checks that the old, new
 * and confirmation entries are non-empty and that the last two match. submit then posts the stored
 * phone number with MD5 hashes of the old and new passwords as JSON through the shared Volley
 * queue. A result of "1" saves the new password, marks the user logged out, clears the user id and
 * returns RESULT_OK. Any other result shows the server message. A loading overlay covers the form
 * from submission until either callback hides it.
 */
package com.selverel.app.aeon.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.umeng.analytics.MobclickAgent;
import com.selverel.app.aeon.R;
import com.selverel.app.aeon.app.HuibaoApplication;
import com.selverel.app.aeon.util.SpfsUtil;
import com.selverel.app.aeon.util.ToastUtil;
import com.selverel.core.base.BaseActivity;
import com.selverel.core.util.DialogHelper;
import com.selverel.core.util.EncodeUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class Act_ChangePwd extends BaseActivity {

	/**
	 * Application-wide queue, fetched once when the activity is constructed.
	 */
	private RequestQueue mRequestQueue = HuibaoApplication.getVolleyReqQueue();
	private RelativeLayout loading_view;
	private EditText et_old_pwd;
	private EditText et_new_pwd;
	private EditText et_2_pwd;
	private Button btn_finish;

	/**
	 * Analytics session tracking is paused and resumed together with the activity lifecycle.
	 */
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_changepwd);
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
		et_old_pwd = (EditText) findViewById(R.id.et_old_pwd);
		et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
		et_2_pwd = (EditText) findViewById(R.id.et_2_pwd);
		btn_finish = (Button) findViewById(R.id.btn_finish);
	}

	@Override
	protected void setViewsValue() {
		((TextView) findViewById(R.id.tv_title)).setText("修改密码");
	}

	@Override
	protected void setListeners() {
		findViewById(R.id.btn_title_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		btn_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String old_pwd = et_old_pwd.getText().toString();
				if (old_pwd == null || old_pwd.equals("")) {
					ToastUtil.show("旧密码不能为空");
					return;
				}
				String new_pwd = et_new_pwd.getText().toString();
				if (new_pwd == null || new_pwd.equals("")) {
					ToastUtil.show("新密码不能为空");
					return;
				}
				String pwd_2 = et_2_pwd.getText().toString();
				if (pwd_2 == null || pwd_2.equals("")) {
					ToastUtil.show("确认密码不能为空");
					return;
				}
				// Compared only after all three fields are non-empty, so the mismatch message
				// appears only when both fields have text.
				if (!pwd_2.equals(new_pwd)) {
					ToastUtil.show("两次密码输入不一致");
					return;
				}
				submit(old_pwd, new_pwd, pwd_2);
			}
		});
	}

	/**
	 * 提交信息
	 */
	private void submit(String old_pwd, final String new_pwd, String new_2_pwd) {
		// isBlank also rejects whitespace-only input, which the click handler's empty checks let
		// through; such a submit returns without a toast or a request.
		if (StringUtils.isBlank(old_pwd) || StringUtils.isBlank(new_pwd)
				|| StringUtils.isBlank(new_2_pwd))
			return;
		loading_view.setVisibility(View.VISIBLE);
		Map<String, String> map = new HashMap<String, String>();
		map.put("mobilePhone", SpfsUtil.getMobilePhone());
		map.put("oldPassword", EncodeUtils.getMD5(old_pwd, "UTF-8"));
		// The confirmation entry is hashed here; the click handler has already ensured it equals
		// the new password.
		map.put("newPassword", EncodeUtils.getMD5(new_2_pwd, "UTF-8"));
		JSONObject params = new JSONObject(map);

		// new_pwd is final so the success callback can read it and save it after the server
		// accepts the change.
		JsonObjectRequest req = new JsonObjectRequest(Method.POST,
				"https://api.mall.example:8080/mallapi/modifyPassowrd",
				params,

				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						loading_view.setVisibility(View.GONE);
						if (response == null) {
							DialogHelper.showToastShort(
									Act_ChangePwd.this,
									"网络连接超时，请重新提交！");
							return;
						} else {
							String result = response.optString("result");
							// Success is the string "1", compared ignoring case; a missing result
							// field gives an empty string and falls to the message branch.
							if (StringUtils.isNotBlank(result)
									&& "1".equalsIgnoreCase(result)) {
								// success
								SpfsUtil.setPassWord(new_pwd);
								ToastUtil.show("修改密码成功，请重新登录！");
								
								
								// The local session is dropped after a change: the login flag goes
								// off and the user id is cleared, so the user has to log in again.
								SpfsUtil.setLogin(false);
								SpfsUtil.setUserId("");
								
								
								// RESULT_OK with an empty Intent tells the caller the change went
								// through; no data is returned.
								Intent intent = new Intent();
								setResult(RESULT_OK, intent);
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
						// The overlay is hidden here as well as in onResponse, so the form becomes
						// usable again after a network error.
						loading_view.setVisibility(View.GONE);
						error.printStackTrace();
						DialogHelper.showToastShort(Act_ChangePwd.this,
								"网络连接超时，请重新提交！");
					}
				});

		// Listeners run on the main thread once Volley finishes, which is why they can touch views
		// directly.
		mRequestQueue.add(req);
		mRequestQueue.start();
	}

}
