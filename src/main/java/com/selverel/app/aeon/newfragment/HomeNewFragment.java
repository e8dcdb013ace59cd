/*
 * Builds a mall home screen with three parts: a rotating ad pager with page dots, a fixed
 * eight-icon category grid, and a recommendation list, all loaded for the mall id stored in
 * SpfsUtil. loadingData sends two Volley GET requests. Their listeners end the pull-to-refresh and
 * fill the pager or the list when the response field "result" is "1" and "msg" holds a JSON array.
 * City and mall choice runs through a PopupWindow holding a LocationView. The mall list is fetched
 * when first needed, and the getValue callback stores the pick, posts it as the default mall and
 * reloads. The ad timer and the dot-drawing Handler share currentAds and mHomeAds, and the timer
 * is stopped before each reload triggered from getValue or a pull, and when the view is destroyed.
 */
package com.selverel.app.aeon.newfragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.selverel.app.aeon.activity.MainActivity;
import com.selverel.app.aeon.adapter.RecommeAdatpter;
import com.selverel.app.aeon.app.HuibaoApplication;
import com.selverel.app.aeon.bean.BeanReqCityMall;
import com.selverel.app.aeon.bean.BeanReqDefalutCityMall;
import com.selverel.app.aeon.bean.BeanRespCityMall;
import com.selverel.app.aeon.bean.BeanRespHomeAd;
import com.selverel.app.aeon.bean.BeanRespHomeRecomme;
import com.selverel.app.aeon.detail.activity.Act_AboutMe;
import com.selverel.app.aeon.imageloader.ImageLoader;
import com.selverel.app.aeon.ui.activity.ActivityTodaySearch;
import com.selverel.app.aeon.util.ActionIntent;
import com.selverel.app.aeon.util.SpfsUtil;
import com.selverel.app.aeon.util.ToastUtil;
import com.selverel.app.aeon.view.LocationView;
import com.selverel.core.base.BaseFragment;
import com.selverel.core.log.SLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * Registers itself as the LocationView.OnSelectListener, so a pick in the city popup comes back to
 * getValue on this fragment.
 */
public class HomeNewFragment extends BaseFragment implements AdapterView.OnItemClickListener,LocationView.OnSelectListener{
 
	private View mView ;
	private Context mContext ;
	private LayoutInflater mInflater;
	private RequestQueue mRequestQueue = HuibaoApplication.getVolleyReqQueue();
	private ImageLoader mImageLoader;
	
	/**
	 * Set by showHomeAd only for a non-empty list, so it stays null until the first ads arrive;
	 * turnAds and showPages read it to wrap the pager index and count the dots.
	 */
	private List<BeanRespHomeAd> mHomeAds = null ;
	private List<BeanRespHomeRecomme> mHomeRecomme = null;
	/**
	 * Filled by the searchMallByCity response; once it is non-empty, the location click opens the
	 * popup from it instead of fetching again.
	 */
	private List<BeanRespCityMall> cityMalls = null;
	
	private GridView gv_main_button,grid_main;
	
	/**
	 * Created lazily by the location click or the mall-list response and then reused; its content
	 * view is swapped whenever a new LocationView is built.
	 */
	private PopupWindow pop = null;
	private LocationView viewLoc = null;
	private ImageView image_arrow;

	private RelativeLayout rlayout_ad;
	private ViewPager ad_viewPager;
	private LinearLayout ll_pages;
	/**
	 * Moves forward on each timer tick, and the pager shows it modulo the ad count; onPageSelected
	 * then writes back the real position. Example: 3 ads, value 2, tick makes 3, the pager goes to
	 * item 0 and the listener stores 0.
	 */
	private int currentAds = 0;
	private RecommeAdatpter recommeAdatpter ;
	private TextView tview_about,tview_location;
	private String cityId;
	
	private ListView lv_main_list;
	private PullToRefreshScrollView pulltorefreshscroll_view;
	private RelativeLayout loading_view = null;
	
