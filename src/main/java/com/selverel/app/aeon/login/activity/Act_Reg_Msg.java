/*
 * Second registration step: collects a user name, sex, age, family, address and optional email,
 * then posts them to the register endpoint together with the values carried over from Act_Reg.
 * initData reads Act_Reg's intent extras. Sex, age and family come from popup windows whose
 * callbacks fill the labels. The address comes from Act_Address through onActivityResult, which
 * keeps the province, city and district beans used when the request is built. submit() checks the
 * fields in order, shows the loading view and sends a JSON POST on the shared Volley queue; on
 * success it sets RESULT_OK and finishes, which Act_Reg treats as the end of the flow.
 */
package com.selverel.app.aeon.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.selverel.app.aeon.R;
import com.selverel.app.aeon.app.HuibaoApplication;
import com.selverel.app.aeon.db.bean.BeanCity;
import com.selverel.app.aeon.db.bean.BeanDistrict;
import com.selverel.app.aeon.db.bean.BeanProvince;
import com.selverel.app.aeon.login.bean.BeanRespRegister;
import com.selverel.app.aeon.login.view.Age_popWin;
import com.selverel.app.aeon.login.view.Family_popWin;
import com.selverel.app.aeon.login.view.Sex_popWin;
import com.selverel.app.aeon.util.ToastUtil;
import com.selverel.app.aeon.util.Utils;
import com.selverel.core.base.BaseActivity;
import com.selverel.core.util.DialogHelper;
import com.selverel.core.util.EncodeUtils;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 个人信息
 * 
 */
