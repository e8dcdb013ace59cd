/*
 * Shows one mall's coupons in a pull-to-refresh list, filtered by a single category drop-down and
 * loaded page by page over Volley. A category choice, a pull gesture or refresh() only changes
 * paramCateId and paramPage and then calls loadingCouponData, which reads those two fields
 * together with the stored mall id to build the request. Page 1 replaces the rows and later pages
 * append to the same couponListData that the adapter shows. A failed later page steps paramPage
 * back so the next pull asks for that page again. Row clicks open the detail screen with the row's
 * id.
 */
package com.selverel.app.aeon.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selverel.app.aeon.R;
import com.selverel.app.aeon.adapter.CouponListAdatpter;
import com.selverel.app.aeon.adapter.YqAdapter;
import com.selverel.app.aeon.app.HuibaoApplication;
import com.selverel.app.aeon.custom.ExpandTabView;
import com.selverel.app.aeon.detail.activity.Act_Coupon_Detail;
import com.selverel.app.aeon.net.GsonRequest;
import com.selverel.app.aeon.net.json.CouponListResult;
import com.selverel.app.aeon.ui.view.CategoryView;
import com.selverel.app.aeon.util.SpfsUtil;
import com.selverel.app.aeon.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 优惠券列表：顶部是分类下拉（expandTabView），下面是本商场的优惠券，点击进入优惠详情。
 * MainActivity closes the open drop-down through expandTabView on back.
 */
public class CouponFragment extends Fragment implements AdapterView.OnItemClickListener {

	public ExpandTabView expandTabView;

	private View rootView;
	private PullToRefreshListView mCouponList;
	private RelativeLayout loading_view;
	private LinearLayout mLlFault;
	private CategoryView categoryView;
	private CouponListAdatpter mListAdapter;

	private ArrayList<String> mTextArray = new ArrayList<String>();
	private ArrayList<View> mViewArray = new ArrayList<View>();
	private ArrayList<HashMap<String, String>> categoryDataList = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> couponListData = new ArrayList<HashMap<String, String>>();

	/**
	 * Category names and ids are parallel arrays read at the same index, so a new category must be
	 * added to both at the same position.
	 */
	private String[] strCateNames = { "全部分类", "餐饮美食", "服饰鞋帽", "文娱电影",
			"家居用品", "珠宝手表", "亲子母婴", "丽人美妆" };
	/** Index-aligned with strCateNames; "0" is the "all" entry. */
	private String[] strCateIds = { "0", "8", "18", "9", "10", "13", "17", "14" };

