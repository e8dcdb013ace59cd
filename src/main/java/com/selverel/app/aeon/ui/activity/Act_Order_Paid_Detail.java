/*
 * Shows one paid order's details, fetched by its id from the server. actionStart puts the order id
 * into the intent, and initViews reads it and shows the loading view. loadData then posts sign and
 * orderid through the shared Volley queue. The response listener hides the loading view and fills
 * title, count, total, order number, buy time and status; the error listener only hides the
 * loading view.
 */
package com.selverel.app.aeon.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.selverel.app.aeon.R;
import com.selverel.app.aeon.app.HuibaoApplication;
import com.selverel.app.aeon.model.OrderDetail;
import com.selverel.app.aeon.net.GsonPostParamsRequest;
import com.selverel.app.aeon.util.SpfsUtil;

import java.util.HashMap;

public class Act_Order_Paid_Detail extends Activity implements
		View.OnClickListener {

	private TextView tvTitle;
	private TextView tvCount;
	private TextView tvTotalPrice;
	private TextView tvOrderNum;
	private TextView tvTime;
	private TextView tvStatus;
	private View mLoadingView;

	/**
	 * Taken from the application when the activity is constructed, so every request of this screen
	 * shares the app-wide queue.
	 */
	private RequestQueue mRequestQueue = HuibaoApplication.getVolleyReqQueue();
	/**
	 * Read in initViews, which onCreate runs before loadData, so the request always carries the
	 * intent's value (null if the extra is absent).
	 */
	private String mOrderId;

	public static final String ORDER_ID = "orderId";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_order_paid_detail);
		initViews();
		loadData();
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

	private void initViews() {
		tvTitle = (TextView) findViewById(R.id.tv_order_detail_title);
		tvCount = (TextView) findViewById(R.id.tv_order_detail_count);
		tvTotalPrice = (TextView) findViewById(R.id.tv_order_detail_total_price);
		tvOrderNum = (TextView) findViewById(R.id.tv_order_detail_num);
		tvTime = (TextView) findViewById(R.id.tv_order_detail_time);
		tvStatus = (TextView) findViewById(R.id.tv_order_detail_status);

		((TextView)findViewById(R.id.tv_title)).setText("订单详情");
		findViewById(R.id.btn_title_back).setOnClickListener(this);
		mOrderId = getIntent().getStringExtra(ORDER_ID);
        mLoadingView = findViewById(R.id.loading_view);
        mLoadingView.setVisibility(View.VISIBLE);
	}

	private void bindData(OrderDetail response) {
		// Any exception while filling is printed, and the fields after the failing one keep their
		// layout text.
		try {
			tvTitle.setText(response.getSubtitle());
			tvCount.setText(response.getProductnum() + "");
			tvTotalPrice.setText(response.getTotalprice());
			tvOrderNum.setText(response.getOrderid());
			tvTime.setText(response.getBuytime());
			// Status "2" shows 交易成功; any other value, including null, shows 交易失败.
			tvStatus.setText("2".equals(response.getStatus()) ? "交易成功" : "交易失败");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sign", SpfsUtil.getSign());
		params.put("orderid", mOrderId);
		GsonPostParamsRequest<OrderDetail> jsonRequest = new GsonPostParamsRequest<OrderDetail>(
				Method.POST, "https://app.mall.example:8080/api//v1/account/myorderdetail.json", null,
				new Response.Listener<OrderDetail>() {
					@Override
					public void onResponse(OrderDetail response) {
						mLoadingView.setVisibility(View.GONE);
						bindData(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network or parse error the fields stay unfilled and no message is
						// shown.
						mLoadingView.setVisibility(View.GONE);
					}
				}, OrderDetail.class, params);
		mRequestQueue.add(jsonRequest);
		mRequestQueue.start();
	}

	/**
	 * Entry point; the id is stored under ORDER_ID, the key initViews reads.
	 */
	public static void actionStart(Context ctx, String orderId) {
		Intent intent = new Intent(ctx, Act_Order_Paid_Detail.class);
		intent.putExtra(ORDER_ID, orderId);
		ctx.startActivity(intent);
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
