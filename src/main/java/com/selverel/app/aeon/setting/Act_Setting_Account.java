/*
 * Runs the account settings screen: it loads the user's profile, lets the user edit email, gender
 * and birth date, and saves them back. onCreate wires the views in setUpView before doInitReq,
 * because the userinfo response writes straight into those views. Both the load and the save are
 * form POSTs carrying the stored sign value. The save sends email, paramGender and the three birth
 * fields but not the mobile number, which changes only through Act_Bind_Mobile and comes back
 * through onActivityResult. onCheckedChanged keeps paramGender current, and onDateSet fills the
 * birth fields from the picker that opens when any of them is tapped.
 */
package com.selverel.app.aeon.setting;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.selverel.app.aeon.R;
import com.selverel.app.aeon.app.HuibaoApplication;
import com.selverel.app.aeon.net.PostParamsReqest;
import com.selverel.app.aeon.ui.activity.Act_Bind_Mobile;
import com.selverel.app.aeon.util.SpfsUtil;
import com.selverel.app.aeon.util.ToastUtil;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

public class Act_Setting_Account extends Activity implements
		CompoundButton.OnCheckedChangeListener, DatePickerDialog.OnDateSetListener, View.OnClickListener {

	/**
	 * These keys name both the response fields read in doInitReq and the form fields sent on save;
	 * MOBILE is also the extra key passed to the bind screen.
	 */
	private static final String MOBILE = "mobile";
	private static final String EMAIL = "email";
	private static final String GENDER = "gender";
	private static final String BIRTHDAY = "birthday";
	private static final String BIRTHMONTH = "birthmonth";
	private static final String BIRTHYEAR = "birthyear";
	private static final String USERNAME = "username";
	private TextView mTvUserName;
	private EditText mEdtYear;
	private EditText mEdtMonth;
	private EditText mEdtDay;
	private CheckBox mBtnMale;
	private CheckBox mBtnFeMale;
	private EditText mEdtMobile;
	private EditText mEdtEmail;
	/**
	 * "1" for male and "2" for female, matching the value the userinfo response uses for male. It
	 * stays "1" until a box fires onCheckedChanged.
	 */
	private String paramGender = "1";
	private TextView tvBindMobile;
	private String bindMobile;// 绑定的手机号码

	/**
	 * Lets callers open this screen without building the intent themselves.
	 */
	public static void startActivity(Context context) {
		context.startActivity(new Intent(context, Act_Setting_Account.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_setting_account);
		setUpView();
		doInitReq();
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

	private void doInitReq() {
		HashMap<String, String> params = new HashMap<>();
		params.put("sign", SpfsUtil.getSign());
		PostParamsReqest req = new PostParamsReqest(Request.Method.POST,
				"https://app.mall.example:8080/mallapi//v1/account/userinfo.json",
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// Only a true "status" fills the form. A false or missing status shows a
						// generic error toast and leaves the fields empty.
						boolean status = response.optBoolean("status");
						if (status) {
							String username = response.optString(USERNAME);// 用户名
							String email = response.optString(EMAIL);
							String mobile = response.optString(MOBILE);
							String gender = response.optString(GENDER);// 性别，1为男
							String birthyear = response.optString(BIRTHYEAR);// 出生年
							String birthmonth = response.optString(BIRTHMONTH);// 出生月
							String birthday = response.optString(BIRTHDAY);// 出生日

							bindMobile = mobile;
							mTvUserName.setText(username);
							mEdtEmail.setText(email);
							mEdtMobile.setText(mobile);
							mEdtYear.setText(birthyear);
							mEdtMonth.setText(birthmonth);
							mEdtDay.setText(birthday);
							// An empty mobile number shows the bind wording on the link; any other
							// value shows the re-bind wording.
							if ("".equals(mobile) || (null == mobile)) {
								tvBindMobile.setText("绑定手机号");
							} else {
								tvBindMobile.setText("重新绑定手机");
							}
							// Any gender other than "1", including an empty string when the field
							// is absent, checks the female box. Checking a box fires
							// onCheckedChanged, which then sets paramGender to match.
							if (gender.equals("1")) {
								mBtnMale.setChecked(true);
							} else {
								mBtnFeMale.setChecked(true);
							}
						} else {
							ToastUtil.show("未知错误");
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						ToastUtil.show("网络错误");
					}
				}, params);
		HuibaoApplication.getVolleyReqQueue().add(req);
		HuibaoApplication.getVolleyReqQueue().start();
	}

	private void setUpView() {
		mTvUserName = (TextView) findViewById(R.id.tv_account_username);
		mBtnMale = (CheckBox) findViewById(R.id.btn_account_male);
		mBtnFeMale = (CheckBox) findViewById(R.id.btn_account_female);
		mBtnMale.setOnCheckedChangeListener(this);
		mBtnFeMale.setOnCheckedChangeListener(this);
		mEdtYear = (EditText) findViewById(R.id.et_account_year);
		mEdtMonth = (EditText) findViewById(R.id.et_account_month);
		mEdtDay = (EditText) findViewById(R.id.et_account_day);
		mEdtMobile = (EditText) findViewById(R.id.et_account_mobile);
		mEdtEmail = (EditText) findViewById(R.id.et_account_email);
		tvBindMobile = (TextView) findViewById(R.id.tv_account_getcode);
		tvBindMobile.setOnClickListener(this);
		mEdtYear.setOnClickListener(this);
		mEdtMonth.setOnClickListener(this);
		mEdtDay.setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText("账号设置");
		Button btnOther = (Button) findViewById(R.id.btn_title_other);
		btnOther.setText("保存");
		btnOther.setVisibility(View.VISIBLE);
		btnOther.setOnClickListener(this);
		findViewById(R.id.btn_title_back).setOnClickListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The box that fired always gets the checked drawable and the other box the unchecked one,
		// so the pair looks like a single choice. paramGender follows whichever box fired last.
		buttonView.setBackgroundResource(R.drawable.btn_check_ok);
		switch (buttonView.getId()) {
		case R.id.btn_account_male:
			paramGender = "1";
			mBtnFeMale.setBackgroundResource(R.drawable.btn_check_no);
			break;
		case R.id.btn_account_female:
			paramGender = "2";
			mBtnMale.setBackgroundResource(R.drawable.btn_check_no);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		mEdtYear.setText(year + "");
		// DatePicker months are zero-based, so monthOfYear 0 is written as "1" and 11 as "12".
		mEdtMonth.setText((monthOfYear + 1) + "");
		mEdtDay.setText(dayOfMonth + "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_account_year:
		case R.id.et_account_month:
		case R.id.et_account_day:
			// Tapping any of the three birth fields opens one picker, and onDateSet fills all
			// three from its result.
			Calendar calendar = Calendar.getInstance();
			DatePickerDialog dpdialog = new DatePickerDialog(this, this,
					calendar.get(Calendar.YEAR), 2, 5);
			dpdialog.show();
			break;
		case R.id.btn_title_back:
			finish();
			break;
		case R.id.btn_title_other:
			// Each field is sent as its current text, so an untouched empty field is posted as an
			// empty string.
			HashMap<String, String> params = new HashMap<>();
			params.put("sign", SpfsUtil.getSign());
			params.put(EMAIL, mEdtEmail.getText().toString());
			params.put(GENDER, paramGender);
			params.put(BIRTHYEAR, mEdtYear.getText().toString());
			params.put(BIRTHMONTH, mEdtMonth.getText().toString());
			params.put(BIRTHDAY, mEdtDay.getText().toString());
			PostParamsReqest req = new PostParamsReqest(Request.Method.POST,
					"https://app.mall.example:8080/mallapi//v1/account/saveuserinfo.json",
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							boolean status = response.optBoolean("status");
							if (status) {
								ToastUtil.show("保存成功");
								// Success closes the screen. On failure the screen stays open with
								// the edits intact.
								finish();
							} else {
								ToastUtil.show("未知错误");
							}
						}

					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							error.printStackTrace();
							ToastUtil.show("网络错误");
						}
					}, params);

			HuibaoApplication.getVolleyReqQueue().add(req);
			HuibaoApplication.getVolleyReqQueue().start();
			break;
		case R.id.tv_account_getcode:// 绑定或重新绑定手机号码
			Intent intent = new Intent(this, Act_Bind_Mobile.class);
			intent.putExtra(MOBILE, bindMobile);
			// Request code 1 is used here, but onActivityResult does not check it.
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK that carries data updates the field; the bind screen's "mobile" extra
		// replaces the number shown.
		if (resultCode == RESULT_OK) {
			if (data == null) {
				return;
			}
			String mobile = data.getStringExtra("mobile");
			mEdtMobile.setText(mobile);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
