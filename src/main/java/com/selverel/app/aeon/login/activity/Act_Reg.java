/*
 * Collects a phone number, SMS verification code, password and store for a registration, then
 * hands them to a second screen. Tapping the code label posts the phone number as JSON to the
 * verification-code endpoint through the shared Volley queue. That tap is throttled to one per
 * second and is refused while a countdown runs. A result of 1 with a parsable msg starts a
 * 60-second countdown on the label. The store starts from values in SpfsUtil and is replaced by
 * Act_Reg_Select_Mall's reply under REQUEST_CODE_MALL. Submitting checks the fields in order and
 * starts Act_Reg_Msg for result; a RESULT_OK reply under REQUEST_CODE_REG closes this screen too.
 */
package com.selverel.app.aeon.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.selverel.app.aeon.R;
import com.selverel.app.aeon.app.HuibaoApplication;
import com.selverel.app.aeon.bean.BeanRespMall;
import com.selverel.app.aeon.detail.activity.Act_AboutService;
import com.selverel.app.aeon.login.bean.BeanRespRegisterVerificationCode;
import com.selverel.app.aeon.util.SpfsUtil;
import com.selverel.app.aeon.util.ToastUtil;
import com.selverel.app.aeon.util.Utils;
import com.selverel.core.base.BaseActivity;
import com.selverel.core.log.SLog;
import com.selverel.core.util.DialogHelper;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 注册第一步
 * 
 */
public class Act_Reg extends BaseActivity implements View.OnClickListener{

	private Button btn_title_back = null;
	private TextView tv_title = null;
	private EditText et_username;
	private CheckBox cbox;// 勾选框，同意服务协议
	private EditText et_code;// 验证码
	private TextView tv_code;// 点击获取验证码
	private EditText et_pwd;// 密码
	// 当前选择的门店
	private TextView tv_mall;
	// 对应跳转的activity请求码
	private static final int REQUEST_CODE_MALL = 0x10;
	//用户注册
	private Button btn_netstep;
	/**
	 * Request code for Act_Reg_Msg; a RESULT_OK reply under it finishes this screen, so the flow
	 * ends on both screens.
	 */
	private static final int REQUEST_CODE_REG = 0x11;
	
	//同意服务条款
	private TextView tv_condiction;
	
	// 倒计时时间定义
	private int recLen = 0;

	/**
	 * Application-wide Volley queue; the code request adds to it and then calls start().
	 */
	private RequestQueue mRequestQueue = HuibaoApplication.getVolleyReqQueue();
	
