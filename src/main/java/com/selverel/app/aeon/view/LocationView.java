/*
 * Shows a two-column chooser of cities and their malls and reports the chosen pair. init()
 * inflates the layout, fills the left list with city names, preselects the city flagged as default
 * and fills the right list with that city's malls. Clicking a city rebuilds the right list from
 * that city's own mall list. The click handlers share mPosition_area and mData_mall, so a mall
 * position is always read against the mall list built last. Only the two constructors that receive
 * city data call init(); the others leave both lists unset.
 */
package com.selverel.app.aeon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.selverel.app.aeon.R;
import com.selverel.app.aeon.adapter.PopCityAdapter;
import com.selverel.app.aeon.adapter.PopMallAdapter;
import com.selverel.app.aeon.bean.BeanRespCityMall;
import com.selverel.app.aeon.bean.BeanRespMall;
import com.selverel.app.aeon.ui.view.ViewBaseAction;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 定位界面
 * 
 */
public class LocationView extends RelativeLayout implements ViewBaseAction {

	private ListView listView_area = null;
	private ListView listView_mall = null;

	private PopCityAdapter mAdapter_area = null; // 城市列表适配器
    private PopMallAdapter mAdapter_mall = null; // 商场列表适配器

	private List<BeanRespCityMall> mData_area = null;
    /**
     * Malls of the selected city; replaced on every city click, so mall clicks resolve their
     * position in the current city's list.
     */
    private List<BeanRespMall> mData_mall = null;
    
    /**
     * Index into mData_area of the city last clicked, or of the default city init() selected.
     */
    private int mPosition_area = 0;
    private int mPosition_mall = 0;
    
	private OnSelectListener mOnSelectListener;
	
	public LocationView(Context context) {
		super(context);
	}
	
	public LocationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public LocationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Needs a non-null, non-empty city list, because init() reads its size and its default entry
	 * straight away.
	 */
	public LocationView(Context context, AttributeSet attrs, int defStyle, List<BeanRespCityMall> mData) {
		super(context, attrs, defStyle);
		mData_area = mData;
		init(context);
	}

	public LocationView(Context context, List<BeanRespCityMall> mData) {
		super(context);
		mData_area = mData;
		init(context);
	}

	@Override
	public void show() {
	}

	@Override
	public void hide() {
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public void init(final Context context) {
		// attachToRoot true makes the inflated views children of this layout, which the
		// findViewById calls below rely on.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_popview_mall, this, true);
		listView_area = (ListView) findViewById(R.id.listView_area);
		listView_mall = (ListView) findViewById(R.id.listView_mall);

		List<String> cityName = new ArrayList<String>();
		int defValue = 0;
		BeanRespCityMall beanRespCityMall = null;
		
		for (int i = 0; i < mData_area.size(); i++) {
			cityName.add(mData_area.get(i).getCityName());
			// Only an isDefault of "1" (case ignored) marks a default, and the last flagged city
			// wins: flags 0,1,1 give defValue 2. With none flagged, defValue stays 0 and
			// beanRespCityMall stays null.
			if (StringUtils.isNotBlank(mData_area.get(i).getIsDefault()) && "1".equalsIgnoreCase(mData_area.get(i).getIsDefault())) {
				defValue = i;
				beanRespCityMall = mData_area.get(i);
			}
		}
		mAdapter_area = new PopCityAdapter(context, cityName, R.drawable.choose_area_item_f, R.drawable.choose_area_item_n, beanRespCityMall);
		mAdapter_area.setTextSize(17);
		listView_area.setAdapter(mAdapter_area);
		mAdapter_area.setOnItemClickListener(new PopCityAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				mPosition_area = position;
				// Replaces the shared mall list before the new adapter is built, so the nested
				// mall handler and the one set in init() both index into this city's malls.
				mData_mall = mData_area.get(mPosition_area).getList();

				String[] mallNames = new String[mData_mall.size()];
				for (int i = 0; i < mallNames.length; i++) {
					mallNames[i] = mData_mall.get(i).getName();
				}

				mAdapter_mall = new PopMallAdapter(context, mallNames, R.drawable.choose_area_item_f, R.drawable.choose_area_item_n);
				mAdapter_mall.setTextSize(17);
				listView_mall.setAdapter(mAdapter_mall);
				mAdapter_mall.setOnItemClickListener(new PopMallAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(View view, int position) {
						if (mOnSelectListener != null) {
							mPosition_mall = position;
							// Reports the clicked city through mPosition_area.
							mOnSelectListener.getValue(mData_area.get(mPosition_area).getCityCode(), mData_area.get(mPosition_area).getCityName(), mData_mall.get(mPosition_mall).getId(), mData_mall.get(mPosition_mall).getName());
						}
					}
				});
			}
		});

		// Sets the city that mall clicks report before any city is clicked, since the field
		// otherwise starts at 0 whichever city is preselected; an empty mData_area makes
		// get(defValue) throw IndexOutOfBoundsException.
		mPosition_area = defValue;
		mData_mall = mData_area.get(defValue).getList();
		String[] mallNames = new String[mData_mall.size()];
		for (int i = 0; i < mallNames.length; i++) {
			mallNames[i] = mData_mall.get(i).getName();
		}
		
		// This first mall adapter uses different drawables from those the city handler passes when
		// it rebuilds the list.
		mAdapter_mall = new PopMallAdapter(context, mallNames, R.drawable.choose_item_right, R.drawable.choose_area_item_selector);
		mAdapter_mall.setTextSize(17);
		listView_mall.setAdapter(mAdapter_mall);
		mAdapter_mall.setOnItemClickListener(new PopMallAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				if (mOnSelectListener != null) {
					mPosition_mall = position;
					mOnSelectListener.getValue(mData_area.get(mPosition_area).getCityCode(), mData_area.get(mPosition_area).getCityName(), mData_mall.get(mPosition_mall).getId(), mData_mall.get(mPosition_mall).getName());
				}
			}
		});
	}

	/**
	 * Receives city code, city name, mall id and mall name on a mall click; a city click alone
	 * reports nothing.
	 */
	public interface OnSelectListener {
		public void getValue(String cityCode, String cityName, String mallId, String mallName);
	}

	/**
	 * Can be set after init(), because the handlers read the field at click time; while it is
	 * null, mall clicks do nothing.
	 */
	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.mOnSelectListener = onSelectListener;
	}
}
