/*
 * Shows a paged, pull-to-refresh list of events for one day picked from a seven-day strip (three
 * days before today, today, three after), with an optional category filter chosen from a popup.
 * onCreateView builds the views, fills weekDataList, makes one radio button per day with id equal
 * to its index, checks index 3 (today) and sends the first list request. Every list fetch builds a
 * GET in doTodayReq from the shared fields paramCateId, paramDate and paramPage, and queues it on
 * the application's Volley queue. The response callbacks then replace or extend todayListData, or
 * show the fault layout. A category id passed to newInstance is held in a static field and used by
 * the first request only.
 */
package com.selverel.app.aeon.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selverel.app.aeon.R;
import com.selverel.app.aeon.adapter.TodayListAdatpter;
import com.selverel.app.aeon.app.HuibaoApplication;
import com.selverel.app.aeon.detail.activity.Act_Event_Detail;
import com.selverel.app.aeon.net.GsonRequest;
import com.selverel.app.aeon.net.json.CategoryData;
import com.selverel.app.aeon.net.json.CategoryResult;
import com.selverel.app.aeon.net.json.RegionResult;
import com.selverel.app.aeon.net.json.SortData;
import com.selverel.app.aeon.net.json.SortResult;
import com.selverel.app.aeon.net.json.TodayListData;
import com.selverel.app.aeon.net.json.TodayListResult;
import com.selverel.app.aeon.net.request.TodayInfosReq;
import com.selverel.app.aeon.ui.view.CategoryView;
import com.selverel.app.aeon.ui.view.NewAreaView;
import com.selverel.app.aeon.ui.view.SortView;
import com.selverel.app.aeon.ui.view.SyncHorizontalScrollView;
import com.selverel.app.aeon.util.SpfsUtil;
import com.selverel.app.aeon.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class TodayFragment extends Fragment implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Row-map keys; displayTodayList writes rows under these same literal strings, and the adapter
	 * receives those maps.
	 */
	static final String KEY_AREA = "area";
	static final String KEY_BUYCOUNT = "buy_count";
	static final String KEY_CURRENTPRICE = "current_price";
	static final String KEY_DATE = "date";
	static final String KEY_ID = "id";
	static final String KEY_IMG = "img";
	static final String KEY_TITLE = "title";
	public static String[] tabTitle = { "12月11日", "12月11日", "12月11日", "12月11日",
			"12月11日", "12月11日", "12月11日" };
	/**
	 * Static and set by newInstance, so it is shared by every instance and overwritten by each
	 * newInstance call. doTodayReq copies a non-"0" value into paramCateId and then sets it to
	 * null, so it applies to one request.
	 */
	private static String spsfCateId;
	private RelativeLayout loading_view;
	private LayoutInflater mInflater;
	private TextView title_text;

	private ImageView iv_nav_left, iv_nav_right;
	private RadioGroup rg_nav_content;
	private SyncHorizontalScrollView mHsv;
	private ArrayList<String> mTextArray = new ArrayList<String>();
	private ArrayList<View> mViewArray = new ArrayList<View>();
	/**
	 * Seven maps in day order, each with "param" (yyyy-MM-dd, sent to the server) and "display"
	 * (button label); index i matches the radio button whose id is i.
	 */
	private ArrayList<HashMap<String, String>> weekDataList = new ArrayList<HashMap<String, String>>();
	/**
	 * Query values are kept as strings; paramPage is incremented by parsing it and rebuilding the
	 * decimal string.
	 */
	private String paramRegionId = "0";
	private String paramNeighbourId = "0";
	private String paramCateId = "0";
	private String paramSortId = "1";
	private String paramDate = "0";
	private String paramPage = "1";
	private ArrayList<HashMap<String, String>> categoryDataList = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> regionDataList = new ArrayList<HashMap<String, String>>();

	private ArrayList<HashMap<String, String>> sortDataList = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> todayListData = new ArrayList<HashMap<String, String>>();
	/**
	 * Index of today in weekDataList, which holds three earlier days before it.
	 */
	private int default_id = 3;
	private int current_id = 3;
	private PullToRefreshListView today_list;
	private TodayListAdatpter mListAdapter;
	private CategoryView categoryView;
	private NewAreaView areaView;
	private SortView sortView;
	private LinearLayout mLlFault;
	private Button btnCategory;

	private PopupWindow pop;

	private CategoryResult categoryResultData;
	private RegionResult regionResultData;

	private SortResult sortResultData;

	/**
	 * Set once the matching view is built in setUp*View; only categoryResult gates
	 * checkAndDoTodayReq.
	 */
	protected boolean sortResult;

	protected boolean regionResult;

	protected boolean categoryResult;
	private TodayListResult todayListResultData;

	/**
	 * Counts calls for the debug log only.
	 */
	private int checkAndDoTodayReq;

	private int displayWidth;

	private int displayHeight;

	/**
	 * One third of the screen width; used as each date button's width, so three buttons fit on
	 * screen at a time.
	 */
	private int indicatorWidth;
	private static String cateNameText;
	final String dialogTag = "CALDROID_DIALOG_FRAGMENT";
	/**
	 * Parallel to strCateIds: name i pairs with id i, and id "0" is the all-categories entry;
	 * initVaule zips them into categoryDataList.
	 */
	private String[] strCateNames = new String[] { "全部分类", "餐饮美食", "服饰鞋帽", "文娱电影",
			"家居用品", "珠宝手表", "亲子母婴", "丽人美妆" };
	String[] strCateIds = new String[] { "0", "8", "18", "9", "10", "13", "17",
			"14" };
	private View rootView;
	/**
	 * Stays true until a list response reports success (or checkAndDoTodayReq passes its gate).
	 * While true, setCheckChanged does not fetch, because onCreateView sends its own first request
	 * after checking today's button.
	 */
	boolean onCreateView = true;

	/**
	 * The arguments go into static fields rather than a Bundle, so they are read by whichever
	 * instance next creates its view.
	 */
	public static TodayFragment newInstance(String cateId, String cataName) {
		spsfCateId = cateId;
		cateNameText = cataName;
		return new TodayFragment();

	}

	public TodayFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}
	/**
	 * True while a next-page load started by pulling from the end is pending; on a failed-status
	 * reply it is cleared and the rows already shown are kept instead of being wiped.
	 */
	protected boolean isPullDown =false;
	@SuppressLint("SimpleDateFormat") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

	
		paramCityId = SpfsUtil.getCityId();
		// Defaults the date to today; checking index 3 below sets the same value again from
		// weekDataList.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		paramDate = formatter.format(new Date());
			rootView = inflater.inflate(R.layout.act_today, container, false);
			//有传入值就显示返回，否则不现实
			rootView.findViewById(R.id.btn_title_back).setVisibility(spsfCateId == null ? View.GONE : View.VISIBLE);
			rootView.findViewById(R.id.btn_title_back).setOnClickListener(this);

		initVaule();
		mLlFault = (LinearLayout) rootView.findViewById(R.id.ll_fault);
		title_text = (TextView) rootView.findViewById(R.id.tv_title);
		title_text.setText(R.string.today_best);

		mHsv = (SyncHorizontalScrollView) rootView.findViewById(R.id.mHsv);
		rg_nav_content = (RadioGroup) rootView.findViewById(R.id.rg_nav_content);
		iv_nav_left = (ImageView) rootView.findViewById(R.id.iv_nav_left);
		iv_nav_right = (ImageView) rootView.findViewById(R.id.iv_nav_right);

		btnCategory = (Button) rootView.findViewById(R.id.btn_title_other);
		

		 // The title button shows the passed category name only for a non-null id other than "0".
		 if (spsfCateId!=null && !spsfCateId.equals("0")) {
			 btnCategory.setText(cateNameText);
		} else {
			btnCategory.setText("全部分类");
			
		}
		//弹出分类列表
		btnCategory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the popup; the page is reset so that a category picked from it loads
				// from page 1.
				if (pop != null && !pop.isShowing()) {
					pop.showAsDropDown(mHsv);
				} else {
					pop.dismiss();
				}
				paramPage = "1";

			}

		});
		btnCategory.setVisibility(Button.VISIBLE);

		loading_view = (RelativeLayout) rootView
				.findViewById(R.id.loading_view);
		loading_view.setVisibility(View.VISIBLE);
		today_list = (PullToRefreshListView) rootView.findViewById(R.id.lv_today_content);
		mListAdapter = new TodayListAdatpter(getActivity(), todayListData);
		today_list.setAdapter(mListAdapter);
		today_list.setOnItemClickListener(this);
		today_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Pulling from the end (or a manual refresh) asks for the next page, e.g.
						// "2" becomes "3", and marks isPullDown; any other mode reloads page 1,
						// which displayTodayList treats as a replacement.
						switch (refreshView.getCurrentMode()) {
						case PULL_FROM_END:
							paramPage = "" + (Integer.parseInt(paramPage) + 1);
							isPullDown = true;
							loadingTodayData();
							break;
						case MANUAL_REFRESH_ONLY:
							paramPage = "" + (Integer.parseInt(paramPage) + 1);
							isPullDown = true;
							loadingTodayData();
							break;
						default:
							paramPage = "1";
							loadingTodayData();
							break;
						}
					}
				});

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Must be computed before initWeekHSV, which uses it as the button width.
		indicatorWidth = dm.widthPixels / 3;
		mInflater = LayoutInflater.from(getActivity());
		initWeekData();
		initWeekHSV();

		setWeekListener();
		// Fires the check listener, so setCheckChanged(3) sets the date and styles the buttons; no
		// fetch happens because onCreateView is still true.
		rg_nav_content.check(default_id);

		// Delayed so the buttons have been laid out and getLeft returns real positions. The scroll
		// x is left(3) - left(1); with button width w that is 3w - w = 2w, showing buttons 2, 3
		// and 4 with today in the middle. Any exception is only printed.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					mHsv.smoothScrollTo(
							((RadioButton) rg_nav_content.getChildAt(3))
									.getLeft()
									- ((RadioButton) rg_nav_content .getChildAt(1)).getLeft(),
							0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 1000);
		loadingTodayData();

		return rootView;
	}

	/**
	 * Each entry is built from a fresh GregorianCalendar offset from the same instant, so
	 * Calendar.add handles month and year rollover; e.g. on the first of a month, the -1 entry is
	 * the previous month's last day.
	 */
	private void initWeekData() {
		weekDataList.clear();
		Date date = new Date();
		for (int i = -3; i <= -1; i++) {
			Calendar calendar = new GregorianCalendar();
			calendar.setTime(date); // 从现在开始计算
			calendar.add(Calendar.DATE, i);
			Date beforeTodayDate = calendar.getTime();				//遍历得到本周的日期
			SimpleDateFormat paramFormatter = new SimpleDateFormat("yyyy-MM-dd");
			String dateParamString = paramFormatter.format(beforeTodayDate);
			Log.i("datattatat", dateParamString);
			SimpleDateFormat displayFormatter = new SimpleDateFormat("MM月dd日");
			String dateDiaplayString = displayFormatter.format(beforeTodayDate);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("param", dateParamString);
			map.put("display", dateDiaplayString);
			weekDataList.add(map);
		}

		Calendar todayCalendar = new GregorianCalendar();
		todayCalendar.setTime(date); // 从现在开始计算
		todayCalendar.add(Calendar.DATE, 0);
		Date todayDate = todayCalendar.getTime();
		SimpleDateFormat Formatter = new SimpleDateFormat("yyyy-MM-dd");
		String dateString = Formatter.format(todayDate);
		HashMap<String, String> todayMap = new HashMap<String, String>();
		todayMap.put("param", dateString);
		// Today's entry keeps its real date as the parameter but shows a fixed label instead of
		// month and day.
		todayMap.put("display", "今日");
		weekDataList.add(todayMap);

		// 遍历得到剩下几天的日期
		for (int i = 1; i <= 3; i++) {
			Calendar calendar = new GregorianCalendar();
			calendar.setTime(date); // 从现在开始计算
			calendar.add(Calendar.DATE, i);

			Date AfterTodayDate = calendar.getTime();
			SimpleDateFormat paramFormatter = new SimpleDateFormat("yyyy-MM-dd");
			String dateParamString = paramFormatter.format(AfterTodayDate);
			SimpleDateFormat displayFormatter = new SimpleDateFormat("MM月dd日");
			String dateDiaplayString = displayFormatter.format(AfterTodayDate);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("param", dateParamString);
			map.put("display", dateDiaplayString);
			weekDataList.add(map);

		}

	}

	private void setWeekListener() {
		rg_nav_content.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						setCheckChanged(checkedId);
					}
				});
	}

	/**
	 * checkedId is both the radio id and the index into weekDataList, so valid values are 0 to 6;
	 * the arrows are hidden at the two ends.
	 */
	private void setCheckChanged(int checkedId) {

		current_id = checkedId;

		paramDate = weekDataList.get(checkedId).get("param");
		if (rg_nav_content.getChildAt(checkedId) != null) {

			iv_nav_left.setVisibility(checkedId == 0 ? View.INVISIBLE: View.VISIBLE);
			iv_nav_right.setVisibility(checkedId == 6 ? View.INVISIBLE : View.VISIBLE);

			View v = rg_nav_content.getChildAt(checkedId);
			if (v instanceof RadioButton) {
				RadioButton b = (RadioButton) v;
				b.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				b.setTextAppearance(getActivity(),
						android.R.style.TextAppearance_Large);
			}
			// For index k > 1 this scrolls to left(k) - left(1) = (k-1)w, keeping k in the middle
			// slot; e.g. k = 5 gives 4w, showing buttons 4, 5 and 6. For 0 and 1 the result is
			// zero or negative, which the scroll view clamps to 0.
			mHsv.smoothScrollTo(
					(checkedId > 1 ? ((RadioButton) rg_nav_content.getChildAt(checkedId)).getLeft(): 0)
							- ((RadioButton) rg_nav_content.getChildAt(1)).getLeft(), 0);
			paramDate = weekDataList.get(current_id).get("param");
			// A new date starts again from page 1, so the response replaces the rows instead of
			// appending.
			paramPage = "1";
			loading_view.setVisibility(View.VISIBLE);
			if (!onCreateView) {
				loadingTodayData();
			}
		}
		// Restores normal style on every other button, so only the checked one stays bold and
		// large.
		int count = rg_nav_content.getChildCount();
		for (int index = 0; index < count; index++) {
			if (index != checkedId) {
				View v = rg_nav_content.getChildAt(index);
				if (v instanceof RadioButton) {
					RadioButton b = (RadioButton) v;
					b.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
					b.setTextAppearance(getActivity(),
							android.R.style.TextAppearance_Medium);
				}
			}
		}
	}

	private void initWeekHSV() {
		// Each button gets id i, so onCheckedChanged reports the index into weekDataList directly.
		rg_nav_content.removeAllViews();
		for (int i = 0; i < weekDataList.size(); i++) {
			RadioButton rb = (RadioButton) mInflater.inflate(
					R.layout.nav_radiogroup_item, null);
			rb.setId(i);
			rb.setText(weekDataList.get(i).get("display"));
			rb.setTextColor(Color.WHITE);
			rb.setTextAppearance(getActivity(),
					android.R.style.TextAppearance_Medium);
			rb.setLayoutParams(new ViewGroup.LayoutParams(indicatorWidth,ViewGroup.LayoutParams.MATCH_PARENT));
			rb.setBackgroundResource(R.color.bgcolor_title);
			rg_nav_content.addView(rb);

		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Reloads from page 1, emptying the current rows before the request returns.
	 */
	public void refresh() {
		paramPage = "1";
		todayListData.clear();
		loadingTodayData();
	}

	/**
	 * 加载监听器
	 */
	private void initListener() {
		// 分类列表监听
		categoryView.setOnSelectListener(new CategoryView.OnSelectListener() {

			@Override
			public void getValue(String id, String showText) {
				onRefresh(categoryView, showText);
				paramCateId = id;
				loading_view.setVisibility(View.VISIBLE);
				mLlFault.setVisibility(View.GONE);
				loadingTodayData();
			}
		});
		// 地区列表监听
		areaView.setOnSelectListener(new NewAreaView.OnSelectListener() {
			@Override
			public void getValue(String showText, String region_id,
					String neighbour_id) {
				onRefresh(areaView, showText);
				paramRegionId = region_id;
				paramNeighbourId = neighbour_id;
				loading_view.setVisibility(View.VISIBLE);
				mLlFault.setVisibility(View.GONE);
				System.out.println("areaView->show_loading_view");
				loadingTodayData();
			}
		});
		// 排序列表监听
		sortView.setOnSelectListener(new SortView.OnSelectListener() {
			@Override
			public void getValue(String id, String showText) {
				onRefresh(sortView, showText);
				paramSortId = id;
				loading_view.setVisibility(View.VISIBLE);
				mLlFault.setVisibility(View.GONE);
				System.out.println("sortView->show_loading_view");
				loadingTodayData();
			}
		});
	}

	int loadingTodayData;
	private String paramCityId;

	/**
	 * 得到今日特惠数据
	 */

	protected void loadingTodayData() {
		// Each call builds a request from the current field values and queues it; the counter only
		// feeds the log.
		VolleyLog.d("loadingTodayData:%d", ++loadingTodayData);
			GsonRequest<TodayListResult> todayReq = doTodayReq();

			RequestQueue rq = HuibaoApplication.getVolleyReqQueue();
			rq.add(todayReq);
			rq.start();

	}

	private void onRefresh(View view, String showText) {
		
	}

	@SuppressWarnings("unused")
	private int getPositon(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 初始化列表分类数据
	 */
	public void loadingInitData() {
		// Fetches the server's category list; a successful reply goes to setUpCategoryView.
		GsonRequest<CategoryResult> reqCategory = doCategoryReq();

		RequestQueue rq = HuibaoApplication.getVolleyReqQueue();

		rq.add(reqCategory);

		rq.start();

	}

	/**
	 * Builds the local category list and view, and the popup sized to the full display; the null
	 * check creates the popup only once. The select listener reads btnCategory only when a
	 * selection is made, after onCreateView has assigned it.
	 */
	private void initVaule() {
		categoryDataList.clear();
		for (int i = 0; i < strCateNames.length; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("id", strCateIds[i]);
			map.put("name", strCateNames[i]);
			categoryDataList.add(map);
		}
		categoryView = new CategoryView(getActivity(), categoryDataList);
		categoryView.setOnSelectListener(new CategoryView.OnSelectListener() {
			@Override
			public void getValue(String id, String showText) {
				if (pop != null && pop.isShowing())
					pop.dismiss();
				paramCateId = id;
				loadingTodayData();
				btnCategory.setText(showText);
			}
		});
		// 初始化弹窗提示框
		displayWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		displayHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
		if (pop == null) {
			pop = new PopupWindow(categoryView, displayWidth, displayHeight);
			pop.setAnimationStyle(R.style.PopupWindowAnimation);
			pop.setFocusable(false);
			pop.setOutsideTouchable(true);
		}

	}

	//加载今日特惠数据
	private GsonRequest<TodayListResult> doTodayReq() {
		TodayInfosReq todayInfosReq = new TodayInfosReq();
		// 判断是否传入了分类
		if (spsfCateId!=null &&  !spsfCateId.equals("0")) {
			paramCateId = spsfCateId;
			spsfCateId=null;
		}
		todayInfosReq.setCateid(paramCateId);
		todayInfosReq.setDate(paramDate);
		todayInfosReq.setPage(paramPage);

		// The query values are concatenated without URL encoding; the logged URL is the same one
		// sent below.
		VolleyLog.d("%s", "https://api.mall.example:8080/mallapi//event/search.json" + "?mallid="
				+ SpfsUtil.getMallId() + "&cateid=" + paramCateId + "&date=" + paramDate + "&page=" + paramPage);

		GsonRequest<TodayListResult> todayReq = new GsonRequest<TodayListResult>(
				Method.GET,
				"https://api.mall.example:8080/mallapi//event/search.json" + "?mallid=" + SpfsUtil.getMallId() + "&cateid=" + paramCateId + "&date=" + paramDate + "&page=" + paramPage,
				null, new Response.Listener<TodayListResult>() {
					@Override
					public void onResponse(TodayListResult response) {
						// Stops the pull indicator first, whatever the reply says.
						today_list.onRefreshComplete();
						todayListResultData = response;
						mLlFault.setVisibility(View.GONE);
						today_list.setVisibility(View.VISIBLE);
						// A success flag displays the rows. On failure during a next-page pull
						// only the flag is cleared and the rows stay; otherwise the page resets to
						// 1, the rows are emptied and the fault layout replaces the list.
						if (todayListResultData.isStatus()) {
							onCreateView = false;
							displayTodayList();
						} else {
							if (isPullDown) {
								isPullDown = !isPullDown;
							}else{
							paramPage="1";
							todayListData.clear();
							mListAdapter.notifyDataSetChanged();
							mLlFault.setVisibility(View.VISIBLE);
							today_list.setVisibility(View.GONE);
							loading_view.setVisibility(View.GONE);
						}}
					}
				}

				, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Any network or parse error resets to page 1, empties the rows and shows
						// the fault layout with a toast.
						error.printStackTrace();
						paramPage="1";
						ToastUtil.show(R.string.net_work_error);
						todayListData.clear();
						mListAdapter.notifyDataSetChanged();
						mLlFault.setVisibility(View.VISIBLE);
						today_list.setVisibility(View.GONE);
						loading_view.setVisibility(View.GONE);

					}
				}

				, TodayListResult.class);

		return todayReq;
	}

	/**
	 * No error listener is given; only a non-null reply with a true status builds the sort view
	 * and calls checkAndDoTodayReq.
	 */
	private GsonRequest<SortResult> doSortReq() {

		GsonRequest<SortResult> reqSortResult = new GsonRequest<SortResult>(
				Method.GET, "https://api.mall.example:8080/mallapi//v1/metadata/sort.json", null,
				new Response.Listener<SortResult>() {
					@Override
					public void onResponse(SortResult response) {
						if (response != null && response.isStatus()) {
							setUpSortView(response);
							checkAndDoTodayReq();
						}
					}
				}, null, SortResult.class);

		return reqSortResult;
	}

	/**
	 * Same flow as doSortReq, but it builds the area view; the city id is sent as the cateid query
	 * value.
	 */
	private GsonRequest<RegionResult> doRegionReq() {

		GsonRequest<RegionResult> reqRegion = new GsonRequest<RegionResult>(
				Method.GET, "https://api.mall.example:8080/mallapi//coupon/search.json" + "?mallid="+SpfsUtil.getMallId() +"&cateid="+SpfsUtil.getCityId(), null,
				new Response.Listener<RegionResult>() {
					@Override
					public void onResponse(RegionResult response) {
						if (response != null && response.isStatus()) {
							setUpRegionView(response);
							checkAndDoTodayReq();
						}
					}
				}, null, RegionResult.class);

		return reqRegion;
	}

	/**
	 * A successful reply only rebuilds the category data; it does not start a list request.
	 */
	private GsonRequest<CategoryResult> doCategoryReq() {
		GsonRequest<CategoryResult> reqCategory = new GsonRequest<CategoryResult>(
				Method.GET, "https://api.mall.example:8080/mallapi/meta/categorylist.json"+ "?mallid="+SpfsUtil.getMallId() , null,
				new Response.Listener<CategoryResult>() {
					@Override
					public void onResponse(CategoryResult response) {
						if (response.isStatus()) {
							setUpCategoryView(response);

						}
					}
				}, null, CategoryResult.class);
		return reqCategory;
	}

	/**
	 * Runs once for each successful sort or region reply, and does nothing until categoryResult is
	 * true. Each passing call adds the category view and label to the arrays again, wires the
	 * filter listeners and sends a new list request.
	 */
	private void checkAndDoTodayReq() {
		VolleyLog.d("checkAndDoTodayReq:%d", ++checkAndDoTodayReq);

			if (categoryResult) {
				onCreateView = false;
				mViewArray.add(categoryView);
				mTextArray.add("全部分类");
				if (cateNameText != null && !cateNameText.equals("")) {
	
					onRefresh(categoryView, cateNameText);
					cateNameText = null;

				}
				initListener();
				GsonRequest<TodayListResult> todayReq = doTodayReq();

				HuibaoApplication.getVolleyReqQueue().add(todayReq);
				HuibaoApplication.getVolleyReqQueue().start();
			}

	}

	/**
	 * Page "1" clears the rows before appending; later pages append to them. An empty result shows
	 * the all-loaded toast, and for page 1 leaves the list empty.
	 */
	public void displayTodayList() {

		loading_view.setVisibility(View.GONE);
		if (todayListResultData.isStatus()) {

			if (todayListResultData.getInfolist().isEmpty()) {
				ToastUtil.show("已加载全部");
			}
			// 刷新第一页的时候，清空数据列表
			if (paramPage.equals("1")) {
				todayListData.clear();
			}

			for (TodayListData couponlistData : todayListResultData.getInfolist()) {

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("id", couponlistData.getId());
				map.put("img", couponlistData.getIcon());// 列表图
				map.put("date", couponlistData.getDate());// 时间
				map.put("title", couponlistData.getTitle());// 名字
				map.put("area", couponlistData.getName());// 地点
				map.put("buy_count", couponlistData.getBuy_count());// 已购人次
				map.put("current_price", couponlistData.getCurrent_price());

				todayListData.add(map);
			}

			mListAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

		Intent intent = new Intent(getActivity(), Act_Event_Detail.class);
		// The pull-to-refresh list counts its header row in position, so position 1 maps to
		// todayListData index 0.
		intent.putExtra("id", todayListData.get(position - 1).get("id"));
		getActivity().startActivity(intent);

	}

	//加载分类内容
	private void setUpCategoryView(CategoryResult response) {
		// Rebuilds the list with a leading all-categories entry with id "0", followed by the
		// server entries in order. A new CategoryView replaces the field, but when the popup
		// already exists (initVaule creates one) its content view is left as it is.
		categoryResultData = response;
		categoryDataList.clear();
		HashMap<String, String> firstCategoryMap = new HashMap<String, String>();
		firstCategoryMap.put("id", "0");
		firstCategoryMap.put("name", "全部分类");
		categoryDataList.add(firstCategoryMap);

		for (CategoryData categoryData : categoryResultData.getData()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("id", categoryData.getId());
			map.put("name", categoryData.getName());
			categoryDataList.add(map);
		}
		if (getActivity() != null) {
			categoryView = new CategoryView(getActivity(), categoryDataList);
			categoryResult = true;
			if (pop == null) {
				pop = new PopupWindow(getActivity());
				pop.setContentView(categoryView);
			}
		}

	}

	private void setUpRegionView(RegionResult response) {
		// The region data is handed straight to NewAreaView; regionDataList is only emptied.
		regionDataList.clear();
		regionResultData = response;
		if (getActivity() != null) {
			areaView = new NewAreaView(getActivity(),
					regionResultData.getData());
			regionResult = true;
		}
	}

	private void setUpSortView(SortResult response) {
		sortResultData = response;
		// Each sort option becomes a map with "key" and "text"; the view is built only while the
		// fragment is attached.
		sortDataList.clear();
		for (SortData orderData : sortResultData.getData()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("key", orderData.getKey());
			map.put("text", orderData.getText());
			sortDataList.add(map);
		}

		if (getActivity() != null) {
			sortView = new SortView(getActivity(), sortDataList);
			sortResult = true;
		}
	}

	@Override
	public void onClick(View v) {
		// Only the title back button is handled; it finishes the host activity.
		switch (v.getId()) {
		case R.id.btn_title_back:
			getActivity().finish();
			break;
		default:
			break;
		}

	}

}
