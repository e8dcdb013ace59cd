/*
 * Shows the home screen: it loads a portal JSON for the stored mall id and fills an auto-rotating
 * ad pager with a sliding indicator, a hot-mall grid, a category grid and a list of recommended
 * events. The location bar opens a popup LocationView listing cities and malls, which come from a
 * POST lookup. Picking one stores city and mall through SpfsUtil, reports the default mall to the
 * server and reloads the page. Ad rotation runs on the shared handler: turnAds moves the pager
 * every 3 seconds, and each page change restarts that timer and posts a message that slides the
 * indicator. Pull-to-refresh and city changes stop rotation before reloading.
 */
package com.selverel.app.aeon.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.selverel.app.aeon.R;
import com.selverel.app.aeon.adapter.DiscountEventListAdatpter;
import com.selverel.app.aeon.app.HuibaoApplication;
import com.selverel.app.aeon.bean.BeanReqCityMall;
import com.selverel.app.aeon.bean.BeanReqDefalutCityMall;
import com.selverel.app.aeon.bean.BeanRespCityMall;
import com.selverel.app.aeon.detail.activity.Act_AboutMe;
import com.selverel.app.aeon.detail.activity.Act_Store_Detail;
import com.selverel.app.aeon.imageloader.ImageLoader;
import com.selverel.app.aeon.model.AdvertiseData;
import com.selverel.app.aeon.model.HomeIndexItemData;
import com.selverel.app.aeon.model.HomeResp;
import com.selverel.app.aeon.net.GsonObj;
import com.selverel.app.aeon.net.GsonRequest;
import com.selverel.app.aeon.ui.activity.Act_jike;
import com.selverel.app.aeon.ui.activity.ActivityTodaySearch;
import com.selverel.app.aeon.util.ActionIntent;
import com.selverel.app.aeon.util.SpfsUtil;
import com.selverel.app.aeon.util.ToastUtil;
import com.selverel.app.aeon.view.LocationView;
import com.selverel.core.log.SLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主页
 */
public class HomeFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, LocationView.OnSelectListener{

	static final String KEY_AREA = "area";
	static final String KEY_DATE = "date";
	static final String KEY_TITLE = "title";
	static final String KEY_URL = "url";

	private Context mContext;
	private ImageLoader mImageLoader;
	private LayoutInflater mInflater;
	private View rootView;
	
	/**
	 * Shared Volley queue from the application, so portal requests go through the same queue as
	 * the city and mall requests.
	 */
	private RequestQueue mRequestQueue = HuibaoApplication.getVolleyReqQueue();
	/**
	 * Ad entries from the last portal response; the pager adapter, the indicator handler and
	 * turnAds all size or index by this list.
	 */
	private ArrayList<AdvertiseData> homeadData = new ArrayList<AdvertiseData>();
	private ArrayList<AdvertiseData> homemalllistData = new ArrayList<AdvertiseData>();
	private ArrayList<AdvertiseData> homerecommendData = new ArrayList<AdvertiseData>();
	/**
	 * Parsed wrappers for the three sections of the portal response; their getData() lists are
	 * copied into the three lists above.
	 */
	private HomeIndexItemData homead;
	private HomeIndexItemData homemalllist;
	private HomeIndexItemData homerecommend;

	private LinearLayout ad_layout;// 广告Layout
	private LinearLayout mAdLayout;// 广告下面的点点
	private LinearLayout mFakeAdLayout;// 广告下面的点点的背景

	private ViewPager ad_viewPager;
	private GridView grid_main;
	private ListView mMallList;
	
