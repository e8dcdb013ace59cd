/*
 * Shows the user-centre screen: a fixed five-row menu that opens other activities, the stored user
 * name when a sign is saved, and a new-message indicator. On each resume, getReadMsg builds a POST
 * request through doPushMsgReq carrying the device id. The response listener accepts only a result
 * of "1", reparses the msg field as JSON and copies its "new" flag into isHaveMsg. It then
 * refreshes the adapter, whose message row swaps its icon on that flag. showNewMessage lets the
 * host set the same flag directly, and scrollStart scrolls the page back to the top.
 */
package com.selverel.app.aeon.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.selverel.app.aeon.R;
import com.selverel.app.aeon.app.HuibaoApplication;
import com.selverel.app.aeon.bgservice.bean.BeanReqPushMsg;
import com.selverel.app.aeon.login.activity.Act_Login;
import com.selverel.app.aeon.setting.Act_Setting;
import com.selverel.app.aeon.setting.Act_Setting_PushMsg;
import com.selverel.app.aeon.ui.activity.Act_Luck_Activities;
import com.selverel.app.aeon.ui.activity.Act_Order_Collection;
import com.selverel.app.aeon.ui.activity.Act_Shop_Collection;
import com.selverel.app.aeon.util.SpfsUtil;
import com.selverel.app.aeon.util.ToastUtil;
import com.selverel.core.log.SLog;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户页面.
 */
