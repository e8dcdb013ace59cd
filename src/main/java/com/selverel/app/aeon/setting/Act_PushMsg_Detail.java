/*
 * Shows the details of one push message. onCreate reads the message id from the launching intent,
 * builds the views and calls loadData. loadData clears the matching status-bar notification when
 * the id is numeric, then queues a Volley POST built by doMsgDetailReq. The response listener
 * parses the message JSON into a BeanPushMsg and hands it to showData, while the error listener
 * switches to the fault view. Three areas share the screen (loading_view, rl_content and ll_fault)
 * and the callbacks toggle their visibility, so initViews must run before loadData.
 */
package com.selverel.app.aeon.setting;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.selverel.app.aeon.R;
import com.selverel.app.aeon.app.HuibaoApplication;
import com.selverel.app.aeon.bgservice.bean.BeanPushMsg;
import com.selverel.app.aeon.setting.bean.BeanReqMsgDetail;
import com.selverel.app.aeon.util.ToastUtil;
import com.selverel.core.log.SLog;
import com.selverel.core.util.DateUtil;

import java.sql.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class Act_PushMsg_Detail extends Activity implements View.OnClickListener {

	private TextView tview_name=null;
	private TextView tview_date=null;
	private TextView tview_content=null;
	/**
	 * Stays empty when the intent has no "id" extra, and then loadData skips both the notification
	 * cancel and the request.
	 */
	private String mId="";
	private RelativeLayout loading_view;
	private RelativeLayout rl_content=null;
	private LinearLayout ll_fault=null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_pushmsg_detail);
	
		if (getIntent()!=null&&getIntent().hasExtra("id")) {
			mId=getIntent().getStringExtra("id");
		}
		initViews();
		
		loading_view.setVisibility(View.VISIBLE);
		loadData();
	}

	private void initViews() {
		((TextView)findViewById(R.id.tv_title)).setText("消息详情");
		findViewById(R.id.btn_title_back).setOnClickListener(this);
		tview_name=(TextView) findViewById(R.id.tview_name);
		tview_date=(TextView) findViewById(R.id.tview_date);
		tview_content=(TextView) findViewById(R.id.tview_content);
		loading_view=(RelativeLayout) findViewById(R.id.loading_view);
		
		ll_fault=(LinearLayout) findViewById(R.id.ll_fault);
		rl_content=(RelativeLayout) findViewById(R.id.rl_content);
	}

	private void loadData() {
		// A blank id sends nothing, so the loading view made visible in onCreate is left as it is.
		if (StringUtils.isNotBlank(mId)) {

			// 在通知栏中删除本条推送消息

			if (StringUtils.isNumeric(mId))
			{
				// The message id doubles as the notification id: "42" cancels notification 42,
				// while an id such as "a1" skips the cancel but still fetches the detail.
				cancelNotification(Integer.parseInt(mId));
			}

			
			loading_view.setVisibility(View.VISIBLE);
			BeanReqMsgDetail req=new BeanReqMsgDetail();
			req.setDeviceId(HuibaoApplication.getInstance().getDeviceId_2());
			req.setId(mId);
			JsonObjectRequest updateReq=doMsgDetailReq(req);
			HuibaoApplication.getVolleyReqQueue().add(updateReq);
			HuibaoApplication.getVolleyReqQueue().start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * A null message, for example one that fastjson could not map, shows only the fault area;
	 * otherwise the fault area is hidden and the three text fields are filled.
	 */
	private void showData(BeanPushMsg msg){
		
		if (msg==null) {
			ll_fault.setVisibility(View.VISIBLE);
		}else {
			
			ll_fault.setVisibility(View.GONE);
			rl_content.setVisibility(View.VISIBLE);
			
			tview_name.setText(msg.getTitle());
			// The one-argument java.sql.Date constructor takes epoch milliseconds, so createTime
			// is read as millis, and the yyyy-MM-dd pattern drops the time of day.
			Date tempDate=new Date(msg.getCreateTime());
			tview_date.setText(DateUtil.getDateTime("yyyy-MM-dd", tempDate));
			tview_content.setText(msg.getContent());
		}
	}

	/**
	 * Returns null for a null bean, which loadData never passes. The JSON body carries deviceId
	 * and id, and Volley delivers both listeners on the main thread by default, so they can touch
	 * views directly.
	 */
	private JsonObjectRequest doMsgDetailReq(BeanReqMsgDetail msg) {

		if (msg == null) {
			return null;
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("deviceId", msg.getDeviceId());
		map.put("id", msg.getId()+"");

		JSONObject params = new JSONObject(map);
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
				"https://app.mall.example:8080/mallapi/searchMsgDetail?", params,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						// Done before the response is inspected, so the spinner goes away on every
						// path through this listener.
						loading_view.setVisibility(View.GONE);
						ll_fault.setVisibility(View.GONE);
						rl_content.setVisibility(View.VISIBLE);
						if (null == response) {
							ToastUtil.show(getResources().getString(R.string.net_work_error));
							return;
						} else {
							SLog.Console("获取数据：" + response.toString());

							// Success is a result of "1", and "msg" is itself a JSON string that
							// gets parsed a second time below. Any other result, or a blank msg,
							// only shows the network-error toast.
							String result = response.optString("result");

							if (StringUtils.isNotBlank(result)
									&& "1".equalsIgnoreCase(result)) {
								String msg = response.optString("msg");
								if (StringUtils.isBlank(msg)) {
									ToastUtil.show(getResources().getString(R.string.net_work_error));
									return;
								}
								
								// 字符串转对象
								BeanPushMsg beanMsg = JSON.parseObject(msg,
										BeanPushMsg.class);
								showData(beanMsg);
							} else {
								ToastUtil.show(getResources().getString(R.string.net_work_error));
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On a transport failure the content area is hidden and the fault area
						// shown, the reverse of the success path.
						loading_view.setVisibility(View.GONE);
						rl_content.setVisibility(View.GONE);
						ll_fault.setVisibility(View.VISIBLE);
						
						error.printStackTrace();
						ToastUtil.show(getResources().getString(R.string.net_work_error));
					}
				});

		return request;
	}

	
	/**
	 * 取消通知栏中指定id的通知
	 * 
	 * @param id
	 */

	private void cancelNotification(int id) {
		// cancel(id) removes this app's untagged notification with that id and does nothing if
		// none is showing.
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(id);
	}
}
