/*
 * Shows the outcome of a placed order, with the product name, order id and usage deadline taken
 * from intent extras. The check button opens the coupon list and then closes every activity on
 * ActivityStack. The continue button only closes the stack, and the back button finishes just this
 * screen.
 */
package com.selverel.app.aeon.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selverel.app.aeon.R;
import com.selverel.app.aeon.util.ActivityStack;

public class Act_Order_Result extends Activity implements
		View.OnClickListener {

	private String mName;
	private String mOrderId;
	private String mExpire;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pushed onto ActivityStack so that finishAll also closes this screen.
		ActivityStack.push(this);
		setContentView(R.layout.act_order_result);
		mName =  getIntent().getStringExtra("name");
		mOrderId = getIntent().getStringExtra("orderId");
		mExpire = getIntent().getStringExtra("expire");

		TextView name = (TextView) findViewById(R.id.tv_orderresult_name);
		name.setText("商品名称：" + mName);
		TextView orderId = (TextView) findViewById(R.id.tv_orderresult_orderid);
		orderId.setText("订单号码：" + mOrderId);
		TextView date = (TextView) findViewById(R.id.tv_orderresult_expire);
		date.setText("使用时限：" + mExpire);
		
		findViewById(R.id.btn_orderresult_check).setOnClickListener(this);
		findViewById(R.id.btn_orderresult_continue).setOnClickListener(this);
		findViewById(R.id.btn_title_back).setOnClickListener(this);
	}

	/**
	 * The date argument is stored under "expire" and shown as the usage deadline.
	 */
	public static void actionStart(Context ctx, String name, String orderId, String date) {
		Intent intent = new Intent(ctx, Act_Order_Result.class);
		intent.putExtra("orderId", orderId);
		intent.putExtra("expire", date);
		intent.putExtra("name", name);
		ctx.startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_orderresult_check:
			// The coupon screen is started before finishAll, so it is launched while this activity
			// is still alive.
			ActivityMyCoupons.actionIntent(Act_Order_Result.this);
			ActivityStack.finishAll();
			break;
		case R.id.btn_orderresult_continue:
			ActivityStack.finishAll();
			break;
		case R.id.btn_title_back:
			// Back closes only this screen, leaving the earlier order screens on the stack.
			finish();
			break;
		}
	}
}