@SuppressLint("InflateParams")
public class UserFragment extends Fragment implements OnItemClickListener,
		OnClickListener {

	/**
	 * Request code for every activity started from the menu and from the login dialog listener;
	 * onActivityResult here only logs it.
	 */
	public static final int LOGIN_RESULT = 1;

	/**
	 * Shared between the response listener, showNewMessage and getView; when true, the message row
	 * shows icon_sz_4_read instead of icon_sz_4.
	 */
	private boolean isHaveMsg = false;

	private ScrollView mScrollView;
	private ListView mListView;
	private Button mBtnBack;
	private TextView mTvTitle;
	private Button mBtnLogin;
	private TextView mTvUsername;

	private MeAdatper mAdapter = null;

	/**
	 * Starts login from the hosting activity rather than the fragment, so the result goes to the
	 * activity's onActivityResult, not to this fragment's.
	 */
	private DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			getActivity().startActivityForResult(
					new Intent(getActivity(), Act_Login.class), LOGIN_RESULT);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so layout_ attributes on the layout's root are not applied.
		View view = inflater.inflate(R.layout.act_me, null);
		view.findViewById(R.id.btn_title_back).setVisibility(View.GONE);

		mScrollView = (ScrollView) view.findViewById(R.id.sc_root);
		mListView = (ListView) view.findViewById(R.id.lv_me_accountlist);
		mAdapter = new MeAdatper();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

		mBtnBack = (Button) view.findViewById(R.id.btn_title_back);
		mTvUsername = (TextView) view.findViewById(R.id.tv_me_username);

		// A non-empty stored sign counts as logged in, and the stored user name is then shown.
		if (!SpfsUtil.getSign().equals("")) {
			String username = SpfsUtil.getUserName();
			mTvUsername.setText(username);
			mTvUsername.setVisibility(View.VISIBLE);
			if (mBtnLogin != null) {
				mBtnLogin.setVisibility(View.GONE);
			}
		}

		mTvTitle = (TextView) view.findViewById(R.id.tv_title);
		mTvTitle.setText(R.string.my_discount);
		mBtnBack.setOnClickListener(this);
		return view;
	}

	/**
	 * 个人中心菜单列表适配器.
	 */
	private class MeAdatper extends BaseAdapter {

		/**
		 * Five fixed rows; getView maps positions 0 to 4 to labels and icons, and onItemClick maps
		 * the same positions to activities.
		 */
		@Override
		public int getCount() {
			return 5;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is offered; each position from 0 to 4 sets both the
			// text and the icon, which overwrites the recycled content.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.me_list_item, parent, false);
			}
			TextView tvItem = (TextView) convertView.findViewById(R.id.tv_item);
			ImageView ivIcon = (ImageView) convertView
					.findViewById(R.id.iv_sa_1);
			switch (position) {
			case 0:
				tvItem.setText("优惠收藏");
				ivIcon.setBackgroundResource(R.drawable.icon_sz_1);
				break;
			case 1:
				tvItem.setText("店铺收藏");
				ivIcon.setBackgroundResource(R.drawable.icon_sz_2);
				break;
			case 2:
				tvItem.setText("活动中心");
				ivIcon.setBackgroundResource(R.drawable.icon_sz_3);
				break;
			case 3:
				// For example, after a reply with msg {"new":true}, isHaveMsg is true and this row
				// gets icon_sz_4_read.
				if (!isHaveMsg) {
					ivIcon.setBackgroundResource(R.drawable.icon_sz_4);
				} else {
					ivIcon.setBackgroundResource(R.drawable.icon_sz_4_read);
				}
				tvItem.setText("消息中心");
				break;
			case 4:
				tvItem.setText("设置");
				ivIcon.setBackgroundResource(R.drawable.icon_sz_5);
				break;
			default:
				break;
			}
			return convertView;
		}
	}

	@Override
	public void onResume() {
		// Checks for new messages on every resume, before the superclass call, so returning from
		// the message screen refreshes the icon.
		getReadMsg();
		super.onResume();
	}

	/**
	 * 查询是否有新消息.
	 * 
	 */
	private void getReadMsg() {
		BeanReqPushMsg req = new BeanReqPushMsg();
		// The request carries only the device id supplied by the application.
		req.setDeviceId(HuibaoApplication.getInstance().getDeviceId_2());
		JsonObjectRequest getPushReq = doPushMsgReq(req);
		HuibaoApplication.getVolleyReqQueue().add(getPushReq);
		HuibaoApplication.getVolleyReqQueue().start();
	}

	/**
	 * ScrollView回到顶部.
	 * 
	 */
	public void scrollStart() {
		if (mScrollView != null) {
			// Posting queues the scroll behind work already waiting on this thread's message
			// queue, such as a pending layout pass.
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					mScrollView.fullScroll(View.FOCUS_UP);
				}
			});

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Intent intent = new Intent();
		SpfsUtil.getSign();

		// Cases follow the row order in MeAdatper.getView; all five activities are started with
		// LOGIN_RESULT.
		switch (position) {
		case 0:
			intent.setClass(getActivity(), Act_Order_Collection.class);
			break;
		case 1:
			intent.setClass(getActivity(), Act_Shop_Collection.class);
			break;
		case 2:
			intent.setClass(getActivity(), Act_Luck_Activities.class);
			break;
		case 3:
			intent.setClass(getActivity(), Act_Setting_PushMsg.class);
			break;
		case 4:
			intent.setClass(getActivity(), Act_Setting.class);
			break;
		}
		this.startActivityForResult(intent, LOGIN_RESULT);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The doubled percent sign prints a literal percent between the two codes.
		VolleyLog.d("requestCode:%d %% resultCode:%d", requestCode, resultCode);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Syncs the name view with the stored sign: the name is shown when the sign is non-empty and
	 * hidden otherwise.
	 */
	private void checkLoginResult() {
		if (!SpfsUtil.getSign().equals("")) {
			String username = SpfsUtil.getUserName();
			mTvUsername.setText(username);
			mTvUsername.setVisibility(View.VISIBLE);
		} else {
			mTvUsername.setVisibility(View.GONE);
		}
	}

	private JsonObjectRequest doPushMsgReq(BeanReqPushMsg reqPushMsg) {
		JsonObjectRequest pushReq = null;

		// Returns null without a request when there is no bean or the fragment is not attached.
		if (reqPushMsg == null || getActivity() == null) {
			return pushReq;
		}

		Map<String, String> reqMap = new HashMap<String, String>();
		reqMap.put("deviceId", reqPushMsg.getDeviceId());

		// Sent as the JSON body {"deviceId": ...}.
		JSONObject reqParams = new JSONObject(reqMap);

		pushReq = new JsonObjectRequest(
				Method.POST,
				// 接口地址
				"https://app.mall.example:8080/mallapi/searchNewMsg?",
				// 提交参数
				reqParams,
				// 响应回调
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// A null body counts as a network error and leaves isHaveMsg unchanged.
						if (response == null) {
							ToastUtil.show(R.string.net_work_error);
							return;
						}
						SLog.Console("个人中心获取数据：" + response.toString());
						// Success requires result to read as "1"; optString also turns a numeric 1
						// into "1". Any other value, or a missing key, shows the network error and
						// stops.
						String resultStr = response.optString("result");
						boolean bSucc = true;
						if (StringUtils.isNotBlank(resultStr)
								&& ("1".equalsIgnoreCase(resultStr))) {
							bSucc = true;
						} else {
							bSucc = false;
							ToastUtil.show(R.string.net_work_error);
							return;
						}

						// optString returns the text of a nested object as well, so msg may be a
						// JSON object or a string holding one; either form is reparsed below.
						String msgStr = response.optString("msg");
						JSONObject jsonMsg = null;
						boolean bHaveMsg = false;

						if (bSucc) {
							if (StringUtils.isBlank(msgStr)) {
								ToastUtil.show(R.string.net_work_error);
							} else {
								try {
									jsonMsg = new JSONObject(msgStr);
									if (jsonMsg != null) {
										// A missing "new" field yields false, which clears the
										// indicator.
										bHaveMsg = jsonMsg.optBoolean("new");
										isHaveMsg = bHaveMsg;
										if (mAdapter != null) {
											mAdapter.notifyDataSetChanged();
										}

									}
								} catch (JSONException e) {
									// A malformed msg is only logged, and isHaveMsg keeps its
									// previous value.
									e.printStackTrace();
								}
							}

						}
					}
				},
				// 错误回调
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network and HTTP errors also leave isHaveMsg unchanged.
						error.printStackTrace();
						ToastUtil.show(R.string.net_work_error);
					}
				});

		return pushReq;
	}

	/**
	 * Sets the indicator from outside and redraws the menu if its adapter exists; the next query
	 * in onResume may overwrite the value.
	 */
	public void showNewMessage(boolean isShow) {
		isHaveMsg = isShow;
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
	}
}
