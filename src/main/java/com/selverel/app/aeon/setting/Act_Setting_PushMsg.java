/*
 * Shows a paged list of this device's push messages, fetched from a server with Volley POST
 * requests, and lets the user open or delete each one. onCreate builds the views and then calls
 * loadData, which sends the current page number. The response listener appends the parsed messages
 * to mMessages, the list the adapter shares, and switches off the loading and fault layers. A pull
 * from the start clears the list and reloads page 1; a pull from the end asks for the next page. A
 * long click opens a confirm dialog whose delete request removes the entry only after the server
 * reports success.
 */
package com.selverel.app.aeon.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selverel.app.aeon.R;
import com.selverel.app.aeon.app.HuibaoApplication;
import com.selverel.app.aeon.bgservice.bean.BeanPushMsg;
import com.selverel.app.aeon.setting.adapter.MessageAdapter;
import com.selverel.app.aeon.setting.bean.BeanReqDeleteMsg;
import com.selverel.app.aeon.setting.bean.BeanReqPageMsg;
import com.selverel.app.aeon.util.ToastUtil;
import com.selverel.core.log.SLog;
import com.selverel.core.util.DialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * [消息中心].<br/>
 * <br/>点击跳转详情页面，可查看历史数据<br/>
 */
public class Act_Setting_PushMsg extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/** 消息已读与未读状态. */
	private static final int STATE_UNREAD = 0, STATE_READ = 1;

	/**
	 * Fault layer, made visible only by a failed page request and hidden again by any response
	 * that arrives.
	 */
	private LinearLayout ll_fault = null;

	/** 标头. */
	private TextView title_text;

	/** 返回按钮. */
	private Button btn_title_back;

	/**
	 * Page number sent as currPageNum, starting at 1. A pull from the end raises it first; an
	 * empty page or a failure lowers it by one, never below 0, so the next pull asks again.
	 * Example: on page 3 a pull makes it 4; if page 4 comes back empty it returns to 3, and the
	 * next pull requests 4 again.
	 */
	private int paramPage = 1;

	/** 数据加载 loading 动画层 */
	private RelativeLayout loading_view;

	/** 内容列表. */
	private PullToRefreshListView lv_content;

	/**
	 * Backing list handed to mListAdapter; pages are appended in the order their responses arrive.
	 */
	private List<BeanPushMsg> mMessages = null;

	/** 消息列表适配器. */
	private MessageAdapter mListAdapter;

	private boolean isPullDown = false;

	/**
	 * Adapter position, header row included, of the item whose delete dialog was built last; the
	 * delete response reads it to know which entry to drop.
	 */
	private int mDeletePosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_pushmsg);

		// Must exist before initViews, because the adapter is constructed on this list.
		mMessages = new ArrayList<BeanPushMsg>();

		initViews();
		// loading_view is only assigned inside initViews, so this must follow that call.
		loading_view.setVisibility(View.VISIBLE);
		loadData();
	}

	/** 界面控件初始化. */
	private void initViews() {
		mListAdapter = new MessageAdapter(this, mMessages);
		lv_content = (PullToRefreshListView) findViewById(R.id.lv_content);
		// Long clicks are registered on the inner ListView, while item clicks go through the
		// pull-to-refresh wrapper.
		ListView mlistview = lv_content.getRefreshableView();
		mlistview.setOnItemLongClickListener(this);
		lv_content.setAdapter(mListAdapter);
		lv_content.setOnItemClickListener(this);

		lv_content.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				switch (refreshView.getCurrentMode()) {
				// Loading more keeps the entries already shown and just requests the following
				// page.
				case PULL_FROM_END:
				case MANUAL_REFRESH_ONLY:
					paramPage++;
					isPullDown = true;
					loadData();
					break;
				case PULL_FROM_START:
				default:
					// Refreshing from the top empties the list first, so page 1 is not shown
					// twice.
					paramPage = 1;
					mMessages.clear();
					mListAdapter.notifyDataSetChanged();
					loadData();
					break;
				}
			}

		});

		loading_view = (RelativeLayout) findViewById(R.id.loading_view);
		ll_fault = (LinearLayout) findViewById(R.id.ll_fault);
		((TextView) findViewById(R.id.tv_title)).setText("消息中心");
		findViewById(R.id.btn_title_back).setOnClickListener(this);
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
	 * Builds a page request from the device id and paramPage, then queues it and starts the shared
	 * application queue; results arrive in the listeners built by doPageMsgReq.
	 */
	private void loadData() {

		BeanReqPageMsg req = new BeanReqPageMsg();
		req.setDeviceId(HuibaoApplication.getInstance().getDeviceId_2());
		req.setCurrPageNum(paramPage);
		/** 使用volley框架请求更新数据 */
		JsonObjectRequest updateReq = doPageMsgReq(req);
		HuibaoApplication.getVolleyReqQueue().add(updateReq);
		HuibaoApplication.getVolleyReqQueue().start();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_item);
		// Greys the tapped row's title as a read cue; only the visible view changes, not the bean.
		tvTitle.setTextColor(getResources().getColor(R.color.gray));
		// 列表带下拉刷新头部，位置需减一
		BeanPushMsg beanMsg = mMessages.get(position - 1);

		if (beanMsg != null) {
			Intent tempIntent = new Intent(this, Act_PushMsg_Detail.class);
			// The detail screen receives the message id as a string extra.
			tempIntent.putExtra("id", ""
					+ beanMsg.getId());
			this.startActivity(tempIntent);
		}
	}

	/**
	 * 组装获取消息推送记录请求
	 * 
	 * @param pageMag
	 *            BeanReqPageMsg 请求实体
	 * @return JsonObjectRequest 返回请求
	 */
	private JsonObjectRequest doPageMsgReq(BeanReqPageMsg pageMag) {
		JsonObjectRequest mJsonObjectRequest = null;
		if (pageMag == null) {
			return null;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("deviceId", pageMag.getDeviceId());
		map.put("currPageNum", pageMag.getCurrPageNum() + "");
		SLog.Console("请求页数：" + pageMag.getCurrPageNum());
		// Request body is a JSON object of string values, so the page number is sent as text, for
		// example "2".
		JSONObject params = new JSONObject(map);
		String url = "https://app.shop-portal.example:8080/mallapi/searchMsg?";
		mJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url,
				params, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// Every response, whatever its content, hides the loading and fault layers
						// and stops the refresh spinner before the result is checked.
						loading_view.setVisibility(View.GONE);
						ll_fault.setVisibility(View.GONE);
						lv_content.setVisibility(View.VISIBLE);
						lv_content.onRefreshComplete();
						if (response == null) {
							ToastUtil.show(getResources().getString(
									R.string.net_work_error));
						} else {
							SLog.Console("获取数据：" + response.toString());
							// Only a result of "1", compared case-insensitively, counts as
							// success; anything else shows the network-error toast and leaves the
							// list unchanged.
							String result = response.optString("result");
							if (StringUtils.isNotBlank(result)
									&& "1".equalsIgnoreCase(result)) {
								String msg = response.optString("msg");
								if (!StringUtils.isBlank(msg)) {
									// The msg field holds a JSON array string that fastjson turns
									// into message beans.
									List<BeanPushMsg> beanMsgs = JSON
											.parseArray(msg, BeanPushMsg.class);
									if (beanMsgs != null && beanMsgs.size() > 0) {
										if (mMessages == null) {
											mMessages = new ArrayList<BeanPushMsg>();
										}
										mMessages.addAll(beanMsgs);
										mListAdapter.notifyDataSetChanged();
									} else {
										// An empty page rolls the page number back so the same
										// page can be requested again.
										paramPage--;
										paramPage = paramPage < 0 ? 0
												: paramPage;
									}
								}

							} else {
								ToastUtil.show(getResources().getString(
										R.string.net_work_error));
							}
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						ToastUtil.show(getResources().getString(
								R.string.net_work_error));
						loading_view.setVisibility(View.GONE);
						ll_fault.setVisibility(View.VISIBLE);
						lv_content.onRefreshComplete();
						lv_content.setVisibility(View.GONE);
						// A failed request rolls back the page raised by the pull, and the list is
						// swapped for the fault layer.
						paramPage--;
						paramPage = paramPage < 0 ? 0 : paramPage;
						error.printStackTrace();
					}
				});
		return mJsonObjectRequest;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		System.out.println("onItemLongClick");
		createPop(parent, position).show();
		return true;
	}

	private AlertDialog createPop(AdapterView<?> parent, final int position) {
		mDeletePosition = position;
		// Positions count the pull-to-refresh header, so position 1 maps to the first message at
		// index 0.
		final BeanPushMsg beanMsg = mMessages.get(position - 1);
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("提示")
				.setMessage(
						"确认删除该条消息：\n" + beanMsg.getTitle())
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						BeanReqDeleteMsg req = new BeanReqDeleteMsg();
						req.setDeviceId(HuibaoApplication.getInstance()
								.getDeviceId_2());
						// The server identifies the message by id and the action by the status
						// value "delete".
						req.setId("" + beanMsg.getId());
						req.setStatus("delete");
						/** 使用volley框架请求更新数据 */
						JsonObjectRequest deleteReq = doDeleteMsgReq(req);
						HuibaoApplication.getVolleyReqQueue().add(deleteReq);
						HuibaoApplication.getVolleyReqQueue().start();

					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		return alert.create();
	}

	/**
	 * 组装删除消息请求
	 * 
	 * @param deleteMsg
	 *            BeanReqDeleteMsg 请求实体
	 * @return JsonObjectRequest 返回请求
	 */
	private JsonObjectRequest doDeleteMsgReq(BeanReqDeleteMsg deleteMsg) {
		JsonObjectRequest mJsonObjectRequest = null;
		if (deleteMsg == null) {
			return null;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("deviceId", deleteMsg.getDeviceId());
		map.put("id", deleteMsg.getId());
		map.put("status", deleteMsg.getStatus());

		JSONObject params = new JSONObject(map);
		String url = "https://app.shop-portal.example:8080/mallapi/updateMsgStatus?";
		mJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url,
				params, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						if (response == null) {
							ToastUtil.show(getResources().getString(
									R.string.net_work_error));
						} else {
							String result = response.optString("result");
							if (StringUtils.isNotBlank(result)
									&& "1".equalsIgnoreCase(result)) {
								// Uses the position saved when the dialog was created, shifted
								// past the header; the local list changes only after the server
								// confirms.
								mMessages.remove(mDeletePosition - 1);
								mListAdapter.notifyDataSetChanged();
								DialogHelper.showToastShort(
										Act_Setting_PushMsg.this, "删除成功！");
							} else {
								DialogHelper.showToastShort(
										Act_Setting_PushMsg.this, "删除失败！");
							}
						}
					}
				}, new Response.ErrorListener() {
					// A failed delete only reports the error; the list is left as it was.
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						ToastUtil.show(getResources().getString(
								R.string.net_work_error));
					}
				});
		return mJsonObjectRequest;
	}
}
