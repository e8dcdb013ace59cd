/*
 * Screen that lists the user's orders in two tabs, unpaid and paid, paging them from the server
 * with pull-to-refresh. The tab buttons and the refresh listener set the shared paging state
 * (paramStatus, page, isPullDown, totalNum) and then call initData. initData posts that state and
 * fills the adapter when the answer arrives. Tapping a row either starts a checkout for an unpaid
 * order or opens the detail of a paid one, depending on paidFlag.
 */
package com.selverel.app.aeon.setting;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.selverel.app.aeon.R;
import com.selverel.app.aeon.app.HuibaoApplication;
import com.selverel.app.aeon.model.Order;
import com.selverel.app.aeon.model.OrderConfirm;
import com.selverel.app.aeon.model.OrderListResp;
import com.selverel.app.aeon.net.GsonPostParamsRequest;
import com.selverel.app.aeon.net.resp.OrderDetailResp;
import com.selverel.app.aeon.ui.activity.Act_Order_Confirm;
import com.selverel.app.aeon.ui.activity.Act_Order_Paid_Detail;
import com.selverel.app.aeon.ui.activity.OrderListAdapter;
import com.selverel.app.aeon.ui.view.DialogCommon;
import com.selverel.app.aeon.util.SpfsUtil;
import com.selverel.app.aeon.util.ToastUtil;

import java.util.HashMap;
import java.util.List;

/**
 * Listens for its own button taps and list row taps; the refresh listener is an anonymous class
 * set up in initViews.
 */