	/**
	 * 城市选择
	 */
	private LinearLayout location_layout;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity is kept here and later cast to MainActivity for tab switching, so this
		// fragment must live inside a MainActivity.
		mContext = getActivity();
		mImageLoader = new ImageLoader(mContext);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}
	
	/**
	 * Reloads only when a city name is stored. The null checks let it run before onCreateView has
	 * found the views, in which case nothing is loaded.
	 */
	public void refresh(){
		String cityName = SpfsUtil.getCityName();
		if(StringUtils.isNotBlank(cityName)){
			if(loading_view != null){
				loading_view.setVisibility(View.VISIBLE);
			}
			if(tview_location != null){
				tview_location.setText(cityName);
				loadingData();
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		cityId = SpfsUtil.getCityId();
		mInflater = inflater;
		mView = inflater.inflate(R.layout.act_main_new, container, false);
		// Views must be looked up first, because setViewsValue and setListeners use the fields
		// without null checks.
		getViews();
		setViewsValue();
		setListeners();
		showGridFuntions();
		return mView;
	}

	@Override
	public void onDestroyView() {
		// Removes pending ad ticks so turnAds does not move a pager whose view is being torn down.
		stopcircleAd();
		super.onDestroyView();
	}

	@Override
	protected void initData() {}

	@Override
	protected void getViews() {
		loading_view = (RelativeLayout) mView.findViewById(R.id.loading_view);
		gv_main_button = (GridView) mView.findViewById(R.id.gv_main_button);
		image_arrow = (ImageView) mView.findViewById(R.id.image_arrow);
		
		rlayout_ad = (RelativeLayout) mView.findViewById(R.id.ad_rlayout);
		ll_pages = (LinearLayout)mView.findViewById(R.id.ll_pages);
		ad_viewPager = (ViewPager) mView.findViewById(R.id.ad_viewPager);
		tview_about = (TextView) mView.findViewById(R.id.btn_maintitle_right);
		tview_location = (TextView) mView.findViewById(R.id.tview_location);
		
		location_layout = (LinearLayout) mView.findViewById(R.id.location_layout);
		
		lv_main_list = (ListView) mView.findViewById(R.id.lv_main_list);
		pulltorefreshscroll_view = (PullToRefreshScrollView) mView.findViewById(R.id.pulltorefreshscroll_view);
	}

	@Override
	protected void setViewsValue() {
		String cityName = SpfsUtil.getCityName();
		// Without a stored city the screen is left empty; content first loads through refresh,
		// getValue or a pull.
		if(StringUtils.isNotBlank(cityName)){
			tview_location.setText(cityName);
			loading_view.setVisibility(View.VISIBLE);
			loadingData();
		}
	}

	@Override
	protected void setListeners() {
		tview_about.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Act_AboutMe.startActivity(getActivity(),SpfsUtil.getMallId());
			}
		});

		location_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no mall list yet, a click only sends searchMallByCity for the stored city;
				// the response builds the LocationView and opens the popup.
				if(cityMalls == null || cityMalls.size()==0){
					BeanReqCityMall cityMall = new BeanReqCityMall();
					cityMall.setDeviceId(HuibaoApplication.getInstance().getDeviceId_2());
					cityMall.setMac(HuibaoApplication.getInstance().getMac());
					cityMall.setOs("android");
					cityMall.setArea(SpfsUtil.getCityName());
					JsonObjectRequest updateReq = doCityMallReq(cityMall);
					HuibaoApplication.getVolleyReqQueue().add(updateReq);
				}else{
					if(viewLoc == null){
						viewLoc = new LocationView(getActivity(),cityMalls);
						viewLoc.setOnSelectListener(HomeNewFragment.this);
					}
					if (pop == null) {
						// The popup spans the full display width and the display height less 100
						// px, e.g. a 1920 px tall screen gives 1820.
						int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
						int height = getActivity().getWindowManager().getDefaultDisplay().getHeight();
						height = height - 100;
						pop = new PopupWindow(viewLoc, width, height);
						pop.setAnimationStyle(R.style.PopupWindowAnimation);
						pop.setFocusable(false);
						pop.setOutsideTouchable(true);
					}
					// Acts as a toggle. A hidden popup opens under the location bar with an up
					// arrow. A showing one closes only when a mall id is already stored, so the
					// user cannot leave it before a mall is picked.
					if (pop != null && !pop.isShowing()) {
						Drawable upDrawable = getActivity().getResources().getDrawable(R.drawable.icon_up_small);
						tview_location.setCompoundDrawablesWithIntrinsicBounds(null, null, upDrawable, null);
						image_arrow.setVisibility(View.VISIBLE);
						pop.setContentView(viewLoc);
						pop.showAsDropDown(location_layout);
					} else {
						String mallId = SpfsUtil.getMallId();
						if(!StringUtils.isBlank(mallId)){
							Drawable downDrawable = getActivity().getResources().getDrawable(R.drawable.icon_down_small);
							tview_location.setCompoundDrawablesWithIntrinsicBounds(null, null, downDrawable, null);
							image_arrow.setVisibility(View.INVISIBLE);
							pop.dismiss();
						}
					}
					
				}
			}
			
		});
		pulltorefreshscroll_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// The timer is stopped first because showHomeAd starts it again once new ads
				// arrive.
				stopcircleAd();
				loadingData();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		BeanRespHomeRecomme recomme = mHomeRecomme.get(arg2);
	}

	/**
	 * 切换城市回调函数
	 */
	@Override
	public void getValue(String cityid,String cityname,String mallid,String mallname) {
		SLog.Console(cityid + " " + cityname + "/" + mallid + " " + mallname);
		// The choice is saved before loadingData runs, because loadingData reads the mall id back
		// from SpfsUtil.
		SpfsUtil.setCityId(cityid);
		SpfsUtil.setCityName(cityname);
		SpfsUtil.setMallId(mallid);
		SpfsUtil.setMallName(mallname);
		
		// Fire-and-forget: the default-mall post runs alongside the reload and does not hold it
		// up.
		setDefaultMall(cityid,mallid);
		
		if (pop != null && pop.isShowing()) {
			image_arrow.setVisibility(View.INVISIBLE);
			pop.dismiss();
		}
		
		tview_location.setText(cityname);
		Drawable downDrawable = getActivity().getResources().getDrawable(R.drawable.icon_down_small);
		tview_location.setCompoundDrawablesWithIntrinsicBounds(null, null, downDrawable, null);
		
		// removeCallbacks drops every queued tick, so the startcircleAd inside showHomeAd begins a
		// fresh 3 s wait and does not add to an old one.
		stopcircleAd();
		loadingData();
	}

	/**
	 * 广告定时器
	 */
	Runnable turnAds = new Runnable() {
		// Each run advances the pager with a smooth scroll and reposts itself after 3000 ms. The
		// modulo wraps the index, e.g. with 4 ads a value of 4 shows item 0.
		public void run() {
			currentAds++;
			ad_viewPager.setCurrentItem(currentAds%mHomeAds.size(), true);
			handler.postDelayed(this, 3000);
		}
	};
	
	public void startcircleAd() {
		// The first tick comes 3000 ms after the call, not at once.
		handler.postDelayed(turnAds, 3000);
	}

	public void stopcircleAd() {
		// Removes all queued posts of turnAds from this handler, however many there are.
		handler.removeCallbacks(turnAds);
	}
	
	private Handler handler = new Handler() {
		// The message content is ignored; any message only redraws the page dots.
		public void handleMessage(Message msg) {
			showPages();
		}
	};
	
	/**
	 * Rebuilds one dot per ad and marks the dot whose index equals currentAds. It compares without
	 * a modulo, so it depends on onPageSelected having reset currentAds to the pager position.
	 */
	private void showPages() {
		ll_pages.removeAllViews();
		if (mHomeAds == null || mHomeAds.size() <= 0)
			return;
		for (int i = 0; i < mHomeAds.size(); i++) {
			ImageView ivPoint = (ImageView) getActivity().getLayoutInflater().inflate(R.layout.layout_home_page, null);
			if (i == currentAds) {
				ivPoint.setImageResource(R.drawable.home_page_f);
			} else {
				ivPoint.setImageResource(R.drawable.home_page_n);
			}
			ll_pages.addView(ivPoint);
		}
	}
	
	/**
	 * 显示首页广告
	 * @param tempHomeAds
	 */
	private void showHomeAd(final List<BeanRespHomeAd> tempHomeAds){
		ll_pages.removeAllViews();
		// An empty or null list hides the ad area and the dots and returns early, leaving mHomeAds
		// unchanged.
		if(tempHomeAds == null || tempHomeAds.size()==0){
			rlayout_ad.setVisibility(View.GONE);
			ll_pages.setVisibility(View.GONE);
			return;
		}else{
			mHomeAds = tempHomeAds;
			rlayout_ad.setVisibility(View.VISIBLE);
			ll_pages.setVisibility(View.VISIBLE);
			
			showPages();
			
			// Each page is inflated when the ViewPager asks for it and removed in destroyItem; the
			// pages read tempHomeAds, not the field.
			PagerAdapter adapter = new PagerAdapter() {
				public boolean isViewFromObject(View arg0, Object arg1) {
					// The object compared is the view returned by instantiateItem; both this cast
					// and the one in destroyItem need the item layout's root to be a
					// RelativeLayout.
					return arg0 == ((RelativeLayout) arg1);
				}

				public int getCount() {
					return tempHomeAds.size();
				}

				public Object instantiateItem(ViewGroup container, final int position) {
					View view = ((LayoutInflater) mContext
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.home_ad_image_item, container, false);
					ImageView mImageView = (ImageView) view.findViewById(R.id.adImageView1);
					mImageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// An action equal to "activitys", ignoring case, switches MainActivity
							// to the TABID_JIKE tab. Any other non-empty action is turned into an
							// Intent by ActionIntent together with the ad's infoid. An empty
							// action does nothing.
							BeanRespHomeAd adInfo = tempHomeAds.get(position);
							String action = adInfo.getAction();
							if(!TextUtils.isEmpty(action)){
								if(action.equalsIgnoreCase("activitys")){
									((MainActivity)mContext).showFragment(MainActivity.TABID_JIKE);
								}else{
									String infoId = adInfo.getInfoid();
									Intent intent = ActionIntent.getIntent(getActivity(),action,infoId);
									startActivity(intent);
								}
							}
							
						}
					});
					mImageLoader.DisplayImage(tempHomeAds.get(position)
							.getIcon(), mImageView);
					((ViewPager) container).addView(view);
					return view;
				}

				public void destroyItem(ViewGroup container, int position, Object object) {
					((ViewPager) container).removeView((RelativeLayout) object);
				}
			};
			ad_viewPager.setAdapter(adapter);
			// The index from the previous load is kept, so a reload resumes near the old page;
			// ViewPager clamps it if the new list is shorter.
			ad_viewPager.setCurrentItem(currentAds);
			ad_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					// Runs for both swipes and timer ticks: it resets the 3 s wait, stores the
					// real position and asks the handler to redraw the dots.
					stopcircleAd();
					currentAds = position;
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
			// The timer starts only after the adapter is set, so the first tick has pages to move
			// to.
			startcircleAd();
		}
	}
	
	/**
	 * 显示首页推荐
	 * @param tempHomeRecomme
	 */
	private void showHomeRecomme(List<BeanRespHomeRecomme> tempHomeRecomme){
		// A null list becomes an empty one, so the adapter and onItemClick always get a non-null
		// list.
		mHomeRecomme = tempHomeRecomme == null? new ArrayList<BeanRespHomeRecomme>():tempHomeRecomme;
		recommeAdatpter = new RecommeAdatpter(getActivity(), mHomeRecomme);
		lv_main_list.setAdapter(recommeAdatpter);
	}
	
	/**
	 * 功能列表
	 */
	@SuppressWarnings("deprecation")
	private void showGridFuntions() {
		/******* 主要固定功能 *******/
		gv_main_button = (GridView) mView.findViewById(R.id.gv_main_button);
		// Grid icons come from the fixed arrays in ImageAdapter, so this needs no network data.
		gv_main_button.setAdapter(new ImageAdapter(getActivity()));
		gv_main_button.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,	int position, long id) {
				
				Intent intent = new Intent();
				intent.setClass(mContext, ActivityTodaySearch.class);

				// Each grid position has its own category id, sent on through SpfsUtil. The label
				// is read from the tapped item's icon_text view, so it is the text shown on the
				// icon.
				String cateId = "";
				String cateName = ((TextView) view.findViewById(R.id.icon_text)).getText().toString();

				switch (position) {
				case 0:
					cateId = "8";
					break;
				case 1:
					cateId = "18";
					break;
				case 2:
					cateId = "9";
					break;
				case 3:
					cateId = "14";
					break;
				case 4:
					cateId = "10";
					break;
				case 5:
					cateId = "13";
					break;
				case 6:
					cateId = "17";
					break;
				case 7:
					break;
				}

				// The last icon has no category id. It opens the TABID_JIKE tab and leaves the
				// stored category unchanged.
				if(position == 7){
					((MainActivity)mContext).showFragment(MainActivity.TABID_JIKE);
					return;
				}
				// Category id and name are stored before the tab switch so the TABID_DISCOUNT
				// screen can read them.
				SpfsUtil.setCategoryId(cateId);
				SpfsUtil.setCategoryName(cateName);
				((MainActivity)mContext).showFragment(MainActivity.TABID_DISCOUNT);
			}
		});
		
		// A transparent selector stops the grid from drawing a highlight behind a pressed icon.
		gv_main_button.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	/*****************首页固定功能的图标*****************/
	public class ImageAdapter extends BaseAdapter {
		public final static int ACTIVITY_CREATE = 10;
		Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}
		
		/**
		 * Parallel arrays indexed by grid position; getCount uses mImageIds, so mIconNames needs
		 * at least as many entries. Their order must match the switch in showGridFuntions, e.g.
		 * position 3 shows home_icon_8.
		 */
		private Integer[] mImageIds = { R.drawable.home_icon_1,R.drawable.home_icon_2,
				R.drawable.home_icon_3,R.drawable.home_icon_8,
				R.drawable.home_icon_5,R.drawable.home_icon_6,
				R.drawable.home_icon_7,R.drawable.home_icon_4};
		private String [] mIconNames = {"餐饮美食","服饰鞋帽",
				"文娱电影","丽人美妆",
				"家居用品","珠宝手表",
				"亲子母婴","集客活动"
		};

		public int getCount() {
			return mImageIds.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		// create the icon and name view for each item
		public View getView(int position, View convertView, ViewGroup parent) {
			// Text and image are bound only when a view is newly inflated; a recycled convertView
			// is returned as it is.
			View v ;
			if(convertView == null){
				v = getActivity().getLayoutInflater().inflate( R.layout.home_grid_item ,null);
				TextView tv = (TextView) v.findViewById(R.id.icon_text);
				tv.setText(mIconNames[position]);
				ImageView iv = (ImageView) v.findViewById(R.id.icon_image);
				iv.setImageResource(mImageIds[position]);
			}else{
				v = convertView;
			}
			return v;
		}
	}
	
	/*****************网络相关*****************/
	
	/**
	 * 获取首页相关信息
	 */
	private void loadingData(){
		
		// The grid is rebuilt, then two independent requests go out for the mall id read once
		// here. Responses can arrive in either order; only the ad response hides loading_view, and
		// both end the pull-to-refresh.
		showGridFuntions();
		
		String mallid = SpfsUtil.getMallId();
		
		//首页广告请求API地址
		String url = "https://app.mall-service.example:8080/mallapi/searchAdvertise?mallid=" + mallid;
		JsonObjectRequest requestHomeAd = new JsonObjectRequest(url,null,new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// A response that arrives after the fragment is detached is dropped, since
				// getResources and the views need an attached fragment.
				if (!isAdded()) {
					return;
				}
				loading_view.setVisibility(View.GONE);
				pulltorefreshscroll_view.onRefreshComplete();
				
				String result = response.optString("result");
				// Success needs "result" equal to "1", ignoring case, and a non-blank "msg" that
				// fastjson parses as an array of ads. Any other reply shows the network-error
				// toast and leaves the current ads on screen.
				if(StringUtils.isNotBlank(result) && "1".equalsIgnoreCase(result)){
					String msg = response.optString("msg");
					if(StringUtils.isBlank(msg)){
						ToastUtil.show(getResources().getString(R.string.net_work_error));
						return;
					}
					
					List<BeanRespHomeAd> tempHomeAds = JSON.parseArray(msg,BeanRespHomeAd.class);
					showHomeAd(tempHomeAds);
				}else{
					ToastUtil.show(getResources().getString(R.string.net_work_error));
					return;
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure the loading overlay and refresh spinner are cleared, and the previous
				// content stays.
				loading_view.setVisibility(View.GONE);
				pulltorefreshscroll_view.onRefreshComplete();
				ToastUtil.show(R.string.net_work_error);
			}
		});
		HuibaoApplication.getVolleyReqQueue().add(requestHomeAd);
		
		String userId = SpfsUtil.getUserId();
		// Unlike the ad request, recommendations are also keyed by the stored user id.
		String urlRecomme = "https://app.mall-service.example:8080/mallapi/searchHomeCouponRecommend?mallid=" + mallid + "&userId=" + userId;
		JsonObjectRequest requestRecomme = new JsonObjectRequest(urlRecomme,null,new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (!isAdded()) {
					return;
				}
				// loading_view is left alone here; the ad response is the one that hides it.
				pulltorefreshscroll_view.onRefreshComplete();
				
				String result = response.optString("result");
				if(StringUtils.isNotBlank(result) && "1".equalsIgnoreCase(result)){
					String msg = response.optString("msg");
					if(StringUtils.isBlank(msg)){
						ToastUtil.show(getResources().getString(R.string.net_work_error));
						return;
					}
					
					List<BeanRespHomeRecomme> tempHomeRecomme = JSON.parseArray(msg,BeanRespHomeRecomme.class);
					showHomeRecomme(tempHomeRecomme);
				}else{
					ToastUtil.show(getResources().getString(R.string.net_work_error));
					return;
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				pulltorefreshscroll_view.onRefreshComplete();
				ToastUtil.show(R.string.net_work_error);
			}
		});
		HuibaoApplication.getVolleyReqQueue().add(requestRecomme);
	}
	
	/**
	 * 查询城市商场信息
	 * @param cityMall
	 * @return
	 */
	private JsonObjectRequest doCityMallReq(BeanReqCityMall cityMall){
		// A null bean yields a null request instead of a built one.
		if(cityMall == null){
			return null;
		}
		// The four bean fields become the JSON body of a POST.
		Map<String, String> map = new HashMap<String, String>();
		map.put("deviceId", cityMall.getDeviceId());
		map.put("mac", cityMall.getMac());
		map.put("os", cityMall.getOs());
		map.put("area", cityMall.getArea());
		
		JSONObject params = new JSONObject(map);
		
		String url = "https://app.mall-service.example:8080/mallapi/searchMallByCity?";
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (!isAdded()) {
					return;
				}
				if(response == null){
					ToastUtil.show(getResources().getString(R.string.net_work_error));
					return ;
				}
				String result = response.optString("result");
				if(StringUtils.isNotBlank(result) && "1".equalsIgnoreCase(result)){
					String msg = response.optString("msg");
					if(StringUtils.isBlank(msg)){
						ToastUtil.show(getResources().getString(R.string.net_work_error));
						return;
					}
					// An empty parsed list counts as a failure, so cityMalls keeps only non-empty
					// results.
					List<BeanRespCityMall> tempCityMalls = JSON.parseArray(msg,BeanRespCityMall.class);
					if(tempCityMalls == null || tempCityMalls.size()==0){
						ToastUtil.show(getResources().getString(R.string.net_work_error));
						return;
					}else{
						cityMalls = tempCityMalls;
						// A new LocationView is built on every successful reply, replacing any
						// cached one, so the popup always shows the latest list.
						viewLoc = new LocationView(getActivity(),cityMalls);
						viewLoc.setOnSelectListener(HomeNewFragment.this);
						if (pop == null) {
							int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
							int height = getActivity().getWindowManager().getDefaultDisplay().getHeight();
							height = height - 100;
							pop = new PopupWindow(viewLoc, width, height);
							pop.setAnimationStyle(R.style.PopupWindowAnimation);
							pop.setFocusable(false);
							pop.setOutsideTouchable(true);
						}
						pop.setContentView(viewLoc);
						// A hidden popup opens under the location bar. A showing one closes when a
						// mall id is stored; otherwise it is reopened with the new content.
						if (pop != null && !pop.isShowing()) {
							Drawable upDrawable = getActivity().getResources().getDrawable(R.drawable.icon_up_small);
							tview_location.setCompoundDrawablesWithIntrinsicBounds(null, null, upDrawable, null);
							image_arrow.setVisibility(View.VISIBLE);
							pop.showAsDropDown(location_layout);
						} else {
							String mallId = SpfsUtil.getMallId();
							if(!StringUtils.isBlank(mallId)){
								Drawable downDrawable = getActivity().getResources().getDrawable(R.drawable.icon_down_small);
								tview_location.setCompoundDrawablesWithIntrinsicBounds(null, null, downDrawable, null);
								image_arrow.setVisibility(View.INVISIBLE);
								pop.dismiss();
							} else {
								// A showing popup takes no new content view: it is opened again with it.
								pop.dismiss();
								pop.setContentView(viewLoc);
								pop.showAsDropDown(location_layout);
							}
						}
					}
				}else{
					ToastUtil.show(getResources().getString(R.string.net_work_error));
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
	 * 关闭城市选择窗口
	 */
	public boolean closePop(){
		// Returns true only when a mall id is stored and an open popup was closed. With no mall id
		// the popup is never closed here, and false is returned.
		boolean res = false;
		String mallId = SpfsUtil.getMallId();
		if(StringUtils.isBlank(mallId)){
			res =  false;
		}else{
			if (pop != null && pop.isShowing()) {
				Drawable downDrawable = getActivity().getResources().getDrawable(R.drawable.icon_down_small);
				tview_location.setCompoundDrawablesWithIntrinsicBounds(null, null, downDrawable, null);
				image_arrow.setVisibility(View.INVISIBLE);
				pop.dismiss();
				res = true;
			}
		}
		
		return res;
	}
	
	/**
	 * 设置默认商场
	 * @param area
	 * @param mall
	 */
	private void setDefaultMall(String area,String mall){
		BeanReqDefalutCityMall cityMall = new BeanReqDefalutCityMall();
		cityMall.setDeviceId(HuibaoApplication.getInstance().getDeviceId_2());
		cityMall.setMac(HuibaoApplication.getInstance().getMac());
		cityMall.setOs("android");
		cityMall.setArea(area);
		// Only a numeric mall string is parsed into the int mallId, e.g. "12" becomes 12; anything
		// else leaves the bean's mallId unset.
		if(StringUtils.isNumeric(mall)){
			int mallId = Integer.parseInt(mall);
			cityMall.setMallId(mallId);
		}
		JsonObjectRequest updateReq = doDefalutCityMallReq(cityMall);
		HuibaoApplication.getVolleyReqQueue().add(updateReq);
	}
	
	/**
	 * 设置默认商场网络请求
	 * @param dCityMall
	 * @return
	 */
	private JsonObjectRequest doDefalutCityMallReq(BeanReqDefalutCityMall dCityMall){
		if(dCityMall == null){
			return null;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("deviceId", dCityMall.getDeviceId());
		map.put("mac", dCityMall.getMac());
		map.put("os", dCityMall.getOs());
		map.put("area", dCityMall.getArea());
		// The int mallId is sent as text, and the user id is read from SpfsUtil when the request
		// is built.
		map.put("mallId", dCityMall.getMallId()+"");
		map.put("userId", SpfsUtil.getUserId());
		
		JSONObject params = new JSONObject(map);
		
		String url = "https://app.mall-service.example:8080/mallapi/selectedDefaultMall?";
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if(response == null){
					ToastUtil.show(R.string.net_work_error);
					return ;
				}
				String result = response.optString("result");
				// A successful reply needs no further handling; only a failed one shows a toast.
				if(StringUtils.isNotBlank(result) && "1".equalsIgnoreCase(result)){
				}else{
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
	 * 定位到某一城市时，查询商场或提示切换城市
	 * @param cityName
	 */
	public void changeCity(String cityName){
		// Three cases. With no stored city, the mall list for the located city is fetched at once,
		// which opens the popup. With a different stored city, searchMallExist is asked first. A
		// blank name, or the same city ignoring case, does nothing.
		String curCityName = SpfsUtil.getCityName();
		if(StringUtils.isBlank(curCityName)){
			BeanReqCityMall cityMall = new BeanReqCityMall();
			cityMall.setDeviceId(HuibaoApplication.getInstance().getDeviceId_2());
			cityMall.setMac(HuibaoApplication.getInstance().getMac());
			cityMall.setOs("android");
			cityMall.setArea(cityName);
			JsonObjectRequest updateReq = doCityMallReq(cityMall);
			HuibaoApplication.getVolleyReqQueue().add(updateReq);
		}else{
			if(StringUtils.isNotBlank(cityName) && !curCityName.equalsIgnoreCase(cityName)){
				JsonObjectRequest updateReq = doSearchMallByCityReq(cityName);
				HuibaoApplication.getVolleyReqQueue().add(updateReq);
			}
		}
	}
	
	/**
	 * 当前城市是否存在商场列表请求
	 * @param cityName
	 * @return
	 */
	private JsonObjectRequest doSearchMallByCityReq(final String cityName){
		if(StringUtils.isBlank(cityName)){
			return null;
		}
		Map<String, String> map = new HashMap<String, String>();
		// Only the city name is posted; the server's "result" tells whether malls exist there.
		map.put("area", cityName);
		
		JSONObject params = new JSONObject(map);
		
		String url = "https://app.mall-service.example:8080/mallapi/searchMallExist?";
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (!isAdded()) {
					return;
				}
				if(response == null){
					ToastUtil.show(getResources().getString(R.string.net_work_error));
					return ;
				}
				String result = response.optString("result");
				if(StringUtils.isNotBlank(result) && "1".equalsIgnoreCase(result)){//可以切换到当前城市
					final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
					// The dialog is shown before its window content is set, since AlertDialog
					// installs its own layout on first show and would replace a layout set
					// earlier.
					alertDialog.show();
					Window window = alertDialog.getWindow();
					window.setContentView(R.layout.layout_location_dialog);
					
					TextView tview_message = (TextView) window.findViewById(R.id.tview_message);
					tview_message.setText("系统定位到您在" + cityName + "，是否切换到当前城市么？");
					TextView tview_ok = (TextView) window.findViewById(R.id.tview_ok);
					TextView tview_cancel = (TextView) window.findViewById(R.id.tview_cancel);
					tview_ok.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Accepting fetches the mall list for the located city; that response
							// opens the popup, and the city is saved only when the user picks a
							// mall there.
							alertDialog.dismiss();
							BeanReqCityMall cityMall = new BeanReqCityMall();
							cityMall.setDeviceId(HuibaoApplication.getInstance().getDeviceId_2());
							cityMall.setMac(HuibaoApplication.getInstance().getMac());
							cityMall.setOs("android");
							cityMall.setArea(cityName);
							JsonObjectRequest updateReq = doCityMallReq(cityMall);
							HuibaoApplication.getVolleyReqQueue().add(updateReq);
						}
					});
					tview_cancel.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
						}
					});
				}else{
					// Any other result is ignored without a toast, so no prompt appears for a city
					// without malls.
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
}
