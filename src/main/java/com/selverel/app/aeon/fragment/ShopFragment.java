/*
 * Loads a city's shop list from a JSON web service and shows it as a grid of equal-sized tiles
 * with pull-to-refresh. onCreateView reads the screen size and stored city id, inflates the layout
 * and wires the views in initView, then calls loadingShopData. That method queues a GET request
 * whose success listener stores the parsed result and calls displayShopList, which turns each shop
 * into a map of id, title and tile size plus a parallel array of image URLs for StaggeredAdapter.
 * Both failure paths stop the refresh spinner, hide the loading overlay and show a toast.
 */
package com.selverel.app.aeon.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.selverel.app.aeon.R;
import com.selverel.app.aeon.adapter.StaggeredAdapter;
import com.selverel.app.aeon.app.HuibaoApplication;
import com.selverel.app.aeon.net.GsonRequest;
import com.selverel.app.aeon.net.json.MallListData;
import com.selverel.app.aeon.net.json.MallListResult;
import com.selverel.app.aeon.util.SpfsUtil;
import com.selverel.app.aeon.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 商铺fragment.
 */
@SuppressLint("InflateParams")
public class ShopFragment extends Fragment implements OnItemClickListener {

	/**
	 * Keys of the per-shop maps given to StaggeredAdapter; displayShopList fills the id, title,
	 * width and height keys, all as strings.
	 */
	static final String KEY_ID = "mallid";
	static final String KEY_TITLE = "mallname";
	static final String KEY_IMG = "img";
	static final String KEY_WIDTH = "width";
	static final String KEY_HEIGHT = "height";
	// 图片宽高比例，固定值
	static final float picParam = 1.6f;

	private View rootView;
	private TextView title_text;
	private RelativeLayout loading_view;
	private PullToRefreshGridView shop_ptrstgv;
	// 请求商铺数据的页码参数
	private String paramPage = "0";
	// 请求商铺数据时，所用的城市Id
	private String paramCityId;

	/**
	 * Obtained from HuibaoApplication when the fragment object is constructed; loadingShopData
	 * adds each request to this queue and starts it.
	 */
	private RequestQueue mRequestQueue = HuibaoApplication.getVolleyReqQueue();

	// 展示图片的适配器
	private StaggeredAdapter shopAdapter;
	// 获取商铺数据接口返回数据格式
	private MallListResult shopListResultData;
	// 商铺列表数据
	private ArrayList<HashMap<String, String>> shopListData = new ArrayList<HashMap<String, String>>();
	/**
	 * Set in onCreateView from the default display; displayShopList derives every tile size from
	 * screenWidth, while screenHeight is only logged.
	 */
	private int screenWidth;
	private int screenHeight;

	@SuppressWarnings("deprecation")
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		screenWidth = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth();
		screenHeight = getActivity().getWindowManager().getDefaultDisplay()
				.getHeight();
		Log.d("InfoToday", "屏幕宽高：" + screenWidth + "x" + screenHeight);
		// Read once per view creation, so every later refresh of this view requests the same city.
		paramCityId = SpfsUtil.getCityId();
		rootView = inflater.inflate(R.layout.fragment_shop, container, false);
		rootView.findViewById(R.id.btn_title_back).setVisibility(View.GONE);
		// Must run before loadingShopData, whose callbacks use shop_ptrstgv and loading_view,
		// which initView assigns.
		initView();
		// 加载商户数据
		loadingShopData();
		return rootView;
	}

	/**
	 * 初始化控件.
	 * 
	 */
	private void initView() {
		title_text = (TextView) rootView.findViewById(R.id.tv_title);

		shop_ptrstgv = (PullToRefreshGridView) rootView
				.findViewById(R.id.ptrstgv);
		// 下拉刷新监听
		shop_ptrstgv
				.setOnRefreshListener(new OnRefreshListener<GridView>() {

					@Override
					public void onRefresh(PullToRefreshBase<GridView> refreshView) {
						// A pull re-sends the same request with the unchanged city and page, and a
						// successful reply replaces the whole list.
						loadingShopData();
					}
				});

		loading_view = (RelativeLayout) rootView.findViewById(R.id.loading_view);

		title_text.setText(R.string.shop);

		// The overlay stays visible until a reply arrives; displayShopList and both failure paths
		// hide it.
		loading_view.setVisibility(View.VISIBLE);
	}

	/**
	 * 从接口中获取商户信息.
	 * 
	 */
	private void loadingShopData() {
		// 初始化一个新的请求对象，获取商户数据
		GsonRequest<MallListResult> gsonRequest = new GsonRequest<MallListResult>(
				Method.GET, ("https://app.mall.example:8080/mallapi//mall/malllist.json?iosversion=1&cityid="
						+ paramCityId
						+ "&page=" + paramPage), null,
				// 获取数据成功的监听事件
				new Response.Listener<MallListResult>() {

					@Override
					public void onResponse(MallListResult response) {
						// A reply can parse yet report failure through its status flag; that case
						// is handled like a network error.
						if (response.isStatus()) {
							shopListResultData = response;
							// The spinner is ended in every branch, including the error listener,
							// so a pull never leaves it running.
							shop_ptrstgv.onRefreshComplete();
							displayShopList();
						} else {
							shop_ptrstgv.onRefreshComplete();
							loading_view.setVisibility(View.GONE);
							ToastUtil.show("获取数据失败，请检查网络连接");
						}
					}
				},
				// 获取数据失败的监听事件
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						shop_ptrstgv.onRefreshComplete();
						loading_view.setVisibility(View.GONE);
						ToastUtil.show("获取数据失败，请检查网络连接");
					}
				},
				// 请求返回结果的对象类型
				MallListResult.class);
		// The request runs asynchronously; results come back later through the two listeners
		// above.
		mRequestQueue.add(gsonRequest);
		mRequestQueue.start();
	}

	/**
	 * 显示商铺列表.
	 * 
	 */
	private void displayShopList() {
		loading_view.setVisibility(View.GONE);
		if (shopListResultData.isStatus()) {
			// 开始获取数据
			shopListData.clear();
			List<String> list = new ArrayList<String>();
			// Two tiles per row less a 20 px margin: on a 1080 px wide screen picWidth is 1080 / 2
			// - 20 = 520 and picHeight is (int) (520 / 1.6) = 325, the same for every shop.
			int picWidth = screenWidth / 2 - 20;
			int picHeight = (int) (picWidth / picParam);
			if (shopListResultData != null
					&& shopListResultData.getMalllist() != null) {
				// Image URLs go into a separate list in the same order as the maps, so index i in
				// both describes the same shop.
				for (MallListData shoplistData : shopListResultData
						.getMalllist()) {
					list.add(shoplistData.getImg());

					HashMap<String, String> map = new HashMap<String, String>();
					map.put(KEY_ID, shoplistData.getId());
					map.put(KEY_TITLE, shoplistData.getTitle());
					map.put(KEY_WIDTH, picWidth + "");
					map.put(KEY_HEIGHT, picHeight + "");
					shopListData.add(map);
				}
			}
			// A new adapter is built on every successful load and set on the grid, replacing the
			// previous one.
			shopAdapter = new StaggeredAdapter(getActivity(),
					R.id.img_content, list
							.toArray(new String[list.size()]), shopListData);
			
			shop_ptrstgv.setAdapter(shopAdapter);
			shop_ptrstgv.setVisibility(View.VISIBLE);
			shopAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
