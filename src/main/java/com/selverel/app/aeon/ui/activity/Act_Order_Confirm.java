/*
 * Shows the order confirmation screen for one product and submits the order. actionStart packs the
 * product detail, the confirm data and the product id into the intent, and onCreate reads them
 * back before any view is filled. The +/- buttons change paramOrderCount within the
 * once_min/once_max bounds and recompute the shown total from mSinglePrice. The bind link opens
 * Act_Bind_Mobile for a result, and onActivityResult shows the returned number. The title-bar
 * submit button posts sign, productid and buynums through the shared Volley queue, and on success
 * opens Act_Order_Submit.
 */
package com.selverel.app.aeon.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selverel.app.aeon.net.GsonPostParamsRequest;
import com.umeng.analytics.MobclickAgent;
import com.selverel.app.aeon.R;
import com.selverel.app.aeon.app.HuibaoApplication;
import com.selverel.app.aeon.model.OrderConfirm;
import com.selverel.app.aeon.model.OrderSubmit;
import com.selverel.app.aeon.net.resp.OrderDetailResp;
import com.selverel.app.aeon.ui.view.DialogCommon;
import com.selverel.app.aeon.util.ActivityStack;
import com.selverel.app.aeon.util.SpfsUtil;
import com.selverel.app.aeon.util.ToastUtil;

import java.util.HashMap;

/**
 * 订单确认
 */
