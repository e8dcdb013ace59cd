/*
 * Fetches the mall's company information from the server and shows its "info" text under the fixed
 * title "星光购物中心". onCreate runs the BaseActivity steps initData, getViews, setViewsValue and
 * setListeners in that order, then loadData. This order binds tv_aboutus before the response
 * handler writes to it. The only listener is the back button, which closes the page.
 */
package com.selverel.app.aeon.detail.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.selverel.app.aeon.R;
import com.selverel.app.aeon.app.HuibaoApplication;
import com.selverel.app.aeon.util.ToastUtil;
import com.selverel.core.base.BaseActivity;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于商城
 */
public class Act_AboutMlc extends BaseActivity implements View.OnClickListener {
	private TextView tvTitle;
	private TextView tv_aboutus;
	/**
	 * Shared application-wide Volley queue, the same one the other detail screens use.
	 */
	private RequestQueue queue = HuibaoApplication.getVolleyReqQueue();// 创建请求队列
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_aboutmlc);
		initData();
		getViews();
		setViewsValue();
		setListeners();
		// Runs last so every view the response handler touches is already bound.
		loadData();
	}
	@Override
	protected void initData() {
		
	}
	@Override
	protected void getViews() {
		tvTitle = (TextView)findViewById(R.id.tv_title);
		tv_aboutus = (TextView)findViewById(R.id.tv_aboutus);
	}
	@Override
	protected void setViewsValue() {
		tvTitle.setText("星光购物中心");
	}
	@Override
	protected void setListeners() {
		findViewById(R.id.btn_title_back).setOnClickListener(this);
	}
	
	private void loadData(){
		JsonObjectRequest request = new JsonObjectRequest("https://app.mallapi.example:8080/mallapi/searchCompanyInfo?" , null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// A null response is treated like a network failure and shows the same
						// string resource.
						if (response == null) {
							ToastUtil.show(getResources().getString(R.string.net_work_error));
						}else{
							String result = response.optString("result");
							// Only result "1" is a success; any other value shows the server's msg
							// as a toast instead.
							if (StringUtils.isNotBlank(result)&& "1".equalsIgnoreCase(result)) {
								String msg = response.optString("msg");
								try {
									// msg holds a nested JSON string; if it is not valid JSON or
									// has no "info" key, the JSONException is caught and printed,
									// and the text view stays as it was.
									JSONObject tempJson=new JSONObject(msg);
									if(tempJson!=null){
										String info=tempJson.getString("info");
										tv_aboutus.setText(info);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}else{
								String msg = response.optString("msg");
								// optString returns "" when msg is missing, so the toast may be
								// empty.
								ToastUtil.show(msg);
							}
						}
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.show(getResources().getString(R.string.net_work_error));
					}
				});
		// The request is queued, then the shared queue is started.
		queue.add(request);
		queue.start();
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

	

}
