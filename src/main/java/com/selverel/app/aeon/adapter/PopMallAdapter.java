package com.selverel.app.aeon.adapter;

import android.content.Context;

import com.selverel.app.aeon.R;

import java.util.Arrays;

/**
 * 描述：选择商场弹出层右边的商场列表适配器，点击的商场用选中背景显示（初始无选中项）
 */
public class PopMallAdapter extends PopCityAdapter {

	/**
	 * @param context
	 * @param mallNames
	 *            商场名称
	 * @param sId
	 *            选中项背景
	 * @param nId
	 *            普通项背景
	 */
	public PopMallAdapter(Context context, String[] mallNames, int sId, int nId) {
		// A null array becomes a null list, which getCount reports as 0 rows.
		super(context, mallNames == null ? null : Arrays.asList(mallNames), sId, nId, null);
		// The superclass selects row 0, but malls start with no selection.
		selectedPos = -1;
		itemLayout = R.layout.mall_choose_item;
	}
}
