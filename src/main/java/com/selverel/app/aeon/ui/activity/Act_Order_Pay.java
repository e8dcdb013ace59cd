package com.selverel.app.aeon.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.selverel.app.aeon.R;
import com.selverel.app.aeon.model.OrderSubmit;
import com.selverel.app.aeon.util.ActivityStack;
import com.selverel.app.aeon.util.ToastUtil;
import com.selverel.pay.PayService;

/**
 * 订单支付：把提交好的订单交给支付服务。支付成功转到下单结果页；未支付则提示并留在本页，
 * 可以重新支付。
 */
public class Act_Order_Pay extends Activity implements View.OnClickListener {

	private OrderSubmit mOrderSubmit;
	private String name;
	/**
	 * Set once payment succeeds. After that the repay button does nothing, so this screen never
	 * pays the same order twice.
	 */
	private boolean mPaid = false;

	private TextView tvStatus;
	private Button btnRepay;

	/**
	 * Started from Act_Order_Submit after the SMS check. The order travels in the starting
	 * screen's own extras ("orderSubmit", "count", "price", "name"), so they are carried over.
	 */
	public static void actionStart(Context context) {
		Intent intent = new Intent(context, Act_Order_Pay.class);
		// Only an Activity has extras to copy. From any other context the screen starts without an
		// order and shows as unpaid.
		if (context instanceof Activity) {
			Intent from = ((Activity) context).getIntent();
			if (from != null && from.getExtras() != null) {
				intent.putExtras(from.getExtras());
			}
		} else {
			// Starting an activity from a non-Activity context needs a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android rejects the request once content has been
		// added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// finished together with the other order screens once the order is done
		ActivityStack.push(this);
		setContentView(R.layout.act_payresult);
		mOrderSubmit = (OrderSubmit) getIntent().getSerializableExtra("orderSubmit");
		name = getIntent().getStringExtra("name");
		setUpViews();
		// Runs after setUpViews because it writes to tvStatus and btnRepay.
		doPay();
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

	private void setUpViews() {
		((TextView) findViewById(R.id.tv_title)).setText("订单支付");
		findViewById(R.id.btn_title_back).setOnClickListener(this);
		tvStatus = (TextView) findViewById(R.id.tv_payresult_status);
		((TextView) findViewById(R.id.tv_payresult_name)).setText("商品名称：" + (name == null ? "" : name));
		((TextView) findViewById(R.id.tv_payresult_ordernum)).setText("订单号码："
				+ (mOrderSubmit == null ? "" : mOrderSubmit.getOrderid()));
		((TextView) findViewById(R.id.tv_payresult_time)).setText("使用时限："
				+ (mOrderSubmit == null ? "" : mOrderSubmit.getExpire()));
		btnRepay = (Button) findViewById(R.id.btn_payresult_continue);
		btnRepay.setText("重新支付");
		btnRepay.setOnClickListener(this);
	}

	/**
	 * Hands the order to the billing service. Paid: shows it and opens the result page with the
	 * extras Act_Order_Result reads. Unpaid: says so and stays, so the user can pay again.
	 */
	private void doPay() {
		// Without an order there is nothing to pay. It shows as unpaid, and pressing repay comes
		// back here.
		if (mOrderSubmit == null) {
			showUnpaid();
			return;
		}
		// The price becomes text through concatenation with "", in its default string form. The
		// result comes back from this call, and the screen's state follows it.
		boolean paid = PayService.pay(mOrderSubmit.getOrderid(), "" + mOrderSubmit.getPrice(), name);
		if (paid) {
			mPaid = true;
			tvStatus.setText("支付成功");
			btnRepay.setVisibility(View.GONE);
			// This screen stays open behind the result page; ActivityStack closes the order
			// screens together.
			Act_Order_Result.actionStart(this, name, mOrderSubmit.getOrderid(),
					mOrderSubmit.getExpire());
		} else {
			showUnpaid();
		}
	}

	private void showUnpaid() {
		tvStatus.setText("订单未支付");
		btnRepay.setVisibility(View.VISIBLE);
		ToastUtil.show("订单未支付");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_payresult_continue:
			if (!mPaid) {
				doPay();
			}
			break;
		case R.id.btn_title_back:
			finish();
			break;
		default:
			break;
		}
	}
}
