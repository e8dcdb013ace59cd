/*
 * Shows the shops of the currently selected mall page by page, with a column of floor tabs, a name
 * search box and a city/mall picker popup. Every shop fetch goes through loadingMallData, which
 * reads the mall id from SpfsUtil and posts the search text, floor and page. Its response handler
 * either hands the result to showMallGuideData, which appends or replaces shops and builds the
 * floor tabs on the first result for a mall, or resets the list on failure. The fields paramPage,
 * paramFloor, paramSearch and isPullDown carry the query between the search box, pull-to-refresh,
 * floor taps and responses. When the user picks a mall, getValue stores the choice, reports it to
 * the server and reloads from page 1.
 */
package com.selverel.app.aeon.newfragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selverel.app.aeon.R;
import com.selverel.app.aeon.activity.MainActivity;
import com.selverel.app.aeon.adapter.HomeShopAdatpter;
import com.selverel.app.aeon.app.HuibaoApplication;
import com.selverel.app.aeon.bean.BeanReqCityMall;
import com.selverel.app.aeon.bean.BeanReqDefalutCityMall;
import com.selverel.app.aeon.bean.BeanRespCityMall;
import com.selverel.app.aeon.bean.BeanRespMallGuide;
import com.selverel.app.aeon.bean.BeanRespMallGuideShop;
import com.selverel.app.aeon.imageloader.ImageLoader;
import com.selverel.app.aeon.util.ActionIntent;
import com.selverel.app.aeon.util.SpfsUtil;
import com.selverel.app.aeon.util.ToastUtil;
import com.selverel.app.aeon.view.LocationView;
import com.selverel.app.aeon.view.LocationView.OnSelectListener;
import com.selverel.core.base.BaseFragment;
import com.selverel.core.log.SLog;
import com.selverel.core.util.DialogHelper;
import com.selverel.core.util.Dip2PxUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 购物中心
 * 
 */

