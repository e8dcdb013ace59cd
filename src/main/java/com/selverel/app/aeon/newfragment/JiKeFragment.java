/*
 * Shows a mall's activity list page by page, with keyword search, pull-to-refresh and a popup for
 * picking the city and mall. Volley POST requests send the stored mall id, the page number and the
 * search text, and the JSON replies fill one shared list behind the adapter. Tapping the location
 * bar fetches the city's malls once, then builds a LocationView popup. Picking a mall saves it
 * through SpfsUtil, reports it as the default mall and reloads page 1. The view methods must run
 * in order: getViews, then setViewsValue, then setListeners, and only then the first load.
 */
package com.selverel.app.aeon.newfragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selverel.app.aeon.R;
import com.selverel.app.aeon.activity.MainActivity;
import com.selverel.app.aeon.adapter.JiKeAdatpter;
import com.selverel.app.aeon.app.HuibaoApplication;
import com.selverel.app.aeon.bean.BeanReqCityMall;
import com.selverel.app.aeon.bean.BeanReqDefalutCityMall;
import com.selverel.app.aeon.bean.BeanRespCityMall;
import com.selverel.app.aeon.bean.BeanRespJike;
import com.selverel.app.aeon.imageloader.ImageLoader;
import com.selverel.app.aeon.util.ActionIntent;
import com.selverel.app.aeon.util.SpfsUtil;
import com.selverel.app.aeon.util.ToastUtil;
import com.selverel.app.aeon.view.LocationView;
import com.selverel.core.base.BaseFragment;
import com.selverel.core.log.SLog;
import com.selverel.core.util.DialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 集客活动界面
 */
public class JiKeFragment extends BaseFragment implements AdapterView.OnItemClickListener, LocationView.OnSelectListener {
	/**
	 * Inflated view kept from onCreateView; getViews looks up every child through it, so it must
	 * be set before getViews runs.
	 */
	private View mView;// 缓存Fragment view
	private Context mContext;
	private ImageLoader mImageLoader;
	private LayoutInflater mInflater;

	/**
	 * Queue shared with the application; it is also used for the mall requests.
	 */
	private RequestQueue mRequestQueue = HuibaoApplication.getVolleyReqQueue();

	/**
	 * The one list every adapter here wraps; it is cleared and refilled in place, so the adapter
	 * sees changes after notifyDataSetChanged.
	 */
	private List<BeanRespJike> mJiKeData;
	private JiKeAdatpter mJiKeAdapter = null;

	private TextView tview_location = null;
	private EditText et_search = null;
	private RelativeLayout loading_view;
	private PullToRefreshListView lv_jike;
	/**
	 * True while a next-page load is in flight, so the reply handlers keep the rows already shown
	 * instead of clearing them, and an error can roll the page back.
	 */
	private boolean isPullDown = false;
	// 参数
	private int paramPage = 1;
	/**
	 * Sent as the title filter on every page load, including pull refreshes, until the next search
	 * replaces it.
	 */
	private String paramSearch = "";
	
	/**
	 * Null until the mall request succeeds; after that, location taps open the popup without a new
	 * request.
	 */
	private List<BeanRespCityMall> cityMalls = null;

	/**
	 * Created lazily once and then reused by both the click handler and the mall reply.
	 */
	private PopupWindow pop = null;
	
	private LocationView viewLoc = null;
	