	private PullToRefreshScrollView pulltorefreshscroll_view;// 下拉
	private TextView tview_about;
	private TextView tview_location;
	private LinearLayout location_layout;
	private ImageView image_arrow;
	private DiscountEventListAdatpter mDiscountEventListAdatpter;
	/** 广告指示器 */
	private ImageView ivIndicator;
	// 刷新首页广告
	private Handler handler = new Handler()
	{
		// Runs for every page change: it slides the indicator from its last x offset to the slot
		// of the current page, then stores that offset as the next start.
		@Override
		public void handleMessage(Message msg)
		{
			// Each indicator slot is the indicator bar width divided by the ad count, and the
			// target x is page times slot width; with a 600 px bar and 4 ads, page 2 ends at 2 *
			// 150 = 300.
			TranslateAnimation animation = new TranslateAnimation(curLeft, currentAdPage % homeadData.size()
					* (mAdLayout.getWidth() / homeadData.size()), 0, 0);
			animation.setInterpolator(new LinearInterpolator());
			animation.setDuration(100);
			// Keeps the indicator at the end position after the 100 ms animation, because the
			// view's layout position itself never moves.
			animation.setFillAfter(true);
			ivIndicator.startAnimation(animation);
			// Stored so the next animation starts where this one ended, not from zero.
			curLeft = currentAdPage % homeadData.size() * (mAdLayout.getWidth() / homeadData.size());
		}
	};
	/** 当前ad显示的项 */
	protected int currentAdPage = 0;
	/** 是否循环活动幻灯 */
	protected boolean isAdCircleContinue = false;
	/** 广告指示器动画的起始位置 */
	int curLeft;
	/** 广告总数 */
	protected int NUM_ADPAGES;
	/** 定位请求码 */
	private static final int LOCATION_REQUEST = 1;
	/**
	 * City id read from preferences when the view is created.
	 */
	private String cityId;
	/**
	 * Null until a city-mall lookup succeeds with a non-empty list; while it is null or empty,
	 * each tap on the location bar sends the lookup again.
	 */
	private List<BeanRespCityMall> cityMalls = null;
	/**
	 * Created lazily on first use and reused afterwards; only its content view is swapped when a
	 * new LocationView is built.
	 */
	private PopupWindow pop = null;
	private LocationView viewLoc = null;

	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = getActivity();
		mImageLoader = new ImageLoader(mContext);
	}
	/**
	 * Binds the views and listeners; the first load happens only when a city name is already
	 * stored, otherwise the page stays empty until changeCity or getValue triggers a load.
	 */
	public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
		cityId = SpfsUtil.getCityId();
		mInflater = inflater;
		rootView = inflater.inflate(R.layout.act_main, container, false);
		gvHotMall = (GridView) rootView.findViewById(R.id.gv_main_areabtn);
		image_arrow = (ImageView) rootView.findViewById(R.id.image_arrow );
		ad_layout = (LinearLayout) rootView.findViewById(R.id.ad_layout);
		mAdLayout = (LinearLayout) rootView.findViewById(R.id.ad_indicator);
		mFakeAdLayout = (LinearLayout) rootView.findViewById(R.id.ad_fake_indicator);
		ivIndicator = (ImageView) rootView.findViewById(R.id.iv_indicator);
		ad_viewPager = (ViewPager) rootView.findViewById(R.id.ad_viewPager);
		tview_about = (TextView) rootView.findViewById(R.id.btn_maintitle_right);
		tview_location = (TextView) rootView.findViewById(R.id.tview_location);
		location_layout = (LinearLayout) rootView.findViewById(R.id.location_layout);
		mMallList = (ListView)rootView.findViewById(R.id.lv_main_list);
		mMallList.setOnItemClickListener(this);
		// 关于点击监听事件
		tview_about.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Act_AboutMe.startActivity(getActivity(), SpfsUtil.getMallId());
			}
		});
		// 定位点击监听事件
		location_layout.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no city list yet, a tap only sends the lookup; the response handler in
				// doCityMallReq builds and shows the popup.
				if (cityMalls == null || cityMalls.size() == 0) {
					BeanReqCityMall req = new BeanReqCityMall();
					req.setDeviceId(HuibaoApplication.getInstance().getDeviceId_2());
					req.setMac(HuibaoApplication.getInstance().getMac());
					req.setOs("android");
					req.setArea(SpfsUtil.getCityName());
					JsonObjectRequest updateReq = doCityMallReq(req);
					HuibaoApplication.getVolleyReqQueue().add(updateReq);
				}else{
					if(viewLoc == null){
						viewLoc = new LocationView(getActivity(), cityMalls);
						viewLoc.setOnSelectListener(HomeFragment.this);
					}
					if(pop == null){
						// Popup spans the full display width and the display height minus 100 px;
						// on a 1080x1920 screen it is 1080x1820.
						int w = getActivity().getWindowManager().getDefaultDisplay().getWidth();
						int h=  getActivity().getWindowManager().getDefaultDisplay().getHeight();
						h= h - 100;
						pop = new PopupWindow(viewLoc, w, h);
						pop.setAnimationStyle(R.style.PopupWindowAnimation);
						// Not focusable but closes on outside touch, so touches outside dismiss it
						// without it taking key focus.
						pop.setFocusable(false);
						pop.setOutsideTouchable(true);
					}
					// A tap toggles the popup: it opens with an up arrow when hidden, and closes
					// with a down arrow when shown, but only once a mall id is stored, so the list
					// stays open until a mall is chosen.
					if(pop != null && !pop.isShowing()){
						Drawable upDrawable = getActivity().getResources().getDrawable(R.drawable.icon_up_small);
						tview_location.setCompoundDrawablesWithIntrinsicBounds(null, null, upDrawable, null);
						image_arrow.setVisibility(View.VISIBLE );
						pop.setContentView(viewLoc);
						pop.showAsDropDown(location_layout);
					}else{
						String mallId = SpfsUtil.getMallId();
						if (StringUtils.isBlank(mallId)) {
						}else{
							Drawable downDrawable = getActivity().getResources().getDrawable(R.drawable.icon_down_small);
							tview_location.setCompoundDrawablesWithIntrinsicBounds(null, null, downDrawable, null);
							image_arrow.setVisibility(View.INVISIBLE );
							pop.dismiss();
						}
					}
				}
			}
		});
		// 下拉监听事件
		pulltorefreshscroll_view = (PullToRefreshScrollView) rootView.findViewById(R.id.pulltorefreshscroll_view);
		pulltorefreshscroll_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Rotation is stopped before reloading because setUpAds starts it again when the
				// new ads arrive.
				stopcircleAd();
				loadingData();
			}
		});
		
		// Only a stored city name triggers the first load; the label shows that name.
		String cityName = SpfsUtil.getCityName();
		if (StringUtils.isNotBlank(cityName)) {
			tview_location.setText(cityName);
			loadingData();
		}
		return rootView;
	}
	
	public void getLocation(){
		
	}
	
	// 读取网络数据
	private void loadingData() {
		// The mall id is read at call time, so getValue must store the new mall before calling
		// this.
		String mallid = SpfsUtil.getMallId();
		JsonObjectRequest request = new JsonObjectRequest("https://api.mallportal.example:8080/mallapi//mall/portal.json?mallid=" + mallid, null,
				new Response.Listener<JSONObject>() {

// 获取响应内容
						@Override
					 public void onResponse(JSONObject response) {
							// Ends the pull-to-refresh indicator before checking the body, so it
							// stops for a null response or a false status too.
							pulltorefreshscroll_view.onRefreshComplete();
							if (null != response) {
							boolean status = response.optBoolean("status");
							if(status){	
							// The data array is read by position: index 0 holds "homead", index 1
							// "activity" and index 2 "homerecommend", each an object with its own
							// "data" array.
							JSONArray array = response.optJSONArray("data");
							// 获取home ad 接口数据
							JSONObject jHomead = array.optJSONObject(0).optJSONObject("homead");
							// Each section object is converted to HomeIndexItemData by GsonObj,
							// and its getData() list replaces the matching field below.
							homead = GsonObj.fromJson(jHomead.toString(), HomeIndexItemData.class);
							// 获取activity 接口数据
							JSONObject jHomemalllist = array.optJSONObject(1).optJSONObject("activity");
							JSONArray jHomemallistData = jHomemalllist.optJSONArray("data");
							jHomemallistData.toString();
							homemalllist = GsonObj.fromJson(jHomemalllist.toString(), HomeIndexItemData.class);
							
							// 获取home recommend 接口数据
							JSONObject jHomerecommend = array.optJSONObject(2).optJSONObject("homerecommend");
							JSONArray jHomerecommendData = jHomerecommend.optJSONArray("data");
							jHomerecommendData.toString();
							homerecommend = GsonObj.fromJson(jHomerecommend.toString(), HomeIndexItemData.class);
							
							homeadData = homead.getData();
							homemalllistData = homemalllist.getData();
							homerecommendData = homerecommend.getData();
							// 广告
							setUpAds(ad_viewPager);
							// 热门商场
							setUpMall();
							// A new adapter is created each time, and onItemClick reads items back
							// from this adapter by position.
							mDiscountEventListAdatpter = new DiscountEventListAdatpter(mContext, homerecommendData);
							mMallList.setAdapter(mDiscountEventListAdatpter);
							} else {
								ToastUtil.show("数据获取失败，请稍后重试");
							}
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						// On network failure the refresh indicator is also ended, and the previous
						// content stays in place.
						pulltorefreshscroll_view.onRefreshComplete();
						ToastUtil.show("网络请求失败，请稍后重试");
					}
				});
		new GsonRequest<HomeResp>(
				Request.Method.GET, "https://api.mallportal.example:8080/mallapi//mall/portal.json?mallid=" + cityId, null, new Response.Listener<HomeResp>() {

					@Override
					public void onResponse(HomeResp arg0) {
						if (!arg0.isStatus()) {
							ToastUtil.show("数据获取失败，请稍后重试");
							pulltorefreshscroll_view.onRefreshComplete();
							return;
						}
					}
				}, null, HomeResp.class);
		// Only the JSON request built above is added to the queue.
		mRequestQueue.add(request);
		mRequestQueue.start();
		// The category grid is static, so it is set up at once without waiting for the network
		// reply.
		setUpGridView();
	}

	/**
	 * Mall names and ids are paired by index; setUpMall reads the first five pairs.
	 */
	String[] mallNames = { "北京国际商城", "天津泰达店", "天津中北店", "天津梅江店", "苏州吴中店" };
	String[] mallID = { "107", "121", "122", "123", "124" };
	private GridView gvHotMall;
	/**
	 * Fills the hot-mall grid with five fixed entries built from mallNames and mallID, replacing
	 * the list taken from the response.
	 */
	private void setUpMall() {
		homemalllistData = new ArrayList<AdvertiseData>();
		AdvertiseData adInfo = null;
		for (int i = 0; i < 5; i++) {
			adInfo = new AdvertiseData();
			adInfo.setInfoid(mallID[i]);
			adInfo.setTitle(mallNames[i]);
			homemalllistData.add(adInfo);
		}
		BaseAdapter adapter = new BaseAdapter() {

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View view;
				if (convertView == null) {
					// A new cell is inflated only when there is none to recycle; a reused cell
					// just gets its title and pressed background set again.
					view = mInflater.inflate(R.layout.hot_mall_textview, null);
				} else {
					view = convertView;
				}
				final TextView tvHotMallItem = (TextView) view.findViewById(R.id.tv_mall_item);
				tvHotMallItem.setText(getItem(position).getTitle());
				tvHotMallItem.setBackgroundResource(R.drawable.item_pressed);
				return view;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public AdvertiseData getItem(int position) {
				return homemalllistData.get(position);
			}

			@Override
			public int getCount() {
				return homemalllistData.size();
			}
		};
		gvHotMall.setAdapter(adapter);
		gvHotMall.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				
				// The first entry opens the store detail screen with its id as the "mallid" extra;
				// every other entry opens Act_AboutMe with its id.
				if (position == 0) {
					Intent intent = new Intent(mContext, Act_Store_Detail.class);
					intent.putExtra("mallid", ((AdvertiseData) adapter.getItem(position)).getInfoid());
					mContext.startActivity(intent);
				} else {
					Act_AboutMe.startActivity(mContext, ((AdvertiseData) adapter.getItem(position)).getInfoid());
				}
			}
			
		});
	}

	/**
	 * With no ads, both the ad area and its indicator are hidden and rotation is not started.
	 */
	private void setUpAds(ViewPager ad_viewPager) {
		if(homeadData == null||homeadData.size()==0)
		{
			ad_layout.setVisibility(View.GONE);
			mAdLayout.setVisibility(View.GONE);
			return;
		}else{
			ad_layout.setVisibility(View.VISIBLE);
			mAdLayout.setVisibility(View.VISIBLE);
		}
		// 设置广告指示器的移动小点
		int ivWidth = mAdLayout.getWidth() / homeadData.size();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ivWidth, mFakeAdLayout.getHeight());
		ivIndicator.setLayoutParams(lp);
		PagerAdapter adapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// Pages are the RelativeLayout roots that instantiateItem returns, so the view and
				// its key object are the same instance.
				return arg0 == (RelativeLayout) arg1;
			}

			@Override
			public int getCount() {
				return homeadData.size();
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				LayoutInflater imgLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View imageLayout = imgLayoutInflater.inflate(R.layout.home_ad_image_item, container, false);
				ImageView mImageView = (ImageView) imageLayout.findViewById(R.id.adImageView1);
				mImageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The ad is looked up by the page position when it is clicked, and a blank
						// action makes the tap do nothing.
						AdvertiseData adInfo = homeadData.get(position);
						String action = adInfo.getAction();
						if (!TextUtils.isEmpty(action)) {
							String infoId = adInfo.getInfoid();
							Intent intent = ActionIntent.getIntent(getActivity(), action, infoId);
							startActivity(intent);
						}
					}
				});
				// The image is loaded by URL from the ad's icon field into the page's ImageView.
				mImageLoader.DisplayImage(homeadData.get(position).getIcon(), mImageView);// 圖片下載
				((ViewPager) container).addView(imageLayout);
				return imageLayout;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				((ViewPager) container).removeView((RelativeLayout) object);
			}
		};
		ad_viewPager.setAdapter(adapter);
		// Starts from the rotation counter's value, which carries on across reloads.
		ad_viewPager.setCurrentItem(currentAds);
		ad_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Selecting a page, by swipe or by turnAds, resets the 3-second timer, records the
				// page for the handler and moves the indicator.
				stopcircleAd();
				currentAdPage = position;
				handler.sendEmptyMessage(1);
				startcircleAd();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		startcircleAd();
	}

	/**
	 * Called on every load; it looks up the category grid again and gives it a new adapter and
	 * click listener.
	 */
	private void setUpGridView() {
		grid_main = (GridView) rootView.findViewById(R.id.gv_main_button);
		grid_main.setAdapter(new ImageAdapter(getActivity()));
		grid_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				Intent intent = new Intent();	
				intent.setClass(mContext, ActivityTodaySearch.class);
				int cateId = 0;
				// The category name sent to the search screen is read from the tapped cell's
				// label, not from the adapter's array.
				String cateName = ((TextView)view.findViewById(R.id.icon_text)).getText().toString();
				intent.putExtra("cateName", cateName);
				// Grid positions map to server category ids: 0→8, 1→18, 2→9, 3→14, 4→10, 5→13,
				// 6→17; position 7 opens a separate screen and returns before any extras are used.
				switch (position) {
				case 0:
					cateId = 8;
					break;
				case 1:
					cateId = 18;
					break;
				case 2:
					cateId = 9;
					break;
				case 3:
					cateId = 14;
					break;
				case 4:
					cateId = 10;
					break;
				case 5:
					cateId = 13;
					break;
				case 6:
					cateId = 17;
					break;
				case 7:// 集客
					if (position == 7) {
						startActivity(new Intent(getActivity(), Act_jike.class));
					}
					return;
				}
				intent.putExtra("cateId", cateId);
				mContext.startActivity(intent);
			}
		});
		// A transparent selector keeps the grid's default highlight off the cells.
		grid_main.setSelector(new ColorDrawable(0));
	}

	/**
	 * Supplies the eight category cells; labels and icons are paired by index, and the label order
	 * matches the category-id switch in setUpGridView.
	 */
	public class ImageAdapter extends BaseAdapter {
		public static final int ACTIVITY_CREATE = 10;
		Context mContext;
		private String[] mIconNames = { "餐饮美食", "服饰鞋帽", "文娱电影", "丽人美妆", 
				"家居用品", "珠宝手表", "亲子母婴", "集客活动" };
		
		private Integer[] mImageIds = { R.drawable.home_icon_1, R.drawable.home_icon_2, R.drawable.home_icon_3,
				R.drawable.home_icon_8, R.drawable.home_icon_5, 
				R.drawable.home_icon_6, R.drawable.home_icon_7, R.drawable.home_icon_4};

		public ImageAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			// The count comes from the icon array, so both arrays must keep the same length.
			return mImageIds.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = convertView;
			if (convertView == null)
			{
				// 根据自定义的Item布局加载布局
				v = getActivity().getLayoutInflater().inflate(R.layout.home_grid_item, null);
				TextView tv = (TextView) v.findViewById(R.id.icon_text);
				tv.setText(mIconNames[position]);
				ImageView iv = (ImageView) v.findViewById(R.id.icon_image);
				iv.setImageResource(mImageIds[position]);
			}
			return v;
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		stopcircleAd();
		super.onDestroyView();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Schedules the first turn three seconds later; stopcircleAd must run first to keep an earlier
	 * turn from still being queued.
	 */
	public void startcircleAd() {
		handler.postDelayed(turnAds, 3000);
	}

	/**
	 * Counts up without bound and is reduced modulo the ad count when used; with 3 ads, counts 1,
	 * 2, 3 select pages 1, 2, 0.
	 */
	int currentAds = 0;
	Runnable turnAds = new Runnable() {

		@Override
		public void run() {
			// Moving the pager fires onPageSelected, which restarts the timer and slides the
			// indicator.
			currentAds++;
			ad_viewPager.setCurrentItem(currentAds % homeadData.size(), true);
			handler.postDelayed(this, 3000);
		}
	};

	public void stopcircleAd() {
		handler.removeCallbacks(turnAds);
	}
	
	@Override
	public void onClick(View v) {
		v.getId();
	}
	View.OnClickListener mMallOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, Act_Store_Detail.class);
			intent.putExtra("mallType", ((TextView)v).getText());
			mContext.startActivity(intent);
		}
	};
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
		Intent i = ActionIntent.getIntent(getActivity(), "coupon",
				mDiscountEventListAdatpter.getItem(position).getInfoid());// 跳转到优惠券页面
		startActivity(i);
	}
	
	/**
	 * 获取城市列表请求方法
	 * 
	 * @param cityMall 请求参数
	 * @return 请求，参数为空时返回null
	 */
	private JsonObjectRequest doCityMallReq(BeanReqCityMall cityMall)
	{
		JsonObjectRequest request = null;
		if (null == cityMall)
		{
			return request;
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("deviceId", cityMall.getDeviceId());
		map.put("mac", cityMall.getMac());
		map.put("os", cityMall.getOs());
		map.put("area", cityMall.getArea());
		JSONObject params = new JSONObject(map);

		String url = "https://api.mallportal.example:8080/mallapi/searchMallByCity?";
		request = new JsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (null == response) {
					ToastUtil.show(R.string.net_work_error);
					return;
				}
				String result = response.optString("result");
				// Success needs a "result" equal to "1" (case ignored) and a non-blank "msg" that
				// parses with fastjson into a non-empty city-mall list; any other reply shows the
				// network error toast and leaves cityMalls unchanged.
				if(!StringUtils.isNotBlank(result) || !"1".equalsIgnoreCase(result)){
					ToastUtil.show(R.string.net_work_error);
					return;
				}
				String msg = response.optString("msg");
				if(StringUtils.isBlank(msg)){
					ToastUtil.show(R.string.net_work_error);
					return ;
				}
				List<BeanRespCityMall> tempCityMalls = JSON.parseArray(msg, BeanRespCityMall.class);
				if (tempCityMalls == null || tempCityMalls.size() == 0) {
					ToastUtil.show(R.string.net_work_error);
					return;
				}
				cityMalls = tempCityMalls;
				
				//定位请求完毕之后，弹出窗口
				viewLoc = new LocationView(getActivity(), cityMalls);
				viewLoc.setOnSelectListener(HomeFragment.this);
				
				if (pop == null) {
					int w = getActivity().getWindowManager().getDefaultDisplay().getWidth();
					int h = getActivity().getWindowManager().getDefaultDisplay().getHeight();
					h = h - 100;
					pop = new PopupWindow(viewLoc, w, h);
					pop.setAnimationStyle(R.style.PopupWindowAnimation);
					pop.setFocusable(false);
					pop.setOutsideTouchable(true);
				}
				// Same toggle as the location tap, except that a shown popup with no stored mall
				// is reopened with the new list.
				if (pop != null && !pop.isShowing()) {
					Drawable upDrawable = getActivity().getResources().getDrawable(R.drawable.icon_up_small);
					tview_location.setCompoundDrawablesWithIntrinsicBounds(null, null, upDrawable, null);
					image_arrow.setVisibility(View.VISIBLE );
					pop.setContentView(viewLoc);
					pop.showAsDropDown(location_layout);
				}else{
					String mallId = SpfsUtil.getMallId();
					if (StringUtils.isBlank(mallId)) {
						// A showing popup takes no new content view: it is opened again with it.
						pop.dismiss();
						pop.setContentView(viewLoc);
						pop.showAsDropDown(location_layout);
					}else{
						// With a mall already stored, a lookup that arrives while the popup is
						// open closes it and resets the arrow.
						Drawable downDrawable = getActivity().getResources().getDrawable(R.drawable.icon_down_small);
						tview_location.setCompoundDrawablesWithIntrinsicBounds(null, null, downDrawable, null);
						image_arrow.setVisibility(View.INVISIBLE );
						pop.dismiss();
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
		return request;
	}
	/**
	 * 选择了切换的城市
	 */
	public void getValue(String cityId, String cityName, String mallId, String mallName) {
		SLog.Console(cityId + " " + cityName+"/"+mallId+" "+mallName);
		SpfsUtil.setCityId(cityId);
		SpfsUtil.setCityName(cityName);
		SpfsUtil.setMallId(mallId);
		SpfsUtil.setMallName(mallName);
		// Reports the chosen mall to the server; this happens alongside the portal reload and the
		// page does not wait for it.
		setDefaultMall(cityId, mallId);
		if (pop != null && pop.isShowing() ) {
			image_arrow.setVisibility(View.INVISIBLE );
			pop.dismiss();
		}
		// The label and arrow are reset even when the popup was not showing.
		tview_location.setText(cityName);
		Drawable downDrawable = getActivity().getResources().getDrawable(R.drawable.icon_down_small);
		tview_location.setCompoundDrawablesWithIntrinsicBounds(null, null, downDrawable, null);
		stopcircleAd();
		loadingData();
	}
	
	/**
	 * With no stored city, the given city is looked up right away. For a different city (case
	 * ignored), the user is asked in a dialog first. A blank name or the same city does nothing.
	 */
	public void changeCity(final String cityName) {
		String curCityName = SpfsUtil.getCityName();
		if (StringUtils.isBlank(curCityName)){
			BeanReqCityMall req = new BeanReqCityMall();
			req.setDeviceId(HuibaoApplication.getInstance().getDeviceId_2());
			req.setMac(HuibaoApplication.getInstance().getMac());
			req.setOs("android");
			req.setArea(cityName);
			JsonObjectRequest updateReq = doCityMallReq(req);
			HuibaoApplication.getVolleyReqQueue().add(updateReq);
			
		}else if (StringUtils.isNotBlank(cityName) && (!(curCityName.equalsIgnoreCase(cityName)))) {
			final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
			// The dialog is shown first, and then its window content is replaced with the custom
			// layout, so the views are looked up in that window.
			alertDialog.show();
			Window window = alertDialog.getWindow();
			// 设置窗口里的内容
			window.setContentView(R.layout.layout_location_dialog);
			TextView tview_message = (TextView) window.findViewById(R.id.tview_message);
			tview_message.setText("系统定位到您在"+cityName+"，是否切换到当前城市么？");
			TextView tview_ok = (TextView) window.findViewById(R.id.tview_ok);
			TextView tview_cancel = (TextView) window.findViewById(R.id.tview_cancel);
			tview_ok.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
					BeanReqCityMall req = new BeanReqCityMall();
					req.setDeviceId(HuibaoApplication.getInstance().getDeviceId_2());
					req.setMac(HuibaoApplication.getInstance().getMac());
					req.setOs("android");
					req.setArea(cityName);
					// The lookup runs only after confirmation, and its response opens the popup
					// for choosing a mall.
					JsonObjectRequest updateReq = doCityMallReq(req);
					HuibaoApplication.getVolleyReqQueue().add(updateReq);
				}
			});
			tview_cancel.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
		}
	}
	
	/**
	 * The mall id goes into the request only when the string is numeric, e.g. "107" becomes 107;
	 * otherwise the bean keeps its own default.
	 */
	private void setDefaultMall(String area,String mall) {
		BeanReqDefalutCityMall req = new BeanReqDefalutCityMall();
		req.setDeviceId(HuibaoApplication.getInstance().getDeviceId_2());
		req.setMac(HuibaoApplication.getInstance().getMac());
		req.setOs("android");
		req.setArea(area);
		if (StringUtils.isNumeric(mall)) {
			int mallId = Integer.parseInt(mall) ;
			req.setMallId(mallId);
		}
		JsonObjectRequest updateReq = doDefalutCityMallReq(req);
		HuibaoApplication.getVolleyReqQueue().add(updateReq);
	}
	
	private JsonObjectRequest doDefalutCityMallReq(BeanReqDefalutCityMall dCityMall)
	{
		JsonObjectRequest request = null;
		if (null == dCityMall)
		{
			return request;
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("deviceId", dCityMall.getDeviceId());
		map.put("mac", dCityMall.getMac());
		map.put("os", dCityMall.getOs());
		map.put("area", dCityMall.getArea());
		// The numeric mall id is turned back into a string for the JSON map, with the stored user
		// id sent alongside.
		map.put("mallId", dCityMall.getMallId() +"");
		map.put("userId", SpfsUtil.getUserId());
		JSONObject params = new JSONObject(map);

		String url = "https://api.mallportal.example:8080/mallapi/selectedDefaultMall?";
		request = new JsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (null == response) {
					ToastUtil.show(R.string.net_work_error);
					return;
				}
				String result = response.optString("result");
				// A successful reply needs no further handling; only failures show the network
				// error toast.
				if(!StringUtils.isNotBlank(result) || !"1".equalsIgnoreCase(result)){
					ToastUtil.show(R.string.net_work_error);
					return;
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				ToastUtil.show(R.string.net_work_error);
			}
		});
		return request;
	}

	/**
	 * Returns true only when it closed a showing popup. It returns false, and leaves the popup
	 * open, when no mall is stored or the popup is not showing.
	 */
	public boolean closePop() {
		boolean res = false;
		String mallId = SpfsUtil.getMallId();
		if (StringUtils.isBlank(mallId)) {
			res = false;
		}else if (pop != null && pop.isShowing()) {
			Drawable downDrawable = getActivity().getResources().getDrawable(R.drawable.icon_down_small);
			tview_location.setCompoundDrawablesWithIntrinsicBounds(null, null, downDrawable, null);
			image_arrow.setVisibility(View.INVISIBLE);
			pop.dismiss();
			res = true;
		}
		return res;
	}
}