public class Act_Order_Confirm extends Activity implements
		View.OnClickListener {

	/**
	 * Product detail taken from the DATA extra; only its title is used, for the name label and
	 * when handing off to the submit screen.
	 */
	private OrderDetailResp mData;
	/**
	 * Server-side confirm data from the DATA2 extra, holding the unit price, the initial total and
	 * count, the purchase bounds and the bound mobile.
	 */
	private OrderConfirm mOrderConfirm;
	private Button btnOrderCountAdd;
	private Button btnOrderCountMinus;
	private TextView tvOrderCount;
	private TextView tvOrderTotalPrice;
	private TextView tvOrderPrice;
	private TextView tvOrderName;
	private TextView tvIsMobileUser;
	private TextView tvBindMobileNum;

	/**
	 * The quantity that will be sent; onCreate overwrites it with the confirm data's productnum,
	 * and only the +/- buttons change it afterwards.
	 */
	private int paramOrderCount = 1;
	private float paramTotalPrice;
	/**
	 * Parsed in bindData; if parsing fails it stays 0, so every total recomputed after a +/- click
	 * shows 0.
	 */
	private float mSinglePrice;
	private String productId;

	/**
	 * Extra keys shared by actionStart (writer) and onCreate (reader); the product id uses the
	 * literal "productId" instead.
	 */
	private static final String DATA = "data";
	private static final String DATA2 = "data2";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_order_confirm);
		// Registers this screen on ActivityStack, the same stack whose finishAll the result screen
		// calls.
		ActivityStack.push(this);
		mData = (OrderDetailResp) getIntent().getSerializableExtra(DATA);
		mOrderConfirm = (OrderConfirm) getIntent().getSerializableExtra(DATA2);
		productId = getIntent().getStringExtra("productId");
		// Extras must be read first, and initViews must run before bindData, because bindData
		// dereferences mData, mOrderConfirm and the view fields.
		paramOrderCount = mOrderConfirm.getProductnum();
		initViews();
		bindData();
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

	private void bindData() {
		tvOrderName.setText(mData.getTitle());
		tvOrderPrice.setText(mOrderConfirm.getProductprice() + "");
		// The first total shown is the server's totalprice; it only becomes unit price times count
		// after the first +/- click.
		tvOrderTotalPrice.setText(mOrderConfirm.getTotalprice() + "");
		tvOrderCount.setText(mOrderConfirm.getProductnum() + "");
		try {
			mSinglePrice = Float.valueOf(mOrderConfirm.getProductprice());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		String mobile = mOrderConfirm.getMobile();
		// Shows the number and relabels the bind link only for a non-empty mobile; an empty or
		// null value leaves the layout's default texts.
		if (!"".equals(mobile) && mobile != null) {
			tvIsMobileUser.setText(mOrderConfirm.getMobile());
			tvBindMobileNum.setText("更换");
		}
	}

	private void initViews() {
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText("提交订单");
		TextView other = (TextView) findViewById(R.id.btn_title_other);
		other.setText("提交");
		btnOrderCountAdd = (Button) findViewById(R.id.btn_orderconfirm_add);
		btnOrderCountMinus = (Button) findViewById(R.id.btn_orderconfirm_minus);
		tvOrderCount = (TextView) findViewById(R.id.tv_orderconfirm_count);
		tvOrderTotalPrice = (TextView) findViewById(R.id.tv_orderconfirm_total);
		tvOrderName = (TextView) findViewById(R.id.tv_orderconfirm_tips);
		tvOrderPrice = (TextView) findViewById(R.id.tv_orderconfirm_price);
		tvIsMobileUser = (TextView) findViewById(R.id.tv_orderconfirm_tipsphone);
		tvBindMobileNum = (TextView) findViewById(R.id.tv_orderconfirm_bind_mobile_num);
		btnOrderCountAdd.setOnClickListener(this);
		btnOrderCountMinus.setOnClickListener(this);
		tvIsMobileUser.setOnClickListener(this);
		tvBindMobileNum.setOnClickListener(this);
		findViewById(R.id.btn_title_other).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_title_other).setOnClickListener(this);
		findViewById(R.id.btn_title_back).setOnClickListener(this);
	}

	public static void actionStart(Context ctx, OrderDetailResp data,
			OrderConfirm orderConfirm, String productId) {
		Intent intent = new Intent(ctx, Act_Order_Confirm.class);
		intent.putExtra(DATA, data);
		intent.putExtra(DATA2, orderConfirm);
		intent.putExtra("productId", productId);
		ctx.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_orderconfirm_add:
			// The bound is checked by equality before incrementing: with once_max 5 and count 5
			// only the toast appears, while count 4 becomes 5 and a unit price of 2.5 gives a
			// total of convert(12.5) = 12.5.
			if (paramOrderCount == mOrderConfirm.getOnce_max()) {
				ToastUtil.show("最多购买" + paramOrderCount + "个");
			} else {
				paramOrderCount++;
				tvOrderCount.setText(paramOrderCount + "");
				paramTotalPrice = convert(mSinglePrice * paramOrderCount);
				tvOrderTotalPrice.setText(paramTotalPrice + "");
			}
			break;
		case R.id.btn_orderconfirm_minus:
			// Mirror of the add case: at count == once_min a toast shows and nothing changes;
			// otherwise the count drops by one and the total is recomputed.
			if (paramOrderCount == mOrderConfirm.getOnce_min()) {
				ToastUtil.show("最少购买" + paramOrderCount + "个");
			} else {
				paramOrderCount--;
				tvOrderCount.setText(paramOrderCount + "");
				paramTotalPrice = convert(mSinglePrice * paramOrderCount);
				tvOrderTotalPrice.setText(paramTotalPrice + "");
			}
			break;
		case R.id.tv_orderconfirm_bind_mobile_num:
			// 绑定手机号码
			Intent intent = new Intent(this, Act_Bind_Mobile.class);
			intent.putExtra("mobile", mOrderConfirm.getMobile());
			// The chosen number comes back through onActivityResult; verifymobile is the request
			// code.
			startActivityForResult(intent, verifymobile);
			break;
		case R.id.btn_title_back:
			finish();
			break;
		case R.id.btn_title_other:

			// 提交
			DialogCommon.show(this, "提交订单中....");
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("sign", SpfsUtil.getSign());
			params.put("productid", productId);
			// Only the count is sent with the sign and product id; the locally computed
			// paramTotalPrice is not a parameter.
			params.put("buynums", paramOrderCount + "");

			GsonPostParamsRequest<OrderSubmit> req = new GsonPostParamsRequest<OrderSubmit>(
					Method.POST, "https://app.mall.example:8080/api//v1/order/orderconfirm.json", null,
					new Response.Listener<OrderSubmit>() {
						@Override
						public void onResponse(OrderSubmit response) {
							DialogCommon.dismiss();
							// On success, the response, the count as a string, the unit price and
							// the title are passed to the submit screen; otherwise the server's
							// message is toasted.
							if (response.isStatus()) {
								Act_Order_Submit.actionStart(Act_Order_Confirm.this,
										response, paramOrderCount + "",
										mOrderConfirm.getProductprice(),
										mData.getTitle());
							} else {
								ToastUtil.show(response.getMessage());
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							DialogCommon.dismiss();
							ToastUtil.show("网络错误");
						}
					}, OrderSubmit.class, params);
			HuibaoApplication.getVolleyReqQueue().add(req);
			// Queue start is called after every add; the queue itself comes from the application.
			HuibaoApplication.getVolleyReqQueue().start();
			break;
		}
	}

	private static final int verifymobile = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on resultCode only; a RESULT_OK with null data is ignored, and only the
		// displayed number is replaced.
		switch (resultCode) {
		case Activity.RESULT_OK:
			if (data == null) {
				return;
			}
			String mobile = data.getStringExtra("mobile");
			tvIsMobileUser.setText(mobile);
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Rounds to two decimals half-up: 12.345 times 100 gives about 1234.5, which rounds to 1234 or
	 * 1235 depending on float precision, and dividing by 100.0 yields 12.34 or 12.35, whereas
	 * integer division of 1234 by 100 would give 12.
	 */
	static float convert(float value) {
		long l1 = Math.round(value * 100); // 四舍五入
		double ret = l1 / 100.0; // 注意：使用 100.0 而不是 100
		return (float) ret;
	}
}
