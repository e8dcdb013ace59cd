/*
 * Shows the current mall's shops as an alphabetically indexed brand list. onCreate wires the views
 * and sends a GET for the shop list of the mall id kept in preferences. Only a non-null response
 * with a true status fills SourceDateList; initViews then sorts it with PinyinComparator, builds
 * the SortAdapter and hooks up the side bar. Until that happens the list view has no adapter.
 * Tapping a row opens the shop detail screen with that shop's id.
 */
package com.selverel.app.aeon.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.umeng.analytics.MobclickAgent;
import com.selverel.app.aeon.R;
import com.selverel.app.aeon.app.HuibaoApplication;
import com.selverel.app.aeon.brand.PinyinComparator;
import com.selverel.app.aeon.brand.SideBar;
import com.selverel.app.aeon.brand.SortAdapter;
import com.selverel.app.aeon.detail.activity.Act_Shop_Detail;
import com.selverel.app.aeon.model.ShopBrand;
import com.selverel.app.aeon.net.GsonRequest;
import com.selverel.app.aeon.net.resp.ShopBrandResp;
import com.selverel.app.aeon.util.SpfsUtil;
import com.selverel.app.aeon.util.ToastUtil;

import java.util.Collections;
import java.util.List;

public class Act_Store_Brand extends Activity implements AdapterView.OnItemClickListener {
	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter adapter;
	/**
	 * Shop list from the server, sorted in place by initViews; click positions index into it.
	 */
	private List<ShopBrand> SourceDateList;
	private PinyinComparator pinyinComparator;
	TextView tvTittle;
	RequestQueue mRequestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_store_list_brand);
		setUpViews();
		doReq();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	private void setUpViews() {
		tvTittle = ((TextView) findViewById(R.id.tv_title));
		tvTittle.setText("品牌导购");
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		sortListView.setOnItemClickListener(this);
		findViewById(R.id.btn_title_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

	}

	private void doReq() {
		mRequestQueue = HuibaoApplication.getVolleyReqQueue();
		GsonRequest<ShopBrandResp> req = new GsonRequest<ShopBrandResp>(
				Request.Method.GET, "https://api.shop.example:8080/mallapi//shop/shops.json?mallid=" + SpfsUtil.getMallId(), null,
				new Response.Listener<ShopBrandResp>() {
					@Override
					public void onResponse(ShopBrandResp response) {
						// A null or false-status response shows the network error toast, and the
						// list stays without an adapter.
						if ((response != null) && response.isStatus()) {
							SourceDateList = response.getShoplist();
							initViews();
						} else {
							ToastUtil.show(getResources().getString(
									R.string.net_work_error));
						}
					}
				}, null, ShopBrandResp.class);

		mRequestQueue.add(req);
		mRequestQueue.start();
	}

	private void initViews() {
		pinyinComparator = new PinyinComparator();
		// The side bar shows the touched letter in this dialog text view.
		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Jumps to the first row of the touched letter's section. A result of -1 means no
				// shop falls under that letter, so the list does not move.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}
			}
		});
		// The list is sorted before the adapter is built, so the adapter receives the list already
		// in pinyin order and click positions line up with SourceDateList.
		Collections.sort(SourceDateList, pinyinComparator);
		adapter = new SortAdapter(this, SourceDateList);
		sortListView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row position indexes the sorted SourceDateList, and that shop's shopid is passed as
		// "shopid".
		ShopBrand shopBrand = SourceDateList.get(position);
		Intent intent = new Intent(Act_Store_Brand.this, Act_Shop_Detail.class);
		intent.putExtra("shopid", shopBrand.getShopid());
		startActivity(intent);

	}

}
