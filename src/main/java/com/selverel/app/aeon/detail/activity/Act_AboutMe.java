/*
 * Shows a mall's "about us" page: the mall id from the intent goes into a Volley request, and the
 * response fills the description text and, when both coordinates are present, centres a static map
 * on the mall with one marker. The map view's lifecycle is driven by this activity's callbacks,
 * starting with onCreate and ending with onDestroy. Clicks dial the service number, close the
 * page, or open the disclaimer page in WebViewActivity.
 */
package com.selverel.app.aeon.detail.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.umeng.analytics.MobclickAgent;
import com.selverel.app.aeon.R;
import com.selverel.app.aeon.app.HuibaoApplication;
import com.selverel.app.aeon.detail.bean.BeanRespAboutUs;
import com.selverel.app.aeon.imageloader.ImageLoader;
import com.selverel.app.aeon.ui.activity.WebViewActivity;
import com.selverel.app.aeon.util.ToastUtil;
import com.selverel.core.util.DialogHelper;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class Act_AboutMe extends Activity implements View.OnClickListener {
	private TextView tvTitle;
	private TextView tvAbout;
	private TextView tvAddress ;
	private TextView tvServices;
	private View vServices;
	/**
	 * Read from the "mall_id" extra that the static startActivity helper puts in; it is appended
	 * to the request query unchanged.
	 */
	private String mMallID;
	private MapView mMapView;
	 private AMap aMap;
	private UiSettings mUiSettings;
	private MarkerOptions markerOption;
	private String  mUrl ;
	/**
	 * Application-wide Volley queue taken at field initialisation, so this screen shares it with
	 * every other user of HuibaoApplication.getVolleyReqQueue().
	 */
	private RequestQueue queue = HuibaoApplication.getVolleyReqQueue();// 创建请求队列
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_aboutme);
		
		
		new ImageLoader(this);
		
		tvTitle = (TextView)findViewById(R.id.tv_title);
		tvTitle.setText("关于我们");
		tvAbout = (TextView)findViewById(R.id.tv_aboutus);
		tvAddress = (TextView) findViewById(R.id.tv_address);
		
		tvServices = (TextView)findViewById(R.id.tv_services);
		vServices=findViewById(R.id.v_services);
		vServices.setOnClickListener(this);
		findViewById(R.id.btn_title_back).setOnClickListener(this);
		findViewById(R.id.v_mianze).setOnClickListener(this);
		// Must be read before the request below is built, because the query string uses it.
		mMallID = getIntent().getStringExtra("mall_id");
		
		mMapView = (MapView)findViewById(R.id.mMapView);
		// MapView needs onCreate with the saved state before getMap or any other lifecycle call;
		// this pairs with onSaveInstanceState further down.
		mMapView.onCreate(savedInstanceState); 
		if (aMap == null) {
			aMap = mMapView.getMap();
		}
		
        /*=== 与服务端交互 ===*/
		JsonObjectRequest request = new JsonObjectRequest("https://app.mallapi.example:8080/mallapi/aboutUse"+"?mallid=" + mMallID, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						
						String result = response.optString("result");
			
						// Only a result of "1" (any case) counts as success; any other result
						// falls through with no message to the user.
						if(StringUtils.isNotBlank(result)&& "1".equalsIgnoreCase(result)){
							String msg = response.optString("msg");
							// A success whose msg is empty is reported to the user as a timeout.
							if (StringUtils.isBlank(msg)) {
									DialogHelper.showToastShort(Act_AboutMe.this, "网络连接超时，请重新提交！");
							} else {
								// msg carries the payload as a JSON string of its own, so fastjson
								// parses it a second time into BeanRespAboutUs.
								BeanRespAboutUs  respAbout = JSON.parseObject(msg, BeanRespAboutUs.class);
								if(respAbout == null){
									DialogHelper.showToastShort(Act_AboutMe.this, "网络连接超时，请重新提交！");
								}else{
									tvAbout.setText(respAbout.getInfo());
									String lat = respAbout.getLatitude();
									String lng = respAbout.getLongitude();
									// The map is hidden unless both coordinates are non-blank; for
									// example latitude "31.2" with an empty longitude gives GONE.
									if(StringUtils.isBlank(lat) || StringUtils.isBlank(lng) ){
										mMapView.setVisibility(View.GONE);
									}else{
										mMapView.setVisibility(View.VISIBLE);
										 // Coordinates arrive as strings and are converted to
										 // double before they reach the map.
										 double lat_f = Double.parseDouble(lat);
										 double lng_f = Double.parseDouble(lng);
										setUpMapView(lat_f,lng_f);	 
									}
								}
							}
						}
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Any Volley error, network or HTTP, ends up in this one generic toast.
						ToastUtil.show("请求网络失败！");
					}
				});
		// The request is added first and the queue started after it, so the request is picked up
		// once dispatching begins.
		queue.add(request);
		queue.start();
	}
	
	
	
	 /**
	 * 设置地图显示
	 */
	private void setUpMapView(double lat,double lng) {
        // Turns off the zoom buttons, zoom and scroll gestures and the scale control, so the map
        // acts as a fixed preview of one point.
        mUiSettings = aMap.getUiSettings();//实例化UiSettings类   
		mUiSettings.setZoomControlsEnabled(false);//隐藏放大缩小按钮
		mUiSettings.setZoomGesturesEnabled(false);
		mUiSettings.setScrollGesturesEnabled(false);
		mUiSettings.setScaleControlsEnabled(false);
		// 设置中心点和缩放比例 
		aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(lat, lng)));

		// 设置Marker 的坐标
		markerOption = new MarkerOptions();
		markerOption.position(new LatLng(lat, lng));
		aMap.addMarker(markerOption);

	}
	@Override
	protected void onPause() {
		// Umeng analytics pause is paired with the onResume call below, and the map is paused
		// along with the activity.
		MobclickAgent.onPause(this);
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The map saves its state into the same bundle that onCreate later hands back to
		// mMapView.onCreate.
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.v_services:
			// An empty service number returns early, so no dialer opens with a blank "tel:" URI.
			if (tvServices.getText() ==null||tvServices.getText().toString() == null||tvServices.getText().toString().equals("")) {
				return;
			}
			Uri uri = Uri.parse("tel:" + tvServices.getText().toString());
			// ACTION_DIAL only opens the dialer with the number filled in and places no call
			// itself.
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(intent);
			break;
		case R.id.btn_title_back:
			finish();
			break;
			
			
		case R.id.v_mianze:
			// Opens the disclaimer page in WebViewActivity with the title "免责声明".
			WebViewActivity.actionStart(this,
					"https://app.mallapi.example:8080/mallapi/disclaimers.html",true,"免责声明");
			break;

		default:
			break;
		}
		
	}
	

	
	/**
	 * Entry point for other screens: it stores the mall id under "mall_id", the key onCreate reads
	 * back.
	 */
	public static void startActivity(Context context, String mallID) {
		Intent intent = new Intent(context, Act_AboutMe.class);
		intent.putExtra("mall_id", mallID);
		context.startActivity(intent);
	}


}
