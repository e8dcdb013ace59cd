/*
 * Shows the details of a verification code passed in by intent and lets a shop user confirm it.
 * onCreate parses the "code" and "id" extras into mCode, mType and mShopid, binds the views, then
 * posts those three values as a JSON body to a search endpoint through the shared Volley queue. A
 * successful reply carries a JSON string in "msg" that is parsed into BeanRespValidate and written
 * to the text views, and the submit view is shown only when isvalid is 1. Tapping submit posts the
 * same values plus the shop user id to a validate endpoint, and success closes the screen.
 */
package com.selverel.app.aeon.shop;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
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
import com.selverel.app.aeon.shop.bean.BeanRespValidate;
import com.selverel.app.aeon.util.SpfsUtil;
import com.selverel.app.aeon.util.ToastUtil;
import com.selverel.core.base.BaseActivity;
import com.selverel.core.util.DialogHelper;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class Act_Validate extends BaseActivity implements OnClickListener {

	private Button btn_title_back;
	private TextView tv_title;
	private RelativeLayout loading_view;
	private TextView tv_name;
	private TextView tv_num;
	private TextView tv_validate;
	private TextView tv_time;
	private TextView tv_phone;
	private TextView tv_submit;
	private RequestQueue mRequestQueue = HuibaoApplication.getVolleyReqQueue();
	private LinearLayout ll_content = null;
	
	// parsed from the "code" extra
	private String mCode = "";
	/**
	 * All three start empty, so the requests send empty strings for any extra that is absent.
	 */
	private String mType = "";
	private String mShopid ="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since Android rejects window feature requests once
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_validate);
		
		// initData runs first so the fields are filled before loadData reads them, and getViews
		// must precede setViewsValue and setListeners, which use the bound views.
		initData();
		getViews();
		setViewsValue();
		setListeners();
		loading_view.setVisibility(View.VISIBLE);
		loadData(mShopid, mCode, mType);
	}

	@Override
	protected void initData() {
		if (getIntent() != null && getIntent().hasExtra("code")) {
			String code = getIntent().getStringExtra("code");
			if (StringUtils.isNotBlank(code)) {
				// Example: for the extra "x:123456,2" the code becomes "123456", taken between the
				// first colon and the next comma, and the type becomes "2", taken after the last
				// comma.
				mCode = StringUtils.substringBetween(code, ":", ",");
				mType = StringUtils.substringAfterLast(code, ",");
			}
		}
		if (getIntent() != null && getIntent().hasExtra("id")) {
			mShopid = getIntent().getStringExtra("id");
		}
	}

	@Override
	protected void getViews() {
		btn_title_back = (Button)findViewById(R.id.btn_title_back);
		tv_title =(TextView)findViewById(R.id.tv_title);
		ll_content = (LinearLayout)findViewById(R.id.ll_content);
		loading_view = (RelativeLayout)findViewById(R.id.loading_view);
		
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_num = (TextView) findViewById(R.id.tv_num);
		tv_validate = (TextView) findViewById(R.id.tv_validate);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
	}

	@Override
	protected void setViewsValue() {
		tv_title.setText("凭证验证信息");
	}

	@Override
	protected void setListeners() {
		btn_title_back.setOnClickListener(this);
		tv_validate.setOnClickListener(this);
		tv_submit.setOnClickListener(this);
	}

	private void loadData(String shopid,String code,String type){

		Map<String, String> map = new HashMap<String, String>();
		map.put("shopid", shopid);
		map.put("verificationCode", code);
		map.put("type", type);
		
		// The three keys travel as the JSON body of the POST rather than as query parameters.
		JSONObject params = new JSONObject(map);
		String url = "https://app.shop.example:8080/api/searchVerificationInfo?";

		JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, params,
		new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				
				// Hidden first so the overlay disappears on every reply, including null and failed
				// ones.
				loading_view.setVisibility(View.GONE);
				
				if (response == null) {
					ToastUtil.show(getResources().getString(R.string.net_work_error));
					return;
				}
				
				String result = response.optString("result");
				
				// Only a result of "1" counts as success; a missing result gives an empty string
				// from optString and falls to the else branch.
				if (StringUtils.isNotBlank(result) && "1".equalsIgnoreCase(result)) {
					
					String msg = response.optString("msg");
					
					// On success msg is itself a JSON string deserialised with fastjson; a blank
					// msg shows the generic network error and leaves the content area as it was.
					if (StringUtils.isBlank(msg)) {
						ToastUtil.show(getResources().getString(R.string.net_work_error));
					}else{
						BeanRespValidate resp = JSON.parseObject(msg, BeanRespValidate.class);
						showValidateData(resp);
					}
					
				}else{
					loading_view.setVisibility(View.GONE);
					ll_content.setVisibility(View.GONE);
					String msg = response.optString("msg");
					DialogHelper.showToastShort(Act_Validate.this, msg);
				}
			}
		},
		new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Transport or HTTP errors show a generic message and leave the content area
				// visible.
				ToastUtil.show(getResources().getString(R.string.net_work_error));
				loading_view.setVisibility(View.GONE);
			}
		});

		mRequestQueue.add(req);
		mRequestQueue.start();
	}

	private void showValidateData(BeanRespValidate resp){
		if (resp != null) {
			tv_name.setText("标题名称："+resp.getTitle());
			tv_num.setText("验证凭证号："+resp.getVerificationCode());
			tv_time.setText("有效日期："+resp.getTimeStr());
			
		        if (StringUtils.isNotBlank(resp.getPhone())) {
		            String phone = resp.getPhone();
		            // Masking keeps characters 0-2 and 8 onward, so 13800001234 shows as
		            // 138*****234; commons-lang substring clamps out-of-range indexes, so short
		            // numbers lose their tail instead of throwing.
		            String phoneHead = StringUtils.substring(phone, 0, 3);
		            String phoneEnd = StringUtils.substring(phone, 8, phone.length());
		            tv_phone.setText("用户手机号："+phoneHead+"*****"+phoneEnd);
		        }else{
		            tv_phone.setText("用户手机号：");
		        }
			
			// INVISIBLE rather than GONE keeps the submit view's space, so the rows do not shift
			// between valid and invalid codes.
			if (resp.getIsvalid() == 1) {
				tv_submit.setVisibility(View.VISIBLE);
				tv_validate.setText("是否有效：有效");
			}else{
				tv_submit.setVisibility(View.INVISIBLE);
				tv_validate.setText("是否有效：无效");
			}
			
		}
	}
	
	@Override
	public void onClick(View v) {

		int id = v.getId();
		switch (id) {
			case R.id.tv_submit:
				// The shop user id is turned into a string by concatenation and sent as the "id"
				// field next to the values parsed from the intent.
				loadValidateData(mShopid, mCode, mType, SpfsUtil.getShopUserId()+"");
				break;
			
			case R.id.btn_title_back:
				finish();
				break;
	
			default:
				break;
		}
		
	}

	
	/**
	 * Unlike loadData this shows no loading overlay; on success it toasts the server message and
	 * finishes the activity, on failure it stays open so the user can tap submit again.
	 */
	private void loadValidateData(String shopid,String code,String type, String shopUserId){

		Map<String, String> map = new HashMap<String, String>();
		map.put("id", shopUserId);
		map.put("shopid", shopid);
		map.put("verificationCode", code);
		map.put("type", type);
		
		JSONObject params = new JSONObject(map);
		String url = "https://app.shop.example:8080/api/validateActivity?";

		JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, params,
		new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
							
				if (response == null) {
					ToastUtil.show(getResources().getString(R.string.net_work_error));
					return;
				}
				
				String result = response.optString("result");
				
				if (StringUtils.isNotBlank(result) && "1".equalsIgnoreCase(result)) {
					
					String msg = response.optString("msg");
					DialogHelper.showToastShort(Act_Validate.this, msg);
					finish();
					
				}else{
					String msg = response.optString("msg");
					DialogHelper.showToastShort(Act_Validate.this, msg);
				}
			}
		},
		new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtil.show(getResources().getString(R.string.net_work_error));
			}
		});

		mRequestQueue.add(req);
		mRequestQueue.start();
	}
	
	
}