public class Act_Setting_MyOrder extends Activity implements OnClickListener,
		OnItemClickListener {
	/**
	 * Order status sent to the server: 1 for the unpaid tab, 2 for the paid tab. It starts at 1,
	 * so the first load shows unpaid orders.
	 */
	private int paramStatus = 1;

	private OrderListAdapter mAdapter;
	private Button mBtnNotPay;
	private Button mBtnPaid;
	private PullToRefreshListView mListView;
	private RequestQueue mRequestQueue = HuibaoApplication.getVolleyReqQueue();
	private View mEmptyView;
	private View mLoadingView;
	private int page = 1;
	/**
	 * True means the next response is appended as a further page; false means it replaces the
	 * list.
	 */
	private boolean isPullDown = false;
	private int orderNum = 0;
	/**
	 * Set to -1 whenever the list restarts from page 1, and to the server's total after each
	 * filled response.
	 */
	protected int totalNum = -1;
	protected List<Order> mOrders;
	/**
	 * Chooses the row tap action: 0 starts a checkout, 1 opens paid order details. It is set
	 * together with paramStatus by the tab buttons.
	 */
	private int paidFlag;

	@Override
	protected void onPause() {
		// Ends the analytics session for this screen; onResume starts it again.
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_myorder);
		initViews();
		// Loads page 1 of the unpaid tab straight away. The loading view shown by initViews stays
		// up until a response or an error arrives.
		initData();
	}

	private void initViews() {
		((TextView) findViewById(R.id.tv_title)).setText("我的订单");
		findViewById(R.id.btn_title_back).setOnClickListener(this);
		mListView = (PullToRefreshListView) findViewById(R.id.lv_myorder_list);
		mListView.setOnItemClickListener(this);
		mListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {

						switch (refreshView.getCurrentMode()) {
						case PULL_FROM_START:
							// Pulling down from the top restarts at page 1 and clears the append
							// flag, so the response replaces the whole list.
							isPullDown = false;
							page = 1;
							totalNum = -1;
							initData();
							break;
						// Falls through on purpose, so a manual refresh behaves like pulling from
						// the end and loads the next page.
						case MANUAL_REFRESH_ONLY:

						case PULL_FROM_END:
							page++;
							isPullDown = true;
							initData();
							break;
						default:
							page = 1;
							initData();
							break;
						}
					}
				});

		mAdapter = new OrderListAdapter(this);
		mListView.setAdapter(mAdapter);

		mEmptyView = findViewById(R.id.empty_view);
		mLoadingView = findViewById(R.id.loading_view);

		mBtnPaid = (Button) findViewById(R.id.btn_paid);
		mBtnNotPay = (Button) findViewById(R.id.btn_not_pay);
		mBtnNotPay.setOnClickListener(this);
		mBtnPaid.setOnClickListener(this);
		mLoadingView.setVisibility(View.VISIBLE);
	}

	private void initData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sign", SpfsUtil.getSign());
		params.put("status", paramStatus + "");
		params.put("page", page + "");
		// Keeps the tab this request belongs to, so its response can be compared with the tab that
		// is active when it arrives.
		final int status = paramStatus;
		GsonPostParamsRequest<OrderListResp> jsonRequest = new GsonPostParamsRequest<OrderListResp>(
				Method.POST,
				"https://app.mall-api.example:8080/shopapi//v1/account/myorderlist.json",
				null, new Listener<OrderListResp>() {

					@Override
					public void onResponse(OrderListResp resp) {
						// Drops a response from a tab the user has already left. For example, a
						// status 1 reply arriving after a switch to paid (paramStatus 2) would
						// otherwise mix unpaid rows into the paid list.
						if (status != paramStatus) {
							return;
						}
						mListView.onRefreshComplete();
						mLoadingView.setVisibility(View.GONE);

						if (resp.isStatus()) {
							// A success with a total and a count of 0 means the tab has no orders,
							// so the empty view replaces the list.
							if (resp.getTotal() == 0
									&& resp.getCount() == 0) {
								mEmptyView.setVisibility(View.VISIBLE);
								mListView.setVisibility(View.GONE);
								return;
							}

							// When the adapter already holds as many rows as the server total, the
							// page adds nothing. The method returns before notifyDataSetChanged.
							if (resp.getTotal() == mAdapter.getCount()) {
								return;
							}

							if (resp.getOrderlist() != null
									&& !resp.getOrderlist().isEmpty()) {
								mListView.setVisibility(View.VISIBLE);

								if (isPullDown) {
									mOrders = resp.getOrderlist();
									totalNum = resp.getTotal();
									mAdapter.addAll(mOrders);
									// orderNum adds up the rows received across responses and is
									// not reset here.
									orderNum += mOrders.size();
								} else {
									mAdapter.clear();
									mOrders = resp.getOrderlist();
									totalNum = resp.getTotal();
									mAdapter.addAll(mOrders);
									orderNum += mOrders.size();
								}
							}
						} else {
							mEmptyView.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
							ToastUtil.show("请求数据失败");
						}

						mAdapter.notifyDataSetChanged();
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						mLoadingView.setVisibility(View.GONE);
						mListView.onRefreshComplete();
						// Undoes the page++ from a failed load-more, so the next pull asks for the
						// same page again. For example, a failed page 3 sets page back to 2, and
						// the next pull requests 3.
						if (page > 1) {
							page--;
						}
					}
				}, OrderListResp.class, params);
		mRequestQueue.add(jsonRequest);
		// The request queue is started after each add.
		mRequestQueue.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_back:
			finish();
			break;
		case R.id.btn_paid:
			// Switching tabs resets the paging state and clears the adapter before the fetch, so
			// rows from the other tab never stay visible.
			page = 1;
			paramStatus = 2;
			paidFlag = 1;
			totalNum = -1;
			mAdapter.clear();
			mLoadingView.setVisibility(View.VISIBLE);
			mEmptyView.setVisibility(View.GONE);
			mBtnNotPay.setTextColor(Color.parseColor("#666666"));
			mBtnNotPay.setBackgroundColor(Color.TRANSPARENT);
			mBtnPaid.setTextColor(Color.parseColor("#fc4700"));
			mBtnPaid.setBackgroundResource(R.drawable.tab_fash_sale);
			initData();
			break;
		case R.id.btn_not_pay:
			paidFlag = 0;
			paramStatus = 1;
			totalNum = -1;
			page = 1;
			mAdapter.clear();
			mLoadingView.setVisibility(View.VISIBLE);
			mEmptyView.setVisibility(View.GONE);
			mBtnPaid.setTextColor(Color.parseColor("#666666"));
			mBtnPaid.setBackgroundColor(Color.TRANSPARENT);
			mBtnNotPay.setTextColor(Color.parseColor("#fc4700"));
			mBtnNotPay.setBackgroundResource(R.drawable.tab_fash_sale);
			initData();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		switch (paidFlag) {
		case 0:
			//待付款支付
			DialogCommon.show(this, "正在获取购买信息中...");
			
			HashMap<String,String> params1 = new HashMap<String,String>();
			params1.put("sign", SpfsUtil.getSign());
			// The clicked position is one ahead of the adapter index, hence position - 1. The
			// order's product id is sent to the checkout endpoint.
			params1.put("productid", mAdapter.getItem(position -1).getProductid());
			GsonPostParamsRequest<OrderConfirm> orderReq = new GsonPostParamsRequest<OrderConfirm>(Method.POST, 
					"https://app.mall-api.example:8080/shopapi//v1/order/checkout.json",
					null, new Listener<OrderConfirm>() {

						@Override
						public void onResponse(OrderConfirm response) {
							DialogCommon.dismiss();
							boolean status = response.isStatus();
							if (status) {
								// Builds the summary that the confirm screen shows from the
								// clicked order's total price and subtitle, and passes it along
								// with the checkout answer and the product id.
								OrderDetailResp data = new OrderDetailResp();
								data.setTeam_price(mAdapter.getItem(position - 1).getTotalprice());
								data.setTitle(mAdapter.getItem(position -1).getSubtitle());
								Act_Order_Confirm.actionStart(Act_Setting_MyOrder.this, data, response,mAdapter.getItem(position - 1).getProductid());
							} else {
								// On a rejected checkout the server's own message is shown.
								ToastUtil.show(response.getMessage());
							}
						}
					}, new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							DialogCommon.dismiss();
							error.printStackTrace();
							ToastUtil.show("网络错误");
						}
						
					}, OrderConfirm.class, params1);
			HuibaoApplication.getVolleyReqQueue().add(orderReq);
			HuibaoApplication.getVolleyReqQueue().start();
			break;
		case 1:
			//已支付订单查看详情
			Act_Order_Paid_Detail.actionStart(this, mAdapter.getItem(position -1).getOrderid());
			break;
		}
	}
	
}
