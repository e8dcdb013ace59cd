/*
 * Shows the service terms page: it fetches text from the company-info endpoint with the
 * service=service query parameter and puts its "info" field under the title "服务条款". BaseActivity
 * steps run in order from onCreate, and loadData comes last, so the text view already exists when
 * the Volley callback fills it. A response with result "1" has msg as a nested JSON string. Other
 * results show msg as a toast, and network errors show the net_work_error string.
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
 * 服务条款
 */
public class Act_AboutService extends BaseActivity implements View.OnClickListener {
	private TextView tvTitle;
	private TextView tv_aboutus;
	/**
	 * Shared application-wide Volley queue, the same one used by the other detail screens.
	 */
	private RequestQueue queue = HuibaoApplication.getVolleyReqQueue();// 创建请求队列
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_aboutservice);
		initData();
		getViews();
		setViewsValue();
		setListeners();
		// Called after getViews, because the response handler writes to tv_aboutus.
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
		tvTitle.setText("服务条款");
	}
	@Override
	protected void setListeners() {
		findViewById(R.id.btn_title_back).setOnClickListener(this);
	}
	
	private void loadData(){
		// The service=service parameter selects the terms text at the same endpoint the mall-info
		// screen uses without it.
		JsonObjectRequest request = new JsonObjectRequest("https://app.mallapi.example:8080/mallapi/searchCompanyInfo?service=service" , null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// A null response gets the same network-error toast as a Volley failure.
						if (response == null) {
							ToastUtil.show(getResources().getString(R.string.net_work_error));
						}else{
							String result = response.optString("result");
							if (StringUtils.isNotBlank(result)&& "1".equalsIgnoreCase(result)) {
								String msg = response.optString("msg");
								try {
									// Invalid JSON in msg, or a missing "info" key, raises
									// JSONException, which is caught and printed, and the text is
									// left unchanged.
									JSONObject tempJson=new JSONObject(msg);
									if(tempJson!=null){
										String info=tempJson.getString("info");
										tv_aboutus.setText(info);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}else{
								// Any result other than "1" shows the server's msg, which
								// optString turns into "" if it is absent.
								String msg = response.optString("msg");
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
		// The request is queued before the shared queue is started.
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