public class Act_Reg_Msg extends BaseActivity implements View.OnClickListener, Age_popWin.OnSelectListener,
		Family_popWin.OnSelectFamilyListener, Sex_popWin.OnSelectSexListener {

	/**
	 * Overlay shown while the register request runs; both the response and the error callback hide
	 * it.
	 */
	private RelativeLayout loading_view;
	
	private Button btn_title_back = null;
	private TextView tv_title = null;
	private EditText et_username = null;
	private TextView tv_sex = null;
	private TextView tv_age = null;
	private TextView tv_family = null;
	private TextView tv_address = null;
	private EditText et_mail = null;
	private TextView btn_reg = null;

	private LinearLayout ll_content = null;

	private RequestQueue mRequestQueue = HuibaoApplication.getVolleyReqQueue();

	/**
	 * Set only by a complete address reply from Act_Address; submit reads the codes from all three
	 * beans when building the request.
	 */
	private BeanProvince curProvice = null;
	private BeanCity curCity = null;
	private BeanDistrict curDistrict = null;
	private String address_detail = "";
	
	/**
	 * Values from Act_Reg's reg_* extras; the password is kept raw here and hashed only in submit.
	 */
	private String mobile = "";
	private String vcode = "";
	private String pwd = "";
	private String mallid = "";
	private String mallname = "";

	private static final int REQUESTCODE_ADDRESS = 0x10;
	private static final String REGISTER_URL = "https://app.mall-service.example:8080/mallapi/userRegister";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_reg_message);

		initData();
		getViews();
		setViewsValue();
		setListeners();
	}

	@Override
	protected void initData() {
		// getStringExtra gives null for a key that is absent, so a missing extra replaces the
		// empty default with null.
		if (getIntent() != null) {
			mobile = getIntent().getStringExtra("reg_mobile");
			vcode = getIntent().getStringExtra("reg_vcode");
			pwd = getIntent().getStringExtra("reg_pwd");
			mallid = getIntent().getStringExtra("reg_mall_id");
			mallname = getIntent().getStringExtra("reg_mall_name");
		}
	}

	@Override
	protected void getViews() {
		loading_view = (RelativeLayout) findViewById(R.id.loading_view);

		btn_title_back = (Button) findViewById(R.id.btn_title_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		ll_content = (LinearLayout) findViewById(R.id.ll_content);
		et_username = (EditText) findViewById(R.id.et_username);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_family = (TextView) findViewById(R.id.tv_family);
		tv_address = (TextView) findViewById(R.id.tv_address);
		et_mail = (EditText) findViewById(R.id.et_mail);
		btn_reg = (Button) findViewById(R.id.btn_reg);
	}

	/**
	 * (Math.random()*9+1) lies in [1,10), and times 100000 gives a six-digit default from 100000
	 * to 999999; for example 0.5 gives 5.5*100000 = 550000.
	 */
	@Override
	protected void setViewsValue() {
		// 默认用户名：六位随机数
		et_username.setText(""+(int)((Math.random()*9+1)*100000));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply carrying all three region extras (the district key is spelled
		// distinct) updates the address; a cancelled or partial reply keeps the earlier selection.
		if(requestCode == REQUESTCODE_ADDRESS && resultCode == Activity.RESULT_OK && data != null){
			if (data.hasExtra("province") && data.hasExtra("city")
					&& data.hasExtra("distinct")) {
				curProvice = (BeanProvince) data.getSerializableExtra("province");
				curCity = (BeanCity) data.getSerializableExtra("city");
				curDistrict = (BeanDistrict) data.getSerializableExtra("distinct");
				address_detail = data.getStringExtra("address_detail");

				// The label shows the joined region names, a newline, then the free-text detail;
				// submit sends the detail on its own, not this label text.
				tv_address.setText(curProvice.getProvinceName()
						+ curCity.getCityName() + curDistrict.getDistrictName()+"\n"+address_detail);
			}
		}
	}

	@Override
	protected void setListeners() {
		// The back button is looked up again and given its own listener, so onClick has no case
		// for it.
		findViewById(R.id.btn_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_sex.setOnClickListener(this);
		tv_age.setOnClickListener(this);
		tv_family.setOnClickListener(this);
		tv_address.setOnClickListener(this);
		btn_reg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// 地址选择
		case R.id.tv_address:
			Intent tempIntent = new Intent(this,Act_Address.class);
			startActivityForResult(tempIntent, REQUESTCODE_ADDRESS);
			break;
		// 性别菜单
		case R.id.tv_sex:
			// Each tap builds a new popup anchored at the bottom centre of ll_content; the choice
			// comes back through getSex, getAge or getFamily.
			final Sex_popWin sex_menu = new Sex_popWin(this);
			sex_menu.setOnSelectListener(this);
			sex_menu.showAtLocation(ll_content, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		// 年龄菜单
		case R.id.tv_age:
			final Age_popWin age_menu = new Age_popWin(this);
			age_menu.setOnSelectListener(this);
			age_menu.showAtLocation(ll_content, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		// 家族构成
		case R.id.tv_family:
			final Family_popWin family_menu = new Family_popWin(this);
			family_menu.setOnSelectListener(this);
			family_menu.showAtLocation(ll_content, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		// 提交
		case R.id.btn_reg:
			submit();
			break;
		}
	}

	// 年龄菜单点击事件回调
	@Override
	public void getAge(String item) {
		tv_age.setText(item);
		// Each of the three selection callbacks also makes the submit button visible.
		btn_reg.setVisibility(View.VISIBLE);
	}

	// 家族构成菜单点击事件回调
	@Override
	public void getFamily(String item) {
		tv_family.setText(item);
		btn_reg.setVisibility(View.VISIBLE);
	}

	// 性别菜单
	@Override
	public void getSex(String item) {
		tv_sex.setText(item);
		btn_reg.setVisibility(View.VISIBLE);
	}

	/**
	 * 注册提交
	 */
	private void submit() {
		// Each empty check returns after its toast, so only the first missing field is reported:
		// name, sex, age, family, then address.
		String uname = et_username.getText().toString();
		if(uname != null && !uname.equals("")){
			
		}else{
			ToastUtil.show("用户名不能为空");
			return;
		}
		
		String sex = tv_sex.getText().toString();
		if(sex != null && !sex.equals("")){
			
		}else{
			ToastUtil.show("性别不能为空");
			return;
		}
		
		String age = tv_age.getText().toString();
		if(age != null && !age.equals("")){
		}else{
			ToastUtil.show("年龄不能为空");
			return;
		}
		
		String family = tv_family.getText().toString();
		if(family != null && !family.equals("")){
		}else{
			ToastUtil.show("家族构成不能为空");
			return;
		}
		
		String address = tv_address.getText().toString();
		if(address != null && !address.equals("")){
		}else{
			ToastUtil.show("地址不能为空");
			return;
		}
		
		String email = et_mail.getText().toString();
		// Email is optional: an empty value passes, and a non-empty one must pass Utils.isEmail.
		if(email != null && !email.equals("") && !Utils.isEmail(email)){
			ToastUtil.show("请输入正确的邮件地址");
			return;
		}
		
		//访问接口
		loading_view.setVisibility(View.VISIBLE);
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mobilePhone", mobile);
		map.put("verificationCode", vcode);
		// Only the password is transformed, as an MD5 over its UTF-8 bytes; the other values are
		// sent as entered or as passed in.
		map.put("password", EncodeUtils.getMD5(pwd,"UTF-8"));
		map.put("mallid", mallid);
		map.put("username", uname);
		map.put("sex", sex);
		map.put("age", age);
		map.put("family", family);
		
		// Region codes come from the beans stored in onActivityResult, and address carries only
		// the free-text detail.
		map.put("provinceCode", curProvice.getProvinceCode());
		map.put("cityCode", curCity.getCityCode());
		map.put("districtCode", curDistrict.getDistrictCode());
		map.put("address", address_detail);
		map.put("email", email);
		
		JSONObject params = new JSONObject(map);
		JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, REGISTER_URL, params,
			new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					// The overlay is hidden before any branch, so every response outcome releases
					// it.
					loading_view.setVisibility(View.GONE);

					if(response == null){
						DialogHelper.showToastShort(Act_Reg_Msg.this, "网络连接超时，请重新提交！");
					}else{
						String result = response.optString("result");
						// Success needs result 1 and a msg that fastjson parses into a non-null
						// BeanRespRegister; none of its fields are read.
						if(StringUtils.isNotBlank(result) && "1".equalsIgnoreCase(result)){
							//解析
							String msg = response.optString("msg");
							if(StringUtils.isBlank(msg)){
								DialogHelper.showToastShort(Act_Reg_Msg.this, "网络连接超时，请重新提交！");
								return;
							}else{
								
								BeanRespRegister respRegister = JSON.parseObject(msg, BeanRespRegister.class);
								if(respRegister == null){
									DialogHelper.showToastShort(Act_Reg_Msg.this, "网络连接超时，请重新提交！");
								}else{
									//注册成功
									ToastUtil.show("注册成功！");
									Intent intent = new Intent();
									// RESULT_OK reaches Act_Reg under REQUEST_CODE_REG, which
									// makes that screen finish as well.
									setResult(RESULT_OK, intent);
									finish();
								}
							}
						}else{
							//msg提示信息
							String msg = response.optString("msg");
							ToastUtil.show(msg);
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Errors also hide the overlay first, so the form can be submitted again.
					loading_view.setVisibility(View.GONE);
					error.printStackTrace();
					DialogHelper.showToastShort(Act_Reg_Msg.this, "网络连接超时，请重新提交！");
				}
			});
		mRequestQueue.add(req);
		mRequestQueue.start();
	}
}
