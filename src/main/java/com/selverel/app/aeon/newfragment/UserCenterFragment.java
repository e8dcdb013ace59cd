package com.selverel.app.aeon.newfragment;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.selverel.app.aeon.R;
import com.selverel.app.aeon.activity.MainActivity;
import com.selverel.app.aeon.app.HuibaoApplication;
import com.selverel.app.aeon.bgservice.bean.BeanPushMsg;
import com.selverel.app.aeon.bgservice.bean.BeanReqPushMsg;
import com.selverel.app.aeon.login.activity.Act_ChangePwd;
import com.selverel.app.aeon.login.activity.Act_Login;
import com.selverel.app.aeon.login.activity.Act_Login_Shop;
import com.selverel.app.aeon.myactivity.Act_MyActivity;
import com.selverel.app.aeon.mydis.Act_MyDiscount;
import com.selverel.app.aeon.mysave.Act_MySave;
import com.selverel.app.aeon.setting.Act_PushMsg_Detail;
import com.selverel.app.aeon.setting.Act_Setting;
import com.selverel.app.aeon.setting.Act_Setting_PushMsg;
import com.selverel.app.aeon.shop.Act_ShopManager;
import com.selverel.app.aeon.util.SpfsUtil;
import com.selverel.app.aeon.util.ToastUtil;
import com.selverel.core.log.SLog;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterFragment extends Fragment implements OnClickListener{
	public static final int LOGIN_RESULT = 1;
	//登录到商家管理
	private static final int REQUEST_CODE_LOGINSHOP = 16;
	private static final int REQUEST_CODE_LOGIN = 17;
	private static final int REQUEST_CODE_CHANGEPWD = 18;
	private static final int REQUEST_CODE_LOGOUT = 19;
	
	private ScrollView mScrollView;
	private Button mBtnBack;
	private TextView mTvTitle;
	
	private RelativeLayout rl_personal = null;
	private RelativeLayout rl_fav = null;
	private RelativeLayout rl_dis = null;
	private RelativeLayout rl_event = null;
	private RelativeLayout rl_msg = null;
	private RelativeLayout rl_setting = null;
	private RelativeLayout rl_shopper = null;
	
	private TextView tv_me_username = null;
	private TextView tv_change_pwd = null;
	private TextView tv_r_new = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.act_center, null);
		view.findViewById(R.id.btn_title_back).setVisibility(View.GONE);
		mScrollView = (ScrollView) view.findViewById(R.id.sc_root);
		mBtnBack = (Button) view.findViewById(R.id.btn_title_back);
		mTvTitle = (TextView) view.findViewById(R.id.tv_title);
		mTvTitle.setText(R.string.my_discount);
		tv_me_username = (TextView) view.findViewById(R.id.tv_me_username);
		tv_change_pwd = (TextView) view.findViewById(R.id.tv_change_pwd);
		rl_personal = (RelativeLayout) view.findViewById(R.id.rl_personal);
		rl_fav = (RelativeLayout) view.findViewById(R.id.rl_fav);
		rl_dis = (RelativeLayout) view.findViewById(R.id.rl_dis);
		rl_event = (RelativeLayout) view.findViewById(R.id.rl_event);
		rl_msg = (RelativeLayout) view.findViewById(R.id.rl_msg);
		rl_setting = (RelativeLayout) view.findViewById(R.id.rl_setting);
		rl_shopper = (RelativeLayout) view.findViewById(R.id.rl_shopper);
		rl_personal.setOnClickListener(this);
		rl_fav.setOnClickListener(this);
		rl_dis.setOnClickListener(this);
		rl_event.setOnClickListener(this);
		rl_msg.setOnClickListener(this);
		rl_shopper.setOnClickListener(this);
		rl_setting.setOnClickListener(this);
		tv_change_pwd.setOnClickListener(this);
		
		tv_r_new = (TextView) view.findViewById(R.id.tv_r_new);
		checkLoginResult();
		return view;
	}
	@Override
	public void onResume() {
		getReadMsg();
		checkLoginResult();
		super.onResume();
	}
	
	private void getReadMsg(){
		BeanReqPushMsg req = new BeanReqPushMsg();
		req.setDeviceId(HuibaoApplication.getInstance().getDeviceId_2());
		JsonObjectRequest getPushReq = doPushMsgReq(req);
		HuibaoApplication.getVolleyReqQueue().add(getPushReq);
		HuibaoApplication.getVolleyReqQueue().start();
		
	}
	
	public void scrollStart() {
		if (mScrollView != null) {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					mScrollView.fullScroll(ScrollView.FOCUS_UP);
				}
			});
		}
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		VolleyLog.d("requestCode:%d %% resultCode:%d", requestCode, resultCode);
		if(requestCode == REQUEST_CODE_LOGINSHOP && resultCode == Activity.RESULT_OK){
			if(data != null){
				if(data.hasExtra("shopid")){
					Intent intent=new Intent();
					intent.setClass(getActivity(), Act_ShopManager.class);
					startActivity(intent);
				}
			}
		}else if(requestCode == REQUEST_CODE_LOGIN && resultCode == Activity.RESULT_OK){
			checkLoginResult();
		}else if(requestCode == REQUEST_CODE_CHANGEPWD && resultCode == Activity.RESULT_OK){
			if(!SpfsUtil.isLogin()){
				Intent intent=new Intent();
				intent.setClass(getActivity(), Act_Login.class);
				startActivity(intent);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.rl_personal:
			if(!SpfsUtil.isLogin()){
				intent=new Intent();
				intent.setClass(getActivity(), Act_Login.class);
				startActivity(intent);
			}
			break;

		case R.id.tv_change_pwd:
			if(SpfsUtil.isLogin()){
				intent = new Intent();
				intent.setClass(getActivity(), Act_ChangePwd.class);
				startActivityForResult(intent, REQUEST_CODE_CHANGEPWD);
			}
			break;
		case R.id.rl_fav:
			if(!SpfsUtil.isLogin()){
				intent=new Intent();
				intent.setClass(getActivity(), Act_Login.class);
				startActivityForResult(intent, REQUEST_CODE_LOGIN);
			}else{
				intent=new Intent();
				intent.setClass(getActivity(), Act_MySave.class);
				startActivity(intent);
			}
			
			break;
		case R.id.rl_dis:
			if(!SpfsUtil.isLogin()){
				intent=new Intent();
				intent.setClass(getActivity(), Act_Login.class);
				startActivityForResult(intent, REQUEST_CODE_LOGIN);
			}else{
				intent=new Intent();
				intent.setClass(getActivity(), Act_MyDiscount.class);
				startActivity(intent);
			}
			
			break;
		case R.id.rl_event:
			if(!SpfsUtil.isLogin()){
				intent=new Intent();
				intent.setClass(getActivity(), Act_Login.class);
				startActivityForResult(intent, REQUEST_CODE_LOGIN);
			}else{
				intent=new Intent();
				intent.setClass(getActivity(), Act_MyActivity.class);
				startActivity(intent);
			}
			
			break;
		case R.id.rl_msg:
			intent = new Intent();
			intent.setClass(getActivity(), Act_Setting_PushMsg.class);
			startActivity(intent);
			break;
		case R.id.rl_setting:
			intent=new Intent();
			intent.setClass(getActivity(), Act_Setting.class);
			startActivityForResult(intent, REQUEST_CODE_LOGOUT);
			break;
		case R.id.rl_shopper:
			if(!SpfsUtil.isShopLogin()){
				intent=new Intent();
				intent.setClass(getActivity(), Act_Login_Shop.class);
				startActivityForResult(intent, REQUEST_CODE_LOGINSHOP);
			}else{
				intent=new Intent();
				intent.setClass(getActivity(), Act_ShopManager.class);
				startActivity(intent);
			}
			
			break;
		default:
			break;
		}

	}
	
	private JsonObjectRequest doPushMsgReq(BeanReqPushMsg pushMsg){
		JsonObjectRequest request = null;
		if(pushMsg!=null && getActivity()!=null){

			Map<String,String> map = new HashMap<String,String>();
			map.put("deviceId", pushMsg.getDeviceId());
			final JSONObject params = new JSONObject(map);

			request = new JsonObjectRequest(Method.POST,
					"https://app.mall.example:8080/mallapi/searchNewMsg?", params,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							if (!isAdded()) {
								return;
							}
							if (response == null) {
								ToastUtil.show(getResources().getString(R.string.net_work_error));
							} else {
								SLog.Console("个人中心获取数据："+response.toString());
								String result = response.optString("result");
								if(StringUtils.isNotBlank(result)&&"1".equalsIgnoreCase(result)){
									String msg = response.optString("msg");
									if(StringUtils.isBlank(msg)){
										ToastUtil.show(getResources().getString(R.string.net_work_error));
									}else{
										try {
											JSONObject jsonMsg = new JSONObject(msg);
											if(jsonMsg!=null){
												boolean bNew = jsonMsg.optBoolean("new");
												if(bNew){
													tv_r_new.setVisibility(View.VISIBLE);
												}else{
													tv_r_new.setVisibility(View.INVISIBLE);
												}
												
												if(SpfsUtil.messageIsOpen()){
													String systemMsg = jsonMsg.optString("systemMsg");
													if(StringUtils.isNotBlank(systemMsg)){
														
														BeanPushMsg beanMsg = JSON.parseObject(systemMsg,BeanPushMsg.class);
														if(beanMsg!=null){
															Intent tempIntent = new Intent(
																	getActivity(),
																	Act_PushMsg_Detail.class);
															tempIntent.putExtra("id", beanMsg.getId()+"");
															showNotification(beanMsg.getId(), beanMsg.getTitle(), beanMsg.getContent(), tempIntent);
														}
													}
												}
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									
									}
								}else{
									ToastUtil.show(getResources().getString(R.string.net_work_error));
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							error.printStackTrace();
							ToastUtil.show(R.string.net_work_error);
						}
					});
		}
		
		return request;
	}

	/**
	 * 有新消息
	 * @param flag
	 */
	public void showNewMessage(boolean flag) {
		if (flag) {
			tv_r_new.setVisibility(View.VISIBLE);

		} else {
			tv_r_new.setVisibility(View.INVISIBLE);

		}
	}
	
	private void checkLoginResult() {
		if(SpfsUtil.isLogin()){
			tv_me_username.setText("昵称："+SpfsUtil.getUserName());
			tv_change_pwd.setVisibility(View.VISIBLE);
		}else{
			tv_me_username.setText("注册/登录");
			tv_change_pwd.setVisibility(View.INVISIBLE);
		}
	}
	
	/******************显示通知******************************/
	private void showNotification(int idNews,String title,String content,Intent intent) {
		SLog.Console("showNotification");
        //cancel
        cancelNotification(idNews);
        //notification
        NotificationManager notificationManager = (NotificationManager) getActivity()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.ic_launcher,title,
                System.currentTimeMillis());
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_ALL;

        PendingIntent pendingIntent = PendingIntent.getActivities(getActivity(), idNews,
                makeIntentStack(getActivity(), intent), PendingIntent.FLAG_CANCEL_CURRENT);
        //setLatest
        notification.setLatestEventInfo(getActivity(), title, content,
                pendingIntent);
        //notify
        notificationManager.notify(idNews, notification);
    }
	
	Intent[] makeIntentStack(Context context, Intent intent){
        Intent[] intents = new Intent[3];
        intents[0] = new Intent(context, MainActivity.class);
        intents[1] = new Intent(context, Act_Setting_PushMsg.class);
        intents[2] = intent;
        return intents;
    }
	
	private void cancelNotification(int idCancel) {
        NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(idCancel);
    }
	

}