public class MallGuideFragment extends BaseFragment implements
		OnItemClickListener, OnSelectListener {

	private Context mContext;
	private View mView;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;
	/**
	 * Shared application Volley queue; the picker and default-mall requests go to the same queue
	 * through HuibaoApplication.
	 */
	private RequestQueue mRequestQueue = HuibaoApplication.getVolleyReqQueue();
	private RelativeLayout loading_view;
	/**
	 * 1-based page number sent as currPageNum; raised for load-more, reset to 1 for a new query,
	 * and lowered again when a load-more request fails.
	 */
	private int paramPage = 1;
	/**
	 * Floor filter; blank values are sent as an empty string, and showFloors sets it to the first
	 * tab's label.
	 */
	private String paramFloor = "";
	private String paramSearch = "";
	/**
	 * True while a load-more request is pending, so a failure keeps the shops already shown
	 * instead of clearing the list.
	 */
	private boolean isPullDown = false;
	/**
	 * Floor labels for the current mall; an empty list tells showMallGuideData to take the floors
	 * from the next response and rebuild the tabs.
	 */
	private List<String> mFloors = null;
	private List<BeanRespMallGuideShop> mShops = null;
	private LinearLayout location_layout = null;
	private TextView tview_location = null;
	private EditText et_search = null;
	private LinearLayout ll_floor = null;
	private PullToRefreshListView lv_shops = null;
	private HomeShopAdatpter mAdapter = null;
	/**
	 * Floor tab views in the order they were built, so initFloorItems can reset every tab's
	 * background.
	 */
	private List<TextView> tvFloors = null;

	/**
	 * Null or empty until the city-mall request succeeds; until then a tap on the location bar
	 * fetches the malls instead of opening the popup.
	 */
	private List<BeanRespCityMall> cityMalls = null;
	/**
	 * Popup and its content are created lazily and reused on later taps.
	 */
	private PopupWindow pop = null;
	private LocationView viewLoc = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Context is captured on attach, so it is set before onCreate and onCreateView use it.
		mContext = getActivity();
		mImageLoader = new ImageLoader(mContext);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lists are created here, before onCreateView, because setViewsValue hands mShops to the
		// adapter.
		initData();
	}

	/**
	 * Reloads the saved mall from page 1 and keeps the current search text; call it only after
	 * onCreateView, since mAdapter and loading_view are used without a null check.
	 */
	public void refresh() {
		String mallName = SpfsUtil.getMallName();
		if (tview_location != null) {
			tview_location.setText(mallName);
		}

		paramPage = 1;
		paramFloor = "";
		mShops.clear();
		mAdapter.notifyDataSetChanged();
		// An empty floor list makes the next successful response rebuild the floor tabs.
		if (mFloors == null) {
			mFloors = new ArrayList<String>();
		} else {
			mFloors.clear();
		}
		loading_view.setVisibility(View.VISIBLE);
		loadingMallData(paramSearch, paramFloor, paramPage);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_mallguide, container, false);

		// getViews must run first because setViewsValue and setListeners use the view fields it
		// fills.
		getViews();
		setViewsValue();
		setListeners();
		loading_view.setVisibility(View.VISIBLE);
		paramPage = 1;
		loadingMallData(paramSearch, paramFloor, paramPage);
		return mView;
	}

	@Override
	protected void initData() {
		tvFloors = new ArrayList<TextView>();
		mFloors = new ArrayList<String>();
		mShops = new ArrayList<BeanRespMallGuideShop>();
	}

	@Override
	protected void getViews() {
		location_layout = (LinearLayout) mView
				.findViewById(R.id.location_layout);
		tview_location = (TextView) mView.findViewById(R.id.tview_location);
		et_search = (EditText) mView.findViewById(R.id.et_search);
		loading_view = (RelativeLayout) mView.findViewById(R.id.loading_view);
		ll_floor = (LinearLayout) mView.findViewById(R.id.ll_floor);
		lv_shops = (PullToRefreshListView) mView.findViewById(R.id.lv_shops);
		// setListeners registers an identical listener afterwards, and that one replaces this one.
		lv_shops.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling from the end loads the next page, for example page 3 after page 2; any
				// other mode reloads page 1.
				switch (refreshView.getCurrentMode()) {
				case PULL_FROM_END:
				case MANUAL_REFRESH_ONLY:
					// 加载更多
					paramPage++;
					isPullDown = true;
					loadingMallData(paramSearch, paramFloor, paramPage);
					break;

				default:
					// 刷新
					paramPage = 1;
					loadingMallData(paramSearch, paramFloor, paramPage);
					break;
				}
			}
		});
	}

	@Override
	protected void setViewsValue() {
		String mallName = SpfsUtil.getMallName();
		tview_location.setText(mallName);

		mAdapter = new HomeShopAdatpter(mContext, mShops);
		lv_shops.setAdapter(mAdapter);
	}

	@Override
	protected void setListeners() {
		// Runs a search on the IME search action or the Enter key and always returns true, so
		// every editor action is consumed.
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId,
					KeyEvent event) {
				//隐藏软键盘
				if (actionId == EditorInfo.IME_ACTION_SEARCH  
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					InputMethodManager imm = (InputMethodManager) mContext
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// Assumes the host is MainActivity and that some view has focus, because
					// getCurrentFocus() is dereferenced.
					imm.hideSoftInputFromWindow(((MainActivity) mContext)
							.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);

					// The text is stored in paramSearch, so later pages and floor taps keep
					// filtering by it; page 1 makes the result replace the list.
					paramSearch = et_search.getText().toString();
					paramPage = 1;
					loading_view.setVisibility(View.VISIBLE);
					loadingMallData(paramSearch, paramFloor, paramPage);
				}
				return true;
			}
		});
		lv_shops.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				switch (refreshView.getCurrentMode()) {
				case PULL_FROM_END:
				case MANUAL_REFRESH_ONLY:
					// 加载更多
					paramPage++;
					isPullDown = true;
					loadingMallData(paramSearch, paramFloor, paramPage);
					break;

				default:
					// 刷新
					paramPage = 1;
					loadingMallData(paramSearch, paramFloor, paramPage);
					break;
				}
			}
		});
		lv_shops.setOnItemClickListener(this);
		location_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On the first tap the city's malls are fetched and the response opens the popup;
				// later taps open or close the popup directly.
				if (cityMalls == null || cityMalls.size() == 0) {
					BeanReqCityMall req = new BeanReqCityMall();
					req.setDeviceId(HuibaoApplication.getInstance().getDeviceId_2());
					req.setMac(HuibaoApplication.getInstance().getMac());
					req.setOs("android");
					req.setArea(SpfsUtil.getCityName());
					
					JsonObjectRequest updateReq = doCityMallReq(req);
					HuibaoApplication.getVolleyReqQueue().add(updateReq);
				}else{
					if (viewLoc == null) {
						viewLoc = new LocationView(getActivity(), cityMalls);
						viewLoc.setOnSelectListener(MallGuideFragment.this);
					}
					if (pop == null) {
						// The popup fills the screen width and the screen height minus 100 pixels.
						int width = getActivity().getWindowManager()
								.getDefaultDisplay().getWidth();
						int height = getActivity().getWindowManager()
								.getDefaultDisplay().getHeight() - 100;

						pop = new PopupWindow(viewLoc, width, height);
						pop.setAnimationStyle(R.style.PopupWindowAnimation);
						pop.setFocusable(false);
						pop.setOutsideTouchable(true);
					}
					if (pop != null && !pop.isShowing()) {
						pop.showAsDropDown(location_layout);
					}else {
						String mallId = SpfsUtil.getMallId();
						if (!StringUtils.isBlank(mallId)) {
							pop.dismiss();
						}
					}
				}
			}
		});
	}

	/**
	 * The parameters shadow the fields of the same name. The body carries mallid, currPageNum,
	 * name and floor, with floor sent as an empty string when blank.
	 */
	private void loadingMallData(String paramSearch, String paramFloor,
			int page) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mallid", SpfsUtil.getMallId());
		map.put("currPageNum", String.valueOf(page));
		map.put("name", paramSearch);
		if (StringUtils.isNotBlank(paramFloor)) {
			map.put("floor", paramFloor);
		}else {
			map.put("floor", "");
		}
		
		JSONObject params = new JSONObject(map);
		JsonObjectRequest req = new JsonObjectRequest(Method.POST,
				"https://api.mallguide.example:8080/mallapi/mallGruide?", params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Responses that arrive after the fragment is detached are dropped,
						// because getResources() and the views would not be usable.
						if (!isAdded()) {
							return;
						}
						loading_view.setVisibility(View.GONE);
						lv_shops.onRefreshComplete();
						if (response == null) {
							ToastUtil
									.show(getResources()
											.getString(R.string.net_work_error));
						} else {
							String result = response.optString("result");
							// A result of "1" means success; msg holds the guide as a JSON string,
							// which fastjson parses into BeanRespMallGuide.
							if (StringUtils.isNotBlank(result) && "1".equalsIgnoreCase(result)) {
								isPullDown = false;
								String msg = response.optString("msg");
								BeanRespMallGuide respGuide = JSON.parseObject(msg,BeanRespMallGuide.class);
								showMallGuideData(respGuide);
							}else {
								String msg = response.optString("msg");
								DialogHelper.showToastShort(mContext, msg);
								// A rejected load-more keeps the list; a rejected first load
								// clears floors and shops and hides the list.
								if (isPullDown) {
									isPullDown = false;
								}else {
									loading_view.setVisibility(View.GONE);
									if (mFloors != null) {
										mFloors.clear();
									}
									if (mShops != null) {
										mShops.clear();
									}
									lv_shops.setVisibility(View.GONE);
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
						loading_view.setVisibility(View.GONE);
						lv_shops.onRefreshComplete();
						ToastUtil.show(getResources().getString(
								R.string.net_work_error));
						// A failed load-more rolls the page back, for example from 3 to 2, so the
						// next pull asks for the same page again.
						if (isPullDown) {
							isPullDown = false;
							paramPage--;
						}else {
							if (mFloors != null) {
								mFloors.clear();
							}
							if (mShops != null) {
								mShops.clear();
							}
							lv_shops.setVisibility(View.GONE);
						}
					}
				});

		mRequestQueue.add(req);
		mRequestQueue.start();
	}

	/**
	 * A null guide empties both lists. Page 1 scrolls to the top and replaces the shops; later
	 * pages append to them.
	 */
	private void showMallGuideData(BeanRespMallGuide mallGuide) {
		loading_view.setVisibility(View.GONE);
		if (mallGuide == null) {
			mFloors.clear();
			mShops.clear();
			mAdapter.notifyDataSetChanged();
			return;
		}
		if (paramPage == 1) {
			lv_shops.scrollTo(0, 0);
			mShops.clear();
		}
		// Floors are taken only while mFloors is empty, so later pages and floor taps keep the
		// existing tabs; the response's list then replaces the field's list.
		if (mFloors != null && mFloors.size() == 0) {
			mFloors = mallGuide.getFloors();
			showFloors();
		}
		if (mallGuide.getShopList() != null
				&& mallGuide.getShopList().size() > 0) {
			mShops.addAll(mallGuide.getShopList());
			mAdapter.notifyDataSetChanged();
			lv_shops.setVisibility(View.VISIBLE);
		} else {
			// An empty page still refreshes the adapter and shows the list, which at page 1 leaves
			// it empty.
			mAdapter.notifyDataSetChanged();
			lv_shops.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds one tab per non-blank label. The tab at index 0 is highlighted and its label becomes
	 * paramFloor without a new request; if that label is blank, no tab is highlighted.
	 */
	private void showFloors() {
		tvFloors.clear();
		ll_floor.removeAllViews();
		if (mFloors != null && mFloors.size() > 0) {
			for (int i = 0; i < mFloors.size(); i++) {
				String tempFloor = mFloors.get(i);
				if (StringUtils.isNotBlank(tempFloor)) {
					TextView tv = new TextView(mContext);
					tv.setGravity(Gravity.CENTER);
					tv.setText(tempFloor);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
					tv.setTextColor(mContext.getResources().getColor(
							R.color.black));
					if (i == 0) {
						tv.setBackgroundColor(mContext.getResources().getColor(
								R.color.white));
						paramFloor = tempFloor;
					}
					tv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// All tabs are first reset to grey, so only the tapped tab ends up
							// white.
							initFloorItems();
							TextView tv = (TextView) v;
							tv.setBackgroundColor(mContext.getResources()
									.getColor(R.color.white));
							paramFloor = tv.getText().toString();
							if (StringUtils.isNotBlank(paramFloor)) {
								// A tapped tab labelled 全部 is sent as "all"; any other label is
								// sent as shown.
								if (paramFloor.equalsIgnoreCase("全部")) {
									paramFloor = "all";
								}
							}
							paramPage = 1;

							loading_view.setVisibility(View.VISIBLE);
							loadingMallData(paramSearch, paramFloor, paramPage);
						}
					});
					// Each tab fills the column width and is 40dp high.
					ll_floor.addView(tv, new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, Dip2PxUtil.dip2px(
									mContext, 40)));
					tvFloors.add(tv);
				}
			}
		}
	}

	private void initFloorItems() {
		if (tvFloors != null && tvFloors.size() > 0) {
			for (int i = 0; i < tvFloors.size(); i++) {
				TextView tempTvFloor = tvFloors.get(i);
				if (tempTvFloor != null) {
					tempTvFloor.setBackgroundColor(Color.parseColor("#f4f4f4"));
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 页面开头有个布局，位置要对应上
		BeanRespMallGuideShop tempShop = mShops.get(position - 1);
		if (tempShop != null) {
			int shopId = tempShop.getShopid();
			// Opens the shop screen through ActionIntent with the shop id as text.
			Intent intent = ActionIntent.getIntent(mContext, "shop",
					String.valueOf(shopId));
			mContext.startActivity(intent);
		}
	}

	/**
	 * Returns null for a null bean; otherwise builds, but does not queue, a POST with the device
	 * id, MAC, os and area.
	 */
	private JsonObjectRequest doCityMallReq(final BeanReqCityMall cityMall) {
		JsonObjectRequest request = null;

		if (cityMall == null) {
			return request;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("deviceId", cityMall.getDeviceId());
		map.put("mac", cityMall.getMac());
		map.put("os", cityMall.getOs());
		map.put("area", cityMall.getArea());
		JSONObject params = new JSONObject(map);

		request = new JsonObjectRequest(Method.POST,
				"https://api.mallguide.example:8080/mallapi/searchMallByCity?", params,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						if (!isAdded()) {
							return;
						}
						loading_view.setVisibility(View.GONE);
						if (response == null) {
							ToastUtil
									.show(getResources()
											.getString(R.string.net_work_error));
						} else {
							String result = response.optString("result");
							if (StringUtils.isNotBlank(result)
									&& "1".equalsIgnoreCase(result)) {
								String msg = response.optString("msg");
								// On success msg must be a JSON array of malls; a blank msg or an
								// empty array is reported as a network error.
								if (StringUtils.isBlank(msg)) {
									ToastUtil
											.show(getResources()
													.getString(
															R.string.net_work_error));
								} else {
									List<BeanRespCityMall> tempCityMalls 
										= com.alibaba.fastjson.JSON.parseArray(msg,BeanRespCityMall.class);
									if (tempCityMalls == null || tempCityMalls.size() == 0) {
										ToastUtil.show(getResources().getString(R.string.net_work_error));
									}else{
										// The picker content is rebuilt from the new list each
										// time, while an existing popup is reused as it is.
										cityMalls = tempCityMalls;
										
										viewLoc = new LocationView(getActivity(), cityMalls);
										viewLoc.setOnSelectListener(MallGuideFragment.this);
										
										if (pop == null) {
											int width = getActivity().getWindowManager()
													.getDefaultDisplay().getWidth();
											int height = getActivity().getWindowManager()
													.getDefaultDisplay().getHeight() - 100;

											pop = new PopupWindow(viewLoc, width, height);
											pop.setAnimationStyle(R.style.PopupWindowAnimation);
											pop.setFocusable(false);
											pop.setOutsideTouchable(true);
										}
										if (pop != null && !pop.isShowing()) {
											pop.showAsDropDown(location_layout);
										}else {
											String mallId = SpfsUtil.getMallId();
											if (!StringUtils.isBlank(mallId)) {
												pop.dismiss();
											}
										}
									}
								}
							}else {
								ToastUtil.show(getResources().getString(R.string.net_work_error));
							}
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (!isAdded()) {
							return;
						}
						loading_view.setVisibility(View.GONE);
						error.printStackTrace();
						ToastUtil.show(getResources().getString(
								R.string.net_work_error));
					}
				});
		return request;
	}
	
	/**
	 * Returns true only when it dismissed the popup; with no saved mall it returns false and
	 * leaves the popup open.
	 */
	public boolean closePop() {
		boolean res = false;
		
		String mallId = SpfsUtil.getMallId();
		if (StringUtils.isBlank(mallId)) {
			res = false;
		}else{
			if (pop != null && pop.isShowing()) {
				pop.dismiss();
				
				res = true;
			}
		}
		
		return res;
	}

	/**
	 * Sends the chosen city and mall to the server. A mall id that isNumeric rejects leaves mallId
	 * unset on the request bean.
	 */
	private void setDefaultMall(String area,String mall) {
		// 保存数据到服务器
		BeanReqDefalutCityMall req = new BeanReqDefalutCityMall();
		
		req.setDeviceId(HuibaoApplication.getInstance().getDeviceId_2());
		req.setMac(HuibaoApplication.getInstance().getMac());
		
		req.setOs("android");
		req.setArea(area);
		if (StringUtils.isNumeric(mall)) {
			int mallId = Integer.parseInt(mall);
			req.setMallId(mallId);
		}
		JsonObjectRequest updateReq = doDefalutCityMallReq(req);
		HuibaoApplication.getVolleyReqQueue().add(updateReq);
		
	}
	
	private JsonObjectRequest doDefalutCityMallReq(final BeanReqDefalutCityMall dCityMall) {
		JsonObjectRequest request = null;

		if (dCityMall == null) {
			return request;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("deviceId", dCityMall.getDeviceId());
		map.put("mac", dCityMall.getMac());
		map.put("os", dCityMall.getOs());
		map.put("area", dCityMall.getArea());
		// The int mall id is sent as its decimal text; userId is read from SpfsUtil at send time.
		map.put("mallId", dCityMall.getMallId() + "");
		map.put("userId", SpfsUtil.getUserId());
		
		JSONObject params = new JSONObject(map);

		request = new JsonObjectRequest(Method.POST,
				"https://api.mallguide.example:8080/mallapi/selectedDefaultMall?", params,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						if (!isAdded()) {
							return;
						}
						if (response == null) {
							ToastUtil
									.show(getResources()
											.getString(R.string.net_work_error));
						} else {
							// Success needs no handling here; only a failure shows a toast.
							String result = response.optString("result");
							if (StringUtils.isNotBlank(result)
									&& "1".equalsIgnoreCase(result)) {
								
							}else {
								ToastUtil.show(getResources().getString(R.string.net_work_error));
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
						ToastUtil.show(getResources().getString(
								R.string.net_work_error));
					}
				});
		return request;
	}
	
	/**
	 * Called by LocationView when the user picks a mall. The city and mall are saved before
	 * loadingMallData runs, because that method reads the mall id from SpfsUtil.
	 */
	@Override
	public void getValue(String cityid, String cityname, String mallid,
			String mallname) {
		SLog.Console(cityid+" "+cityname+"/"+mallid+" "+mallname);
		
		SpfsUtil.setCityId(cityid);
		SpfsUtil.setCityName(cityname);
		
		SpfsUtil.setMallId(mallid);
		SpfsUtil.setMallName(mallname);
		
		// The city id is sent as the area value.
		setDefaultMall(cityid, mallid);
		
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		}
		tview_location.setText(mallname);
		// The search text is kept, while page, floor and floor tabs are reset for the new mall.
		paramPage = 1;
		paramFloor = "";
		if (mFloors == null) {
			mFloors = new ArrayList<String>();
		} else {
			mFloors.clear();
		}
		loading_view.setVisibility(View.VISIBLE);
		loadingMallData(paramSearch, paramFloor, paramPage);
	}
}