	private LinearLayout location_layout = null;
	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stored here so the search and item-click handlers can use it; the search handler casts
		// it to MainActivity.
		mContext = getActivity();
		mImageLoader = new ImageLoader(mContext);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list must exist before refresh or a load reply touches it, and onCreate runs before
		// both.
		initData();
	}
	
	/**
	 * 刷新
	 */
	public void refresh() {
		// Can run before the view exists, so each view is checked for null, while mJiKeData is
		// not, because onCreate already made it.
		SLog.Console("JiKe refresh");
		String mallName = SpfsUtil.getMallName();
		if (tview_location != null) {
			tview_location.setText(mallName);
		}
		// Restarting at page 1 makes showJiKeData replace the rows rather than append to them.
		paramPage = 1;
		mJiKeData.clear();
		if (mJiKeAdapter != null) {
			mJiKeAdapter.notifyDataSetChanged();
		}
		
		if (loading_view != null) {
			loading_view.setVisibility(View.VISIBLE);
		}
		loadingJiKeData(paramSearch, paramPage);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_jike, container, false);
		getViews();
		setViewsValue();
		setListeners();
		
		// First load, at page 1 with whatever search text is already held.
		loading_view.setVisibility(View.VISIBLE);
		paramPage = 1;
		loadingJiKeData(paramSearch, paramPage);
		

		return mView;
	}

	@Override
	protected void initData() {
		mJiKeData = new ArrayList<BeanRespJike>();
	}

	@Override
	protected void getViews() {

		// location_layout
		location_layout = (LinearLayout) mView.findViewById(R.id.location_layout);
		tview_location = (TextView) mView.findViewById(R.id.tview_location);
		et_search = (EditText) mView.findViewById(R.id.et_search);
		loading_view = (RelativeLayout) mView.findViewById(R.id.loading_view);
		lv_jike = (PullToRefreshListView) mView.findViewById(R.id.lv_jike);
		// Pull up (PULL_FROM_END or MANUAL_REFRESH_ONLY) asks for the next page; any other mode
		// reloads page 1. For example, at page 3 a pull-up requests page 4, and if that fails the
		// error handler sets the page back to 3.
		lv_jike.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 实现下来刷新和上拉加载功能
				switch (refreshView.getCurrentMode()) {

				// 上拉加载更多
				case PULL_FROM_END:
				case MANUAL_REFRESH_ONLY:
					paramPage++;
					isPullDown = true;
					loadingJiKeData(paramSearch, paramPage);
					break;
				// 下拉刷新
				default:
					paramPage = 1;
					loadingJiKeData(paramSearch, paramPage);
					break;
				}

			}
		});

	}

	@Override
	protected void setViewsValue() {
		mJiKeAdapter = new JiKeAdatpter(getActivity(), mJiKeData);
		lv_jike.setAdapter(mJiKeAdapter);
		
		String mallName = SpfsUtil.getMallName();
		tview_location.setText(mallName);
	}

	@Override
	protected void setListeners() {
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Runs on the keyboard's search action or on Enter. It returns true in every case,
				// so all editor actions are consumed.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					// 隐藏软键盘
					InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					// Hides the keyboard using the window token of the view that has focus in the
					// host activity.
					imm.hideSoftInputFromWindow(((MainActivity) mContext).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

					// A new search always starts again from page 1 with the typed text.
					paramSearch = et_search.getText().toString();
					paramPage = 1;
					loading_view.setVisibility(View.VISIBLE);
					loadingJiKeData(paramSearch, paramPage);
				}
				return true;
			}
		});

		mJiKeAdapter = new JiKeAdatpter(getActivity(), mJiKeData);
		lv_jike.setAdapter(mJiKeAdapter);

		// 滚动加载
		lv_jike.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 实现下来刷新和上拉加载功能
				switch (refreshView.getCurrentMode()) {

				// 上拉加载更多
				case PULL_FROM_END:
				case MANUAL_REFRESH_ONLY:
					paramPage++;
					isPullDown = true;
					loadingJiKeData(paramSearch, paramPage);
					break;
				// 下拉刷新
				default:
					paramPage = 1;
					loadingJiKeData(paramSearch, paramPage);
					break;
				}

			}
		});

		lv_jike.setOnItemClickListener(this);
		
		location_layout.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first tap only sends the request; the reply handler builds the popup and
				// shows it.
				if (cityMalls == null || cityMalls.size() == 0) {
					BeanReqCityMall req = new BeanReqCityMall();
					req.setDeviceId(HuibaoApplication.getInstance().getDeviceId_2());
					req.setMac(HuibaoApplication.getInstance().getMac());
					req.setOs("android");
					req.setArea(SpfsUtil.getCityName());
					JsonObjectRequest updateReq = doCityMallReq(req);
					HuibaoApplication.getVolleyReqQueue().add(updateReq);
				} else {
					
					if (viewLoc == null){
						viewLoc = new LocationView(getActivity(), cityMalls);
						viewLoc.setOnSelectListener(JiKeFragment.this);
					}
					
					if (pop == null){
						// The popup is as wide as the screen and 100 pixels shorter than it.
						int displayWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
						int displayHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
						displayHeight  = displayHeight-100;
						pop = new PopupWindow(viewLoc, displayWidth, displayHeight);
						pop.setAnimationStyle(R.style.PopupWindowAnimation);

						// Not focusable, and it can be touched outside.
						pop.setFocusable(false);
						pop.setOutsideTouchable(true);
					}
					
					// Works as a toggle: it shows the popup when hidden, and it dismisses it only
					// once a mall id is stored, so the user cannot close it before choosing a
					// mall.
					if (pop != null && !pop.isShowing()) {
						pop.showAsDropDown(location_layout);
					} else {
						String mallId = SpfsUtil.getMallId();
						// 未选择商场时不允许关闭
						if (!StringUtils.isBlank(mallId)) {
							pop.dismiss();
						}
					}
				}
			}
		});

	}
	
	
	/**
	 * 获取集客数据
	 * 
	 * @param search
	 * @param page
	 */
	private void loadingJiKeData(String search, int page) {
		// Request body: mall id, page number as a string, and the search text as title.
		Map<String, String> map = new HashMap<String, String>();
		map.put("mallid", SpfsUtil.getMallId()); // 商场ID
		map.put("currPageNum", page + "");
		map.put("title", search);
		
		// The user id is sent only when one is stored.
		if (StringUtils.isNotBlank(SpfsUtil.getUserId())){
			map.put("userId", SpfsUtil.getUserId()); // 用户ID
		}
		
		JSONObject params = new JSONObject(map);
		JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, "https://api.mall.example:8080/mallapi/searchActivitys?", params,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// Replies can arrive after the fragment is detached; getResources and the
						// views are used below, so the handler returns early in that case.
						if (!isAdded()) {
							return;
						}
						loading_view.setVisibility(View.GONE);
						lv_jike.onRefreshComplete();

						if (response == null) {
							ToastUtil.show(getResources().getString(R.string.net_work_error));
						} else {
							String result = response.optString("result");
							// result "1" means success, and msg then holds a JSON array string
							// that fastjson parses into BeanRespJike items.
							if (StringUtils.isNotBlank(result) && "1".equalsIgnoreCase(result)) {
								isPullDown = false;
								String msg = response.optString("msg");

								if (StringUtils.isBlank(msg)) {
									ToastUtil.show(getResources().getString(R.string.net_work_error));
								} else {
									List<BeanRespJike> respJiKes = JSON.parseArray(msg, BeanRespJike.class);
									showJiKeData(respJiKes);
								}
							} else {
								// When a next page fails, the rows already loaded stay. When a
								// first-page load fails, the list is cleared and hidden, and the
								// server's msg is shown.
								if (isPullDown) {
									isPullDown = false;
								} else {
									loading_view.setVisibility(View.GONE);
									if (mJiKeData != null) {
										mJiKeData.clear();
									}
									lv_jike.setVisibility(View.GONE);
									String msg = response.optString("msg");
									DialogHelper.showToastShort(mContext, msg);
								}
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (!isAdded()) {
							return;
						}
						error.printStackTrace();
						ToastUtil.show(getResources().getString(R.string.net_work_error));
						loading_view.setVisibility(View.GONE);
						lv_jike.onRefreshComplete();
						// Steps the page number back, so the next pull-up asks for the same page
						// again.
						if (isPullDown) {
							isPullDown = false;
							paramPage--;
						}
					}
				});
		mRequestQueue.add(req);
		mRequestQueue.start();
	}

	/**
	 * 
	 * 打开详细信息
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		// The pull-to-refresh list counts its header as row 0, so a tap on the first item gives
		// position 1 and maps to index 0.
		BeanRespJike item = mJiKeData.get(position - 1);
		if (item != null) {
			int id = item.getId();
			// Opens the detail screen through ActionIntent with type "activity" and the item id as
			// a string.
			Intent intent = ActionIntent.getIntent(mContext, "activity", id + "");
			mContext.startActivity(intent);
		}
	}

	/**
	 * Page 1 replaces the contents and binds a fresh adapter; later pages append and notify. For
	 * example, 10 rows on page 1 and 10 on page 2 give 20 rows.
	 */
	private void showJiKeData(List<BeanRespJike> datas) {
		loading_view.setVisibility(View.GONE);
		if (paramPage == 1) {
			mJiKeData.clear();

			if (datas != null) {
				mJiKeData.addAll(datas);
			}

			mJiKeAdapter = new JiKeAdatpter(mContext, mJiKeData);
			lv_jike.setAdapter(mJiKeAdapter);
			lv_jike.setVisibility(View.VISIBLE);
		} else {
			if (datas != null) {
				mJiKeData.addAll(datas);
			}
			mJiKeAdapter.notifyDataSetChanged();
			lv_jike.setVisibility(View.VISIBLE);
		}

	}
	
	
	/**
	 * 获取城市商场列表
	 * @param cityMall
	 */
	private JsonObjectRequest doCityMallReq(BeanReqCityMall cityMall) {

		// A null bean gives a null request.
		if (cityMall == null) {
			return null;
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("deviceId", cityMall.getDeviceId());
		map.put("mac", cityMall.getMac());
		map.put("os", cityMall.getOs());
		map.put("area", cityMall.getArea());

		JSONObject params = new JSONObject(map);
		JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, "https://api.mall.example:8080/mallapi/searchMallByCity?", params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (!isAdded()) {
							return;
						}
						if (response == null) {
							ToastUtil.show(getResources().getString(R.string.net_work_error));
						} else {
							String result = response.optString("result");
							if (StringUtils.isNotBlank(result) && "1".equalsIgnoreCase(result)) {
								String msg = response.optString("msg");

								if (StringUtils.isBlank(msg)) {
									ToastUtil.show(getResources().getString(R.string.net_work_error));
								} else {
									List<BeanRespCityMall> tempCityMalls = JSON.parseArray(msg, BeanRespCityMall.class);

									if (tempCityMalls == null || tempCityMalls.size() == 0) {
										ToastUtil.show(getResources().getString(R.string.net_work_error));
									} else {
										// The list is cached, and the LocationView is rebuilt from
										// it on every successful reply; the popup is then shown or
										// toggled as in the click handler.
										cityMalls = tempCityMalls;
										
										viewLoc = new LocationView(getActivity(), cityMalls);
										viewLoc.setOnSelectListener(JiKeFragment.this);
									
										if (pop == null) {
											int displayWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
											int displayHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
											displayHeight  = displayHeight-100;
											pop = new PopupWindow(viewLoc, displayWidth, displayHeight);
											pop.setAnimationStyle(R.style.PopupWindowAnimation);

											pop.setFocusable(false);
											pop.setOutsideTouchable(true);
										}
										
										if (pop != null && !pop.isShowing()) {
											pop.showAsDropDown(location_layout);
										} else {
											String mallId = SpfsUtil.getMallId();
											if (!StringUtils.isBlank(mallId)) {
												pop.dismiss();
											}
										}

									}

								}

							} else {
								ToastUtil.show(getResources().getString(R.string.net_work_error));
							}

						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Uses the resource-id overload of ToastUtil, so this handler makes no
						// getResources call.
						error.printStackTrace();
						ToastUtil.show(R.string.net_work_error);
					}
				});

		return req;

	}	
	
	
	/**
	 * Returns true only when a mall is stored and an open popup was dismissed. With no mall stored
	 * it returns false and leaves the popup open.
	 */
	public boolean closePop(){
		boolean res = false;
		
		String mallId = SpfsUtil.getMallId();
		if (StringUtils.isBlank(mallId)) {
			res = false;
		} else {
			if (pop != null && pop.isShowing()) {
				pop.dismiss();
				res = true;
			}
		}
		return res;
	}

	@Override
	public void getValue(String cityid, String cityname, String mallid, String mallname) {
		SLog.Console(cityid + " " + cityname + "/" + mallid + " " + mallname);
		SpfsUtil.setCityId(cityid);
		SpfsUtil.setCityName(cityname);
		SpfsUtil.setMallId(mallid);
		SpfsUtil.setMallName(mallname);
		
		setDefaultMall(cityid, mallid);
		
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		}
		
		tview_location.setText(mallname);
		
		paramPage = 1;
		loading_view.setVisibility(View.VISIBLE);
		loadingJiKeData(paramSearch, paramPage);
	}
	
	
	/**
	 * 设置默认商场
	 */
	private void setDefaultMall(String area, String mall){
		BeanReqDefalutCityMall req = new BeanReqDefalutCityMall();
		req.setDeviceId(HuibaoApplication.getInstance().getDeviceId_2());
		req.setMac(HuibaoApplication.getInstance().getMac());
		req.setOs("android");
		req.setArea(area);
		
		// The mall id goes to the server as an integer, and it is parsed only when
		// StringUtils.isNumeric accepts the string.
		if (StringUtils.isNumeric(mall)){
			int mallId = Integer.parseInt(mall);
			req.setMallId(mallId);
		}
		JsonObjectRequest updateReq = doDefalutCityMallReq(req);
		HuibaoApplication.getVolleyReqQueue().add(updateReq);
	}
	
	/**
	 * 设置默认商场
	 * @param dCityMall
	 * @return
	 */
	private JsonObjectRequest doDefalutCityMallReq(BeanReqDefalutCityMall dCityMall){
		if (dCityMall == null){
			return null;
		}
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("deviceId", dCityMall.getDeviceId());
		map.put("mac", dCityMall.getMac());
		map.put("os", dCityMall.getOs());
		map.put("area", dCityMall.getArea());
		// The integer mall id is turned back into a string for the JSON body.
		map.put("mallId", dCityMall.getMallId() + "");

		JSONObject params = new JSONObject(map);
		JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, "https://api.mall.example:8080/mallapi/selectedDefaultMall?", params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (response == null) {
					ToastUtil.show(R.string.net_work_error);

				} else {
					String result = response.optString("result");
					// Only a failure is reported; a result of "1" passes silently.
					if (!StringUtils.isNotBlank(result) || !"1".equalsIgnoreCase(result)) {
						ToastUtil.show(R.string.net_work_error);
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				ToastUtil.show(R.string.net_work_error);
			}
		});
		return req;	
	}
	
}