	/**
	 * Starts at the all-categories id, which matches the first tab title set in initCategory.
	 */
	private String paramCateId = "0";
	/** Kept as text; "1" means the list is replaced instead of appended to. */
	private String paramPage = "1";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_coupon, container, false);
		((TextView) rootView.findViewById(R.id.tv_title)).setText("优惠券");
		loading_view = (RelativeLayout) rootView.findViewById(R.id.loading_view);
		mLlFault = (LinearLayout) rootView.findViewById(R.id.ll_fault);
		expandTabView = (ExpandTabView) rootView.findViewById(R.id.expandtab_view);

		// initCategory calls expandTabView.setValue, so it has to run after expandTabView is found
		// above.
		initCategory();

		mCouponList = (PullToRefreshListView) rootView.findViewById(R.id.coupon_list);
		mListAdapter = new CouponListAdatpter(getActivity(), couponListData);
		mCouponList.setAdapter(mListAdapter);
		mCouponList.setOnItemClickListener(this);
		// The refresh listener only sets the page number and reloads; the result handlers below
		// decide whether rows are replaced or appended.
		mCouponList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				switch (refreshView.getCurrentMode()) {
				case PULL_FROM_END:
				case MANUAL_REFRESH_ONLY:
					// A pull from the end asks for the next page, so "2" becomes "3".
					paramPage = "" + (Integer.parseInt(paramPage) + 1);
					break;
				default:
					// Any other mode, such as a pull from the start, goes back to page 1, and its
					// result replaces the list.
					paramPage = "1";
					break;
				}
				loadingCouponData();
			}
		});

		// Only this first load shows the full-screen loading view; later pulls show just the
		// list's refresh state, which onRefreshComplete ends.
		loading_view.setVisibility(View.VISIBLE);
		loadingCouponData();
		return rootView;
	}

	/**
	 * 分类下拉：选中后更新按钮文字并从第一页重新加载。
	 */
	private void initCategory() {
		// Cleared first so that building the tab a second time does not add every category twice.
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
				// Index 0 is the only tab, the one added through mTextArray and mViewArray below.
				expandTabView.setTitle(showText, 0);
				paramCateId = id;
				// A new category always starts again from page 1, so its first response replaces
				// the previous category's rows.
				paramPage = "1";
				loading_view.setVisibility(View.VISIBLE);
				mLlFault.setVisibility(View.GONE);
				loadingCouponData();
			}
		});
		mTextArray.clear();
		mViewArray.clear();
		// The tab's initial title is the first name, the all-categories entry.
		mTextArray.add(strCateNames[0]);
		mViewArray.add(categoryView);
		expandTabView.setValue(mTextArray, mViewArray);
	}

	/**
	 * Starts again from page 1.
	 */
	public void refresh() {
		// Unlike a category change, this neither shows the loading view nor hides the fault view;
		// the fault view goes away only when a load succeeds.
		paramPage = "1";
		loadingCouponData();
	}

	private void loadingCouponData() {
		// The query is built from the stored mall id and the current values of paramCateId and
		// paramPage.
		String url = "https://api.mall.example:8080/mallapi//coupon/search.json" + "?mallid="
				+ SpfsUtil.getMallId() + "&cateid=" + paramCateId + "&page=" + paramPage;
		GsonRequest<CouponListResult> req = new GsonRequest<CouponListResult>(
				Method.GET, url, null,
				new Response.Listener<CouponListResult>() {
					@Override
					public void onResponse(CouponListResult response) {
						// A response can arrive after the fragment has left its activity; the
						// views and resources used below need an attached fragment, so such late
						// responses are dropped.
						if (!isAdded()) {
							return;
						}
						mCouponList.onRefreshComplete();
						loading_view.setVisibility(View.GONE);
						// A null body and a body whose status is false are both treated as a
						// failed load.
						if (response == null || !response.isStatus()) {
							// On page 1 there are no rows to keep, so the list is emptied and the
							// fault view takes its place; on a later page such as "3" the number
							// drops back to "2", so the next pull from the end asks for "3" again.
							if ("1".equals(paramPage)) {
								couponListData.clear();
								mListAdapter.notifyDataSetChanged();
								mLlFault.setVisibility(View.VISIBLE);
							} else {
								// a failed next page keeps the rows already shown
								paramPage = "" + (Integer.parseInt(paramPage) - 1);
							}
							return;
						}
						mLlFault.setVisibility(View.GONE);
						// Rows are cleared only after a good page-1 response, so the old rows stay
						// visible while page 1 loads.
						if ("1".equals(paramPage)) {
							couponListData.clear();
						}
						ArrayList<HashMap<String, String>> rows = YqAdapter.toCouponListMap(response);
						// A null result from toCouponListMap is taken as the end of the data: the
						// rows already shown stay, and the all-loaded toast appears.
						if (rows == null) {
							ToastUtil.show("已加载全部");
						} else {
							couponListData.addAll(rows);
						}
						mListAdapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Same attachment check as on the success path; getResources below also
						// needs an attached fragment.
						if (!isAdded()) {
							return;
						}
						error.printStackTrace();
						mCouponList.onRefreshComplete();
						loading_view.setVisibility(View.GONE);
						ToastUtil.show(getResources().getString(R.string.net_work_error));
						// Same page rule as a failed status: page 1 shows the fault view, and a
						// later page steps paramPage back by one.
						if ("1".equals(paramPage)) {
							couponListData.clear();
							mListAdapter.notifyDataSetChanged();
							mLlFault.setVisibility(View.VISIBLE);
						} else {
							paramPage = "" + (Integer.parseInt(paramPage) - 1);
						}
					}
				}, CouponListResult.class);
		// Requests go through the application's shared Volley queue, which hands results to these
		// listeners on the main thread.
		RequestQueue rq = HuibaoApplication.getVolleyReqQueue();
		rq.add(req);
		rq.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The pull-to-refresh list puts a header row at position 0.
		int index = position - 1;
		// Positions outside the data are ignored, such as -1 for the header itself or a row past
		// the last coupon.
		if (index < 0 || index >= couponListData.size()) {
			return;
		}
		Intent intent = new Intent(getActivity(), Act_Coupon_Detail.class);
		// The detail screen receives the row's id as a string under the extra "id".
		intent.putExtra("id", couponListData.get(index).get(YqAdapter.KEY_ID));
		startActivity(intent);
	}
}