	//门店实体类
	private BeanRespMall mRespMall;
	/**
	 * 注册验证码url地址
	 */
	private static final String REG_VERIFY_CODE_URL = "https://app.mall-service.example:8080/mallapi/getRegisterVerificationCode";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_reg);
		// initData must run before setViewsValue, which reads mRespMall to fill the store label.
		initData();
		getViews();
		setViewsValue();
		setListeners();
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both branches need RESULT_OK and a non-null Intent, so a cancelled store picker keeps
		// the current store.
		if(resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_MALL && data != null){
			if(data.hasExtra("regmall")){
				BeanRespMall respMall = (BeanRespMall) data.getSerializableExtra("regmall");
				if (respMall != null) {
					this.mRespMall = respMall;
					tv_mall.setText(mRespMall.getName());
				}
			}
		}else if(resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_REG && data != null){
			finish();
		}
	}
	
	@Override
	protected void initData() {
		// Seeds the store from saved preferences, so the label and the extras sent on submit have
		// values before the user picks one.
		mRespMall = new BeanRespMall();
		mRespMall.setId(SpfsUtil.getMallId());
		mRespMall.setName(SpfsUtil.getMallName());
	}

	@Override
	protected void getViews() {
		btn_title_back = (Button) findViewById(R.id.btn_title_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		et_username = (EditText) findViewById(R.id.et_username);
		et_code = (EditText) findViewById(R.id.et_code);
		tv_code = (TextView) findViewById(R.id.tv_code);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		cbox = (CheckBox) findViewById(R.id.cbox);
		tv_mall = (TextView) findViewById(R.id.tv_mall);
		btn_netstep = (Button) findViewById(R.id.btn_netstep);
		tv_condiction = (TextView) findViewById(R.id.tv_condiction);
	}

	@Override
	protected void setViewsValue() {
		tv_title.setText("注册");
		// A blank saved name leaves whatever text the layout gives the label.
		if(mRespMall != null && StringUtils.isNotBlank(mRespMall.getName())){
			tv_mall.setText(mRespMall.getName());
		}
	}

	@Override
	protected void setListeners() {
		btn_title_back.setOnClickListener(this);
		tv_code.setOnClickListener(this);
		tv_mall.setOnClickListener(this);
		btn_netstep.setOnClickListener(this);
		tv_condiction.setOnClickListener(this);
	}

	/**
	 * Time of the last accepted tap on the code label; 0 means no tap yet.
	 */
	private long sendMsgTime = 0;
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// 获取验证码
		case R.id.tv_code:
			if (sendMsgTime == 0) {
				sendMsgTime = System.currentTimeMillis();
			} else {
				// Taps less than 1000 ms after the last accepted one are dropped without updating
				// the timestamp: taps at t and t+400 ms send once, and a third tap at t+1000 ms is
				// accepted because 1000 < 1000 is false.
				if (System.currentTimeMillis() - sendMsgTime < 1000) {
					SLog.Console("连续点击无效！");
					return;
				}
				sendMsgTime = System.currentTimeMillis();
			}
			doGetSmsAuthCode();
			break;
		// 选择门店
		case R.id.tv_mall:
			Intent tempIntent = new Intent(this, Act_Reg_Select_Mall.class);
			startActivityForResult(tempIntent, REQUEST_CODE_MALL);
			break;
		//同意服务条款
		case R.id.tv_condiction:
			Intent intent = new Intent(Act_Reg.this, Act_AboutService.class);
			startActivity(intent);
			break;
		// 注册提交
		case R.id.btn_netstep:
			getRegisterResult();
			break;
		case R.id.btn_title_back:
			finish();
			break;
		}
	}
	
	private void doGetSmsAuthCode(){
		
		String phone = et_username.getText().toString();
		// An empty field only shows a toast. The format check here is Utils.is11MobileNO, while
		// submit uses Utils.isMobileNO.
		if(phone != null && !phone.equals("")){
			if(!Utils.is11MobileNO(phone)){
				ToastUtil.show("请输入正确的手机号码");
			}else{
				// recLen above 0 means a countdown is running; the toast includes the seconds
				// left.
				if(recLen > 0){
					ToastUtil.show("请耐心等待，"+recLen+"秒后可重新获取验证码");
					return;
				}
				
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("mobilePhone", phone);
				JSONObject params = new JSONObject(map);
				JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, REG_VERIFY_CODE_URL, params,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							if(response == null){
								DialogHelper.showToastShort(Act_Reg.this, "无网络，请稍后再试！");
							}else{
								String result = response.optString("result");
								// Success needs result to equal 1 ignoring case; any other value
								// shows the server's msg text instead.
								if(StringUtils.isNotBlank(result) && "1".equalsIgnoreCase(result)){
									//解析
									String msg = response.optString("msg");
									if(StringUtils.isBlank(msg)){
										DialogHelper.showToastShort(Act_Reg.this, "无网络，请稍后再试！");
										return;
									}else{
										// msg holds a JSON string parsed with fastjson; only a
										// non-null result is required, and none of its fields are
										// read.
										BeanRespRegisterVerificationCode respVCode = JSON.parseObject(msg, BeanRespRegisterVerificationCode.class);
										if(respVCode != null){
											tv_code.setBackgroundResource(R.drawable.forget_code_e);
											
											// The timer first fires after 1 s and then every 1 s,
											// and each tick runs on the UI thread, where recLen
											// and tv_code are also used. The label reads 59s down
											// to 0s. On the 61st tick recLen becomes -1, the label
											// text and background reset, and the timer is
											// cancelled.
											recLen = 60;
											final Timer timer = new Timer();
											timer.schedule(new TimerTask() {
												@Override
												public void run() {
													runOnUiThread(new Runnable() {
														public void run() {
															recLen--;
															if (recLen < 0) {
																tv_code.setBackgroundResource(R.drawable.forget_code_bg_n);
																tv_code.setText(R.string.getcode);
																timer.cancel();
															} else {
																tv_code.setText(recLen+ "s");// 倒计时
															}
														}
													});
												}
											}, 1000, 1000);// 定时器
											//Toast提示返回结果
											ToastUtil.show("验证码已经发送到注册手机");
										}else{
											DialogHelper.showToastShort(Act_Reg.this, "无网络，请稍后再试！");
										}
									}
								}else{
									//msg提示信息
									String msg = response.optString("msg");
									// Any non-success result shows the server's msg as-is, which
									// may be an empty string.
									ToastUtil.show(msg);
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							error.printStackTrace();
							// Every Volley failure, such as no connection, a timeout or an HTTP
							// error status, ends in this same toast.
							DialogHelper.showToastShort(Act_Reg.this, "无网络，请稍后再试！");
						}
					});
				mRequestQueue.add(req);
				mRequestQueue.start();
			}
		}else{
			ToastUtil.show("手机号不能为空");
		}
	}
	
	private void getRegisterResult(){
		String phone = et_username.getText().toString();
		if(phone != null && !phone.equals("")){
			// Each check returns after its toast, so only the first problem is reported, in the
			// order phone, code, password, store, agreement.
			if(!Utils.isMobileNO(phone)){
				ToastUtil.show("请输入正确的手机号码");
				return;
			}
		}else{
			ToastUtil.show("手机号不能为空");
			return;
		}
		
		String code = et_code.getText().toString();
		if(code != null && !code.equals("")){
			
		}else{
			ToastUtil.show("验证码不能为空");
			return;
		}
		
		String pwd = et_pwd.getText().toString();
		if(pwd != null && !pwd.equals("")){
			
		}else{
			ToastUtil.show("密码不能为空");
			return;
		}
		
		// Checks the label text rather than mRespMall itself.
		String mall = tv_mall.getText().toString();
		if(mall != null && !mall.equals("")){
			
		}else{
			ToastUtil.show("请选择门店");
			return;
		}
		
		if(!cbox.isChecked()){
			ToastUtil.show("请选择同意服务条款");
			return;
		}

		// The code is not verified on this screen. It is passed on with the raw password and the
		// store id and name for Act_Reg_Msg to send.
		Intent tempIntent = new Intent(this, Act_Reg_Msg.class);
		tempIntent.putExtra("reg_mobile", et_username.getText().toString());
		tempIntent.putExtra("reg_vcode", et_code.getText().toString());
		tempIntent.putExtra("reg_pwd", et_pwd.getText().toString());
		tempIntent.putExtra("reg_mall_id", mRespMall.getId());
		tempIntent.putExtra("reg_mall_name", mRespMall.getName());
		// Started for result so a successful registration comes back through onActivityResult and
		// closes this screen.
		startActivityForResult(tempIntent, REQUEST_CODE_REG);
	}
}
